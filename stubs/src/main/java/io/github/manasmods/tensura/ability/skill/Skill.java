// Stand-in for Tensura's typed skill: a TensuraSkill with a skill type (common, extra, unique, ultimate...).
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import net.minecraft.world.entity.LivingEntity;

public class Skill extends TensuraSkill {
    private final SkillType type;

    public Skill(SkillType type) {
        this.type = type;
    }

    public SkillType getType() {
        return type;
    }

    /** Not usable while held but not learned, or under Anti-Skill. */
    @Override
    public boolean canInteractSkill(ManasSkillInstance instance, LivingEntity entity) {
        if (!super.canInteractSkill(instance, entity)) return false;
        return entity == null || !entity.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL));
    }

    public enum SkillType {
        INTRINSIC("intrinsic"),
        COMMON("common"),
        EXTRA("extra"),
        UNIQUE("unique"),
        ULTIMATE("ultimate");

        private final String name;

        SkillType(String name) {
            this.name = name;
        }

        public String getSerializedName() {
            return name;
        }
    }
}
