// Stand-in for Minecraft's warden: a brain-driven monster that keeps anger per entity and attacks the angriest one.
package net.minecraft.world.entity.monster.warden;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    private final Map<UUID, Integer> anger = new HashMap<>();

    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }

    @Override
    protected List<MemoryModuleType<?>> memoryTypes() {
        return List.of(MemoryModuleType.ATTACK_TARGET, MemoryModuleType.HURT_BY, MemoryModuleType.HURT_BY_ENTITY,
                MemoryModuleType.ANGRY_AT, MemoryModuleType.ATTACK_COOLING_DOWN);
    }

    public int getAngerLevel(Entity entity) {
        return anger.getOrDefault(entity.getUUID(), 0);
    }

    public void increaseAngerAt(Entity entity, int amount) {
        // Anger adds up here with no cap and no decay, and reaching 80 targets at once, while
        // Minecraft caps anger at 150, lowers it over time and leaves targeting to the brain.
        anger.merge(entity.getUUID(), amount, Integer::sum);
        if (entity instanceof LivingEntity living && getAngerLevel(entity) >= 80 && canAttack(living)) {
            setTarget(living);
        }
    }

    public void clearAnger(Entity entity) {
        anger.remove(entity.getUUID());
        if (getTarget() == entity) {
            setTarget(null);
        }
        getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).ifPresent(t -> {
            if (t == entity) {
                getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
            }
        });
    }

    @Override
    public void setTarget(LivingEntity target) {
        super.setTarget(target);
        if (getTarget() == null) {
            getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        } else {
            getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, getTarget());
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        if (hurt && source.getEntity() instanceof LivingEntity attacker && attacker != this) {
            getBrain().setMemory(MemoryModuleType.HURT_BY_ENTITY, attacker);
            increaseAngerAt(attacker, 100);
        }
        return hurt;
    }
}
