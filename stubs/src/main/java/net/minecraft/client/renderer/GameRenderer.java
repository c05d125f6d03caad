// Stand-in for Minecraft's game renderer: the main camera, the shader programs by name, and the level pass with its render events.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Quaternionf;

public class GameRenderer {

    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();
    private static final ShaderInstance POSITION_TEX = new ShaderInstance();

    /** Near and far clip planes of the world projection, in blocks. */
    private static final float NEAR_PLANE = 0.05F;
    private static final float FAR_PLANE = 12 * 16 * 4.0F;

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    private long worldVertices;
    private int handsDrawn;
    private double fov;
    private float roll;
    private Matrix4f viewMatrix = new Matrix4f();
    private Matrix4f projectionMatrix = new Matrix4f();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /**
     * Draws the world for one frame: places the camera on the viewed entity, lets listeners change
     * its angles (ComputeCameraAngles) and the field of view (ComputeFov), then posts
     * RenderLevelStageEvent for every stage in order, then the first-person hands. Vertices written
     * meanwhile are the frame's world vertices. Positions are camera-relative: the stage pose stack
     * starts at identity and the camera's rotation is the model-view matrix.
     */
    public void renderLevel(DeltaTracker deltaTracker) {
        worldVertices = 0;
        handsDrawn = 0;
        Entity viewer = minecraft.getCameraEntity() != null ? minecraft.getCameraEntity() : minecraft.player;
        if (minecraft.level == null || viewer == null) {
            return;
        }
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        CameraType cameraType = minecraft.options.getCameraType();
        mainCamera.setup(minecraft.level, viewer, !cameraType.isFirstPerson(), cameraType.isMirrored(), partialTick);

        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeCameraAngles(
                mainCamera, partialTick, mainCamera.getYRot(), mainCamera.getXRot(), 0.0F));
        mainCamera.setAnglesInternal(angles.getYaw(), angles.getPitch());
        roll = angles.getRoll();

        fov = getFov(mainCamera, partialTick);
        projectionMatrix = getProjectionMatrix(fov);
        RenderSystem.setProjectionMatrix(projectionMatrix, VertexSorting.DISTANCE_TO_ORIGIN);
        viewMatrix = new Matrix4f().rotationZ((float) Math.toRadians(roll))
                .rotate(mainCamera.rotation().conjugate(new Quaternionf()));

        RenderTarget main = minecraft.getMainRenderTarget();
        main.bindWrite(true);
        RenderSystem.enableDepthTest();
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        modelView.mul(viewMatrix);
        RenderSystem.applyModelViewMatrix();
        long before = Tesselator.verticesWritten();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), new Matrix4f(viewMatrix),
                    new Matrix4f(projectionMatrix), mainCamera));
        }
        worldVertices = Tesselator.verticesWritten() - before;
        modelView.popMatrix();
        RenderSystem.applyModelViewMatrix();

        if (cameraType.isFirstPerson() && viewer == minecraft.player && !minecraft.options.hideGui) {
            renderHands();
        }
    }

    private void renderHands() {
        for (InteractionHand hand : InteractionHand.values()) {
            RenderHandEvent event = NeoForge.EVENT_BUS.post(new RenderHandEvent());
            if (!event.isCanceled()) {
                handsDrawn++;
            }
        }
    }

    /** The configured field of view in degrees, as ComputeFov listeners leave it. */
    private double getFov(Camera camera, float partialTick) {
        return NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFov(camera, partialTick, minecraft.options.fov))
                .getFOV();
    }

    /** A perspective projection for the given field of view and the main target's shape. */
    private Matrix4f getProjectionMatrix(double fov) {
        RenderTarget main = minecraft.getMainRenderTarget();
        float aspect = main.width / (float) Math.max(1, main.height);
        return new Matrix4f().perspective((float) Math.toRadians(fov), aspect, NEAR_PLANE, FAR_PLANE);
    }

    /** Vertices written while the last frame's level stages were posted. */
    public long worldVertices() {
        return worldVertices;
    }

    /** First-person hands drawn in the last frame (those whose RenderHandEvent was not cancelled). */
    public int handsDrawn() {
        return handsDrawn;
    }

    /** The field of view the last frame used, in degrees. */
    public double lastFov() {
        return fov;
    }

    /** The camera roll the last frame used, in degrees. */
    public float lastRoll() {
        return roll;
    }

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR;
    }

    public static ShaderInstance getPositionTexShader() {
        return POSITION_TEX;
    }
}
