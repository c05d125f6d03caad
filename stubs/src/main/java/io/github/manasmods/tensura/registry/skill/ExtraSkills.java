// Stand-in for Tensura's extra skills the mod names, registered as plain skills (Infinite Regeneration with its config).
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.extra.InfiniteRegenerationSkill;

import net.minecraft.resources.ResourceLocation;

public final class ExtraSkills {
    public static final RegistrySupplier<Skill> UNIVERSAL_PERCEPTION = register("universal_perception");
    public static final RegistrySupplier<Skill> THOUGHT_ACCELERATION = register("thought_acceleration");
    public static final RegistrySupplier<Skill> MANA_MANIPULATION = register("mana_manipulation");
    public static final RegistrySupplier<Skill> MOLECULAR_MANIPULATION = register("molecular_manipulation");
    public static final RegistrySupplier<Skill> GRAVITY_MANIPULATION = register("gravity_manipulation");
    public static final RegistrySupplier<Skill> GRAVITY_FIELD = register("gravity_field");
    public static final RegistrySupplier<Skill> GRAVITY_FLIGHT = register("gravity_flight");
    public static final RegistrySupplier<Skill> SPATIAL_MOTION = register("spatial_motion");
    public static final RegistrySupplier<Skill> SPATIAL_MANIPULATION = register("spatial_manipulation");
    public static final RegistrySupplier<Skill> SPATIAL_DOMINATION = register("spatial_domination");
    public static final RegistrySupplier<Skill> LAW_MANIPULATION = register("law_manipulation");
    public static final RegistrySupplier<Skill> DEMON_LORD_HAKI = register("demon_lord_haki");
    public static final RegistrySupplier<InfiniteRegenerationSkill> INFINITE_REGENERATION =
            SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura", "infinite_regeneration"),
                    InfiniteRegenerationSkill::new);

    private ExtraSkills() {
    }

    private static RegistrySupplier<Skill> register(String name) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura", name),
                () -> new Skill(Skill.SkillType.EXTRA));
    }

    static void init() {
    }
}
