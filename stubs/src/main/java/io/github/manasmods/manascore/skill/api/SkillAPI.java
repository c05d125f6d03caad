// Stand-in for ManasCore's skill API: the skill registry and each entity's skill storage.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.registry.registries.Registrar;

import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import net.minecraft.world.entity.Entity;

public final class SkillAPI {
    /** Every registered skill, in registration order (iterable; get(id) is null for unknown ids). */
    public static Registrar<ManasSkill> getSkillRegistry() {
        return SkillRegistry.SKILLS;
    }

    /** The entity's skills, kept per UUID (a client copy of an entity sees the same storage). */
    public static SkillStorage getSkillsFrom(Entity entity) {
        return SkillStorage.of(entity);
    }
}
