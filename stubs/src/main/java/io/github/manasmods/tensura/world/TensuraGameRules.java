// Stand-in for Tensura's game rules: whether EP may be stolen from players.
package io.github.manasmods.tensura.world;

import net.minecraft.world.level.Level;

public final class TensuraGameRules {
    private static volatile boolean epSteal = true;

    private TensuraGameRules() {
    }

    public static boolean canEpSteal(Level level) {
        return epSteal;
    }

    public static void setEpSteal(boolean value) {
        epSteal = value;
    }
}
