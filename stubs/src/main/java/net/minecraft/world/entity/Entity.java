// Stand-in for Minecraft's entity: id, UUID, level, position, rotation, motion over the flat floor, bounding box and persistent data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private Level level;
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private boolean onGround;
    public boolean hurtMarked;
    public boolean noPhysics;
    public float fallDistance;
    public int tickCount;
    public int invulnerableTime;
    private boolean invulnerable;
    private boolean invisible;
    private boolean shiftKeyDown;
    private Pose pose = Pose.STANDING;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private Component customName;
    protected final RandomSource random = RandomSource.create();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        setPos(0.0, 0.0, 0.0);
    }

    // ---- identity ----

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        // This always returns the one shared factory, while vanilla asks the entity's level.
        return DamageSources.get();
    }

    // ---- names ----

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public String getScoreboardName() {
        return getStringUUID();
    }

    public void sendSystemMessage(Component message) {
    }

    // ---- position and rotation ----

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(lerp(partialTick, xo, x), lerp(partialTick, yo, y), lerp(partialTick, zo, z));
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = makeBoundingBox();
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.xo = this.xOld = x;
        this.yo = this.yOld = y;
        this.zo = this.zOld = z;
        setYRot(yRot);
        setXRot(xRot);
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, getYRot(), getXRot());
    }

    public void teleportTo(double x, double y, double z) {
        // Unlike vanilla, landing is set from the flat floor here, and passengers are not carried
        // along.
        moveTo(x, y, z);
        this.onGround = y <= floorBelow();
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        if (Float.isFinite(yRot)) {
            this.yRot = yRot;
        }
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        if (Float.isFinite(xRot)) {
            this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
        }
    }

    public float getYHeadRot() {
        // This returns the body yaw, while vanilla's base Entity returns 0 and leaves head turning
        // to living entities.
        return getYRot();
    }

    public void setYHeadRot(float rot) {
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? getYRot() : (float) lerp(partialTick, yRotO, getYRot());
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? getXRot() : (float) lerp(partialTick, xRotO, getXRot());
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(getXRot(), getYRot());
    }

    public Vec3 getViewVector(float partialTick) {
        return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick));
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    /** Turns to face a point, as the look command does. */
    public void lookAt(Vec3 target) {
        Vec3 eye = getEyePosition();
        double dx = target.x - eye.x;
        double dy = target.y - eye.y;
        double dz = target.z - eye.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        // Unlike vanilla, the yaw is not wrapped into -180..180 and the previous-tick rotations
        // are not reset.
        setYRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        setYHeadRot(getYRot());
    }

    public float getEyeHeight() {
        return type.getEyeHeight(getPose());
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    public Vec3 getEyePosition(float partialTick) {
        return new Vec3(lerp(partialTick, xo, x), lerp(partialTick, yo, y) + getEyeHeight(), lerp(partialTick, zo, z));
    }

    // ---- size ----

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight(getPose());
    }

    protected AABB makeBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    // ---- distances ----

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox;
        double dy = y - oy;
        double dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    // ---- motion ----

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public void resetFallDistance() {
        this.fallDistance = 0.0F;
    }

    /** Height of the flat floor's surface: blocks below y=0 are solid. */
    protected double floorBelow() {
        // Everything at or below y=0 is solid and nothing else collides, unlike vanilla movement
        // through the level's blocks and entities.
        return 0.0;
    }

    protected double getDefaultGravity() {
        // Here every entity falls by 0.04, while vanilla's base Entity has no gravity and living
        // entities use the gravity attribute, 0.08 by default.
        return 0.04;
    }

    public boolean isNoGravity() {
        // This is tied to noPhysics, while vanilla keeps a separate synced NoGravity flag.
        return noPhysics;
    }

    /** Moves by the current motion, lands on the floor and applies gravity and drag. */
    protected void travelTick() {
        if (noPhysics) {
            setPos(x + deltaMovement.x, y + deltaMovement.y, z + deltaMovement.z);
            return;
        }
        Vec3 motion = deltaMovement;
        if (motion.lengthSqr() < 1.0E-12 && onGround) {
            return;
        }
        double nx = x + motion.x;
        double ny = y + motion.y;
        double nz = z + motion.z;
        double floor = floorBelow();
        boolean landed = false;
        if (ny <= floor) {
            ny = floor;
            landed = true;
        }
        if (motion.y < 0 && !landed) {
            fallDistance -= (float) motion.y;
        }
        setPos(nx, ny, nz);
        boolean wasOnGround = onGround;
        onGround = landed;
        if (landed && !wasOnGround) {
            checkFallDamage(fallDistance);
            fallDistance = 0.0F;
        }
        double my = landed ? 0.0 : motion.y - getGravityPerTick();
        double friction = landed ? 0.546 : 0.91;
        motion = new Vec3(motion.x * friction, my * 0.98, motion.z * friction);
        if (Math.abs(motion.x) < 0.003) {
            motion = new Vec3(0.0, motion.y, motion.z);
        }
        if (Math.abs(motion.z) < 0.003) {
            motion = new Vec3(motion.x, motion.y, 0.0);
        }
        deltaMovement = motion;
    }

    protected double getGravityPerTick() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected void checkFallDamage(float distance) {
    }

    // ---- flags ----

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // Vanilla also lets creative players hit through the flag and makes fire-immune entities
        // ignore fire damage.
        return isRemoved() || (invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY));
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
        // The pose changes at once here, while vanilla only sets a flag and the player's own tick
        // picks the pose.
        if (pose == Pose.STANDING || pose == Pose.CROUCHING) {
            setPose(down ? Pose.CROUCHING : Pose.STANDING);
        }
    }

    public boolean isCrouching() {
        return hasPose(Pose.CROUCHING);
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
        this.bb = makeBoundingBox();
    }

    public boolean hasPose(Pose pose) {
        return this.pose == pose;
    }

    public boolean isVisuallySwimming() {
        return hasPose(Pose.SWIMMING);
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlliedTo(Entity other) {
        // This is always false, while vanilla compares the entities' scoreboard teams.
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    // ---- riding ----

    public boolean isPassenger() {
        return vehicle != null;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    // ---- life ----

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        // The entity dismounts for every reason here, while vanilla keeps it riding when the
        // reason does not destroy it, such as UNLOADED_WITH_PLAYER.
        stopRiding();
        for (Entity passenger : new ArrayList<>(passengers)) {
            passenger.stopRiding();
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** Replaces the persistent data (used when a player respawns). */
    public void setPersistentData(CompoundTag data) {
        this.persistentData = data;
    }

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
        if (vehicle != null) {
            if (vehicle.isRemoved()) {
                stopRiding();
            } else {
                // Riders sit on top of the vehicle's box and skip their own movement, while
                // vanilla places them at attachment points.
                setPos(vehicle.getX(), vehicle.getY() + vehicle.getBbHeight(), vehicle.getZ());
                return;
            }
        }
        // Every entity travels here each tick, unlike vanilla, whose base tick never moves the
        // entity.
        travelTick();
    }

    protected static double lerp(double delta, double from, double to) {
        return from + delta * (to - from);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + String.format("%.2f", x)
                + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_WITH_PLAYER
    }
}
