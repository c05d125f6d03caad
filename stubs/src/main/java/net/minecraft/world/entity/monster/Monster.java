// Stand-in for Minecraft's monster: a hostile mob that turns on whoever hurts it.
package net.minecraft.world.entity.monster;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Monster extends PathfinderMob {
    public Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Minecraft's monster sets no target here; it fights back only through goals such as
        // hurt-by-target.
        if (hurt && isAlive() && source.getEntity() instanceof LivingEntity attacker && attacker != this
                && canAttack(attacker) && getTarget() == null) {
            setTarget(attacker);
        }
        return hurt;
    }
}
