// Stand-in for Tensura's subordinate helper: who serves whom (named subordinates), kept by UUID.
package io.github.manasmods.tensura.util;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

public final class SubordinateHelper {
    /** Subordinate UUID -> owner UUID. */
    private static final Map<UUID, UUID> OWNERS = new ConcurrentHashMap<>();

    private SubordinateHelper() {
    }

    /** Makes {@code subordinate} serve {@code owner} (null owner frees it). */
    public static void setOwner(Entity subordinate, Entity owner) {
        if (owner == null) OWNERS.remove(subordinate.getUUID());
        else OWNERS.put(subordinate.getUUID(), owner.getUUID());
    }

    public static UUID getOwnerId(Entity subordinate) {
        return subordinate == null ? null : OWNERS.get(subordinate.getUUID());
    }

    /** Whether {@code target} is a subordinate of {@code owner}. */
    public static boolean isSubordinate(Entity owner, Entity target) {
        if (owner == null || target == null || owner == target) return false;
        return owner.getUUID().equals(OWNERS.get(target.getUUID()));
    }

    /** Whether the two serve each other or the same owner. */
    public static boolean isAlly(Entity first, Entity second) {
        if (first == null || second == null) return false;
        if (isSubordinate(first, second) || isSubordinate(second, first)) return true;
        UUID a = OWNERS.get(first.getUUID());
        return a != null && Objects.equals(a, OWNERS.get(second.getUUID()));
    }

    public static void clearAll() {
        OWNERS.clear();
    }
}
