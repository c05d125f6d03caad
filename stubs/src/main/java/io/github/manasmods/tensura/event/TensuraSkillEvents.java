// Stand-in for Tensura's skill events: skill plunder (one entity taking a skill of another).
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;

import net.minecraft.world.entity.LivingEntity;

public final class TensuraSkillEvents {
    /** Fired before a skill is plundered; interruptFalse cancels it, the skill may be swapped. */
    public static final Event<SkillPlunderEvent> SKILL_PLUNDER = EventFactory.createEventResult(SkillPlunderEvent.class);

    @FunctionalInterface
    public interface SkillPlunderEvent {
        EventResult plunder(LivingEntity target, LivingEntity plunderer, boolean removeFromTarget, Changeable<ManasSkill> skill);
    }
}
