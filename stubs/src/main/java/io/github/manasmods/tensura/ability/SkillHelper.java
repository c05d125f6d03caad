// Stand-in for Tensura's skill helper: learning a skill through the entity's skill storage.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.world.entity.LivingEntity;

public final class SkillHelper {
    /** Learns the skill with a fresh learning instance; false when refused or already held. */
    public static boolean learnSkill(LivingEntity entity, ManasSkill skill) {
        if (entity == null || skill == null) return false;
        ManasSkillInstance instance = skill instanceof TensuraSkill tensura
                ? tensura.createLearningInstance(entity) : skill.createDefaultInstance();
        return learnSkill(entity, instance);
    }

    /** Learns the given instance (UNLOCK_SKILL event, canLearnSkill, then onLearnSkill). */
    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance) {
        if (entity == null || instance == null) return false;
        return SkillAPI.getSkillsFrom(entity).learnSkill(instance);
    }
}
