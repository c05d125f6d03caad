/*
 * Keeps the client's list of visual effects, camera shakes and floating labels, fills three vertex
 * meshes from them once per frame, and draws those meshes in the world. Payloads enter through
 * add, which routes them by kind: some go to HakaiFlights, some become shakes, some remove or
 * refresh an effect already on an entity, and the rest become new effects. All times are counted
 * on the ticks counter, which only tick() advances, so tick must run once per client tick for
 * effects and shakes to expire. render reads ticks plus the partial tick to animate between ticks.
 * shakeCamera reads the same shake list to add roll, pitch and yaw to the view.
 */
package com.selvevel.dogshitskillsofdoomanddespair.client.vfx;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.selvevel.dogshitskillsofdoomanddespair.client.ClientConfig;
import com.selvevel.dogshitskillsofdoomanddespair.client.InventoryStage;
import com.selvevel.dogshitskillsofdoomanddespair.network.VfxPayload;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;

public final class ClientVfx {

    private ClientVfx() {}

    /**
     * Live effects in insertion order; dropOldest takes this order as oldest first, and a
     * refreshed effect keeps its place in the list.
     */
    private static final List<Effect> EFFECTS = new ArrayList<>();

    /**
     * Statistics from the last render pass, read by cost(); render sets all three to zero when
     * there is nothing to draw.
     */
    private static int drawnEffects = 0;
    private static int drawnVertices = 0;
    private static double drawnMillis = 0;

    public static String cost() {
        // Locale.ROOT keeps the decimal separator a dot whatever the user's locale is.
        return String.format(Locale.ROOT, "Effects drawn: %d   Points: %d   Time: %.2f ms",
                drawnEffects, drawnVertices, drawnMillis);
    }
    private static final List<Shake> SHAKES = new ArrayList<>();
    /**
     * The three meshes are rebuilt each frame: OPAQUE is drawn without blending and writes depth,
     * SOLID uses normal alpha blending and GLOW uses additive blending, both without depth writes.
     */
    private static final VfxMesh OPAQUE = new VfxMesh();
    private static final VfxMesh SOLID = new VfxMesh();
    private static final VfxMesh GLOW = new VfxMesh();
    /**
     * The client tick clock that every start, end and closing value is measured against; clear()
     * does not reset it.
     */
    private static long ticks = 0;

    /**
     * Mutable because add refreshes a matching entity-bound effect in place, replacing its data
     * and end rather than adding a second copy.
     */
    private static final class Effect {
        private VfxPayload data;
        private long start;
        private long end;
        /**
         * Tick at which a fold began, or -1 while the effect is open.
         */
        private long closing = -1;
        /**
         * Smoothed ground contact from 0 to 1; the starting -1 makes the first footing() call jump
         * straight to the measured value.
         */
        private double footing = -1;
        /**
         * Time of the last footing sample, so the blend moves by elapsed time and not by the
         * number of frames.
         */
        private double footingTime;

        private Effect(VfxPayload data, long start, long end) {
            this.data = data;
            this.start = start;
            this.end = end;
        }
    }

    private record Shake(long start, int duration, double strength) {}

    /*
     * World effects play their first beat ticks at full speed; the rest of their life is
     * stretched so they linger. warp maps real age back onto the effect's own timeline.
     */
    private record Linger(double beat, double stretch) {
        /**
         * Kinds 14, 39, 51, 55 and 56 get beat 0 and stretch 1, so both stretched and warp return
         * their input and those effects run at real speed.
         */
        private static Linger of(int kind) {
            return switch (kind) {
                case 0, 2, 57 -> new Linger(4.0, 1.8);
                case 4 -> new Linger(5.0, 2.2);
                case 6 -> new Linger(24.0, 1.7);
                case 9 -> new Linger(24.0, 1.5);
                case 14, 39, 51, 55, 56 -> new Linger(0.0, 1.0);
                case 15 -> new Linger(12.0, 2.0);
                case 16 -> new Linger(37.0, 2.0);
                case 17 -> new Linger(28.0, 1.5);
                case 18 -> new Linger(18.0, 1.8);
                case 20 -> new Linger(24.0, 2.0);
                case 25 -> new Linger(16.0, 2.0);
                case 26 -> new Linger(22.0, 1.8);
                case 27 -> new Linger(23.0, 1.7);
                case 36 -> new Linger(15.0, 4.0);
                case 37 -> new Linger(20.0, 2.0);
                case 38 -> new Linger(8.0, 1.7);
                case 53 -> new Linger(26.0, 1.8);
                default -> new Linger(12.0, 1.7);
            };
        }

        /**
         * Gives how long a world effect really stays alive; for example, with the default
         * Linger(12, 1.7) a duration of 20 becomes 12 + 8 * 1.7 = 25.6, which add rounds up to 26
         * ticks.
         */
        private double stretched(double duration) {
            if (duration <= beat) return duration;
            return beat + (duration - beat) * stretch;
        }

        /**
         * Inverse of stretched: a real age of 25.6 under the default maps back to 12 + 13.6 / 1.7
         * = 20, so the effect reaches the end of its own timeline at about the tick it is removed.
         */
        private double warp(double real) {
            if (real <= beat) return real;
            return beat + (real - beat) / stretch;
        }
    }

    public record Orb(Vec3 pos, double strength) {}

    /**
     * Adds the partial tick so the orb positions move smoothly between ticks.
     */
    public static List<Orb> flyingOrbs(float partial) {
        return HakaiFlights.orbs(ticks + partial);
    }

    /**
     * The checks run in a set order: kinds 52 and 33 and removal requests are handled before the
     * WORLD_EFFECTS setting is read, so they still work when world effects are turned off.
     */
    public static void add(VfxPayload data) {
        if (data.kind() == 52) {
            HakaiFlights.accept(data, ticks);
            return;
        }
        if (data.kind() == 33) {
            addShake(data);
            return;
        }
        // An entity-bound payload with a duration of zero or less is a removal request: it drops
        // every effect on that entity with the same kind, and for kind 32 that includes every
        // extra value.
        if (data.entityId() >= 0 && data.duration() <= 0) {
            EFFECTS.removeIf(e -> e.data.entityId() == data.entityId()
                    && e.data.kind() == data.kind());
            return;
        }
        if (!ClientConfig.WORLD_EFFECTS.get()) return;
        // Kind 32 with extra 9 adds nothing; it starts the fold of that entity's kind-32, extra-6
        // effects.
        if (data.kind() == 32 && data.extra() == 9) {
            fold(data.entityId());
            return;
        }
        long start = ticks + data.delay();
        // Math.max keeps every effect alive for at least one tick, even if its duration is zero.
        long end = start + Math.max(1, data.duration());
        // World effects (entityId below 0) get the stretched lifetime from Linger, while
        // entity-bound ones keep their raw duration.
        if (data.entityId() < 0) {
            end = start + (long) Math.ceil(Linger.of(data.kind())
                    .stretched(Math.max(1, data.duration())));
        }
        // A match needs the same entity and kind; for kind 32 the extra must match too, so several
        // kind-32 variants can stay on one entity at once.
        if (data.entityId() >= 0) {
            for (Effect effect : EFFECTS) {
                if (effect.data.entityId() == data.entityId()
                        && effect.data.kind() == data.kind()
                        && (data.kind() != 32
                        || effect.data.extra() == data.extra())) {
                    // Reopening during a fold moves start back so age restarts at (1 - shut) *
                    // UNFOLD_TICKS; a fold that is half done gives shut 0.5 and an age of half of
                    // UNFOLD_TICKS.
                    if (effect.closing >= 0) {
                        double shut = Math.min(1, (ticks - effect.closing) / (double) VfxSalvationForm.FOLD_TICKS);
                        effect.start = ticks - Math.round((1 - shut) * VfxSalvationForm.UNFOLD_TICKS);
                        effect.closing = -1;
                    }
                    // Otherwise start stays as it was, so the new payload's delay is ignored and
                    // only the data and the end time change.
                    effect.data = data;
                    effect.end = end;
                    return;
                }
            }
        }
        // A loop rather than a single eviction, so the list shrinks below the cap even after
        // MAX_EFFECTS has been lowered.
        while (EFFECTS.size() >= ClientConfig.MAX_EFFECTS.get()) {
            dropOldest();
        }
        EFFECTS.add(new Effect(data, start, end));
    }

    /**
     * Evicts the first world effect so auras and other entity-bound effects survive, and falls
     * back to the head of the list only when all of them are entity-bound.
     */
    private static void dropOldest() {
        for (int i = 0; i < EFFECTS.size(); i++) {
            if (EFFECTS.get(i).data.entityId() < 0) {
                EFFECTS.remove(i);
                return;
            }
        }
        EFFECTS.remove(0);
    }

    /**
     * A limit of 256 or more turns culling off; the effect's radius is subtracted, so large
     * effects stay visible farther away.
     */
    private static boolean tooFar(VfxPayload data, Vec3 camera) {
        int limit = ClientConfig.EFFECT_DISTANCE.get();
        if (limit >= 256) return false;
        Vec3 nearest = data.pos();
        switch (data.kind()) {
            // For these kinds the distance is measured to the closest point on the segment from
            // pos to end. With pos (0,0,0), end (10,0,0) and the camera at (5,3,0), t = 50 / 100 =
            // 0.5, so nearest is (5,0,0) and the distance is 3 minus the radius.
            case 0, 10, 15, 22, 55 -> {
                Vec3 along = data.end().subtract(data.pos());
                // Skipped when end is the zero vector or lies on pos, which also avoids dividing
                // by a length of zero.
                if (data.end().lengthSqr() > 0 && along.lengthSqr() > 1e-6) {
                    double t = Mth.clamp(camera.subtract(data.pos()).dot(along)
                            / along.lengthSqr(), 0, 1);
                    nearest = data.pos().add(along.scale(t));
                }
            }
            default -> { }
        }
        double distance = camera.distanceTo(nearest) - Math.max(0, data.radius());
        return distance > limit;
    }

    /**
     * Only effects that are not already closing are marked, so a repeated fold request does not
     * restart a fold that is under way; the end time leaves exactly FOLD_TICKS for the animation.
     */
    private static void fold(int entityId) {
        for (Effect effect : EFFECTS) {
            if (effect.data.entityId() == entityId
                    && effect.data.kind() == 32
                    && effect.data.extra() == 6
                    && effect.closing < 0) {
                effect.closing = ticks;
                effect.end = ticks + VfxSalvationForm.FOLD_TICKS;
            }
        }
    }

    /**
     * Only applies when the local player is inside the radius, which is at least 1; strength is
     * extra/100, reduced linearly to 30% at the edge. With extra 50, radius 10 and distance 5, it
     * is 0.5 * (1 - 0.35) = 0.325.
     */
    private static void addShake(VfxPayload data) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return;
        double range = Math.max(1, data.radius());
        double distance = minecraft.player.position().distanceTo(data.pos());
        if (distance >= range) return;
        double strength = data.extra() / 100.0 * (1 - distance / range * 0.7);
        SHAKES.add(new Shake(ticks + data.delay(), Math.max(1, data.duration()), strength));
    }

    public static void tick() {
        // Incremented before expiry is checked, so an effect stays while ticks is below end and is
        // gone on the tick where they become equal.
        ticks++;
        EFFECTS.removeIf(effect -> ticks >= effect.end);
        HakaiFlights.tick(ticks);
        Iterator<Shake> shakes = SHAKES.iterator();
        while (shakes.hasNext()) {
            Shake shake = shakes.next();
            if (ticks >= shake.start + shake.duration) shakes.remove();
        }
    }

    public static void clear() {
        EFFECTS.clear();
        SHAKES.clear();
        HakaiFlights.clear();
        BladeMotion.clear();
    }

    /**
     * Sums the strength of every active shake, each decaying linearly over its duration, caps the
     * sum at 3 and then applies the user scale. A shake of 0.325 halfway through adds 0.1625.
     */
    public static void shakeCamera(ViewportEvent.ComputeCameraAngles event) {
        if (SHAKES.isEmpty()) return;
        double scale = ClientConfig.SHAKE_STRENGTH.get();
        if (scale <= 0) return;
        double time = ticks + event.getPartialTick();
        double amount = 0;
        for (Shake shake : SHAKES) {
            double age = time - shake.start;
            // Shakes still in their delay, or already past their duration, add nothing.
            if (age < 0 || age > shake.duration) continue;
            amount += shake.strength * (1 - age / shake.duration);
        }
        float force = (float) (Math.min(3.0, amount) * scale);
        if (force <= 0) return;
        // Three axes with different frequencies, so the rotations don't move in step.
        event.setRoll(event.getRoll() + Mth.sin((float) time * 2.7f) * force * 1.1f);
        event.setPitch(event.getPitch() + Mth.sin((float) time * 3.9f) * force * 0.6f);
        event.setYaw(event.getYaw() + Mth.cos((float) time * 3.1f) * force * 0.5f);
    }

    public static void render(RenderLevelStageEvent event) {
        // Draws only once per frame, at the stage after particles.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (EFFECTS.isEmpty() && HakaiFlights.isEmpty()) {
            drawnEffects = 0;
            drawnVertices = 0;
            drawnMillis = 0;
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        // Returns before the stats are updated, so without a level they keep their last values.
        if (minecraft.level == null || minecraft.player == null) return;
        long began = System.nanoTime();
        drawnEffects = 0;

        // Quality is set once, before any geometry for this frame is built.
        VfxMesh.quality(ClientConfig.EFFECT_DETAIL.get(), ClientConfig.SOFT_GLOWS.get());
        float partial = minecraft.getTimer().getGameTimeDeltaPartialTick(false);
        Vec3 camera = event.getCamera().getPosition();
        // Each mesh is reset with the camera position; GLOW.camera() is later read as the viewer
        // position by draw and drawFollowing.
        OPAQUE.reset(camera);
        OPAQUE.nearFade(false);
        SOLID.reset(camera);
        GLOW.reset(camera);

        for (Effect effect : EFFECTS) {
            // A negative age means the payload's delay has not passed yet.
            double age = ticks + partial - effect.start;
            if (age < 0) continue;
            double duration = effect.end - effect.start;
            // A world effect animates against its payload duration, with its real age warped back
            // through Linger, and it is skipped once past its end or out of range; entity-bound
            // effects use end minus start instead.
            if (effect.data.entityId() < 0) {
                duration = Math.max(1, effect.data.duration());
                age = Linger.of(effect.data.kind()).warp(age);
                if (age > duration) continue;
                if (tooFar(effect.data, camera)) continue;
            }
            draw(minecraft, effect, age, duration, partial);
        }
        // Flights are still ticked when world effects are off; only their drawing is skipped.
        if (ClientConfig.WORLD_EFFECTS.get()) {
            HakaiFlights.render(SOLID, GLOW, ticks + partial);
        }
        Matrix4f matrix = event.getPoseStack().last().pose();

        // Culling is off so both faces of the quads show. Opaque geometry is drawn first and
        // writes depth; the translucent meshes follow without depth writes so they don't hide each
        // other.
        RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);

        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        OPAQUE.draw(matrix);

        RenderSystem.enableBlend();
        RenderSystem.depthMask(false);
        RenderSystem.defaultBlendFunc();
        SOLID.draw(matrix);
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE);
        GLOW.draw(matrix);

        // Puts back the default blend, depth and cull state before the text is drawn and for
        // whatever renders after.
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        writeLabels(minecraft, event, camera);

        drawnVertices = OPAQUE.size() + SOLID.size() + GLOW.size();
        drawnMillis = (System.nanoTime() - began) / 1_000_000.0;
    }

    /**
     * Filled by drawFollowing during the effect loop, then drawn and cleared by writeLabels in the
     * same frame.
     */
    private static final List<Label> LABELS = new ArrayList<>();

    private record Label(Vec3 pos, String text, int color, double alpha) {}

    /**
     * Each label is a billboard: it is moved relative to the camera, turned by the camera
     * rotation, and scaled with a negative y so the text stands upright. Labels below an alpha of
     * 8 are skipped, the background gets a third of the text alpha, and 0xF000F0 is the
     * full-bright packed light.
     */
    private static void writeLabels(Minecraft minecraft, RenderLevelStageEvent event, Vec3 camera) {
        if (LABELS.isEmpty()) return;
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        PoseStack pose = event.getPoseStack();
        for (Label label : LABELS) {
            int alpha = (int) (Math.max(0, Math.min(1, label.alpha)) * 255);
            if (alpha < 8) continue;
            pose.pushPose();
            pose.translate(label.pos.x - camera.x, label.pos.y - camera.y,
                    label.pos.z - camera.z);
            pose.mulPose(event.getCamera().rotation());
            pose.scale(0.03f, -0.03f, 0.03f);
            float width = minecraft.font.width(label.text);
            minecraft.font.drawInBatch(label.text, -width / 2f, 0, (alpha << 24)
                            | (label.color & 0x00FFFFFF), true, pose.last().pose(), buffers,
                    Font.DisplayMode.NORMAL,
                    (alpha / 3) << 24, 0xF000F0);
            pose.popPose();
        }
        // Flushes the batched text at once; clearing afterwards keeps labels from piling up over
        // frames.
        buffers.endBatch();
        LABELS.clear();
    }

    private static void draw(Minecraft minecraft, Effect effect, double age, double duration,
                             float partial) {
        VfxPayload data = effect.data;
        boolean following = data.entityId() >= 0;
        // Fades in over the first few ticks and out over the last 9 (world) or 6 (entity-bound).
        // Age 0 gives 0.25 and age 3 gives 1; a world effect at age 20 of 25 gives 5 / 9, about
        // 0.56.
        double fade = Math.max(0, Math.min(1, Math.min((age + 1) / 4.0,
                (duration - age) / (following ? 6.0 : 9.0))));
        // Opacity is set back for each effect because the near-viewer and first-person paths lower
        // it.
        SOLID.opacity(1.0f);
        GLOW.opacity(1.0f);
        // Entity-bound effects are counted inside drawFollowing, only after its visibility checks
        // pass.
        if (!following) drawnEffects++;

        if (following) {
            drawFollowing(minecraft, effect, age, duration, fade, partial);
            return;
        }

        Vec3 pos = data.pos();
        Vec3 end = data.end();
        double radius = data.radius();
        int color = data.color();
        int color2 = data.color2();
        int extra = data.extra();
        // The seed depends only on the start tick, position and kind, so random shapes stay the
        // same from frame to frame. With start 100, x 2.5, z -1.2 and kind 4 it is 3100 + 32 - 20
        // + 404 = 3516.
        long seed = effect.start * 31L + (long) (pos.x * 13.0) + (long) (pos.z * 17.0)
                + data.kind() * 101L;
        seed = Math.abs(seed % 100000L);

        // These kinds are drawn dimmer when they start within 3 blocks of the viewer (a squared
        // distance below 9).
        boolean fromViewer = (data.kind() == 15
                || data.kind() == 22
                || data.kind() == 0)
                && pos.distanceToSqr(GLOW.camera()) < 9.0;
        if (fromViewer) {
            SOLID.opacity(0.45f);
            GLOW.opacity(0.65f);
        }

        // A kind with no case draws nothing, but it was already counted in drawnEffects.
        switch (data.kind()) {
            case 1 -> VfxShapes.sigil(GLOW, pos, radius, color, color2,
                    extra, age, fade);
            case 6 -> VfxShapes.clock(GLOW, pos, radius, color, color2,
                    extra == 1, age, fade);
            case 14 -> VfxCinema.hakai(SOLID, GLOW, pos, radius, color,
                    color2, age, duration, seed);
            case 5 -> VfxShapes.portal(SOLID, GLOW, pos, end, radius, color,
                    color2, extra == 1, age, duration, fade);
            case 8 -> VfxShapes.eye(SOLID, GLOW, pos,
                    extra == 1 ? GLOW.camera().subtract(pos) : end, radius, color, color2, age,
                    fade);
            case 7 -> VfxShapes.box(GLOW, pos, radius, extra, color, color2,
                    age, fade);
            case 0 -> VfxShapes.tracer(GLOW, pos, end, radius, color, age,
                    duration, fade);
            case 10 -> VfxShapes.lightning(GLOW, pos, end, radius, color,
                    extra, seed, age, fade);
            case 4 -> VfxShapes.slashes(GLOW, pos, radius, color, color2,
                    extra, age, fade, seed);
            case 2 -> VfxShapes.shockwave(GLOW, pos, radius, color, color2,
                    age, duration);
            case 3 -> VfxShapes.orb(SOLID, GLOW, pos, radius, color, color2,
                    age, fade);
            case 9 -> VfxShapes.blades(SOLID, GLOW, pos, radius, color,
                    color2, extra, age, fade, seed);
            case 20 -> VfxShapes.chains(GLOW, pos, radius, extra, color,
                    color2, age, duration, fade, seed);
            case 11 -> VfxShapes.fissure(SOLID, GLOW, pos, radius, extra,
                    color, color2, age, fade, seed);
            case 22 -> VfxShapes.fireball(SOLID, GLOW, pos, end, radius,
                    color, color2, age, duration, fade, seed);
            case 15 -> VfxShapes.rend(SOLID, GLOW, pos, end, radius, color,
                    color2, age, duration, fade, seed);
            case 18 -> VfxShapes.door(SOLID, GLOW, pos, end, radius, color,
                    color2, age, fade);
            case 21 -> VfxShapes.flames(GLOW, pos, radius, end.y, extra,
                    color, color2, age, fade, seed);
            case 12 -> VfxShapes.spikes(SOLID, GLOW, pos, radius, end.y,
                    extra, color, color2, age, fade, seed);
            case 17 -> VfxShapes.blackHole(SOLID, GLOW, pos, radius,
                    color, color2, age, fade, seed);
            case 13 -> VfxShapes.shards(SOLID, GLOW, pos, radius,
                    Math.abs(extra), extra < 0, color, color2, age, duration, fade, seed);
            case 25 -> VfxShapes.glass(SOLID, GLOW, pos, radius, color,
                    color2, age, duration, fade, seed);
            case 23 -> VfxShapes.smoke(SOLID, GLOW, pos, radius, color,
                    color2, age, duration, fade, seed);
            case 19 -> VfxShapes.petals(GLOW, pos, radius, color, color2,
                    age, fade);
            case 26 -> VfxShapes.reversal(SOLID, GLOW, pos, radius,
                    color, color2, age, duration, fade, seed);
            case 27 -> VfxShapes.cards(SOLID, GLOW, pos, radius, color,
                    color2, extra == 1, age, duration, fade, seed);
            case 55 -> VfxDream.train(SOLID, GLOW, pos, end, extra, color,
                    color2, age, duration, fade);
            case 57 -> VfxDream.starfall(GLOW, pos, radius, color,
                    color2, age, duration, fade);
            case 53 -> VfxSalvation.constellation(GLOW, pos,
                    radius, extra == 1, color, color2, age, fade, seed);
            case 24 -> VfxShapes.spear(SOLID, GLOW, pos, radius, color,
                    color2, age, fade);
            case 36 -> VfxCinema.cut(SOLID, GLOW, pos, end, radius, extra,
                    color, color2, age, duration, fade, seed);
            case 39 -> VfxCinema.scar(SOLID, GLOW, pos, end, radius, color,
                    color2, age, duration, fade, seed);
            case 16 -> VfxCinema.collapse(SOLID, GLOW, pos, radius, color,
                    color2, age, duration, fade, seed);
            case 37 -> VfxCinema.devour(SOLID, GLOW, pos, end, radius, color,
                    color2, age, duration, fade, seed);
            case 51 -> VfxCinema.wound(SOLID, GLOW, pos, end, radius, color,
                    color2, age, duration, fade, seed);
            case 38 -> VfxCinema.dissolve(SOLID, GLOW, pos, end.x,
                    end.y, color, color2, age, duration, fade, seed);
            case 60 -> VfxDream.windows(SOLID, GLOW, pos, radius, color,
                    color2, age, fade);
            case 56 -> VfxDream.dome(SOLID, GLOW, pos, radius, color,
                    color2, age, duration, fade, seed);
            default -> { }
        }
    }

    /*
     * How lit the entity's eyes are, from block or sky light, mapped into 0.45..1.
     */
    private static double lightOn(Minecraft minecraft, LivingEntity living, float partial) {
        BlockPos at = BlockPos.containing(living.getEyePosition(partial));
        double block = minecraft.level.getBrightness(LightLayer.BLOCK, at);
        double sky = minecraft.level.getBrightness(LightLayer.SKY, at)
                * minecraft.level.getSkyDarken(partial);
        // With block light 12 and no sky light this gives 0.45 + 0.55 * 0.8 = 0.89.
        return 0.45 + 0.55 * Math.min(1, Math.max(block, sky) / 15.0);
    }

    private static double footing(Minecraft minecraft, Effect effect, LivingEntity living,
                                  double time) {
        AABB box = living.getBoundingBox();
        // A slab 0.2 blocks deep right under the bounding box; any block collision there counts as
        // ground, and a passenger never counts.
        AABB under = new AABB(box.minX, box.minY - 0.2, box.minZ, box.maxX, box.minY, box.maxZ);
        double target = !living.isPassenger()
                && minecraft.level.getBlockCollisions(living, under).iterator().hasNext()
                ? 1.0 : 0.0;
        if (effect.footing < 0) {
            effect.footing = target;
        } else {
            // Moves toward the target by elapsed time: a full rise from 0 to 1 takes 8 ticks, a
            // full drop 5 ticks, and it never overshoots the target.
            double passed = Math.max(0, time - effect.footingTime);
            effect.footing = target > effect.footing
                    ? Math.min(target, effect.footing + passed / 8.0)
                    : Math.max(target, effect.footing - passed / 5.0);
        }
        effect.footingTime = time;
        double t = effect.footing;
        // Smoothstep eases both ends: 0.25 becomes 0.0625 * 2.5 = 0.15625, while 0.5 stays 0.5.
        return t * t * (3.0 - 2.0 * t);
    }

    private static void drawFollowing(Minecraft minecraft, Effect effect, double age,
                                      double duration, double fade, float partial) {
        VfxPayload data = effect.data;
        Entity entity = minecraft.level.getEntity(data.entityId());
        // Only visible, non-spectator living entities get effects drawn on them.
        if (!(entity instanceof LivingEntity living) || entity.isInvisible()
                || entity.isSpectator()) return;
        boolean own = entity == minecraft.player;
        if (data.kind() == 32) {
            boolean allowed = own ? ClientConfig.OWN_AURA.get() : ClientConfig.OTHER_AURAS.get();
            if (!allowed) return;
        }
        int limit = ClientConfig.EFFECT_DISTANCE.get();
        // Range culling is skipped for the local player's own effects and for kind 61.
        if (!own && limit < 256 && data.kind() != 61
                && entity.position().distanceTo(GLOW.camera()) > limit) return;
        drawnEffects++;
        // The player's own view: first person with the inventory not showing the player model.
        boolean ownView = entity == minecraft.player && minecraft.options.getCameraType()
                .isFirstPerson() && !InventoryStage.showsPlayer();
        double time = ticks + partial;
        double radius = data.radius();
        int color = data.color();
        int color2 = data.color2();

        if (data.kind() == 30
                || data.kind() == 31) {
            // Kinds 30 and 31 are drawn 3.8 blocks ahead of the eyes and lower in first person;
            // extra is read as a percentage, clamped to 0..1.
            Vec3 focus = entity.getEyePosition(partial)
                    .add(entity.getViewVector(partial).scale(3.8))
                    .add(0, ownView ? -1.1 : -0.3, 0);
            if (ownView) {
                SOLID.opacity(0.6f);
                GLOW.opacity(0.7f);
            }
            double progress = Math.max(0, Math.min(1, data.extra() / 100.0));
            if (data.kind() == 30) {
                VfxAuras.chargeRift(SOLID, GLOW, focus, progress, color, color2, time, fade);
            } else {
                VfxAuras.chargeHakai(SOLID, GLOW, focus, progress, color, color2, time, fade);
            }
            return;
        }

        if (data.kind() == 54) {
            BladeMotion.draw(SOLID, GLOW, living, ownView, color, color2,
                    age, time, fade, partial);
            return;
        }

        if (data.kind() == 61) {
            // Kind 61 is drawn between the payload position and the body, which sits lower in
            // first person so it stays in view.
            Vec3 body = entity.getPosition(partial)
                    .add(0, entity.getBbHeight() * (ownView ? 0.3 : 0.55), 0);
            if (ownView) {
                SOLID.opacity(0.5f);
                GLOW.opacity(0.65f);
            }
            VfxCinema.feast(SOLID, GLOW, data.pos(), body, radius, color, color2,
                    age, duration, fade, data.entityId() * 7.0);
            return;
        }

        // Every kind after this point is hidden in the player's own first-person view.
        if (ownView) return;
        Vec3 feet = entity.getPosition(partial);
        double height = entity.getBbHeight();
        Vec3 middle = feet.add(0, height * 0.55, 0);

        switch (data.kind()) {
            case 32 -> {
                double yaw = Math.toRadians(Mth.rotLerp(partial, living.yBodyRotO,
                        living.yBodyRot));
                // Forward vector from the interpolated body yaw, where yaw 0 faces +Z.
                Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
                if (data.extra() == 6) {
                    double closing = -1;
                    double remaining = duration - age;
                    // Closing is -1 while open, the time since fold() while folding, and
                    // otherwise, in the last 4 ticks, a made-up progress such as (1 - 2/4) *
                    // FOLD_TICKS at 2 ticks left, so expiring on its own also looks like a fold.
                    if (effect.closing >= 0) closing = time - effect.closing;
                    else if (remaining < 4) closing = (1 - Math.max(0, remaining) / 4.0) * VfxSalvationForm.FOLD_TICKS;
                    VfxSalvationForm.aura(OPAQUE, SOLID, GLOW, living, feet, forward, height,
                            color2, age, closing, time, lightOn(minecraft, living, partial),
                            footing(minecraft, effect, living, time), partial, data.entityId() * 7.0);
                    break;
                }
                VfxAuras.aura(SOLID, GLOW, data.extra(), feet, forward, height, color, color2,
                        footing(minecraft, effect, living, time), time, fade, data.entityId() * 7.0);
            }
            case 40 -> VfxCinema.empower(SOLID, GLOW, feet, height,
                    color, color2, footing(minecraft, effect, living, time), time, fade);
            case 28 -> VfxShapes.hexShell(GLOW, middle, radius, color,
                    color2, age, fade);
            case 29 -> VfxShapes.mirrors(SOLID, GLOW, middle, radius,
                    color, color2, age, fade);
            case 58 -> {
                VfxDream.role(GLOW, feet, height, entity.getBbWidth(), color, time, fade);
                // extra 2 and 3 pick their own titles; any other value shows "VILLAIN".
                String title = data.extra() == 2 ? "EXTRA" : data.extra() == 3
                        ? "COMPANION" : "VILLAIN";
                // The label floats 0.85 blocks above the head and fades with the effect.
                LABELS.add(new Label(feet.add(0, height + 0.85, 0), title, color, fade));
            }
            case 59 -> {
                VfxDream.cliff(SOLID, GLOW, feet, height, data.extra() / 100.0, time, color,
                        color2, fade);
                // Placed 2.6 blocks above the head, above the shape that VfxDream.cliff draws.
                LABELS.add(new Label(feet.add(0, height + 2.6, 0), "TO BE CONTINUED",
                        color, fade));
            }
            default -> { }
        }
    }
}
