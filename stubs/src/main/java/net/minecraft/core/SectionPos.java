// Stand-in for Minecraft's SectionPos: conversions between block and 16-block section coordinates.
package net.minecraft.core;

import net.minecraft.util.Mth;

public final class SectionPos {
    public static int blockToSectionCoord(double block) {
        return Mth.floor(block) >> 4;
    }
}
