/*
 * Builds an inventory backdrop in three client-side steps that share static render targets.
 * blurWorld runs during a level render stage. It copies the main framebuffer into half- and
 * quarter-size targets, smears each one with four offset draws, and blends the two blurred results
 * back over the main target, depth-tested at two depths past the player. stage then draws a radial
 * vignette, copies the finished frame into clean and sets hasClean. fadeHud must come after stage:
 * it draws that copy once at a given opacity and clears the flag. Targets are kept and reused
 * until the screen size changes.
 */
package com.selvevel.dogshitskillsofdoomanddespair.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/** Depth-based world blur, vignette and frame snapshot used as an inventory backdrop.
 *  The world is blurred at half and quarter resolution and composited back with the
 *  depth test on at two depths beyond the player, so the player stays sharp while the
 *  scene behind gets progressively vaguer. */
final class InventoryBackdrop {
    /**
     * View-space units added to the player's depth, so with the player 4 ahead the soft layer
     * starts at depth 7 and the heavy layer at depth 18.
     */
    private static final double NEAR_BLUR = 3, FAR_BLUR = 14;           // blend depths past the player
    /**
     * Multiplied by the effective strength to give each composite quad's alpha, so strength 1
     * draws the layers at 0.75 and 0.80.
     */
    private static final double NEAR_COVER = 0.75, FAR_COVER = 0.80;    // blur strength per level

    /**
     * half and quarter hold sharp downscaled copies, soft and heavy receive their smeared results,
     * and clean holds the staged frame; each is null until sized() first creates it.
     */
    private static TextureTarget half, soft, quarter, heavy, clean;
    /**
     * Set by stage and cleared by fadeHud or clear, so a snapshot is drawn at most once.
     */
    private static boolean hasClean;

    private InventoryBackdrop() {}

    /**
     * Only drops the staged snapshot; the allocated targets are kept for reuse.
     */
    static void clear() { hasClean = false; }

    /** Blurs the world just rendered and draws it back by depth (depth test on, colour
     *  only). {@code strength} scales the whole effect, together with the client config. */
    static void blurWorld(RenderLevelStageEvent event, double strength) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // The config value scales the caller's strength, so a zero in either one turns the effect
        // off through the check below.
        strength *= ClientConfig.INVENTORY_BLUR.get();
        if (player == null || strength <= 0) {
            return;
        }

        RenderTarget main = mc.getMainRenderTarget();
        // The current read and draw bindings are saved because copyColor and opaque rebind both;
        // they are put back at the end.
        int prevRead = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        int prevDraw = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);

        // View-space depth of the player's centre: everything at this depth == the player.
        Vec3 cam = event.getCamera().getPosition();
        // The player's point at 60% of its bounding-box height, relative to the camera.
        Vec3 eye = player.position().add(0, player.getBbHeight() * 0.6, 0).subtract(cam);
        Vector3f look = event.getCamera().getLookVector();
        // The dot product with the look vector gives the distance along the view axis. The clamp
        // keeps the depth positive when the player is level with or behind the camera.
        double playerDepth = Math.max(0.5, eye.x * look.x() + eye.y * look.y() + eye.z * look.z());

        Matrix4f identity = new Matrix4f();
        RenderSystem.backupProjectionMatrix();
        // Identity projection and model-view make a quad spanning -1..1 cover the viewport
        // exactly, and its z is used directly as NDC depth.
        RenderSystem.setProjectionMatrix(new Matrix4f(), VertexSorting.ORTHOGRAPHIC_Z);
        Matrix4fStack mv = RenderSystem.getModelViewStack();
        mv.pushMatrix();
        mv.identity();
        RenderSystem.applyModelViewMatrix();
        // The blur passes draw into targets made without a depth buffer, so depth testing stays
        // off until the composite.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();

        makeBlur(main, identity);

        // Drawing goes back into main, whose depth buffer the two composite quads are tested
        // against.
        main.bindWrite(true);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);     // only covers scene pixels at/behind the quad's depth
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Alpha writes are off so the blended composite leaves main's alpha channel unchanged.
        RenderSystem.colorMask(true, true, true, false);

        // The player stays in crisp screen data underneath; these layer in over it.
        screenQuad(identity, soft, depthFor(event.getProjectionMatrix(), playerDepth + NEAR_BLUR),
                (float) (strength * NEAR_COVER));
        // Drawn after the soft layer, so far pixels pass both depth tests and get the heavy blur
        // blended over the soft one.
        screenQuad(identity, heavy, depthFor(event.getProjectionMatrix(), playerDepth + FAR_BLUR),
                (float) (strength * FAR_COVER));

        RenderSystem.colorMask(true, true, true, true);
        mv.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.restoreProjectionMatrix();
        restore();
        RenderSystem.disableBlend();
        // Restores the framebuffer bindings captured at the start.
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, prevRead);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, prevDraw);
    }

    /** Draws the vignette, then snapshots the full frame as a texture for {@link #fadeHud}. */
    static void stage(GuiGraphics g, double strength) {
        Minecraft mc = Minecraft.getInstance();
        RenderTarget main = mc.getMainRenderTarget();

        g.flush();     // text/icons go into the main buffer before the raw copy below
        // The current GUI pose, so the vignette is laid out in GUI coordinates.
        Matrix4f identity = g.pose().last().pose();
        double sw = g.guiWidth(), sh = g.guiHeight();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // The vignette is drawn before the copy so it ends up in the snapshot.
        shade(identity, sw, sh, strength);

        clean = sized(clean, main.width, main.height);
        copyColor(main, clean);
        // A blit copies main's alpha as it is; forcing alpha to 1 stops the snapshot from drawing
        // partly see-through.
        opaque(clean);      // snapshot carries full alpha
        // copyColor and opaque leave other framebuffers bound, so main is bound again for the GUI
        // drawing that follows.
        main.bindWrite(true);
        hasClean = true;
        restore();
    }

    /** Draws the staged snapshot over the current frame at the given opacity, if one is
     *  staged and still matches the screen size. */
    static void fadeHud(GuiGraphics g, double opacity) {
        if (!hasClean) {
            return;
        }
        // The flag is cleared before the size check, so a snapshot whose size no longer matches is
        // discarded rather than kept.
        hasClean = false;   // a snapshot is used for a single frame only
        RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
        if (clean.width != main.width || clean.height != main.height) {
            return;
        }
        g.flush();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // v runs from 1 to 0 because the texture's rows start at the bottom while GUI y grows
        // downward. Alpha is opacity × 1.5 capped at 1: 0.4 gives 0.6, and anything from 2/3 up
        // gives 1.
        textured(g.pose().last().pose(), clean,
                0, 0, g.guiWidth(), g.guiHeight(), 0, 1, 1, 0, 0f, (float) Math.min(1, opacity * 1.5));
        restore();
    }

    /**
     * Puts shader colour, blend function, culling, depth mask and depth test back to their
     * defaults. Turning blending on or off is left to the callers.
     */
    private static void restore() {
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /**
     * For a 1920×1080 main target, half and soft are 960×540 and quarter and heavy are 480×270.
     * quarter is copied from soft, which is already blurred, so heavy is a blur of a blur.
     */
    private static void makeBlur(RenderTarget main, Matrix4f identity) {
        half = sized(half, main.width / 2, main.height / 2);
        soft = sized(soft, main.width / 2, main.height / 2);
        quarter = sized(quarter, main.width / 4, main.height / 4);
        heavy = sized(heavy, main.width / 4, main.height / 4);

        copyColor(main, half);
        // Main's alpha comes along in the blit, so it is forced to 1 before half is sampled.
        opaque(half);
        smear(identity, half, soft, 0.75);
        copyColor(soft, quarter);
        opaque(quarter);
        // A radius of 0.9 texels at quarter size spans about 3.6 main pixels, against 1.5 for the
        // 0.75 pass at half size.
        smear(identity, quarter, heavy, 0.9);
    }

    private static void smear(Matrix4f identity, TextureTarget from, TextureTarget to, double radius) {
        // Sets only to's alpha to 1 and leaves its old RGB in place; the first draw below, at
        // alpha 1, covers that RGB fully.
        opaque(to);
        to.bindWrite(true);
        RenderSystem.colorMask(true, true, true, false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Four draws offset diagonally: o = 0 (−,−), 1 (+,−), 2 (−,+), 3 (+,+). Alphas of 1, 1/2,
        // 1/3 and 1/4 keep a running average, so each sample ends up weighted 1/4.
        for (int o = 0; o < 4; o++) {
            // The offset is in UV units: radius 0.75 on a 960-wide source gives ±0.00078.
            float du = (float) (((o & 1) * 2 - 1) * radius / from.width);
            float dv = (float) (((o >> 1) * 2 - 1) * radius / from.height);
            textured(identity, from, -1, -1, 1, 1, du, dv, 1 + du, 1 + dv, 0, 1f / (o + 1));
        }
        RenderSystem.colorMask(true, true, true, true);
    }

    private static void screenQuad(Matrix4f identity, TextureTarget source, float z, float alpha) {
        textured(identity, source, -1, -1, 1, 1, 0, 0, 1, 1, z, alpha);
    }

    /**
     * Returns the same target while its size matches. Otherwise it frees the old one and creates a
     * new one with no depth buffer and linear filtering, so downscales and offset samples
     * interpolate. The max(1, …) guard turns a quarter size of 0 on a tiny window into 1.
     */
    private static TextureTarget sized(TextureTarget target, int width, int height) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        if (target != null && target.width == width && target.height == height) {
            return target;
        }
        if (target != null) {
            target.destroyBuffers();
        }
        TextureTarget created = new TextureTarget(width, height, false, Minecraft.ON_OSX);
        created.setFilterMode(GL11.GL_LINEAR);
        return created;
    }

    /**
     * Stretches the whole source onto the whole destination with linear filtering and copies
     * colour only, leaving both targets bound for read and draw.
     */
    private static void copyColor(RenderTarget from, RenderTarget to) {
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, from.frameBufferId);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, to.frameBufferId);
        GlStateManager._glBlitFrameBuffer(0, 0, from.width, from.height,
                0, 0, to.width, to.height, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_LINEAR);
    }

    /**
     * Only the alpha channel is cleared, to 1. The colour mask and clear colour are then reset,
     * and the target stays bound.
     */
    private static void opaque(TextureTarget target) {
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, target.frameBufferId);
        RenderSystem.colorMask(false, false, false, true);
        RenderSystem.clearColor(0, 0, 0, 1);
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT, Minecraft.ON_OSX);
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.clearColor(0, 0, 0, 0);
    }

    /** NDC depth for a view-space depth under the active projection. */
    private static float depthFor(Matrix4f projection, double viewDepth) {
        Vector4f clip = projection.transform(new Vector4f(0, 0, (float) -viewDepth, 1));
        return clip.z / clip.w;
    }

    /**
     * Two triangles cover the rectangle with the given UV corners. The shader colour's alpha sets
     * the opacity and is reset to 1 afterwards. If the builder yields no mesh, nothing is drawn.
     */
    private static void textured(Matrix4f matrix, TextureTarget source, float x0, float y0, float x1, float y1,
                                 float u0, float v0, float u1, float v1, float z, float alpha) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_TEX);
        buffer.addVertex(matrix, x0, y0, z).setUv(u0, v0);
        buffer.addVertex(matrix, x1, y0, z).setUv(u1, v0);
        buffer.addVertex(matrix, x1, y1, z).setUv(u1, v1);
        buffer.addVertex(matrix, x0, y0, z).setUv(u0, v0);
        buffer.addVertex(matrix, x1, y1, z).setUv(u1, v1);
        buffer.addVertex(matrix, x0, y1, z).setUv(u0, v1);
        MeshData meshData = buffer.build();
        if (meshData == null) {
            return;
        }
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, source.getColorTextureId());
        RenderSystem.setShaderColor(1, 1, 1, alpha);
        BufferUploader.drawWithShader(meshData);
        RenderSystem.setShaderColor(1, 1, 1, 1);
    }

    /**
     * Draws an elliptical vignette in 40 slices and two bands: centre to 0.36 and 0.36 to 0.78 of
     * screen width and height. Alpha is interpolated outward, for blend 1 from 28 to 40 to 175. At
     * 45° the outer ring reaches 0.55 of the screen size from the centre, beyond the corners.
     */
    private static void shade(Matrix4f matrix, double sw, double sh, double blend) {
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
        double cx = sw * 0.5, cy = sh * 0.5;
        double[] radii = {0.0, 0.36, 0.78};     // fractions of screen width/height
        int[] alphas = {(int) (28 * blend), (int) (40 * blend), (int) (175 * blend)};
        int slices = 40;
        for (int i = 0; i < slices; i++) {
            double a0 = Math.PI * 2 * i / slices, a1 = Math.PI * 2 * (i + 1) / slices;
            for (int band = 0; band < 2; band++) {
                int inner = (alphas[band] << 24) | 0x05040A;
                int outer = (alphas[band + 1] << 24) | 0x05040A;
                float ix0 = (float) (cx + Math.cos(a0) * sw * radii[band]);
                float iy0 = (float) (cy + Math.sin(a0) * sh * radii[band]);
                float ix1 = (float) (cx + Math.cos(a1) * sw * radii[band]);
                float iy1 = (float) (cy + Math.sin(a1) * sh * radii[band]);
                float ox0 = (float) (cx + Math.cos(a0) * sw * radii[band + 1]);
                float oy0 = (float) (cy + Math.sin(a0) * sh * radii[band + 1]);
                float ox1 = (float) (cx + Math.cos(a1) * sw * radii[band + 1]);
                float oy1 = (float) (cy + Math.sin(a1) * sh * radii[band + 1]);
                buffer.addVertex(matrix, ix0, iy0, 0).setColor(inner);
                buffer.addVertex(matrix, ox0, oy0, 0).setColor(outer);
                buffer.addVertex(matrix, ox1, oy1, 0).setColor(outer);
                buffer.addVertex(matrix, ix0, iy0, 0).setColor(inner);
                buffer.addVertex(matrix, ox1, oy1, 0).setColor(outer);
                buffer.addVertex(matrix, ix1, iy1, 0).setColor(inner);
            }
        }
        MeshData meshData = buffer.build();
        if (meshData == null) {
            return;
        }
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferUploader.drawWithShader(meshData);
    }
}
