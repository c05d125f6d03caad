// Stand-in for Tensura's storages: existence (magicule, aura, EP) and ability slots per entity UUID.
package io.github.manasmods.tensura.storage;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import io.github.manasmods.tensura.storage.ability.AbilityStorage;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.ep.ExistenceStorage;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class TensuraStorages {
    /** Starting magicule and aura of a player, and of any other entity. */
    public static final double PLAYER_START = 1000.0D;
    public static final double MOB_START = 100.0D;

    private static final Map<UUID, IExistence> EXISTENCE = new ConcurrentHashMap<>();
    private static final Map<UUID, IAbility> ABILITIES = new ConcurrentHashMap<>();

    public static IExistence getExistenceFrom(Entity entity) {
        return EXISTENCE.computeIfAbsent(entity.getUUID(), id -> {
            double start = entity instanceof Player ? PLAYER_START : MOB_START;
            return new ExistenceStorage(start, start);
        });
    }

    public static IAbility getAbilityFrom(Entity entity) {
        return ABILITIES.computeIfAbsent(entity.getUUID(), id -> new AbilityStorage());
    }

    /** Drops every entity's existence and slots (a new world). */
    public static void clearAll() {
        EXISTENCE.clear();
        ABILITIES.clear();
    }
}
