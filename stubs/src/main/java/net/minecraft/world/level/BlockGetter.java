// Stand-in for Minecraft's BlockGetter: read access to blocks (solid full cubes or air) and ray clipping against them.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    /** Whether the block at these coordinates is a solid full cube (everything else is air). */
    boolean isSolidBlock(int x, int y, int z);

    default boolean isSolidBlock(BlockPos pos) {
        return isSolidBlock(pos.getX(), pos.getY(), pos.getZ());
    }

    int getMinBuildHeight();

    int getMaxBuildHeight();

    /**
     * Walks the blocks along the ray and returns the first solid face it enters; a ray starting inside
     * a solid block hits at its start (inside). A miss reports the end point.
     */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        if (from.equals(to)) {
            return miss(from, to);
        }
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        int x = Mth.floor(from.x);
        int y = Mth.floor(from.y);
        int z = Mth.floor(from.z);
        if (isSolidBlock(x, y, z)) {
            return new BlockHitResult(from, Direction.getNearest(dx, dy, dz).getOpposite(), new BlockPos(x, y, z), true);
        }
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? 1.0 - Mth.frac(from.x) : Mth.frac(from.x));
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? 1.0 - Mth.frac(from.y) : Mth.frac(from.y));
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? 1.0 - Mth.frac(from.z) : Mth.frac(from.z));
        // A coordinate exactly on a block edge, moving towards the lower block, enters it at t=0.
        while (true) {
            double t;
            Direction face;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                x += stepX;
                tMaxX += tDeltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                y += stepY;
                tMaxY += tDeltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                z += stepZ;
                tMaxZ += tDeltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1.0) {
                return miss(from, to);
            }
            if (isSolidBlock(x, y, z)) {
                Vec3 at = new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t);
                // Snap the crossed coordinate onto the face plane, so float error never puts it inside.
                at = switch (face) {
                    case UP -> new Vec3(at.x, y + 1, at.z);
                    case DOWN -> new Vec3(at.x, y, at.z);
                    case EAST -> new Vec3(x + 1, at.y, at.z);
                    case WEST -> new Vec3(x, at.y, at.z);
                    case SOUTH -> new Vec3(at.x, at.y, z + 1);
                    case NORTH -> new Vec3(at.x, at.y, z);
                };
                return new BlockHitResult(at, face, new BlockPos(x, y, z), false);
            }
        }
    }

    private static BlockHitResult miss(Vec3 from, Vec3 to) {
        Vec3 back = from.subtract(to);
        return BlockHitResult.miss(to, Direction.getNearest(back.x, back.y, back.z), BlockPos.containing(to));
    }
}
