// Stand-in for Minecraft's neutral mob: a mob that gets angry at whoever provokes it and calms down later.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {

    void setRemainingPersistentAngerTime(int ticks);

    UUID getPersistentAngerTarget();

    void setPersistentAngerTarget(UUID target);

    void startPersistentAngerTimer();

    void setTarget(LivingEntity target);

    void setLastHurtByMob(LivingEntity entity);

    default void stopBeingAngry() {
        setLastHurtByMob(null);
        setPersistentAngerTarget(null);
        setTarget(null);
        setRemainingPersistentAngerTime(0);
    }
}
