// Stand-in for ManasCore's skill events: unlock, activate and toggle, fired by the skill host.
package io.github.manasmods.manascore.skill.api;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.network.api.util.Changeable;

import net.minecraft.world.entity.LivingEntity;

public final class SkillEvents {
    /** Fired before a skill is learned; any result but pass refuses the learning. */
    public static final Event<UnlockSkillEvent> UNLOCK_SKILL = EventFactory.createEventResult(UnlockSkillEvent.class);
    /** Fired when a skill key is pressed; any result but pass cancels the press. */
    public static final Event<ActivateSkillEvent> ACTIVATE_SKILL = EventFactory.createEventResult(ActivateSkillEvent.class);
    /** Fired when a skill is about to be toggled; any result but pass cancels the toggle. */
    public static final Event<ToggleSkillEvent> TOGGLE_SKILL = EventFactory.createEventResult(ToggleSkillEvent.class);
    /** Fired when a held skill key is let go; any result but pass skips onRelease. */
    public static final Event<ReleaseSkillEvent> RELEASE_SKILL = EventFactory.createEventResult(ReleaseSkillEvent.class);
    /** Fired before a skill is forgotten; any result but pass keeps it. */
    public static final Event<RemoveSkillEvent> REMOVE_SKILL = EventFactory.createEventResult(RemoveSkillEvent.class);

    @FunctionalInterface
    public interface UnlockSkillEvent {
        EventResult unlockSkill(ManasSkillInstance instance, LivingEntity owner, boolean firstTime);
    }

    @FunctionalInterface
    public interface ActivateSkillEvent {
        EventResult activateSkill(Changeable<ManasSkillInstance> instance, LivingEntity owner, int keyNumber, int mode);
    }

    @FunctionalInterface
    public interface ToggleSkillEvent {
        EventResult toggleSkill(Changeable<ManasSkillInstance> instance, LivingEntity owner);
    }

    @FunctionalInterface
    public interface ReleaseSkillEvent {
        EventResult releaseSkill(Changeable<ManasSkillInstance> instance, LivingEntity owner, int keyNumber, int mode, int heldTicks);
    }

    @FunctionalInterface
    public interface RemoveSkillEvent {
        EventResult removeSkill(ManasSkillInstance instance, LivingEntity owner);
    }
}
