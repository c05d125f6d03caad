/*
 * Turns an open game screen into a tilted, perspective-drawn slab floating beside the player while
 * the camera swings behind the right shoulder. Each frame, frame() decides whether the current
 * screen is staged, advances the open/close progress and the camera share, springs the sway toward
 * the cursor and lays out the shared pose. Between begin() and end() every draw aimed at the main
 * target goes into an offscreen texture through redirect(). end() then draws that texture as
 * layered, projected grids. Meanwhile the mouse handler's position is overwritten with the
 * unprojected cursor, so clicks land on the slots under the slab. All state lives in static fields
 * that these event hooks share.
 */
package com.selvevel.dogshitskillsofdoomanddespair.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlConst;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.selvevel.dogshitskillsofdoomanddespair.TensuraNoBuenoSkills;
import com.selvevel.dogshitskillsofdoomanddespair.mixin.MouseHandlerAccessor;

import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeUpdateListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * Holds only static state and static hooks; the private constructor keeps it from being
 * instantiated.
 */
public final class InventoryStage {

    // === Timing ===
    private static final double OPEN_SECONDS = 0.62;
    /**
     * progress climbs from 0 to 1 over OPEN_SECONDS and falls back over CLOSE_SECONDS;
     * CLOSE_SECONDS also caps how fast shot may change per frame.
     */
    private static final double CLOSE_SECONDS = 0.42;

    // === Resting pose ===
    private static final double REST_X = 0.66;          // horizontal place of the centre, 0=left, 1=right
    private static final double REST_Y = 0.5;           // vertical place of the centre, 0=top, 1=bottom
    private static final double REST_YAW = Math.toRadians(-30.0);  // turn of the menu to the right
    private static final double REST_PITCH = Math.toRadians(5.0);
    private static final double SWAY_YAW = Math.toRadians(5.0);    // how much the cursor turns it on its own
    private static final double SWAY_PITCH = Math.toRadians(3.5);
    private static final double SWING_YAW = Math.toRadians(-32.0); // rotation sweep during the flight
    /**
     * Pitch in degrees that aim() blends the camera toward, before the cursor tilt is added.
     */
    private static final float CAMERA_PITCH = 9.0F;

    // === How far the camera follows the cursor ===
    private static final double FOLLOW_YAW = 6.0;
    /**
     * FOLLOW_YAW and FOLLOW_PITCH are degrees added to the camera angles per unit of sway;
     * FOLLOW_SIDE and FOLLOW_UP are blocks of camera shift per unit of sway. All four are scaled
     * by the configured follow factor.
     */
    private static final double FOLLOW_PITCH = 4.0;
    private static final double FOLLOW_SIDE = 0.22;
    private static final double FOLLOW_UP = 0.14;
    private static final double SPRING = 6.5;           // stiffness of the cursor follow
    /**
     * RGBA factors multiplied onto the captured container background in darken(); the fourth value
     * multiplies the destination alpha.
     */
    private static final float[] DARK_TINT = {0.40F, 0.41F, 0.52F, 0.9F};

    // === Entering the stage requires more air than staying in it ===
    private static final double ROOM_TO_START = 0.65;
    /**
     * Hysteresis on clearance: the move starts only with 65% of the shoulder offset free, then
     * holds down to 50%, so standing near a wall does not flicker the camera.
     */
    private static final double ROOM_TO_STAY = 0.5;

    // === Geometry of the menu ===
    private static final int CREATIVE_TABS = 56;        // tab rows above and below the creative inventory
    /**
     * Gui pixels added on the left of the box while the recipe book is visible.
     */
    private static final int RECIPE_BOOK = 150;

    // === Layout cache: how often the real interface is measured, how fast the box resizes ===
    private static final int MEASURE_EVERY = 20;
    /**
     * Non-container screens are re-measured every MEASURE_EVERY captured frames, or three times as
     * rarely at LOW detail. BOX moves toward its goal by 1 - e^(-RESIZE_SPEED*dt) per frame; at 60
     * fps that is 1 - e^(-0.2), about 0.18.
     */
    private static final double RESIZE_SPEED = 12.0;

    /**
     * Matched against the exact runtime class name, so subclasses of these screens are not covered
     * by this set.
     */
    private static final Set<String> ALWAYS_FLAT = Set.of(
            "net.minecraft.client.gui.screens.GenericMessageScreen",
            "net.minecraft.client.gui.screens.LevelLoadingScreen",
            "net.minecraft.client.gui.screens.ProgressScreen",
            "net.minecraft.client.gui.screens.ReceivingLevelScreen",
            "net.minecraft.client.gui.screens.WinScreen");

    /**
     * The staged screen. It stays set after the screen closes, while the slab retreats, until
     * progress reaches 0.
     */
    private static Screen screen;
    private static final double[] BOX = new double[4]; // left, top, width, height in gui pixels, smoothed
    /**
     * False until BOX holds a real size; until then arrange() copies the goal box instead of
     * easing toward it.
     */
    private static boolean boxed;
    private static double[] measured;                  // left, top, width, height, fractions of the screen
    /**
     * Captured frames since the last measurement of a non-container screen.
     */
    private static int sinceMeasured;
    /**
     * Length of the last frame in seconds, already clamped to 0.1 by frame().
     */
    private static double frameSeconds;
    /**
     * Last screen and state written to the log, so one line is logged per change rather than per
     * frame.
     */
    private static Screen reportedScreen;
    private static String reportedState;
    /**
     * Offscreen colour target matching the main target's size; reused across frames and rebuilt
     * only when the size changes.
     */
    private static TextureTarget target;
    /**
     * True from begin() until end() or the next frame(); redirect() and the tooltip and darkening
     * hooks act only while it is set.
     */
    private static boolean capturing;
    /**
     * Makes beforeHud() draw the backdrop at most once per frame; frame() resets it.
     */
    private static boolean backdropDrawn;
    /**
     * Whether the cursor is currently being mapped, so that frame() can put the raw position back
     * exactly once after mapping stops.
     */
    private static boolean mapping;
    /**
     * Outcome of the previous room test; it decides which of the two thresholds applies next time.
     */
    private static boolean roomy;

    private static double progress;     // 0 flat, 1 fully staged
    private static double eased;        // smoothed progress
    private static double shot;         // how far the camera move is allowed, 0 to 1
    private static double lens;         // eased progress times the smoothed shot, rules the camera
    /**
     * Zero until the first frame, which therefore advances by 0 seconds; also serves as the clock
     * for the idle bobbing.
     */
    private static long lastNanos;

    /**
     * Spring state for the cursor sway; positions settle toward the normalised cursor in -1..1,
     * with speeds in units per second.
     */
    private static double swayX;
    private static double swayY;
    private static double swaySpeedX;
    private static double swaySpeedY;

    /**
     * Set only when the staged screen is still open but no longer fits. arrange() then eases it
     * back onto its flat place instead of reversing the fly-in.
     */
    private static boolean flattening;
    /**
     * True once target holds a picture of the staged screen; afterHud() keeps drawing that picture
     * after the screen closes.
     */
    private static boolean pictured;
    private static double opacity;
    /**
     * Item whose tooltip was held back during capture; end() draws it flat after the slab, then
     * empties it.
     */
    private static ItemStack tooltip = ItemStack.EMPTY;

    /**
     * The single pose that arrange() writes and project, unproject and the cursor mapping all
     * read.
     */
    private static final Pose POSE = new Pose();

    private InventoryStage() {
    }

    /**
     * Where on the screen the staged slab sits and how it leans, plus the inverse of that mapping so
     * the cursor still clicks the slots where the menu actually is.
     */
    private static final class Pose {

        /**
         * pivot is the menu centre in gui pixels and the point rotated about; anchor is where that
         * pivot lands on screen; focal is the perspective distance.
         */
        private double pivotX;
        private double pivotY;
        private double anchorX;
        private double anchorY;
        private double scale = 1.0;
        private double yaw;
        private double pitch;
        private double focal = 600.0;

        /**
         * Scales the offset from the pivot, turns it about the vertical axis by yaw (mixing in
         * depth), tilts it by pitch, then divides by distance. Example with yaw -30°, pitch 0,
         * scale 1, depth 0, focal 600: u=100 gives x=86.6 and z=-50, so shrink is 600/550 and the
         * point lands 94.5 px right of anchor. The nearer side looks larger. The denominator is
         * kept at no less than focal*0.2, so shrink never exceeds 5.
         */
        private double[] project(double px, double py, double depth) {
            double u = (px - this.pivotX) * this.scale;
            double v = (py - this.pivotY) * this.scale;
            double x = u * Math.cos(this.yaw) - depth * Math.sin(this.yaw);
            double turned = u * Math.sin(this.yaw) + depth * Math.cos(this.yaw);
            double y = v * Math.cos(this.pitch) - turned * Math.sin(this.pitch);
            double z = v * Math.sin(this.pitch) + turned * Math.cos(this.pitch);
            double shrink = this.focal / Math.max(this.focal * 0.2, this.focal + z);
            return new double[] {this.anchorX + x * shrink, this.anchorY + y * shrink};
        }

        /**
         * Solves the depth-zero projection backwards as a 2x2 linear system for the pivot offset
         * (u, v), then undoes the scale. With pitch 0 this reduces to u = dx*f/(f*cos(yaw) -
         * dx*sin(yaw)). A near-zero determinant returns the screen point unchanged.
         */
        private double[] unproject(double sx, double sy) {
            double dx = sx - this.anchorX;
            double dy = sy - this.anchorY;
            double a = this.focal * Math.cos(this.yaw) - dx * Math.sin(this.yaw) * Math.cos(this.pitch);
            double b = -dx * Math.sin(this.pitch);
            double c = -this.focal * Math.sin(this.yaw) * Math.sin(this.pitch) - dy * Math.sin(this.yaw) * Math.cos(this.pitch);
            double d = this.focal * Math.cos(this.pitch) - dy * Math.sin(this.pitch);
            double determinant = a * d - b * c;
            if (Math.abs(determinant) < 1.0E-6) {
                return new double[] {sx, sy};
            }
            double u = (dx * this.focal * d - b * dy * this.focal) / determinant;
            double v = (a * dy * this.focal - c * dx * this.focal) / determinant;
            return new double[] {this.pivotX + u / this.scale, this.pivotY + v / this.scale};
        }
    }

    public static boolean capturing() {
        return capturing;
    }

    /**
     * True while any share of the shoulder camera is active.
     */
    public static boolean showsPlayer() {
        return lens > 0.0;
    }

    /** While a screen is captured, draws meant for the main target go into the capture target instead. */
    public static boolean redirect(RenderTarget bound, boolean viewport) {
        // Only binds of the main target are redirected; it returns true when it bound the capture
        // target in their place.
        if (capturing && target != null && bound == Minecraft.getInstance().getMainRenderTarget()) {
            target.bindWrite(viewport);
            return true;
        }
        return false;
    }

    /** Whether the staged screen is the one currently open. */
    private static boolean engaged(Minecraft minecraft) {
        // screen can stay set while a different screen, or none, is open during the way out; this
        // checks both.
        return screen != null && minecraft.screen == screen;
    }

    /**
     * Matches the survival and creative inventories, plus any container screen whose menu is the
     * player's own inventory menu.
     */
    private static boolean ownInventory(Minecraft minecraft, Screen open) {
        if (minecraft.level == null || minecraft.player == null) {
            return false;
        }
        if (open instanceof InventoryScreen || open instanceof CreativeModeInventoryScreen) {
            return true;
        }
        return open instanceof AbstractContainerScreen<?> container
                && container.getMenu() == minecraft.player.inventoryMenu;
    }

    /** The reason a screen stays flat, or null if it is staged. */
    private static String flatReason(Minecraft minecraft, Screen open) {
        // Checks run in order and the first match gives the reason; the text is used only for the
        // log line.
        if (open == null) {
            return "no screen";
        }
        if (minecraft.level == null || minecraft.player == null) {
            return "not inside a world";
        }
        if (!ClientConfig.INVENTORY_3D.get()) {
            return "turned off in the config";
        }
        if (open instanceof ChatScreen) {
            return "chat stays normal";
        }
        String name = open.getClass().getName();
        if (ALWAYS_FLAT.contains(name)) {
            return "a loading screen or the credits";
        }
        // Comma-separated config entries, matched as substrings of the full class name; blank
        // entries are skipped and each entry is trimmed.
        for (String part : ClientConfig.INVENTORY_FLAT.get().split(",")) {
            if (!part.isBlank() && name.contains(part.trim())) {
                return "listed in cinematicFlatScreens";
            }
        }
        if (!ClientConfig.INVENTORY_ALL.get() && !ownInventory(minecraft, open)) {
            return "only the inventory is staged";
        }
        return null;
    }

    /**
     * True only while the player's own inventory is being captured.
     */
    public static boolean hidesPreview() {
        return capturing && ownInventory(Minecraft.getInstance(), screen);
    }

    /** Whether the captured container panel is drawn darkened. */
    public static boolean darkPanel() {
        return capturing && screen instanceof AbstractContainerScreen && ClientConfig.INVENTORY_DARK.get();
    }

    /**
     * The reason the camera can't move behind the right shoulder, or null if it can. Starting the move needs
     * more free room than keeping it.
     */
    private static String cameraObstacle(Minecraft minecraft) {
        // Runs the room test on every staged frame, even when the camera is already out, so the
        // result follows walls as the player moves.
        LocalPlayer player = minecraft.player;
        if (minecraft.getCameraEntity() != player) {
            return "the camera is on another entity";
        }
        if (player.isSleeping()) {
            return "asleep";
        }
        double room = clearance(player, player.getEyePosition(), shoulder(player, player.getYRot()));
        // The looser threshold applies only when the previous test passed and a screen is staged.
        // Example: with a free share of 0.6 the move cannot start (below 0.65), but an ongoing one
        // holds (at least 0.5).
        roomy = room >= (roomy && screen != null ? ROOM_TO_STAY : ROOM_TO_START);
        return roomy ? null : "no room for the camera behind the right shoulder";
    }

    private static void report(Screen open, String state) {
        // A null screen is never logged.
        if (open == null || (open == reportedScreen && state.equals(reportedState))) {
            return;
        }
        reportedScreen = open;
        reportedState = state;
        TensuraNoBuenoSkills.LOGGER.info("Cinematic inventory: {} - {}", open.getClass().getName(), state);
    }

    /** Advances the stage with Minecraft's own clock and keeps the cursor mapped onto the slab. */
    public static void frame() {
        Minecraft minecraft = Minecraft.getInstance();
        backdropDrawn = false;
        // Stale captures are closed here, before any timing, so nothing this frame draws into the
        // offscreen target by mistake.
        if (capturing) {
            // a capture left open without its screen pass ending: go back to the main target
            capturing = false;
            minecraft.getMainRenderTarget().bindWrite(true);
        }
        long now = Util.getNanos();
        // Clamped to 0.1 s so a stall does not jump the animation to its end.
        double passed = lastNanos == 0L ? 0.0 : Math.min(0.1, (now - lastNanos) / 1.0E9);
        lastNanos = now;
        frameSeconds = passed;

        String reason = flatReason(minecraft, minecraft.screen);
        boolean fits = reason == null;
        if (fits) {
            String obstacle = cameraObstacle(minecraft);
            report(minecraft.screen, obstacle == null ? "staged" : "staged without the camera move, " + obstacle);
            double goal = obstacle == null ? 1.0 : 0.0;
            // When nothing is staged yet, shot jumps straight to its goal. Otherwise it moves at
            // most passed/CLOSE_SECONDS per frame, e.g. 0.016/0.42, about 0.038.
            double most = screen == null ? 1.0 : passed / CLOSE_SECONDS;
            shot += Mth.clamp(goal - shot, -most, most);
        } else {
            report(minecraft.screen, "flat, " + reason);
        }
        // A closed screen, or the staged screen that stops fitting, eases out. Another open screen
        // that does not fit, or leaving the world, drops the stage at once.
        if (minecraft.level != null && minecraft.player != null && (minecraft.screen == null || minecraft.screen == screen || fits)) {
            if (fits) {
                // Going directly from one fitting screen to another discards the old picture and
                // measurements.
                if (screen != minecraft.screen) {
                    forgetPicture();
                }
                screen = minecraft.screen;
                flattening = false;
                progress = Math.min(1.0, progress + passed / OPEN_SECONDS);
            } else {
                flattening = minecraft.screen != null;
                progress = Math.max(0.0, progress - passed / CLOSE_SECONDS);
                if (progress <= 0.0) {
                    screen = null;
                }
            }
        } else {
            progress = 0.0;
            screen = null;
        }
        // Smootherstep 6p⁵ - 15p⁴ + 10p³: p=0.25 gives about 0.104, p=0.5 gives 0.5, and both ends
        // are flat.
        eased = progress * progress * progress * (progress * (progress * 6.0 - 15.0) + 10.0);
        // Smoothstep of shot, times eased; with eased 1 and shot 0.5 this gives a lens of 0.5.
        lens = eased * shot * shot * (3.0 - 2.0 * shot);
        if (screen == null) {
            forgetPicture();
            // Sway is zeroed so the next opening starts centred.
            swaySpeedY = 0.0;
            swaySpeedX = 0.0;
            swayY = 0.0;
            swayX = 0.0;
        } else {
            follow(minecraft, passed);
            arrange(minecraft);
        }
        if (engaged(minecraft)) {
            // The mouse handler's stored position is overwritten each frame with the unprojected
            // cursor, so hover and clicks hit the slot drawn under the real cursor.
            double[] raw = rawCursor(minecraft);
            mapping = true;
            double[] mapped = toSlab(minecraft, raw[0], raw[1]);
            setCursor(minecraft, mapped[0], mapped[1]);
        } else if (mapping) {
            mapping = false;
            // Once mapping stops, the raw position is written back a single time if a screen is
            // still open.
            if (minecraft.screen != null) {
                double[] raw = rawCursor(minecraft);
                setCursor(minecraft, raw[0], raw[1]);
            }
        }
    }

    /** The sway follows the cursor on a damped spring instead of snapping to it. */
    private static void follow(Minecraft minecraft, double passed) {
        double cursorX = 0.0;
        double cursorY = 0.0;
        if (engaged(minecraft)) {
            double[] raw = rawCursor(minecraft);
            // Window pixels become -1..1 from left to right; when not engaged the target is 0, so
            // the sway springs back to centre.
            cursorX = Mth.clamp(raw[0] / Math.max(1, minecraft.getWindow().getScreenWidth()) * 2.0 - 1.0, -1.0, 1.0);
            cursorY = Mth.clamp(raw[1] / Math.max(1, minecraft.getWindow().getScreenHeight()) * 2.0 - 1.0, -1.0, 1.0);
        }
        // Sub-steps of at most 0.02 s keep the explicit integration stable; a 0.1 s frame runs 5
        // steps.
        int steps = Math.max(1, (int) Math.ceil(passed / 0.02));
        double step = passed / steps;
        for (int i = 0; i < steps; i++) {
            // Damping of 2*SPRING makes the spring critically damped: it settles without overshoot
            // on a time scale of about 1/6.5 s.
            swaySpeedX += ((cursorX - swayX) * SPRING * SPRING - swaySpeedX * 2.0 * SPRING) * step;
            swaySpeedY += ((cursorY - swayY) * SPRING * SPRING - swaySpeedY * 2.0 * SPRING) * step;
            swayX += swaySpeedX * step;
            swayY += swaySpeedY * step;
        }
    }

    /**
     * Places the slab: turned to the side, leaning and swaying with the cursor. While opening it flies in from
     * the right; while flattening it eases back onto the flat screen.
     */
    private static void arrange(Minecraft minecraft) {
        double width = minecraft.getWindow().getGuiScaledWidth();
        double height = minecraft.getWindow().getGuiScaledHeight();
        double seconds = lastNanos / 1.0E9;
        double[] size = menuBox(width, height);
        // The box follows the interface only while the staged screen is open, or before it has
        // been seeded; during the way out it keeps its last size.
        if (minecraft.screen == screen || !boxed) {
            // The first fill snaps to the goal; later frames ease toward it exponentially.
            double step = boxed ? 1.0 - Math.exp(-RESIZE_SPEED * frameSeconds) : 1.0;
            for (int i = 0; i < 4; i++) {
                BOX[i] += (size[i] - BOX[i]) * step;
            }
            // The box counts as seeded only once it comes from a container or a measurement, so
            // the default guess keeps snapping until then.
            boxed = screen instanceof AbstractContainerScreen || measured != null;
        }
        double guiWidth = Math.max(1.0, BOX[2]);
        double guiHeight = Math.max(1.0, BOX[3]);
        boolean container = screen instanceof AbstractContainerScreen;
        // A container is sized to at most 72% of the height and 40% of the width. Example: 480x270
        // gui with a 176x166 menu gives min(1.17, 1.09) = 1.09, inside the 0.55..1.3 clamp.
        double fit = container
                ? Mth.clamp(Math.min(height * 0.72 / guiHeight, width * 0.40 / guiWidth), 0.55, 1.3)
                : Mth.clamp(Math.min(height * 0.80 / guiHeight, width * 0.52 / guiWidth), 0.5, 1.2);
        POSE.pivotX = BOX[0] + guiWidth * 0.5;
        POSE.pivotY = BOX[1] + guiHeight * 0.5;
        // Keeps the scaled menu's right edge within 98% of the width, but never puts the centre
        // left of middle. With the numbers above: 470.4 - 95.9 = 374.5, so REST_X*480 = 316.8
        // stands.
        double furthest = Math.max(width * 0.5, width * 0.98 - guiWidth * fit * 0.5);
        double restX = Math.min(width * REST_X, furthest) - swayX * width * 0.008;
        // A slow sine adds up to 1.5 gui pixels of idle bob.
        double restY = height * REST_Y - swayY * height * 0.008 + Math.sin(seconds * 1.4) * 1.5;
        double yaw = REST_YAW + swayX * SWAY_YAW;
        double pitch = REST_PITCH - swayY * SWAY_PITCH;
        if (flattening) {
            // coming home: the plane levels out and the menu returns to its own place and size
            POSE.anchorX = Mth.lerp(eased, POSE.pivotX, restX);
            POSE.anchorY = Mth.lerp(eased, POSE.pivotY, restY);
            POSE.scale = Mth.lerp(eased, 1.0, fit);
            POSE.yaw = eased * yaw;
            POSE.pitch = eased * pitch;
            opacity = 1.0;
        } else {
            // The fly-in waits for the first 10% of progress and then covers the rest with a cubic
            // ease. At progress 0.55, late is 0.5 and left is 0.125, so the anchor sits 1.75% of
            // the width right of rest.
            double late = Mth.clamp((progress - 0.10) / 0.9, 0.0, 1.0);
            // share of the fly-in still to cover
            double left = Math.pow(1.0 - late, 3.0);
            POSE.anchorX = restX + width * 0.14 * left;
            POSE.anchorY = restY + height * 0.06 * left;
            POSE.scale = fit * (1.0 - 0.16 * left);
            POSE.yaw = yaw + SWING_YAW * left;
            POSE.pitch = pitch;
            // Fades in with smoothstep between progress 0.10 and 0.55.
            double shown = Mth.clamp((progress - 0.10) / 0.45, 0.0, 1.0);
            opacity = shown * shown * (3.0 - 2.0 * shown);
        }
        // Perspective strength scales with the gui height, so the look stays the same at any gui
        // scale.
        POSE.focal = height * 1.2;
    }

    /** Where the active interface sits in gui pixels, creative tabs and recipe book included. */
    private static double[] menuBox(double width, double height) {
        // Container screens report their own position and size, so they are never measured from
        // pixels.
        if (screen instanceof AbstractContainerScreen<?> container) {
            double left = container.getGuiLeft();
            double top = container.getGuiTop();
            double wide = container.getXSize();
            double tall = container.getYSize();
            if (container instanceof CreativeModeInventoryScreen) {
                // The tab rows are split evenly, 28 gui pixels above and 28 below.
                top -= CREATIVE_TABS / 2.0;
                tall += CREATIVE_TABS;
            }
            if (container instanceof RecipeUpdateListener book && book.getRecipeBookComponent().isVisible()) {
                left -= RECIPE_BOOK;
                wide += RECIPE_BOOK;
            }
            return new double[] {left, top, wide, tall};
        }
        if (measured != null) {
            return new double[] {measured[0] * width, measured[1] * height,
                    measured[2] * width, measured[3] * height};
        }
        // Guess used before any measurement: a centred box covering 60% of the width and 70% of
        // the height.
        return new double[] {width * 0.2, height * 0.15, width * 0.6, height * 0.7};
    }

    /**
     * Makes the next staged screen start with a fresh box and an immediate measurement.
     */
    private static void forgetPicture() {
        pictured = false;
        boxed = false;
        measured = null;
        sinceMeasured = 0;
    }

    /**
     * Full reset of the stage and the backdrop; the capture target and the sway values are left as
     * they are.
     */
    public static void clear() {
        screen = null;
        reportedScreen = null;
        capturing = false;
        mapping = false;
        forgetPicture();
        progress = 0.0;
        eased = 0.0;
        shot = 0.0;
        lens = 0.0;
        tooltip = ItemStack.EMPTY;
        InventoryBackdrop.clear();
    }

    private static double[] rawCursor(Minecraft minecraft) {
        double[] x = new double[1];
        double[] y = new double[1];
        // Read from GLFW directly, so this is the real window position, not the mapped value
        // written into the mouse handler.
        GLFW.glfwGetCursorPos(minecraft.getWindow().getWindow(), x, y);
        return new double[] {x[0], y[0]};
    }

    private static void setCursor(Minecraft minecraft, double x, double y) {
        // Writes through the accessor onto the mouse handler's stored position.
        MouseHandlerAccessor mouse = (MouseHandlerAccessor) minecraft.mouseHandler;
        mouse.tensuranobuenoskills$setXpos(x);
        mouse.tensuranobuenoskills$setYpos(y);
    }

    /** Translates cursor pixels from the rendered viewport into the original menu coordinate frame. */
    private static double[] toSlab(Minecraft minecraft, double x, double y) {
        // The pose works in gui pixels, so window pixels are scaled down first and back up
        // afterwards. Example: a 1920-wide window at 480 gui gives 0.25.
        double toGuiX = (double) minecraft.getWindow().getGuiScaledWidth()
                / Math.max(1, minecraft.getWindow().getScreenWidth());
        double toGuiY = (double) minecraft.getWindow().getGuiScaledHeight()
                / Math.max(1, minecraft.getWindow().getScreenHeight());
        double[] flat = POSE.unproject(x * toGuiX, y * toGuiY);
        return new double[] {flat[0] / toGuiX, flat[1] / toGuiY};
    }

    /**
     * Returns null when no mapping applies, including for any other window handle.
     */
    public static double[] mapCursor(long window, double x, double y) {
        Minecraft minecraft = Minecraft.getInstance();
        if (mapping && engaged(minecraft) && window == minecraft.getWindow().getWindow()) {
            return toSlab(minecraft, x, y);
        }
        return null;
    }

    /**
     * Yaw follows the game's convention: at 0 forward is +Z and right is -X. The offset is 2.4
     * back, 1.0 right and 0.1 up, or 3.6, 1.35 and 0.55 while gliding or swimming.
     */
    private static Vec3 shoulder(LocalPlayer player, float yawDegrees) {
        double yaw = Math.toRadians(yawDegrees);
        Vec3 forward = new Vec3(-Math.sin(yaw), 0.0, Math.cos(yaw));
        Vec3 right = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
        boolean flat = player.isFallFlying() || player.isVisuallySwimming();
        double back = flat ? 3.6 : 2.4;
        double side = flat ? 1.35 : 1.0;
        double up = flat ? 0.55 : 0.1;
        return forward.scale(-back).add(right.scale(side)).add(0.0, up, 0.0);
    }

    /** Share of the offset that is free of blocks, tested from the eight corners of a small box around the eye. */
    private static double clearance(LocalPlayer player, Vec3 eye, Vec3 offset) {
        double length = offset.length();
        double free = 1.0;
        for (int i = 0; i < 8; i++) {
            // The three low bits of i pick -0.1 or +0.1 on x, y and z, giving the eight corners of
            // a 0.2-block cube.
            Vec3 from = eye.add(((i & 1) * 2 - 1) * 0.1, ((i >> 1 & 1) * 2 - 1) * 0.1,
                    ((i >> 2 & 1) * 2 - 1) * 0.1);
            HitResult hit = player.level().clip(new ClipContext(
                    from, from.add(offset), ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
            if (hit.getType() != HitResult.Type.MISS) {
                // Keeps the smallest free share. Example: a hit 1.2 blocks along a 2.6-block
                // offset gives about 0.46.
                free = Math.min(free, hit.getLocation().distanceTo(from) / length);
            }
        }
        return free;
    }

    /** Camera position behind the right shoulder while staged, or null to keep the vanilla one. */
    public static Vec3 cameraPosition(Camera camera, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (lens <= 0.0 || player == null || camera != minecraft.gameRenderer.getMainCamera()
                || camera.getEntity() != player) {
            return null;
        }
        Vec3 eye = player.getEyePosition(partialTick);
        float facing = player.getViewYRot(partialTick);
        double yaw = Math.toRadians(facing);
        double follow = ClientConfig.INVENTORY_FOLLOW.get();
        Vec3 right = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
        Vec3 offset = shoulder(player, facing)
                .add(right.scale(swayX * FOLLOW_SIDE * follow))
                .add(0.0, -swayY * FOLLOW_UP * follow, 0.0);
        // Backs off to 92% of the free share, so the camera stops short of the block it would
        // meet.
        Vec3 goal = eye.add(offset.scale(clearance(player, eye, offset) * 0.92));
        // Blends from the vanilla position by lens, so the move grows and shrinks with the stage.
        return camera.getPosition().lerp(goal, lens);
    }

    /** Blends the camera angles toward a slight downward look that sways with the cursor. */
    public static void aim(ViewportEvent.ComputeCameraAngles event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (lens <= 0.0 || player == null || event.getCamera().getEntity() != player) {
            return;
        }
        float amount = (float) lens;
        double follow = ClientConfig.INVENTORY_FOLLOW.get();
        double seconds = lastNanos / 1.0E9;
        // Cursor sway plus a small slow sine drift of at most 0.35 and 0.25 degrees.
        float turn = (float) (swayX * FOLLOW_YAW * follow + Math.sin(seconds * 0.55) * 0.35);
        float tilt = (float) (swayY * FOLLOW_PITCH * follow + Math.sin(seconds * 0.8) * 0.25);
        // rotLerp takes the short way around the ±180° wrap.
        event.setYaw(Mth.rotLerp(amount, event.getYaw(), player.getViewYRot((float) event.getPartialTick()) + turn));
        event.setPitch(Mth.lerp(amount, event.getPitch(), CAMERA_PITCH + tilt));
    }

    public static void hideHand(RenderHandEvent event) {
        if (lens > 0.0) {
            event.setCanceled(true);
        }
    }

    public static void blurWorld(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES && eased > 0.0) {
            InventoryBackdrop.blurWorld(event, eased);
        }
    }

    /**
     * Draws at most once per frame; frame() clears backdropDrawn.
     */
    public static void beforeHud(GuiGraphics graphics) {
        if (eased <= 0.0 || backdropDrawn) {
            return;
        }
        backdropDrawn = true;
        InventoryBackdrop.stage(graphics, eased);
    }

    public static void afterHud(RenderGuiEvent.Post event) {
        if (eased <= 0.0) {
            return;
        }
        InventoryBackdrop.fadeHud(event.getGuiGraphics(), eased);
        // Once the staged screen has closed, the slab is drawn here from the last picture while it
        // retreats.
        if (Minecraft.getInstance().screen == null && screen != null && pictured) {
            slab(event.getGuiGraphics());
        }
    }

    /** Multiplies what has been drawn so far with the dark tint while the staged container is captured. */
    public static void darken(ContainerScreenEvent.Render.Background event) {
        if (!capturing || event.getContainerScreen() != screen || !ClientConfig.INVENTORY_DARK.get()) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        // Flushes first so the tint multiplies the background already drawn.
        graphics.flush();
        // Full tint while staged; while flattening the tint shrinks with eased and is gone when
        // flat.
        double amount = flattening ? eased : 1.0;
        float red = (float) Mth.lerp(amount, 1.0, DARK_TINT[0]);
        float green = (float) Mth.lerp(amount, 1.0, DARK_TINT[1]);
        float blue = (float) Mth.lerp(amount, 1.0, DARK_TINT[2]);
        float solid = (float) Mth.lerp(amount, 1.0, DARK_TINT[3]);
        Matrix4f matrix = graphics.pose().last().pose();
        float width = graphics.guiWidth();
        float height = graphics.guiHeight();
        // Two triangles spanning -w..2w and -h..2h, three times the gui size, so the whole screen
        // stays covered under any pose transform.
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
        builder.addVertex(matrix, -width, -height, 0.0F).setColor(red, green, blue, solid);
        builder.addVertex(matrix, width * 2.0F, -height, 0.0F).setColor(red, green, blue, solid);
        builder.addVertex(matrix, width * 2.0F, height * 2.0F, 0.0F).setColor(red, green, blue, solid);
        builder.addVertex(matrix, -width, -height, 0.0F).setColor(red, green, blue, solid);
        builder.addVertex(matrix, width * 2.0F, height * 2.0F, 0.0F).setColor(red, green, blue, solid);
        builder.addVertex(matrix, -width, height * 2.0F, 0.0F).setColor(red, green, blue, solid);
        MeshData mesh = builder.build();
        if (mesh == null) {
            return;
        }
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        // ZERO/SRC_COLOR makes the result the destination times the tint colour; ZERO/SRC_ALPHA
        // does the same for alpha.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.SRC_COLOR,
                GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.SRC_ALPHA);
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferUploader.drawWithShader(mesh);
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
    }

    public static void begin(ScreenEvent.Render.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!engaged(minecraft) || event.getScreen() != screen) {
            return;
        }
        // Flushes pending draws into the main target before switching to the capture target.
        event.getGuiGraphics().flush();
        RenderTarget main = minecraft.getMainRenderTarget();
        // Rebuilt only when the main target's size changes; the old buffers are released first.
        if (target == null || target.width != main.width || target.height != main.height) {
            if (target != null) {
                target.destroyBuffers();
            }
            target = new TextureTarget(main.width, main.height, true, Minecraft.ON_OSX);
            target.setFilterMode(GlConst.GL_LINEAR);
        }
        // Cleared to transparent, so parts the screen does not paint stay see-through on the slab.
        target.setClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        target.clear(Minecraft.ON_OSX);
        target.bindWrite(true);
        tooltip = ItemStack.EMPTY;
        capturing = true;
        // otherwise the frame keeps the blend settings the world left behind and is painted with them
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    public static void holdTooltip(RenderTooltipEvent.Pre event) {
        // Tooltips for non-empty items are cancelled during capture and remembered, so end() can
        // draw them flat at the real cursor.
        if (capturing && !event.getItemStack().isEmpty()) {
            tooltip = event.getItemStack();
            event.setCanceled(true);
        }
    }

    public static void end(ScreenEvent.Render.Post event) {
        if (!capturing) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        GuiGraphics graphics = event.getGuiGraphics();
        graphics.flush();
        capturing = false;

        int every = ClientConfig.MENU_DETAIL.get() == ClientConfig.Detail.LOW ? MEASURE_EVERY * 3 : MEASURE_EVERY;
        // Non-container screens are measured from the captured pixels on the first frame, then
        // every 20 captured frames, or 60 at LOW detail.
        if (!(screen instanceof AbstractContainerScreen) && (measured == null || ++sinceMeasured >= every)) {
            sinceMeasured = 0;
            double[] found = StageBounds.measure(target);
            // nothing found: take the whole screen
            measured = found != null ? found : new double[] {0.0, 0.0, 1.0, 1.0};
        }

        // Drawing goes back to the main target before the slab is drawn from the capture.
        minecraft.getMainRenderTarget().bindWrite(true);
        RenderSystem.defaultBlendFunc();
        pictured = true;
        slab(graphics);

        if (!tooltip.isEmpty()) {
            double[] raw = rawCursor(minecraft);
            // The raw, unmapped cursor is converted to gui pixels, so the tooltip sits under the
            // real pointer rather than in slab space.
            int x = (int) (raw[0] * graphics.guiWidth() / Math.max(1, minecraft.getWindow().getScreenWidth()));
            int y = (int) (raw[1] * graphics.guiHeight() / Math.max(1, minecraft.getWindow().getScreenHeight()));
            graphics.renderTooltip(minecraft.font, tooltip, x, y);
            graphics.flush();
            tooltip = ItemStack.EMPTY;
        }
    }

    /** Draws the captured menu as a slab: a shadow, darker slices behind for thickness, then the menu itself. */
    private static void slab(GuiGraphics graphics) {
        graphics.flush();
        double width = graphics.guiWidth();
        double height = graphics.guiHeight();
        float seen = (float) opacity;
        // The sides fade in with the square of opacity, so they appear later than the face.
        float sides = seen * seen;
        Matrix4f matrix = graphics.pose().last().pose();
        RenderSystem.disableDepthTest();
        // the menu is a flat translucent picture, not a solid object: what is behind must show through it
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        // Premultiplied-alpha blending; layer() supplies colour already multiplied by alpha.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        // wide translucent shadow, offset down and to the side
        layer(matrix, width, height, 22.0 * eased, 10.0 * eased, 14.0 * eased, 0.0F, 0.40F * (float) eased * seen);
        // darker slices behind the menu give it thickness
        ClientConfig.Detail detail = ClientConfig.MENU_DETAIL.get();
        int slices = detail == ClientConfig.Detail.FULL ? 6 : detail == ClientConfig.Detail.MEDIUM ? 3 : 2;
        // Drawn from back to front. With 3 slices: depths 9, 6 and 3 times eased, with shades
        // 0.14, 0.22 and 0.30.
        for (int i = slices; i >= 1; i--) {
            double at = i * 6.0 / slices;
            float shade = (float) (0.14 + (6.0 - at) * 0.04);
            layer(matrix, width, height, at * 1.5 * eased, 0.0, 0.0, shade, 0.70F * sides);
        }
        layer(matrix, width, height, 0.0, 0.0, 0.0, 1.0F, seen);
        // layer() leaves its shader colour set, so it is reset here along with the rest of the GL
        // state.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }

    /** Draws the captured menu once as a grid of projected quads at one depth. */
    private static void layer(Matrix4f matrix, double width, double height, double depth, double shiftX, double shiftY,
                              float shade, float alpha) {
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_TEX);
        ClientConfig.Detail detail = ClientConfig.MENU_DETAIL.get();
        // Each vertex is projected on the CPU, so the grid keeps the texture following the
        // perspective across large areas. FULL detail is 48x28 cells, 8064 vertices per layer.
        int columns = detail == ClientConfig.Detail.FULL ? 48 : detail == ClientConfig.Detail.MEDIUM ? 32 : 24;
        int rows = detail == ClientConfig.Detail.FULL ? 28 : detail == ClientConfig.Detail.MEDIUM ? 18 : 14;
        for (int c = 0; c < columns; c++) {
            for (int r = 0; r < rows; r++) {
                double x0 = width * c / columns;
                double x1 = width * (c + 1) / columns;
                double y0 = height * r / rows;
                double y1 = height * (r + 1) / rows;
                corner(builder, matrix, x0, y0, width, height, depth, shiftX, shiftY);
                corner(builder, matrix, x1, y0, width, height, depth, shiftX, shiftY);
                corner(builder, matrix, x1, y1, width, height, depth, shiftX, shiftY);
                corner(builder, matrix, x0, y0, width, height, depth, shiftX, shiftY);
                corner(builder, matrix, x1, y1, width, height, depth, shiftX, shiftY);
                corner(builder, matrix, x0, y1, width, height, depth, shiftX, shiftY);
            }
        }
        MeshData mesh = builder.build();
        if (mesh == null) {
            return;
        }
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, target.getColorTextureId());
        // Colour is shade times alpha, with alpha itself as the alpha, to match the premultiplied
        // blend set in slab().
        RenderSystem.setShaderColor(shade * alpha, shade * alpha, shade * alpha, alpha);
        BufferUploader.drawWithShader(mesh);
    }

    private static void corner(BufferBuilder builder, Matrix4f matrix, double px, double py, double width, double height,
                               double depth, double shiftX, double shiftY) {
        // The offset is added after projection, so the shadow moves in screen space without
        // changing the slab's lean.
        double[] at = POSE.project(px, py, depth);
        // V is flipped because the render target's texture rows run from the bottom up.
        builder.addVertex(matrix, (float) (at[0] + shiftX), (float) (at[1] + shiftY), 0.0F)
                .setUv((float) (px / width), (float) (1.0 - py / height));
    }
}
