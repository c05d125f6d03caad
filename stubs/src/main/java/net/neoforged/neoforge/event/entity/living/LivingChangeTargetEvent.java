// Stand-in for NeoForge's target change event: a mob is about to take a new target; the change may be cancelled.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    private final LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity newTarget) {
        super(entity);
        this.newTarget = newTarget;
    }

    /** The target that will be set if the event is not cancelled. */
    public LivingEntity getNewAboutToBeSetTarget() {
        return newTarget;
    }
}
