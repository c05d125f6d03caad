// Stand-in for Tensura's subordinate helper: who serves whom, read from the entity's owner (a tamed mob).
package io.github.manasmods.tensura.util;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;

public final class SubordinateHelper {
    public static UUID getOwnerId(Entity subordinate) {
        return subordinate instanceof OwnableEntity ownable ? ownable.getOwnerUUID() : null;
    }

    /** Whether {@code target} is a subordinate of {@code owner}. */
    public static boolean isSubordinate(Entity owner, Entity target) {
        if (owner == null || target == null || owner == target) return false;
        return owner.getUUID().equals(getOwnerId(target));
    }

    /** Whether the two serve each other or the same owner. */
    public static boolean isAlly(Entity first, Entity second) {
        if (first == null || second == null) return false;
        if (isSubordinate(first, second) || isSubordinate(second, first)) return true;
        UUID owner = getOwnerId(first);
        return owner != null && owner.equals(getOwnerId(second));
    }
}
