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
import com.selvevel.dogshitskillsofdoomanddespair.client.vfx.ClientVfx;
import com.selvevel.dogshitskillsofdoomanddespair.network.VfxPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Full-screen client effects for VFX cues (kinds 41-50): impact frames, slashes, splits, black
 * holes, lenses, shatters, vignettes, cracks, flat lines and an FOV punch.
 *
 * <p>Warps copy the framebuffer to a texture and draw it back through a bent grid, so the world
 * image itself moves. World points are projected with the view-projection captured during level
 * rendering, so effects stay anchored to where they happen.
 */
public final class ScreenCinema {

    private static final double TAU = Math.PI * 2.0;

    // ---- pacing -------------------------------------------------------------------------------
    // Limit how often impact flashes may fire and how close together they may sit.

    /** Most flashes allowed within about a second (20 ticks) of each other. */
    private static final int MAX_FLASHES_PER_SECOND = 3;
    /** Minimum gap between two flashes, in ticks. */
    private static final int MIN_FLASH_GAP = 8;
    /** Farthest distance at which an in-flight orb still warps the screen. */
    private static final double ORB_RANGE = 56.0;

    /**
     * One queued cue. start is the tick it begins on, with its delay included, and duration is at
     * least 1. strength lies in 0.45..1. For example, with radius 48 a player 32 blocks away gets
     * 1 - 16/32 × 0.55 = 0.725.
     */
    private record Cue(VfxPayload data, long start, int duration, double strength) {}

    /**
     * Cues in the order they were added, capped at 48. FLASHES holds the start ticks of accepted
     * kind-41 flashes.
     */
    private static final List<Cue> CUES = new ArrayList<>();
    private static final List<Long> FLASHES = new ArrayList<>();

    /** This frame's view-projection, kept to draw world-anchored overlays. */
    private static final Matrix4f VIEW_PROJECTION = new Matrix4f();
    private static Vec3 camera = Vec3.ZERO;
    private static boolean hasView = false;
    /** Copy of the framebuffer, refreshed before each warp. */
    private static TextureTarget copy;
    /** Frame frozen for the current shatter, so it is not re-captured every frame. */
    private static TextureTarget frozen;
    /** Start tick of the cue {@link #frozen} was taken for. */
    private static long frozenFor = Long.MIN_VALUE;
    /**
     * Counts calls to tick(). Every cue start and every flash time is measured on this clock.
     */
    private static long ticks = 0;

    private ScreenCinema() {}

    /**
     * Queues a cue when a player exists, the cue is within range and its setting allows it.
     * Otherwise it is dropped, not deferred.
     */
    public static void accept(VfxPayload data) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Gate on the nearer of origin and end point, within the authored radius (at least 1).
        double radius = Math.max(1.0, data.radius());
        Vec3 playerPos = mc.player.position();
        double dist = playerPos.distanceTo(data.pos());
        // An end point of exactly zero counts as unset. Only a non-zero end can bring the cue
        // nearer.
        if (data.end().lengthSqr() > 0) dist = Math.min(dist, playerPos.distanceTo(data.end()));
        if (dist > radius) return;

        // Effects thin with distance rather than vanish: full strength out to 16 blocks, then
        // tapering to 45% at the authored edge.
        double strength = dist <= 16.0 ? 1.0 : 1.0 - (dist - 16.0) / Math.max(1.0, radius - 16.0) * 0.55;
        // The start is shifted by the cue's delay. Until then the cue waits in the list and render
        // skips it (t < 0).
        long when = ticks + data.delay();

        switch (data.kind()) {
            case 41 -> {
                // || short-circuits, so with impact frames off allowFlash is never asked and no
                // flash budget is spent. A refused flash is dropped for good.
                if (!ClientConfig.IMPACT_FRAMES.get() || !allowFlash(when)) return;
            }
            case 42, 48, 49 -> {
                if (!ClientConfig.IMPACT_FRAMES.get()) return;
            }
            case 43, 44, 45, 46 -> {
                if (!ClientConfig.SCREEN_WARP.get()) return;
            }
            case 47 -> {
                if (!ClientConfig.SCREEN_TINT.get()) return;
            }
            // Kind 50 and any unlisted kind are queued with no setting check here. punch applies
            // the shake setting to kind 50.
            default -> {}
        }

        // At 48 cues the oldest-added one is dropped, whether it has started or not.
        if (CUES.size() >= 48) CUES.remove(0);
        // Duration is at least 1 tick, so the divisions by duration in the effects never see zero.
        CUES.add(new Cue(data, when, Math.max(1, data.duration()), strength));
    }

    /**
     * Flashes are compared by scheduled tick, so delayed ones count too. For example, with flashes
     * at 100, 108 and 124, one at 116 is refused: every gap is at least 8, but three fall within
     * 20 ticks.
     */
    private static boolean allowFlash(long when) {
        // Keep only flashes from the last 40 ticks. Future, delayed ones are kept as well.
        FLASHES.removeIf(t -> t < ticks - 40);
        int nearby = 0;
        for (long t : FLASHES) {
            long gap = Math.abs(t - when);
            if (gap < MIN_FLASH_GAP) return false;
            if (gap < 20) nearby++;
        }
        if (nearby >= MAX_FLASHES_PER_SECOND) return false;
        FLASHES.add(when);
        return true;
    }

    public static void tick() {
        ticks++;
        // A cue is dropped once the counter reaches start + duration.
        CUES.removeIf(c -> ticks >= c.start + c.duration);
    }

    public static void clear() {
        CUES.clear();
        FLASHES.clear();
        // Forget the frozen shatter frame so the next shatter snapshots afresh. project falls back
        // to the screen centre until capture runs again.
        frozenFor = Long.MIN_VALUE;
        hasView = false;
    }

    /** Capture this frame's view-projection so overlays land on their world points. */
    public static void capture(RenderLevelStageEvent ev) {
        // Only this stage updates the matrix and the camera.
        if (ev.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        // Projection times model-view, so a point passes through model-view first. project feeds
        // it camera-relative positions to match.
        VIEW_PROJECTION.set(ev.getProjectionMatrix()).mul(ev.getModelViewMatrix());
        camera = ev.getCamera().getPosition();
        hasView = true;
    }

    /**
     * FOV punch: active kind-50 cues narrow the field of view, rising over 1.5 ticks and easing
     * back out, scaled by the shake strength setting.
     */
    public static void punch(ViewportEvent.ComputeFov ev) {
        if (CUES.isEmpty()) return;
        double intensity = ClientConfig.SHAKE_STRENGTH.get();
        if (intensity <= 0.0) return;
        double now = ticks + ev.getPartialTick();
        double total = 0.0;
        for (Cue c : CUES) {
            if (c.data.kind() != 50) continue;
            double t = now - c.start;
            if (t < 0 || t > c.duration) continue;
            // Rises linearly for 1.5 ticks, then falls quadratically to 0 at the end. For example,
            // with duration 10 and t = 5.75: (1 - 4.25/8.5)² = 0.25. A 1-tick cue ends while still
            // rising, at 0.67.
            double envelope = t < 1.5 ? t / 1.5 : Math.pow(1.0 - (t - 1.5) / Math.max(1.0, c.duration - 1.5), 2.0);
            // extra is a percentage. extra 100, full envelope and strength 1 give 0.11, which
            // narrows the FOV by 11% at shake strength 1.
            total += (c.data.extra() / 100.0) * 0.11 * envelope * c.strength;
        }
        if (total == 0.0) return;
        // Change the FOV by at most a quarter either way.
        double fov = Math.max(-0.25, Math.min(0.25, total * intensity));
        // A positive total narrows the view. A negative extra widens it.
        ev.setFOV(ev.getFOV() * (1.0 - fov));
    }

    // =======================================================================
    // Shared maths
    // =======================================================================

    private static double clamp(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }

    private static double easeOut(double t) {
        double u = 1.0 - clamp(t);
        // Cubic ease-out, for example 0.5 gives 0.875.
        return 1.0 - u * u * u;
    }

    /** Smoothstep. */
    private static double smooth(double t) {
        double x = clamp(t);
        return x * x * (3.0 - 2.0 * x);
    }

    /**
     * A repeatable value in [0, 1) from the fraction of a scaled sine. Equal inputs give equal
     * outputs. Effects seed it with the cue's start tick and an index, so shapes stay put from
     * frame to frame instead of flickering.
     */
    private static double hash(double n) {
        double s = Math.sin(n * 127.1 + 311.7) * 43758.5453;
        return s - Math.floor(s);
    }

    private static int argb(int rgb, double alpha) {
        // Alpha is truncated to 0..255 and replaces the top byte of rgb. For example, 0.5 gives
        // 127.
        int a = (int) (clamp(alpha) * 255.0);
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    /** In/hold/out envelope, so a flash never just snaps on and off. */
    private static double envelope(double t, double duration, double attack, double release) {
        // Example with duration 20, attack 8, release 4: t = 2 gives 0.25, t = 10 gives 1, t = 18
        // gives 0.5. When duration is shorter than attack + release, it never reaches 1.
        return clamp(Math.min(t / attack, (duration - t) / release));
    }

    /**
     * Project a world point to screen pixels with the current frame's own matrix. Points behind
     * the camera are pushed out past the screen edge in their direction; without a captured view,
     * or for points right at the camera, the screen centre is used.
     */
    private static double[] project(Vec3 p, double width, double height) {
        double[] centre = {width * 0.5, height * 0.5};
        // Within 2 blocks of the camera (squared distance under 4) there is no stable direction,
        // so the centre is used.
        if (!hasView || p.distanceToSqr(camera) < 4.0) return centre;
        Vector4f clip = new Vector4f(
                (float) (p.x - camera.x), (float) (p.y - camera.y), (float) (p.z - camera.z), 1f);
        VIEW_PROJECTION.transform(clip);
        double cx, cy;
        // w above 0.05 means in front of the camera. The divide gives device coordinates, -1..1
        // across the screen.
        if (clip.w > 0.05f) {
            cx = clip.x / clip.w;
            cy = clip.y / clip.w;
        } else {
            // Behind the camera: aim the effect out through the screen edge it was behind.
            double len = Math.sqrt(clip.x * clip.x + clip.y * clip.y);
            // Straight behind there is no direction left. (w/2, 2.5h) is device y = -4, the bottom
            // end of the clamp range.
            if (len < 1e-4) return new double[]{width * 0.5, height * 2.5};
            // Place the point on the ring of radius 4 device units, well past the edge, where
            // presence() fades the effect out.
            cx = clip.x / len * 4.0;
            cy = clip.y / len * 4.0;
        }
        double s = 4.0;
        // Clamping keeps far points finite. Pixel x stays in -1.5w..2.5w.
        cx = Math.max(-s, Math.min(s, cx));
        cy = Math.max(-s, Math.min(s, cy));
        // Device y points up while GUI y points down, hence 1 - cy.
        return new double[]{(cx + 1.0) * 0.5 * width, (1.0 - cy) * 0.5 * height};
    }

    /**
     * How much of a screen effect should show at all: full while the focal point is on screen,
     * fading to nothing once it has drifted well off the edge.
     */
    private static double presence(double[] f, double width, double height) {
        double dx = Math.max(0, Math.max(-f[0], f[0] - width));
        double dy = Math.max(0, Math.max(-f[1], f[1] - height));
        double off = Math.hypot(dx, dy);
        // Example at height 480: 84 px past an edge gives 0.5, and 168 px (0.35 of the height) or
        // more gives 0.
        return 1.0 - clamp(off / (height * 0.35));
    }

    /** Emits colour-only triangles in screen space. */
    private static final class Paint {
        private final Matrix4f m;
        private final BufferBuilder b;

        /**
         * Starts a fresh batch on the shared Tesselator. Every caller draws one batch before
         * beginning the next.
         */
        private Paint(Matrix4f matrix) {
            m = matrix;
            b = Tesselator.getInstance().begin(
                    VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
        }

        private void v(double x, double y, int color) {
            b.addVertex(m, (float) x, (float) y, 0f).setColor(color);
        }

        private void tri(double ax, double ay, int ca,
                         double bx, double by, int cb,
                         double cx, double cy, int cc) {
            v(ax, ay, ca); v(bx, by, cb); v(cx, cy, cc);
        }

        private void quad(double ax, double ay, double bx, double by, int color) {
            tri(ax, ay, color, bx, ay, color, bx, by, color);
            tri(ax, ay, color, bx, by, color, ax, by, color);
        }

        /** A screen-space band with its own width and colour at each end. */
        private void band(double ax, double ay, double bx, double by,
                          double wa, double wb, int ca, int cb) {
            double dx = bx - ax, dy = by - ay;
            double len = Math.sqrt(dx * dx + dy * dy);
            // Segments under 0.001 px have no direction and are skipped.
            if (len < 1e-3) return;
            // The unit normal is halved, so wa and wb are full widths centred on the line.
            double px = -dy / len * 0.5, py = dx / len * 0.5;
            tri(ax + px * wa, ay + py * wa, ca, ax - px * wa, ay - py * wa, ca,
                    bx - px * wb, by - py * wb, cb);
            tri(ax + px * wa, ay + py * wa, ca, bx - px * wb, by - py * wb, cb,
                    bx + px * wb, by + py * wb, cb);
        }

        /** A band that fades to transparent at both sides — the soft glow a line needs. */
        private void glow(double ax, double ay, double bx, double by, double thickness, int color) {
            double dx = bx - ax, dy = by - ay;
            double len = Math.sqrt(dx * dx + dy * dy);
            if (len < 1e-3) return;
            double px = -dy / len * thickness * 0.5, py = dx / len * thickness * 0.5;
            int hot = color;
            int cold = color & 0x00FFFFFF;
            // Mid-band is full colour, both outer edges fall to zero, so the line blooms instead of
            // showing as a hard-edged rectangle.
            for (int side = -1; side <= 1; side += 2) {
                tri(ax, ay, hot, bx, by, hot, bx + px * side, by + py * side, cold);
                tri(ax, ay, hot, bx + px * side, by + py * side, cold, ax + px * side, ay + py * side, cold);
            }
        }

        private void draw() {
            MeshData mesh = b.build();
            // Nothing is drawn when no vertex was added.
            if (mesh == null) return;
            RenderSystem.setShader(GameRenderer::getPositionColorShader);
            BufferUploader.drawWithShader(mesh);
        }
    }

    /** Copy the current framebuffer into {@link #copy}. */
    private static void grab(Minecraft mc) {
        copy = snapshot(mc, copy);
    }

    /**
     * Copy the current framebuffer into a texture. Returns the (possibly re-created) target, so a
     * caller holding one across frames does not leak a fresh GL texture every time the window
     * resizes.
     */
    private static TextureTarget snapshot(Minecraft mc, TextureTarget into) {
        RenderTarget main = mc.getMainRenderTarget();
        TextureTarget target = into;
        // Recreate only on first use or after a size change. The old GL buffers are released
        // first.
        if (target == null || target.width != main.width || target.height != main.height) {
            if (target != null) target.destroyBuffers();
            target = new TextureTarget(main.width, main.height, false, Minecraft.ON_OSX);
        }
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, main.frameBufferId);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, target.frameBufferId);
        GlStateManager._glBlitFrameBuffer(0, 0, main.width, main.height,
                0, 0, target.width, target.height,
                GL11.GL_COLOR_BUFFER_BIT, GL11.GL_NEAREST);
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, target.frameBufferId);
        // Force the copy's alpha to opaque.
        RenderSystem.colorMask(false, false, false, true);
        RenderSystem.clearColor(0f, 0f, 0f, 1f);
        RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT, Minecraft.ON_OSX);
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.clearColor(0f, 0f, 0f, 0f);
        // Point drawing back at the main target. Otherwise the following draws would land in the
        // copy.
        main.bindWrite(false);
        return target;
    }

    /** Draws the captured image back through an arbitrary map. */
    private static final class Picture {
        private final Matrix4f m;
        private final double width, height;
        private final BufferBuilder b;
        private final TextureTarget source;

        private Picture(Matrix4f matrix, double width, double height) {
            // Reads from the shared copy that grab filled.
            this(matrix, width, height, copy);
        }

        private Picture(Matrix4f matrix, double width, double height, TextureTarget source) {
            this.source = source;
            m = matrix;
            this.width = width;
            this.height = height;
            b = Tesselator.getInstance().begin(
                    VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_TEX);
        }

        private void v(double x, double y, double sampleX, double sampleY) {
            // UVs are 0..1 fractions of the GUI size, so the GUI scale does not matter. v is
            // flipped because texture rows run bottom-up while GUI y runs down.
            b.addVertex(m, (float) x, (float) y, 0f)
                    .setUv((float) (sampleX / width), (float) (1.0 - sampleY / height));
        }

        private void draw() {
            MeshData mesh = b.build();
            if (mesh == null) return;
            RenderSystem.setShader(GameRenderer::getPositionTexShader);
            RenderSystem.setShaderTexture(0, source.getColorTextureId());
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            // Blending is off so the bent image replaces the screen rather than mixing with it.
            // The next two lines restore the blending that render set up.
            RenderSystem.disableBlend();
            BufferUploader.drawWithShader(mesh);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        }
    }

    // =======================================================================
    // Composition
    // =======================================================================

    public static void render(GuiGraphics graphics, DeltaTracker tracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // In-flight orbs from ClientVfx bend the captured frame too, under the same setting.
        List<ClientVfx.Orb> orbs = ClientConfig.SCREEN_WARP.get()
                ? ClientVfx.flyingOrbs(tracker.getGameTimeDeltaPartialTick(false)) : List.of();
        if (CUES.isEmpty() && orbs.isEmpty()) return;
        double now = ticks + tracker.getGameTimeDeltaPartialTick(false);
        double width = graphics.guiWidth();
        double height = graphics.guiHeight();

        // Push out batched GUI drawing so it is in the framebuffer before the warps copy it.
        graphics.flush();

        // The current GUI pose, shared by every Paint and Picture below.
        Matrix4f pose = graphics.pose().last().pose();
        // Draw over everything with plain alpha blending.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Warps first (at most two orbs, four warps in all), then flat paint, then the impact frame.
        int warps = 0;
        // Each warp copies the framebuffer again, so later warps bend the already-bent image.
        for (ClientVfx.Orb orb : orbs) {
            double d = mc.player.position().distanceTo(orb.pos());
            // Orbs beyond 56 blocks, with no strength, or past the second are skipped.
            if (warps >= 2 || d > ORB_RANGE || orb.strength() <= 0.0) continue;
            lensAt(mc, pose, project(orb.pos(), width, height), orb.strength(), height * 0.18, width, height);
            warps++;
        }
        // Only the newest active shatter plays.
        Cue breaking = null;
        for (Cue c : CUES) {
            double t = now - c.start;
            if (t < 0 || t > c.duration) continue;
            if (c.data.kind() != 46) continue;
            // >= lets the later-queued of two cues with the same start win.
            if (breaking == null || c.start >= breaking.start) breaking = c;
        }
        for (Cue c : CUES) {
            double t = now - c.start;
            // The cap of four includes the orb lenses. Kinds other than 43-46 hit default and are
            // not counted.
            if (t < 0 || t > c.duration || warps >= 4) continue;
            if (c.data.kind() == 46 && c != breaking) continue;
            switch (c.data.kind()) {
                case 43 -> splitter(mc, pose, c, t, width, height);
                case 44 -> devour(mc, pose, c, t, width, height);
                case 45 -> lens(mc, pose, c, t, width, height);
                case 46 -> shatter(mc, pose, c, t, width, height);
                default -> {
                    continue;
                }
            }
            warps++;
        }

        // Only the newest impact freeze frames the screen.
        Cue latestFreeze = null;
        for (Cue c : CUES) {
            double t = now - c.start;
            if (t < 0 || t > c.duration) continue;
            if (c.data.kind() != 41) continue;
            if (latestFreeze == null || c.start >= latestFreeze.start) latestFreeze = c;
        }

        // Flat paint comes after the warps so it is not bent. The impact frame is drawn last so it
        // covers everything.
        for (Cue c : CUES) {
            double t = now - c.start;
            if (t < 0 || t > c.duration) continue;
            switch (c.data.kind()) {
                case 42 -> slash(pose, c, t, width, height);
                case 47 -> vignette(pose, c, t, width, height);
                case 48 -> cracks(pose, c, t, width, height);
                case 49 -> flatLine(pose, c, t, width, height);
                default -> {}
            }
        }

        if (latestFreeze != null) {
            frame(pose, latestFreeze, now - latestFreeze.start, width, height);
        }

        // Undo the state changes made at the top of render.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /**
     * Sutherland–Hodgman clip: keep the part of {@code poly} on the side of the line through
     * {@code (lx, ly)} that the normal {@code (nx, ny)} points to.
     */
    private static List<double[]> halfPlane(List<double[]> poly, double lx, double ly, double nx, double ny) {
        List<double[]> out = new ArrayList<>();
        for (int i = 0; i < poly.size(); i++) {
            double[] a = poly.get(i);
            double[] b = poly.get((i + 1) % poly.size());
            double da = (a[0] - lx) * nx + (a[1] - ly) * ny;
            double db = (b[0] - lx) * nx + (b[1] - ly) * ny;
            // Points on the line count as inside. The result is empty when the whole polygon lies
            // on the other side, and the fan loop then draws nothing.
            if (da >= 0) out.add(a);
            if ((da >= 0) != (db >= 0)) {
                // da and db lie on opposite sides, so s is in [0, 1] and the crossing lies on this
                // edge.
                double s = da / (da - db);
                out.add(new double[]{a[0] + (b[0] - a[0]) * s, a[1] + (b[1] - a[1]) * s});
            }
        }
        return out;
    }

    // =======================================================================
    // Post-process warps: the framebuffer itself bending.
    // =======================================================================

    private interface Bend {
        /** Where screen point {@code (x, y)} samples from. */
        double[] source(double x, double y);
    }

    /**
     * Split: the picture parts along a line through the focus at angle {@code extra}. Each half
     * slides apart with a bright seam between them, then closes again while fragments fly off the
     * cut.
     */
    private static void splitter(Minecraft mc, Matrix4f matrix, Cue c, double t, double width, double height) {
        double[] f = project(c.data.pos(), width, height);
        double rad = Math.toRadians(c.data.extra());
        double dx = Math.cos(rad), dy = Math.sin(rad);  // along the cut
        double px = -dy, py = dx;                       // across it
        // Open over the first ticks, start closing at tick 8 and be shut 12 ticks later.
        double sever = 8, heal = 12;
        // shut is 0 until tick 8 and 1 from tick 20.
        double shut = clamp((t - sever) / heal);
        // open is full once t reaches 4 and gone once shut reaches 1.
        double open = easeOut(t / 4.0) * (1.0 - smooth(shut)) * presence(f, width, height);
        // Example at height 480, with open 1 and strength 1: 28.8 px.
        double gap = open * height * 0.06 * c.strength;

        grab(mc);
        Picture pic = new Picture(matrix, width, height);
        // Each half is clipped to its side of the cut and drawn as a triangle fan.
        List<double[]> pane = List.of(new double[]{0, 0}, new double[]{width, 0},
                new double[]{width, height}, new double[]{0, height});
        for (int side = -1; side <= 1; side += 2) {
            List<double[]> half = halfPlane(pane, f[0], f[1], px * side, py * side);
            // Each half slides along the cut, and a little across it.
            double ox = side * (dx + px * 0.22) * gap;
            double oy = side * (dy + py * 0.22) * gap;
            // Fan from vertex 0. This works because a rectangle clipped by a half-plane stays
            // convex.
            for (int i = 1; i + 1 < half.size(); i++) {
                for (int vert : new int[]{0, i, i + 1}) {
                    double[] p = half.get(vert);
                    // Sampling closer to the focus zooms each half in slightly.
                    double zoom = 1.0 - open * 0.13;
                    double zx = f[0] + (p[0] - f[0]) * zoom;
                    double zy = f[1] + (p[1] - f[1]) * zoom;
                    pic.v(p[0], p[1], zx + ox, zy + oy);
                }
            }
        }
        pic.draw();

        Paint paint = new Paint(matrix);
        // The seam is as bright and wide as the halves are apart.
        double reach = width + height;
        double flash = Math.max(open, 0);
        paint.glow(f[0] - dx * reach, f[1] - dy * reach, f[0] + dx * reach, f[1] + dy * reach,
                3.0 + flash * 11.0, argb(c.data.color2(), 0.85 * flash));
        paint.band(f[0] - dx * reach, f[1] - dy * reach, f[0] + dx * reach, f[1] + dy * reach,
                0.6 + flash * 1.6, 0.6 + flash * 1.6, argb(0xFFFFFF, 0.95 * flash), argb(0xFFFFFF, 0.95 * flash));

        // Debris flung off the cut and falling while it closes.
        if (shut > 0) {
            // fall runs 0..1 from tick 8 to the cue's end. The chips are fully transparent at 1.
            double fall = clamp((t - sever) / Math.max(1, c.duration - sever));
            int count = 46;
            for (int i = 0; i < count; i++) {
                // Per-index hashes give each chip the same path every frame.
                double s = (hash(i * 3.1) - 0.5) * width * 1.2;     // along the cut
                double side = hash(i * 5.7) > 0.5 ? 1 : -1;
                double throwOut = easeOut(fall) * height * (0.02 + hash(i * 9.1) * 0.13) * side;
                double cx = f[0] + dx * s + px * throwOut;
                double cy = f[1] + dy * s + py * throwOut + fall * fall * height * 0.05;  // gravity
                double size = height * (0.006 + hash(i * 2.3) * 0.022) * (1.0 - fall * 0.6);
                double spin = hash(i) * TAU + fall * 5.0 * side;
                int col = argb(i % 3 == 0 ? 0xFFFFFF : c.data.color(), (1.0 - fall) * 0.9);
                paint.tri(cx + Math.cos(spin) * size * 1.8, cy + Math.sin(spin) * size * 1.8, col,
                        cx + Math.cos(spin + 2.4) * size, cy + Math.sin(spin + 2.4) * size, col,
                        cx + Math.cos(spin - 2.4) * size * 0.6, cy + Math.sin(spin - 2.4) * size * 0.6, col);
            }
        }
        paint.draw();
    }

    /**
     * Draws the captured frame back through a grid whose detail follows the effect detail setting;
     * each grid corner samples the point {@code bend} maps it to.
     */
    private static void warp(Minecraft mc, Matrix4f matrix, double width, double height, Bend bend) {
        grab(mc);
        Picture pic = new Picture(matrix, width, height);
        ClientConfig.Detail detail = ClientConfig.EFFECT_DETAIL.get();
        // Any detail other than FULL or MEDIUM uses 24 × 14. FULL draws 48 × 28 = 1344 cells of
        // six vertices each.
        int columns = detail == ClientConfig.Detail.FULL ? 48 : detail == ClientConfig.Detail.MEDIUM ? 36 : 24;
        int rows = detail == ClientConfig.Detail.FULL ? 28 : detail == ClientConfig.Detail.MEDIUM ? 21 : 14;
        for (int col = 0; col < columns; col++) {
            for (int row = 0; row < rows; row++) {
                double x0 = width * col / columns, x1 = width * (col + 1) / columns;
                double y0 = height * row / rows, y1 = height * (row + 1) / rows;
                // Shared corners come out identical from each cell, so neighbouring cells meet
                // without gaps.
                double[] p00 = bend.source(x0, y0), p10 = bend.source(x1, y0);
                double[] p11 = bend.source(x1, y1), p01 = bend.source(x0, y1);
                pic.v(x0, y0, p00[0], p00[1]);
                pic.v(x1, y0, p10[0], p10[1]);
                pic.v(x1, y1, p11[0], p11[1]);
                pic.v(x0, y0, p00[0], p00[1]);
                pic.v(x1, y1, p11[0], p11[1]);
                pic.v(x0, y1, p01[0], p01[1]);
            }
        }
        pic.draw();
    }

    /**
     * The black hole: the frame is drawn in toward the focal point with a rippling edge while
     * streaks of light spiral inward; in the last 14 ticks it springs back out.
     */
    private static void devour(Minecraft mc, Matrix4f matrix, Cue c, double t,
                               double width, double height) {
        double[] f = project(c.data.pos(), width, height);
        // Pull in until 14 ticks before the end, then rebound and settle.
        double hold = Math.max(1, c.duration - 14);
        double back = 1.0 - clamp((t - hold) / 14.0);
        // At hold the pull flips to -0.6. A wall factor under 1 samples nearer the focus, so the
        // picture bulges outward, then settles back to 0 at the end.
        double collapse = t < hold ? smooth(t / hold) : -0.6 * back * back;
        double pull = collapse * c.strength * presence(f, width, height);

        warp(mc, matrix, width, height, (x, y) -> {
            double dx = x - f[0], dy = y - f[1];
            double dist = Math.sqrt(dx * dx + dy * dy) / height;
            // The centre barely moves; farther out the picture is pulled harder, with a ripple.
            double gather = smooth((dist - 0.12) / 0.6);
            double rim = Math.sin(dist * 34.0 + t * 1.5) * 0.022 * gather * pull;
            // With pull 1 far out the factor is 1.2. The sample comes from 20% farther away, so
            // the picture shrinks toward the focus.
            double wall = 1.0 + 0.2 * gather * pull + rim;
            return new double[]{f[0] + dx * wall, f[1] + dy * wall};
        });

        // |pull| keeps the streaks visible during the rebound too.
        double alpha = clamp(Math.abs(pull));
        Paint p = new Paint(matrix);
        // Streaks falling inward, brighter as they near the centre.
        int streaks = 40;
        for (int i = 0; i < streaks; i++) {
            double a = TAU * i / streaks + hash(i) * 0.3;
            // Each streamer is on its own clock, so the disc never empties or pulses in unison.
            double fall = (t * (0.055 + hash(i * 3.0) * 0.05) + hash(i * 7.0)) % 1.0; // 0 = rim, 1 = throat
            double rim = height * (1.1 - fall * 0.9);
            double throat = rim - height * 0.16 * (0.4 + fall);
            // Curls further around as it falls.
            double step = fall * 0.5;
            // Transparent and zero width at the rim, so each streak tapers in.
            int rimColor = argb(c.data.color2(), 0.0);
            int glow = argb(c.data.color(), 0.8 * alpha * fall);
            p.band(f[0] + Math.cos(a) * rim, f[1] + Math.sin(a) * rim,
                    f[0] + Math.cos(a + step) * throat, f[1] + Math.sin(a + step) * throat,
                    0.0, 2.4, rimColor, glow);
        }
        p.draw();
    }

    /**
     * A twisting lens that grows over the cue. With an end point set, it travels there from
     * {@code pos} over {@code extra} ticks.
     */
    private static void lens(Minecraft mc, Matrix4f matrix, Cue c, double t,
                                double width, double height) {
        Vec3 anchor = c.data.pos();
        if (c.data.end().lengthSqr() > 0 && c.data.extra() > 0) {
            // u^1.5 eases the anchor away from pos. It stays at end once extra ticks have passed.
            double u = clamp(t / c.data.extra());
            anchor = anchor.lerp(c.data.end(), u * Math.sqrt(u));
        }
        double[] f = project(anchor, width, height);
        // 8-tick attack, 4-tick release.
        double intensity = envelope(t, c.duration, 8, 4) * c.strength;
        // The radius grows from 0.16 to 0.46 of the height over the cue.
        double radius = height * (0.16 + 0.30 * smooth(t / c.duration));
        lensAt(mc, matrix, f, intensity, radius, width, height);
    }

    /**
     * A twist-lens at a fixed screen point: inside {@code radius} the source turns around
     * {@code f} and is scaled, most strongly at the centre. Used by lens cues and in-flight orbs.
     */
    private static void lensAt(Minecraft mc, Matrix4f matrix, double[] f, double intensity,
                               double radius, double width, double height) {
        warp(mc, matrix, width, height, (x, y) -> {
            double dx = x - f[0], dy = y - f[1];
            double d = Math.sqrt(dx * dx + dy * dy);
            // At and beyond the radius both twist and scale are 0, so the lens edge has no seam.
            if (d >= radius) return new double[]{x, y};
            double t = 1.0 - d / radius;
            double turn = t * t * intensity * 1.7;
            // Example at half the radius with intensity 1: t = 0.5 turns by 0.425 rad and samples
            // 1.31 times farther out.
            double pull = t * t * intensity * 1.25;
            double cos = Math.cos(turn), sin = Math.sin(turn);
            double rx = dx * cos - dy * sin, ry = dx * sin + dy * cos;
            return new double[]{f[0] + rx * (1.0 + pull), f[1] + ry * (1.0 + pull)};
        });
    }

    /** A corner of the shatter web, jittered per ray and ring (the first and last rings stay round). */
    private static double[] shatterPoint(double[] f, int i, int ring, int segments, double[] rings,
                                         double scale, double seed) {
        // The ray index wraps, so ray 17 reuses ray 0 and the web closes.
        int si = i % segments;
        // The jitter depends only on seed, ray and ring, so neighbouring shards compute identical
        // shared corners. The angle jitter is ±0.14 rad. The radius jitter is 0.9..1.1.
        double angle = TAU * si / segments + (hash(seed + si * 13 + ring) - 0.5) * 0.28;
        double radius = rings[ring] * scale
                * (ring == 0 || ring == rings.length - 1 ? 1.0 : 0.9 + 0.2 * hash(seed + si * 7 + ring * 3));
        return new double[]{f[0] + Math.cos(angle) * radius, f[1] + Math.sin(angle) * radius};
    }

    private record Shard(double[][] corners, int ring, double key) {}

    /**
     * HP-break shatter: cracks spread from the strike for six ticks, then a frozen copy of the
     * frame flies apart in tumbling textured shards over a darkened backdrop, with small chips
     * scattered around, until the live view shows through again.
     */
    private static void shatter(Minecraft mc, Matrix4f matrix, Cue c, double t,
                                double width, double height) {
        double[] f = project(c.data.pos(), width, height);
        // Keep the break point well inside the screen.
        f = new double[]{Math.max(width * 0.15, Math.min(width * 0.85, f[0])),
                Math.max(height * 0.15, Math.min(height * 0.85, f[1]))};
        // The seed is the same every frame of a cue, so the pane layout holds still.
        double seed = c.start % 997;
        double scale = Math.max(width, height);
        // Rebuilt each frame: 17 rays × 8 rings × 2 triangles, minus the 17 skipped at ring 0,
        // gives 255 shards.
        List<Shard> pane = pane(f, scale, seed);

        // Cracks only for six ticks. growth reaches scale at t = 6, so every edge has lit by then.
        if (t < 6) {
            // Crack-in: edges light up as the crack front passes their middle.
            double growth = easeOut(t / 6.0) * scale;
            Paint p = new Paint(matrix);
            for (Shard shard : pane) {
                for (int i = 0; i < 3; i++) {
                    double[] from = shard.corners[i];
                    double[] to = shard.corners[(i + 1) % 3];
                    double mx = (from[0] + to[0]) * 0.5, my = (from[1] + to[1]) * 0.5;
                    if (Math.hypot(mx - f[0], my - f[1]) > growth) continue;
                    p.band(from[0], from[1], to[0], to[1], 2.0, 2.0, argb(0x050003, 0.8), argb(0x050003, 0.8));
                    p.band(from[0] + 0.9, from[1] + 0.9, to[0] + 0.9, to[1] + 0.9, 0.8, 0.8,
                            argb(0xFFFFFF, 0.9), argb(c.data.color(), 0.7));
                }
            }
            // A bright flash at the strike, growing as the cracks spread.
            double flash = t / 6.0;
            bloom(p, f, height * 0.22, 0xFFFFFF, 0.7 * flash);
            p.draw();
            return;
        }

        // Snapshot the frame once per cue (or on resize) and reuse it while the shards fly.
        if (frozen == null || frozenFor != c.start
                || frozen.width != mc.getMainRenderTarget().width
                || frozen.height != mc.getMainRenderTarget().height) {
            frozen = snapshot(mc, frozen);
            frozenFor = c.start;
        }

        // The backdrop darkens behind the flying pane and fades back out after tick 21.
        double reform = smooth((t - 21.0) / Math.max(1.0, c.duration - 21.0));
        // With strength at least 0.45, impact starts between 0.89 and 1.
        double impact = (1.0 - reform) * (0.8 + 0.2 * c.strength);
        Paint clear = new Paint(matrix);
        clear.quad(0, 0, width, height, argb(c.data.color2(), impact));
        // The glow behind the break fades over 18 ticks.
        bloom(clear, f, height * 0.6, c.data.color(), 0.4 * impact * (1.0 - clamp((t - 6.0) / 18.0)));
        clear.draw();

        Picture pic = new Picture(matrix, width, height, frozen);
        List<double[][]> flown = new ArrayList<>();
        List<double[]> flare = new ArrayList<>();
        for (Shard shard : pane) {
            double[][] corners = shard.corners;
            double key = shard.key;
            // Outer rings leave later: 0.45 ticks per ring plus up to 1.2 ticks at random.
            double age = Math.max(0.0, t - 6.0 - shard.ring * 0.45 - hash(key + 4) * 1.2);
            double u = age / 15.0;
            // Each shard flies for 15 ticks and is then dropped.
            if (u >= 1.0) continue;  // finished flying

            double centreX = (corners[0][0] + corners[1][0] + corners[2][0]) / 3.0;
            double centreY = (corners[0][1] + corners[1][1] + corners[2][1]) / 3.0;
            double radial = Math.hypot(centreX - f[0], centreY - f[1]);
            // A piece at the very centre has no direction of its own — take one from its key.
            double ux = radial < 1.0 ? Math.cos(key) : (centreX - f[0]) / radial;
            double uy = radial < 1.0 ? Math.sin(key) : (centreY - f[1]) / radial;
            // A quick pop outward, then a long accelerating throw, with gravity.
            double throw_ = height * 0.05 * easeOut(age / 2.0)
                    + scale * (0.95 + hash(key) * 0.7) * Math.pow(u, 1.7);
            double dx = ux * throw_;
            double dy = uy * throw_ + height * 0.35 * u * u;

            // Spinning as it travels, and growing as if coming toward the camera.
            double zoom = 1.0 + u * u * (0.3 + hash(key + 1) * 1.5);
            double spin = (hash(key + 2) - 0.5) * 3.2 * u;
            double tilt = hash(key + 3) * Math.PI;
            // Squash across a random axis to fake a tumble; edge-on shards thin out.
            double edge = Math.cos(u * (2.0 + hash(key + 5) * 5.0));
            double[][] placed = new double[3][];
            for (int vert = 0; vert < 3; vert++) {
                // Rotate into a frame at angle tilt, squash one axis by edge, then rotate back: a
                // squash along a random axis.
                double px = corners[vert][0] - centreX, py = corners[vert][1] - centreY;
                double lx = px * Math.cos(tilt) + py * Math.sin(tilt);
                double ly = (py * Math.cos(tilt) - px * Math.sin(tilt)) * edge;
                px = lx * Math.cos(tilt) - ly * Math.sin(tilt);
                py = lx * Math.sin(tilt) + ly * Math.cos(tilt);
                px *= zoom;
                py *= zoom;
                double rx = px * Math.cos(spin) - py * Math.sin(spin);
                double ry = px * Math.sin(spin) + py * Math.cos(spin);
                double[] moved = {centreX + dx + rx, centreY + dy + ry};
                placed[vert] = moved;
                // Samples at the original corners, so each shard carries its own piece of the
                // frozen image.
                pic.v(moved[0], moved[1], corners[vert][0], corners[vert][1]);
            }
            flown.add(placed);
            // Glint while turned edge-on; edges dim as the shard flies.
            flare.add(new double[]{(1.0 - Math.abs(edge)) * (1.0 - u), 1.0 - u * 0.6});
        }
        pic.draw();

        Paint glint = new Paint(matrix);
        for (int i = 0; i < flown.size(); i++) {
            double[][] corners = flown.get(i);
            int bright = argb(0xFFFFFF, 0.55 * flare.get(i)[0]);
            glint.tri(corners[0][0], corners[0][1], bright,
                    corners[1][0], corners[1][1], bright,
                    corners[2][0], corners[2][1], argb(c.data.color(), 0.2 * flare.get(i)[0]));
            double edge = flare.get(i)[1];
            for (int e = 0; e < 3; e++) {
                double[] a = corners[e], b = corners[(e + 1) % 3];
                glint.band(a[0], a[1], b[0], b[1], 1.4, 1.4, argb(e == 0 ? 0xFFFFFF : c.data.color(), 0.9 * edge), argb(c.data.color(), 0.55 * edge));
            }
        }
        // Small glinting chips scattered outward from the break, fading as they fall.
        double born = clamp((t - 6.0) / 21.0);
        if (born < 1.0) {
            int count = 70;
            for (int i = 0; i < count; i++) {
                double a = hash(seed + i * 3.7) * TAU;
                double r = easeOut(born) * scale * (0.10 + hash(seed + i * 8.1) * 0.85);
                double ox = f[0] + Math.cos(a) * r;
                double oy = f[1] + Math.sin(a) * r + born * born * height * 0.3;  // gravity
                double size = height * (0.004 + hash(seed + i * 1.3) * 0.016) * (1.0 - born * 0.5);
                double spin = i + born * 9.0;
                int col = argb(i % 2 == 0 ? 0xFFFFFF : c.data.color(), 1.0 - born);
                glint.tri(ox + Math.cos(spin) * size * 2.0, oy + Math.sin(spin) * size * 2.0, col,
                        ox + Math.cos(spin + 2.4) * size, oy + Math.sin(spin + 2.4) * size, col,
                        ox + Math.cos(spin - 2.4) * size * 0.5, oy + Math.sin(spin - 2.4) * size * 0.5, col);
            }
        }
        glint.draw();
    }

    private static List<Shard> pane(double[] f, double scale, double seed) {
        int segments = 17;
        // Radii are fractions of scale = max(width, height). Even from a break point clamped at
        // 15%, the farthest corner is at most about 1.2 × scale away, so the outer ring at 1.7
        // covers the whole screen.
        double[] rings = {0.0, 0.06, 0.13, 0.22, 0.34, 0.5, 0.72, 1.0, 1.7};
        List<Shard> out = new ArrayList<>();
        for (int i = 0; i < segments; i++) {
            for (int ring = 0; ring + 1 < rings.length; ring++) {
                double[][] cell = {
                        shatterPoint(f, i, ring, segments, rings, scale, seed),
                        shatterPoint(f, i, ring + 1, segments, rings, scale, seed),
                        shatterPoint(f, i + 1, ring + 1, segments, rings, scale, seed),
                        shatterPoint(f, i + 1, ring, segments, rings, scale, seed),
                };
                // Split each cell into two triangles.
                for (int half = 0; half < 2; half++) {
                    if (ring == 0 && half == 1) continue;  // no sliver at ground zero
                    double[][] tri = half == 0
                            ? new double[][]{cell[0], cell[1], cell[2]}
                            : new double[][]{cell[0], cell[2], cell[3]};
                    // key seeds each shard's own delay, fallback direction and tumble.
                    out.add(new Shard(tri, ring, seed + i * 31 + ring * 17 + half * 5));
                }
            }
        }
        return out;
    }

    // =======================================================================
    // Screen paint: lines, rings and slashes across the surface.
    // =======================================================================

    /** A soft coloured ring around the screen edge. */
    private static void vignette(Matrix4f matrix, Cue c, double t, double width, double height) {
        // 7-tick attack, 16-tick release.
        double strength = envelope(t, c.duration, 7, 16) * c.strength;
        int color = c.data.color();
        double cx = width * 0.5, cy = height * 0.5;
        // Alpha is 0 at 0.34, 0.55 at 0.6 and 0.93 at 1.0, all times strength. Width and height
        // scale separately, so the ring is elliptical, and at 1.0 it passes outside the screen
        // corners.
        double[] reach = {0.34, 0.6, 1.0};
        double[] depth = {0.0, 0.55, 0.93};
        Paint p = new Paint(matrix);
        int sides = 40;
        for (int i = 0; i < sides; i++) {
            double a0 = TAU * i / sides, a1 = TAU * (i + 1) / sides;
            // Two bands, each darker toward the outside.
            for (int band = 0; band < 2; band++) {
                int inner = argb(color, depth[band] * strength);
                int outer = argb(color, depth[band + 1] * strength);
                double x00 = cx + Math.cos(a0) * width * reach[band];
                double y00 = cy + Math.sin(a0) * height * reach[band];
                double x01 = cx + Math.cos(a1) * width * reach[band];
                double y01 = cy + Math.sin(a1) * height * reach[band];
                double x10 = cx + Math.cos(a0) * width * reach[band + 1];
                double y10 = cy + Math.sin(a0) * height * reach[band + 1];
                double x11 = cx + Math.cos(a1) * width * reach[band + 1];
                double y11 = cy + Math.sin(a1) * height * reach[band + 1];
                p.tri(x00, y00, inner, x10, y10, outer, x11, y11, outer);
                p.tri(x00, y00, inner, x11, y11, outer, x01, y01, inner);
            }
        }
        p.draw();
    }

    /** Jagged cracks growing out from the focus, with occasional forks, fading near the end. */
    private static void cracks(Matrix4f matrix, Cue c, double t, double width, double height) {
        double[] f = project(c.data.pos(), width, height);
        double grow = easeOut(t / 7.0);
        // Full strength until the last 35% of the cue, then a linear fade to 0.
        double strength = clamp((c.duration - t) / (c.duration * 0.35)) * c.strength;
        double seed = c.start % 991;
        Paint p = new Paint(matrix);
        int arms = 11;
        int steps = 8;
        for (int arm = 0; arm < arms; arm++) {
            double heading = TAU * arm / arms + (hash(seed + arm) - 0.5) * 0.5;
            double reach = height * (0.45 + hash(seed + arm * 3.0) * 0.55);
            double x = f[0] + Math.cos(heading) * height * 0.07;
            double y = f[1] + Math.sin(heading) * height * 0.07;
            // Each arm is drawn segment by segment as far as the crack has grown.
            for (int s = 1; s <= steps && (double) s / steps <= grow + 0.05; s++) {
                double bend = heading + (hash(seed + arm * 19.0 + s) - 0.5) * 1.2;
                double nextX = x + Math.cos(bend) * reach / steps;
                double nextY = y + Math.sin(bend) * reach / steps;
                double thick = 0.6 + 2.2 * s / steps;
                p.glow(x, y, nextX, nextY, thick * 4.0, argb(c.data.color(), 0.4 * strength));
                p.band(x, y, nextX, nextY, thick, thick, argb(0x050003, 0.85 * strength), argb(0x050003, 0.85 * strength));
                p.band(x + 0.8, y + 0.8, nextX + 0.8, nextY + 0.8, 0.7, 0.7,
                        argb(c.data.color2(), 0.9 * strength), argb(c.data.color2(), 0.7 * strength));
                // About a third of segments fork.
                if (hash(seed + arm * 41.0 + s) > 0.66) {
                    double fork = bend + (hash(seed + s) > 0.5 ? 1.0 : -1.0);
                    p.band(nextX, nextY, nextX + Math.cos(fork) * reach * 0.14,
                            nextY + Math.sin(fork) * reach * 0.14, thick * 0.7, 0.0,
                            argb(c.data.color2(), 0.75 * strength), argb(c.data.color2(), 0.0));
                }
                x = nextX;
                y = nextY;
            }
        }
        p.draw();
    }

    /**
     * Slash: a pointed cut sweeps across the screen through the focus, over a slight dimming.
     */
    private static void slash(Matrix4f matrix, Cue c, double t, double width, double height) {
        // The cut runs through the focal point at angle {@code extra}.
        double[] f = project(c.data.pos(), width, height);
        double angle = Math.toRadians(c.data.extra());
        double dx = Math.cos(angle), dy = Math.sin(angle);
        double half = width * 0.85;
        // The head sweeps across quickly; the tail follows through the second half of the cue.
        double front = -half + half * 2.0 * easeOut(t / 2.5);
        double slip = c.duration * 0.5;
        // The tail starts at half the duration and reaches the head at the end. Example with
        // duration 12: the head is done at tick 2.5 and the tail moves from tick 6 to 12.
        double back = -half + half * 2.0 * smooth((t - slip) / Math.max(2.0, c.duration - slip));
        // Fades over the last 5 ticks.
        double strength = clamp((c.duration - t) / 5.0) * (0.4 + 0.6 * c.strength);

        Paint p = new Paint(matrix);
        // Dim the screen slightly under the cut.
        p.quad(0, 0, width, height, argb(0, 0.35 * strength));

        double ax = f[0] + dx * back, ay = f[1] + dy * back;
        double bx = f[0] + dx * front, by = f[1] + dy * front;
        double cx = (ax + bx) * 0.5, cy = (ay + by) * 0.5;
        // The cut swells through its middle and thins to the points.
        double swell = height * 0.03 * strength;
        p.glow(ax, ay, bx, by, swell * 4.5, argb(c.data.color(), 0.7 * strength));
        int edge = argb(c.data.color2(), strength);
        // Width 0 at both tips and swell at the midpoint give the pointed shape. Once the tail
        // reaches the head, both halves are under 0.001 px long and nothing is drawn.
        p.band(ax, ay, cx, cy, 0.0, swell, edge, edge);
        p.band(cx, cy, bx, by, swell, 0.0, edge, edge);
        p.draw();
    }

    /**
     * A horizontal line through the focus that spreads outward and thins, with a soft glow.
     */
    private static void flatLine(Matrix4f matrix, Cue c, double t, double width, double height) {
        double[] f = project(c.data.pos(), width, height);
        double grow = easeOut(t / 2.0);
        double strength = clamp((c.duration - t) / 5.0) * (0.4 + 0.6 * c.strength);
        // Thins to 20% of its starting thickness by the end.
        double thickness = height * 0.012 * (1.0 - clamp(t / c.duration) * 0.8);
        // Reaches 1.2 widths each side of the focus within 2 ticks.
        double span = width * 1.20 * grow;
        Paint p = new Paint(matrix);
        p.glow(f[0] - span, f[1], f[0] + span, f[1], thickness * 9.0, argb(c.data.color(), 0.75 * strength));
        int core = argb(c.data.color2(), strength);
        p.band(f[0] - span, f[1], f[0] + span, f[1], thickness, thickness, core, core);
        p.draw();
    }

    /**
     * Radial streaks from around {@code f} out past the screen corners; {@code progress} scales
     * how close to the focus they start.
     */
    private static void speedLines(Paint p, double[] f, double width, double height, int color,
                                   double alpha, double progress, double seed) {
        // Far enough to run past the screen corners.
        double radius = Math.hypot(width, height) * 1.2;
        int lines = 44;
        for (int i = 0; i < lines; i++) {
            double a = TAU * i / lines + (hash(seed + i) - 0.5) * 0.11;
            // The inner end sits 0.20..0.58 of the height from f, times progress.
            double inner = height * (0.20 + hash(seed + i * 3) * 0.38) * progress;
            // Mostly thin lines, with every fifth one a wider streak.
            double thick = 0.005 + hash(seed + i * 7) * (i % 5 == 0 ? 0.032 : 0.014);
            // Streaks fade to nothing toward their inner end.
            p.tri(f[0] + Math.cos(a) * inner, f[1] + Math.sin(a) * inner, argb(color, 0),
                    f[0] + Math.cos(a - thick) * radius, f[1] + Math.sin(a - thick) * radius,
                    argb(color, alpha),
                    f[0] + Math.cos(a + thick) * radius, f[1] + Math.sin(a + thick) * radius,
                    argb(color, alpha));
        }
    }

    /** Radial glow around {@code f}, fading from the centre to transparent at {@code radius}. */
    private static void bloom(Paint p, double[] f, double radius, int color, double alpha) {
        int rim = argb(color, 0.0);
        int core = argb(color, alpha);
        int sides = 32;
        for (int i = 0; i < sides; i++) {
            double a0 = TAU * i / sides, a1 = TAU * (i + 1) / sides;
            p.tri(f[0], f[1], core,
                    f[0] + Math.cos(a0) * radius, f[1] + Math.sin(a0) * radius, rim,
                    f[0] + Math.cos(a1) * radius, f[1] + Math.sin(a1) * radius, rim);
        }
    }

    /** A spiky star: 18 points, each two triangles from the centre out to a jittered spike. */
    private static void star(Paint p, double[] f, double radius, int color, double alpha, double seed) {
        int points = 18;
        int core = argb(color, alpha);
        int tip = argb(color, 0.0);
        for (int i = 0; i < points; i++) {
            double a0 = TAU * i / points, a1 = TAU * (i + 1) / points;
            double mid = (a0 + a1) * 0.5;
            // Spikes reach 0.5..1.6 of radius, from an inner ring at 0.22.
            double spike = radius * (0.5 + hash(seed + i * 5) * 1.1);
            p.tri(f[0], f[1], core,
                    f[0] + Math.cos(a0) * radius * 0.22, f[1] + Math.sin(a0) * radius * 0.22, core,
                    f[0] + Math.cos(mid) * spike, f[1] + Math.sin(mid) * spike, tip);
            p.tri(f[0], f[1], core,
                    f[0] + Math.cos(mid) * spike, f[1] + Math.sin(mid) * spike, tip,
                    f[0] + Math.cos(a1) * radius * 0.22, f[1] + Math.sin(a1) * radius * 0.22, core);
        }
    }

    // =======================================================================
    // Impact frame
    // =======================================================================

    /**
     * The impact frame: a flat colour flash over the screen with speed lines and a star burst at
     * the focus. {@code extra} picks the style: 1 and 2 are alternate looks (2 adds a pointed
     * shape), anything else is the default.
     */
    private static void frame(Matrix4f matrix, Cue c, double t, double width, double height) {
        double[] f = project(c.data.pos(), width, height);
        double u = clamp(t / c.duration);
        // Fade out over the last 55% of the cue.
        double settle = clamp((u - 0.45) / 0.55);
        // Starts at 0.45 + 0.55 × strength, about 0.70 at the weakest 0.45, and fades over the
        // last 55%.
        double held = (0.45 + 0.55 * c.strength) * (1.0 - smooth(settle));
        // close and slam ease to 0.78 and 1.35. The speed lines creep inward while bloom and star
        // swell.
        double close = 1.0 - 0.22 * easeOut(u);
        double slam = 1.0 + 0.35 * easeOut(u);
        int ink = c.data.color();
        int paper = c.data.color2();
        double seed = c.start % 983;
        int style = c.data.extra();

        Paint p = new Paint(matrix);
        if (style == 1) {
            p.quad(0, 0, width, height, argb(ink, 0.68 * held));
            speedLines(p, f, width, height, paper, 0.96 * held, close, seed);
            bloom(p, f, height * 0.34 * slam, 0xFFFFFF, 0.9 * held);
            star(p, f, height * 0.15 * slam, paper, held, seed);
        } else if (style == 2) {
            p.quad(0, 0, width, height, argb(ink, 0.6 * held));
            speedLines(p, f, width, height, paper, 0.85 * held, close, seed);
            // A downward point below the focus, a shaft above it and a crossbar.
            double w = height * 0.04;
            int shade = argb(paper, 0.97 * held);
            p.tri(f[0] - w, f[1] - height * 0.16, shade, f[0] + w, f[1] - height * 0.16, shade,
                    f[0], f[1] + height * 0.12, shade);
            // The shaft runs from a full screen height above the focus down to the top of the
            // point.
            p.quad(f[0] - w, f[1] - height, f[0] + w, f[1] - height * 0.16, shade);
            // The crossbar is 8 × w wide, between 0.37 and 0.40 of the height above the focus.
            p.quad(f[0] - w * 4.0, f[1] - height * 0.4, f[0] + w * 4.0, f[1] - height * 0.37, shade);
            star(p, new double[]{f[0], f[1] + height * 0.12}, height * 0.13, 0xFFFFFF, held, seed);
        } else {
            p.quad(0, 0, width, height, argb(paper, 0.88 * held));
            speedLines(p, f, width, height, ink, 0.95 * held, close, seed);
            bloom(p, f, height * 0.38 * slam, ink, 0.8 * held);
            star(p, f, height * 0.16 * slam, ink, held, seed);
            star(p, f, height * 0.07 * slam, 0xFFFFFF, held, seed + 9);
        }
        p.draw();
    }
}
