// Stand-in for Tensura's Infinite Regeneration skill: an extra skill with a config of magicule costs.
package io.github.manasmods.tensura.ability.skill.extra;

import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.config.InfiniteRegenerationConfig;

public class InfiniteRegenerationSkill extends Skill {
    public static final InfiniteRegenerationConfig CONFIG = new InfiniteRegenerationConfig();

    public InfiniteRegenerationSkill() {
        super(SkillType.EXTRA);
    }
}
