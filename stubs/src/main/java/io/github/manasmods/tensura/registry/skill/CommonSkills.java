// Stand-in for Tensura's common skills the mod names, registered as plain skills.
package io.github.manasmods.tensura.registry.skill;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.resources.ResourceLocation;

public final class CommonSkills {
    public static final RegistrySupplier<Skill> TELEPATHY = register("telepathy");

    static {
        // Skills the mod names only by id.
        register("haki");
    }

    private static RegistrySupplier<Skill> register(String name) {
        return SkillRegistry.SKILLS.register(ResourceLocation.fromNamespaceAndPath("tensura", name),
                () -> new Skill(Skill.SkillType.COMMON));
    }

    static void init() {
    }
}
