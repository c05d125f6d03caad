// Stand-in for NeoForge's death event: posted when an entity's health reaches zero; cancelling stops the death.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingDeathEvent extends LivingEvent implements ICancellableEvent {
    /** The source is what the game passes; no listener here asks for it. */
    public LivingDeathEvent(LivingEntity entity, DamageSource source) {
        super(entity);
    }
}
