// Stand-in for Tensura's game rules: whether EP may be stolen from players.
package io.github.manasmods.tensura.world;

import net.minecraft.world.level.Level;

public final class TensuraGameRules {
    /** The host keeps no game rules and nothing changes this one, so it stays at its default: on. */
    public static boolean canEpSteal(Level level) {
        return true;
    }
}
