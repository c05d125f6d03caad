// Stand-in for Tensura's skill utilities: looking up an entity's skill instances and mastery.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class SkillUtils {
    /** The entity's instance of the skill, or null when it does not hold it. */
    public static ManasSkillInstance getSkillOrNull(Entity entity, ManasSkill skill) {
        if (entity == null || skill == null) return null;
        return SkillAPI.getSkillsFrom(entity).getSkill(skill).orElse(null);
    }

    /** Whether the entity holds the skill (learned or still being learned). */
    public static boolean hasSkill(Entity entity, ManasSkill skill) {
        return getSkillOrNull(entity, skill) != null;
    }

    /** Whether the entity holds the skill at its maximum mastery. */
    public static boolean isSkillMastered(Entity entity, ManasSkill skill) {
        ManasSkillInstance instance = getSkillOrNull(entity, skill);
        return instance != null && instance.isMastered(entity instanceof LivingEntity living ? living : null);
    }

    /** Teleporting is blocked under Spatial Blockade or Infinite Imprisonment. */
    public static boolean shouldCancelTeleportation(LivingEntity entity) {
        if (entity == null) return false;
        return entity.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.SPATIAL_BLOCKADE))
                || entity.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.INFINITE_IMPRISONMENT));
    }
}
