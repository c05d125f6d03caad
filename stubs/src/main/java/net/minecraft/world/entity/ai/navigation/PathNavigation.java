// Stand-in for Minecraft's path navigation: walks a mob in a straight line to a destination over the flat floor.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class PathNavigation {
    protected final Mob mob;
    private boolean active;
    private double targetX;
    private double targetY;
    private double targetZ;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.speedModifier = speed;
        this.active = true;
        // Always true here, while Minecraft returns false when no path to the destination can be
        // found.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public void stop() {
        active = false;
    }

    public boolean isDone() {
        return !active;
    }

    /** One step towards the destination; stops within half a block of it. */
    public void tick() {
        if (!active) {
            return;
        }
        double dx = targetX - mob.getX();
        double dz = targetZ - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 0.5) {
            active = false;
            return;
        }
        double speed = mob.getAttribute(Attributes.MOVEMENT_SPEED) != null
                ? mob.getAttributeValue(Attributes.MOVEMENT_SPEED) : 0.25;
        double step = Math.min(distance, speed * speedModifier);
        mob.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        // Sets the position directly and leaves height unchanged, ignoring blocks, where Minecraft
        // follows a path through its move control.
        mob.setPos(mob.getX() + dx / distance * step, mob.getY(), mob.getZ() + dz / distance * step);
    }
}
