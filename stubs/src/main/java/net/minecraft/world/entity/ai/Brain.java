// Stand-in for Minecraft's mob brain: the registered memory types and their current values, with expiry.
package net.minecraft.world.entity.ai;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public class Brain<E extends LivingEntity> {
    private final Set<MemoryModuleType<?>> registered = new LinkedHashSet<>();
    private final Map<MemoryModuleType<?>, Object> values = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> expiries = new HashMap<>();

    public Brain(Collection<? extends MemoryModuleType<?>> memoryTypes) {
        registered.addAll(memoryTypes);
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) {
        return checkMemory(type, MemoryStatus.VALUE_PRESENT);
    }

    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        if (!registered.contains(type)) {
            return false;
        }
        return switch (status) {
            case REGISTERED -> true;
            case VALUE_PRESENT -> values.containsKey(type);
            case VALUE_ABSENT -> !values.containsKey(type);
        };
    }

    public <U> void setMemory(MemoryModuleType<U> type, U value) {
        if (!registered.contains(type)) {
            return;
        }
        if (value == null) {
            eraseMemory(type);
        } else {
            values.put(type, value);
            expiries.remove(type);
        }
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        values.remove(type);
        expiries.remove(type);
    }

    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        if (!registered.contains(type)) {
            throw new IllegalStateException("Unregistered memory fetched: " + type);
        }
        return Optional.ofNullable((U) values.get(type));
    }

    /** Counts down memories set with an expiry; an expired memory is erased. */
    public void tick() {
        // Only expiries are counted down here. Minecraft's brain tick takes the level and entity
        // and also runs sensors and behaviours. Nothing in this stub sets an expiry, so this loop
        // finds none.
        for (MemoryModuleType<?> type : new java.util.ArrayList<>(expiries.keySet())) {
            long left = expiries.get(type) - 1;
            if (left <= 0) {
                eraseMemory(type);
            } else {
                expiries.put(type, left);
            }
        }
    }
}
