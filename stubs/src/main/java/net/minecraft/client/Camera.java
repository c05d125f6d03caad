// Stand-in for Minecraft's camera: placed each frame from the viewed entity (eyes, yaw, pitch, pulled back when detached), with its rotation and look vectors.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    /** How far a detached (third person) camera sits behind the eyes. */
    public static final float THIRD_PERSON_DISTANCE = 4.0F;

    private boolean initialized;
    private BlockGetter level;
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
    private final Quaternionf rotation = new Quaternionf();
    private float xRot;
    private float yRot;
    private boolean detached;
    private float partialTickTime;

    public Camera() {
    }

    /**
     * Places the camera for a frame: at the entity's eyes, looking where it looks; a detached
     * camera is pulled back along its view (turned round first when mirrored).
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.initialized = true;
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        this.partialTickTime = partialTick;
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
        setPosition(entity.getEyePosition(partialTick));
        if (detached) {
            if (thirdPersonReverse) {
                setRotation(this.yRot + 180.0F, -this.xRot);
            }
            move(-THIRD_PERSON_DISTANCE, 0.0F, 0.0F);
        }
    }

    /** Turns the camera to a yaw and pitch in degrees (yaw 0 looks towards +Z, positive pitch looks down). */
    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        this.rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), -(float) Math.toRadians(xRot), 0.0F);
        new Vector3f(0.0F, 0.0F, -1.0F).rotate(this.rotation, this.forwards);
        new Vector3f(0.0F, 1.0F, 0.0F).rotate(this.rotation, this.up);
        new Vector3f(-1.0F, 0.0F, 0.0F).rotate(this.rotation, this.left);
    }

    /** Moves along the camera's own axes: forwards, up and left. */
    protected void move(float forwardsDistance, float upDistance, float leftDistance) {
        Vector3f step = new Vector3f(leftDistance, upDistance, -forwardsDistance).rotate(this.rotation);
        setPosition(new Vec3(this.position.x + step.x, this.position.y + step.y, this.position.z + step.z));
    }

    protected void setPosition(double x, double y, double z) {
        setPosition(new Vec3(x, y, z));
    }

    protected void setPosition(Vec3 pos) {
        this.position = pos;
    }

    /** Angles set by the camera-angle event after setup; roll is not kept. */
    public void setAnglesInternal(float yaw, float pitch) {
        setRotation(yaw, pitch);
    }

    public Vec3 getPosition() {
        return this.position;
    }

    public float getXRot() {
        return this.xRot;
    }

    public float getYRot() {
        return this.yRot;
    }

    public Quaternionf rotation() {
        return this.rotation;
    }

    public Vector3f getLookVector() {
        return this.forwards;
    }

    public Vector3f getUpVector() {
        return this.up;
    }

    public Vector3f getLeftVector() {
        return this.left;
    }

    public Entity getEntity() {
        return this.entity;
    }

    public BlockGetter getLevel() {
        return this.level;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public boolean isDetached() {
        return this.detached;
    }

    public float getPartialTickTime() {
        return this.partialTickTime;
    }

    public void reset() {
        this.level = null;
        this.entity = null;
        this.initialized = false;
    }
}
