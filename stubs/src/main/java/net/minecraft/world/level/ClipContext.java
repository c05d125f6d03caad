// Stand-in for Minecraft's ClipContext: a ray from one point to another, with what blocks and fluids stop it.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    /** Which block shape stops the ray; on the flat floor every solid block is a full cube for all of them. */
    public enum Block {
        COLLIDER,
        VISUAL
    }

    /** Which fluids stop the ray; the flat world has no fluids. */
    public enum Fluid {
        NONE
    }
}
