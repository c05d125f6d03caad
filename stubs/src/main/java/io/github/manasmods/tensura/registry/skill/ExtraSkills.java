// Stand-in for Tensura's extra skills the mod names, registered as plain skills (Infinite Regeneration with its config).
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.extra.InfiniteRegenerationSkill;

import net.minecraft.resources.ResourceLocation;

public final class ExtraSkills {
    public static final RegistrySupplier<Skill> UNIVERSAL_PERCEPTION = register("universal_perception");

    static {
        // Skills the mod names only by id (Infinite Regeneration for its config, read by the skill scan).
        register("thought_acceleration");
        register("mana_manipulation");
        register("molecular_manipulation");
        register("gravity_manipulation");
        register("gravity_field");
        register("gravity_flight");
        register("spatial_motion");
        register("spatial_manipulation");
        register("spatial_domination");
        register("law_manipulation");
        register("demon_lord_haki");
        SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura", "infinite_regeneration"),
                InfiniteRegenerationSkill::new);
    }

    private static RegistrySupplier<Skill> register(String name) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura", name),
                () -> new Skill(Skill.SkillType.EXTRA));
    }

    static void init() {
    }
}
