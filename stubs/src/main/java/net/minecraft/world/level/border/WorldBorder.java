// Stand-in for Minecraft's WorldBorder: a square border around a centre; positions outside it are out of bounds.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public class WorldBorder {
    public static final double MAX_SIZE = 5.999997E7F;

    /**
     * With no setters in this stub, the centre stays at 0,0 and the size at MAX_SIZE, unlike
     * Minecraft, whose border can be moved and resized.
     */
    private double centerX;
    private double centerZ;
    private double size = MAX_SIZE;

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ());
    }

    public boolean isWithinBounds(double x, double z) {
        return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ();
    }

    public boolean isWithinBounds(AABB box) {
        return box.maxX > getMinX() && box.minX < getMaxX() && box.maxZ > getMinZ() && box.minZ < getMaxZ();
    }

    public double getMinX() {
        return Math.max(centerX - size / 2.0, -MAX_SIZE / 2.0);
    }

    public double getMinZ() {
        return Math.max(centerZ - size / 2.0, -MAX_SIZE / 2.0);
    }

    public double getMaxX() {
        return Math.min(centerX + size / 2.0, MAX_SIZE / 2.0);
    }

    public double getMaxZ() {
        return Math.min(centerZ + size / 2.0, MAX_SIZE / 2.0);
    }

}
