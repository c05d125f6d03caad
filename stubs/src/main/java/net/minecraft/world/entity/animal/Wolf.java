// Stand-in for Minecraft's wolf: a tamable, neutral animal that stays angry at whoever hurt it for a while.
package net.minecraft.world.entity.animal;

import java.util.UUID;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal implements NeutralMob {
    private int remainingAngerTime;
    private UUID angerTarget;

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    @Override
    public void setRemainingPersistentAngerTime(int ticks) {
        this.remainingAngerTime = ticks;
    }

    @Override
    public UUID getPersistentAngerTarget() {
        return angerTarget;
    }

    @Override
    public void setPersistentAngerTarget(UUID target) {
        this.angerTarget = target;
    }

    @Override
    public void startPersistentAngerTimer() {
        setRemainingPersistentAngerTime(400 + getRandom().nextInt(400));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Minecraft's wolf sets no anger or target in hurt, leaving that to its target goals, and
        // also makes a sitting wolf stand up.
        if (hurt && isAlive() && source.getEntity() instanceof LivingEntity attacker && attacker != this
                && !isOwnedBy(attacker) && canAttack(attacker)) {
            setPersistentAngerTarget(attacker.getUUID());
            startPersistentAngerTimer();
            setTarget(attacker);
        }
        return hurt;
    }

    @Override
    protected void aiStep() {
        super.aiStep();
        if (remainingAngerTime > 0 && --remainingAngerTime == 0) {
            stopBeingAngry();
        }
    }
}
