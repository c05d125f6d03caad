// Stand-in for Tensura's unique skills the mod names, registered as plain skills.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.resources.ResourceLocation;

public final class UniqueSkills {
    public static final RegistrySupplier<Skill> SEER = register("seer");

    static {
        // Skills the mod names only by id.
        register("sage");
        register("merciless");
        register("anti_skill");
    }

    private static RegistrySupplier<Skill> register(String name) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura", name),
                () -> new Skill(Skill.SkillType.UNIQUE));
    }

    static void init() {
    }
}
