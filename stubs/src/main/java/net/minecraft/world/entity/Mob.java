// Stand-in for Minecraft's mob: a living entity with a target (changes posted as LivingChangeTargetEvent), a brain, navigation and a melee attack.
package net.minecraft.world.entity;

import java.util.List;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Chases and strikes its target by itself in aiStep: it walks up until within reach and hits every
 * 20 ticks. In Minecraft a mob's goals or brain behaviours do that, and Mob's own AI step has no
 * such melee loop.
 */
public abstract class Mob extends LivingEntity {
    private LivingEntity target;
    private final Brain<?> brain;
    protected final PathNavigation navigation;
    private boolean aggressive;
    private int attackCooldown;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.brain = makeBrain();
        this.navigation = new PathNavigation(this);
    }

    /** The memory types this mob's brain registers; goal-driven mobs register none. */
    protected List<MemoryModuleType<?>> memoryTypes() {
        return List.of();
    }

    protected Brain<?> makeBrain() {
        return new Brain<>(memoryTypes());
    }

    public Brain<?> getBrain() {
        return brain;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LivingEntity getTarget() {
        return target;
    }

    /** Posts LivingChangeTargetEvent; a cancelled event keeps the current target, a listener may swap the new one. */
    public void setTarget(LivingEntity target) {
        LivingChangeTargetEvent event = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, target));
        if (event.isCanceled()) {
            return;
        }
        this.target = event.getNewAboutToBeSetTarget();
    }

    public void setAggressive(boolean aggressive) {
        this.aggressive = aggressive;
    }

    /** A melee hit with the attack damage attribute as a mob attack. */
    public boolean doHurtTarget(Entity target) {
        float damage = getAttribute(Attributes.ATTACK_DAMAGE) != null
                ? (float) getAttributeValue(Attributes.ATTACK_DAMAGE) : 0.0F;
        swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        boolean hit = target.hurt(damageSources().mobAttack(this), damage);
        if (hit) {
            double knockback = getAttribute(Attributes.ATTACK_KNOCKBACK) != null
                    ? getAttributeValue(Attributes.ATTACK_KNOCKBACK) : 0.0;
            if (knockback > 0.0 && target instanceof LivingEntity living) {
                double yaw = Math.toRadians(getYRot());
                living.knockback(knockback * 0.5, Math.sin(yaw), -Math.cos(yaw));
            }
            setLastHurtMob(target);
        }
        return hit;
    }

    /** Whether this mob may keep attacking the entity (not dead, not a creative or spectator player). */
    protected boolean canAttack(LivingEntity entity) {
        if (entity == null || !entity.isAlive() || entity.level() != level()) {
            return false;
        }
        return !(entity instanceof Player player) || (!player.isCreative() && !player.isSpectator());
    }

    @Override
    protected void aiStep() {
        brain.tick();
        if (target != null && !canAttack(target)) {
            setTarget(null);
        }
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        LivingEntity current = target;
        if (current != null && getAttribute(Attributes.ATTACK_DAMAGE) != null) {
            setAggressive(true);
            double reach = getBbWidth() * 2.0 + current.getBbWidth();
            if (distanceToSqr(current) > reach * reach) {
                if (tickCount % 5 == 0 || navigation.isDone()) {
                    navigation.moveTo(current, 1.0);
                }
            } else {
                navigation.stop();
                lookAt(current.getEyePosition());
                if (attackCooldown == 0) {
                    doHurtTarget(current);
                    attackCooldown = 20;
                }
            }
        } else if (aggressive && current == null) {
            setAggressive(false);
        }
        navigation.tick();
    }
}
