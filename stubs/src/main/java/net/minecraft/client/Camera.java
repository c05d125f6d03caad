// Stand-in for Minecraft's camera: placed each frame from the viewed entity (eyes, yaw, pitch, pulled back when detached), with its rotation and look vector.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    /** How far a detached (third person) camera sits behind the eyes. */
    public static final float THIRD_PERSON_DISTANCE = 4.0F;

    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Quaternionf rotation = new Quaternionf();
    private float xRot;
    private float yRot;
    private boolean detached;

    public Camera() {
    }

    /**
     * Places the camera for a frame: at the entity's eyes, looking where it looks; a detached
     * camera is pulled back along its view (turned round first when mirrored).
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.entity = entity;
        this.detached = detached;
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
    }

    /** Moves along the camera's own axes: forwards, up and left. */
    protected void move(float forwardsDistance, float upDistance, float leftDistance) {
        Vector3f step = new Vector3f(leftDistance, upDistance, -forwardsDistance).rotate(this.rotation);
        setPosition(new Vec3(this.position.x + step.x, this.position.y + step.y, this.position.z + step.z));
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

    public Entity getEntity() {
        return this.entity;
    }

    public boolean isDetached() {
        return this.detached;
    }
}
