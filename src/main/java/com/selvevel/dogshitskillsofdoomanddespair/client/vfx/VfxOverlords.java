/*
 * Builds three animated effect signatures as camera-facing and world-space geometry, writing
 * opaque dark shapes into one mesh and additive coloured light into a second mesh. Each entry
 * point takes the same inputs: feet position, facing, body scale, colours, a terrain weight, a
 * time counter, an overall fade `amount` and a per-instance `phase` seed. Each one splits `amount`
 * into a ground share and a sky share, so floor decorations fade in as terrain rises and airborne
 * ones fade in as it falls. Hashes and noise of `phase` keep every instance distinct, and `time`
 * drives all motion. The private helpers shape the tilted disc, the warped grid, colour mixing and
 * the pool outline for these entry points, and within each mesh the draw order decides what
 * overlaps what.
 */
package com.selvevel.dogshitskillsofdoomanddespair.client.vfx;

import net.minecraft.world.phys.Vec3;

/**
 * Holds only static members and cannot be instantiated; the three entry points are package-private
 * and called with already-built meshes.
 */
final class VfxOverlords {

    private VfxOverlords() {}

    /** Radius of the black hole at the centre of the disc. */
    private static final double HOLE = 0.27;

    /** How flat the disc is drawn along its vertical axis. */
    private static final double DISC_SQUASH = 0.3;

    /** Band boundaries of the disc, from the hole outwards. */
    private static final double[] DISC_RADII = {0.36, 0.45, 0.58, 0.76, 0.98, 1.24};

    /**
     * Peak alpha of each band, indexed in step with DISC_RADII, so both arrays must keep the same
     * length; the last entry is 0.0, which makes the outermost band edge fade to nothing.
     */
    private static final double[] DISC_ALPHA = {0.95, 0.9, 0.7, 0.48, 0.26, 0.0};

    /** A tilted, squashed disc around a core; maps (radius, angle) to world space. */
    private record Disc(Vec3 core, Vec3 u, Vec3 v, Vec3 forward) {
        /**
         * Maps polar (r, theta) onto the disc: the cosine part runs along u, and the sine part
         * runs along v shrunk by DISC_SQUASH. The sine part is also pushed back along forward by a
         * tenth of r, so the half where sin > 0 sits behind the core. Example: r = 1 and theta =
         * π/2 gives core + 0.3·v − 0.1·forward, while theta = 0 gives core + u.
         */
        Vec3 at(double r, double theta) {
            double sin = Math.sin(theta);
            return core.add(u.scale(r * Math.cos(theta)))
                    .add(v.scale(DISC_SQUASH * r * sin))
                    .subtract(forward.scale(r * 0.1 * sin));
        }

        /** True for points on the far half that fall inside the hole's outline. */
        boolean hidden(double r, double theta) {
            double sin = Math.sin(theta);
            // Tests only the in-plane u/v offset and ignores the forward push. The bound 0.2916
            // equals HOLE × 1.08, the same value nihil uses as the outer edge of the bright rim.
            // Example: r = 0.36 at theta = π/2 gives hypot(0, 0.108) = 0.108, which is hidden. At
            // theta = 0.1 the distance is about 0.358, so that point stays visible.
            return sin > 0 && Math.hypot(r * Math.cos(theta), DISC_SQUASH * r * sin) < 0.2916;
        }
    }

    /**
     * Brightness of one disc point: zero behind the hole, otherwise the band's
     * alpha modulated by rotating streaks and a side-to-side brightness falloff.
     */
    private static double discLight(Disc disc, int band, double theta, double time) {
        // Band k reads its radius and alpha by the same index, so callers may pass band 0 through
        // 5 only.
        double r = DISC_RADII[band];
        if (disc.hidden(r, theta)) return 0.0;
        // The streak pattern turns at 0.11 rad per tick for band 0 and slows by 0.012 per band,
        // down to 0.05 for band 5, so inner bands appear to orbit faster.
        double swirl = theta - time * (0.11 - band * 0.012);
        // The product of a sine and a cosine keeps this factor within 0.36 to 1.0, and the band
        // offsets stop neighbouring bands from lining up.
        double turbulence = 0.68 + 0.32 * Math.sin(swirl * 3.0 + band * 1.7) * Math.cos(swirl * 5.0 + band);
        // Ranges from 0.44 at theta = 0 up to 1.0 at theta = π, so one side of the disc is always
        // brighter than the other.
        double beaming = 0.72 - 0.28 * Math.cos(theta);
        return DISC_ALPHA[band] * turbulence * beaming;
    }

    /** Dark backing for either the near or the far half of the disc. */
    private static void discShadow(VfxMesh mesh, Disc disc, boolean nearArc, int color, double strength) {
        // Uses the same 56 angular steps and the same radii as the glow bands in nihil, so shadow
        // quads sit exactly under the glowing ones.
        final int slices = 56;
        for (int i = 0; i < slices; i++) {
            double a0 = 2.0 * Math.PI * i / slices;
            double a1 = 2.0 * Math.PI * (i + 1) / slices;
            // Keeps a slice only when its midpoint's sine sign matches the wanted half: nearArc
            // true keeps sin < 0, and false keeps the rest. Midpoints fall at (i + 0.5)·2π/56,
            // which is never a multiple of π, so no slice is drawn twice or skipped.
            if ((Math.sin((a0 + a1) * 0.5) < 0) != nearArc) continue;
            for (int boundary = 0; boundary < DISC_RADII.length - 1; boundary++) {
                double r0 = DISC_RADII[boundary];
                double r1 = DISC_RADII[boundary + 1];
                // Alpha falls linearly by boundary index, from 0.60·strength at the hole down to
                // zero at index 5. Hiddenness is judged once at the slice midpoint, so a whole
                // edge either shows or vanishes.
                double aInner = disc.hidden(r0, (a0 + a1) * 0.5) ? 0.0 : 0.60 * (1.0 - boundary / 5.0) * strength;
                double aOuter = disc.hidden(r1, (a0 + a1) * 0.5) ? 0.0 : 0.60 * (1.0 - (boundary + 1) / 5.0) * strength;
                mesh.quad(disc.at(r0, a0), disc.at(r1, a0), disc.at(r1, a1), disc.at(r0, a1),
                        VfxMesh.argb(color, aInner), VfxMesh.argb(color, aOuter),
                        VfxMesh.argb(color, aOuter), VfxMesh.argb(color, aInner));
            }
        }
    }

    /**
     * A ground point pulled toward the feet and twisted around them, more
     * strongly the closer it is.
     */
    private static Vec3 warped(Vec3 feet, double a, double b) {
        // Rotates the offset (a, b) by `swirl` and scales it by `tug`, lifting it 0.03 above the
        // feet. At rd = 0, tug = 0.45 and swirl = 1.9 rad. At rd = 0.5, tug ≈ 0.649 and swirl ≈
        // 0.665. Far out, tug → 1 and swirl → 0, so distant points stay almost in place.
        double rd = Math.hypot(a, b);
        double tug = 1.0 - 0.55 * Math.exp(-rd * rd * 1.8);
        double swirl = 1.9 * Math.exp(-rd * 2.1);
        double cs = Math.cos(swirl), sn = Math.sin(swirl);
        return feet.add((a * cs - b * sn) * tug, 0.03, (a * sn + b * cs) * tug);
    }

    /**
     * Draws a tilted glowing disc around a black hole behind the body, with jets, orbiting gems
     * and infalling streaks. Grounded it adds a warped floor grid, and airborne it adds strands
     * sinking into a knot below the feet. Anything drawn into `solid` is dark and anything drawn
     * into `glow` is coloured light.
     */
    static void nihil(VfxMesh solid, VfxMesh glow, Vec3 feet, Vec3 forward, double scale, int red,
                      int shadow, double terrain, double time, double amount, double phase) {
        double ground = amount * terrain;
        // Example: amount 0.8 with terrain 0.25 gives ground 0.2 and sky 0.6. The two shares add
        // back to amount, so the overall fade still governs both.
        double sky = amount - ground;
        VfxSignatures.Body body = VfxSignatures.Body.of(feet, forward, scale);
        // The core bobs ±0.035 around scale + 0.52 and uses the same −0.55 backward offset that
        // principal uses for its plate hub.
        Vec3 core = body.at(0.0, scale + 0.52 + Math.sin(time * 0.05) * 0.035, -0.55);

        // The disc's tilt, rocking slowly.
        double tilt = -0.27 + Math.sin(time * 0.013) * 0.07;
        // Rotates the side and UP pair by `tilt` within their own plane, which rocks the disc
        // between about −0.34 and −0.20 rad. u is the disc's wide axis and v its squashed axis.
        Vec3 u = body.side().scale(Math.cos(tilt)).add(VfxShapes.UP.scale(Math.sin(tilt)));
        Vec3 v = VfxShapes.UP.scale(Math.cos(tilt)).subtract(body.side().scale(Math.sin(tilt)));
        Disc disc = new Disc(core, u, v, forward);
        // Built from the core-to-camera vector, so the hole, rim, halo and pulse rings drawn with
        // it turn to face the viewer.
        Vec3[] facing = VfxShapes.basis(solid.camera().subtract(core));
        // far half of the shadow, then the hole, then the near half over it
        discShadow(solid, disc, false, shadow, amount);
        // Colour 0 at full `amount` paints an opaque black centre. This must come after the far
        // shadow and before the near shadow, or the far half would show through the hole.
        VfxShapes.ring(solid, core, facing, 0.0, HOLE, 1.0, 40,
                VfxMesh.argb(0, amount), VfxMesh.argb(0, amount));

        // Drawn last in `solid`, so the half of the disc nearest the viewer overlaps the hole.
        discShadow(solid, disc, true, shadow, amount);

        // the glowing disc bands, from the hole outwards
        int[] palette = {0xFFF4FF, 0xFFA8FF, red, 0x8A14D8, 0x42109A, 0x1C0450};
        final int SEGS = 56;
        for (int i = 0; i < SEGS; i++) {
            double a0 = 2.0 * Math.PI * i / SEGS, a1 = 2.0 * Math.PI * (i + 1) / SEGS;
            for (int k = 0; k < DISC_RADII.length - 1; k++) {
                // Each corner's alpha comes from discLight at that corner's own radius and angle.
                // Corners behind the hole therefore drop to zero, and the quad fades smoothly into
                // the hole's outline instead of cutting off.
                glow.quad(disc.at(DISC_RADII[k], a0), disc.at(DISC_RADII[k + 1], a0),
                        disc.at(DISC_RADII[k + 1], a1), disc.at(DISC_RADII[k], a1),
                        VfxMesh.argb(palette[k], discLight(disc, k, a0, time) * amount),
                        VfxMesh.argb(palette[k + 1], discLight(disc, k + 1, a0, time) * amount),
                        VfxMesh.argb(palette[k + 1], discLight(disc, k + 1, a1, time) * amount),
                        VfxMesh.argb(palette[k], discLight(disc, k, a1, time) * amount));
            }
        }

        // bright rim around the hole and its soft outer glow
        VfxShapes.ring(glow, core, facing, HOLE * 0.99, 0.2916, 1.0, 40,
                VfxMesh.argb(0xFFFFFF, amount), VfxMesh.argb(0xFFC0FF, 0.9 * amount));
        // Spans from the rim's edge at 0.2916 out to HOLE × 1.35 = 0.3645, fading red to
        // transparent.
        VfxShapes.ring(glow, core, facing, 0.2916, HOLE * 1.35, 1.0, 40,
                VfxMesh.argb(red, 0.65 * amount), VfxMesh.argb(red, 0.0));

        // halo flaring above the hole and faintly below it
        for (int i = 0; i < 44; i++) {
            // The inner edge sits at 0.3078, which is HOLE × 1.14, just outside the rim.
            double a0 = 2.0 * Math.PI * i / 44.0;
            double a1 = 2.0 * Math.PI * (i + 1) / 44.0;
            // Swell weight of the halo. On the positive-sine side it peaks at 1 (outer radius HOLE
            // × 1.9 ≈ 0.513). On the negative side it reaches only 0.4 (HOLE × 1.48 ≈ 0.400). At
            // the sides it is 0 (HOLE × 1.2 = 0.324), which gives a lopsided flare.
            double s0 = Math.pow(Math.max(0.0, Math.sin(a0)), 2.0) + 0.4 * Math.pow(Math.max(0.0, -Math.sin(a0)), 4.0);
            double s1 = Math.pow(Math.max(0.0, Math.sin(a1)), 2.0) + 0.4 * Math.pow(Math.max(0.0, -Math.sin(a1)), 4.0);
            glow.quad(VfxShapes.onPlane(core, facing, 0.3078, 0.3078, a0),
                    VfxShapes.onPlane(core, facing, HOLE * (1.2 + 0.7 * s0), HOLE * (1.2 + 0.7 * s0), a0),
                    VfxShapes.onPlane(core, facing, HOLE * (1.2 + 0.7 * s1), HOLE * (1.2 + 0.7 * s1), a1),
                    VfxShapes.onPlane(core, facing, 0.3078, 0.3078, a1),
                    VfxMesh.argb(0xFFB8FF, 0.85 * s0 * amount), VfxMesh.argb(red, 0.0),
                    VfxMesh.argb(red, 0.0), VfxMesh.argb(0xFFB8FF, 0.85 * s1 * amount));
        }

        // jets up and down along the disc axis, with motes running along them
        for (int sign = -1; sign <= 1; sign += 2) {
            // The positive-v jet reaches 1.35 and the negative one 0.75. Both start HOLE × 1.2
            // from the core, outside the rim.
            double reach = sign > 0 ? 1.35 : 0.75;
            Vec3 from = core.add(v.scale(sign * HOLE * 1.2));
            Vec3 to = core.add(v.scale(sign * reach));
            // Each jet gets its own flicker because the noise input is offset by sign × 7.
            double flicker = 0.75 + 0.25 * VfxShapes.noise(phase + sign * 7.0 + time * 0.3);
            glow.soft(from, to, 0.2, 0.04, red, 0.75 * flicker * amount, 0.0);
            glow.line(from, to, 0.035, 0.0, VfxMesh.argb(0xFFFFFF, 0.9 * flicker * amount), VfxMesh.argb(red, 0.0));
            for (int i = 0; i < 4; i++) {
                // The four motes sit a quarter cycle apart on a loop of about 28.6 ticks (1 /
                // 0.035). Each shrinks from 0.085 to 0.015 and fades as it nears the jet's tip.
                double t = (time * 0.035 + i / 4.0) % 1.0;
                glow.puff(from.lerp(to, t), 0.07 * (1.0 - t) + 0.015, 0xFFD0FF, (1.0 - t) * amount);
            }
        }

        // periodic pulse: an infalling ring, then a flare and an expanding ring
        double pulse = (time + VfxShapes.hash(phase) * 64.0) % 64.0;
        // A 64-tick cycle, shifted per instance by hash(phase) × 64. Ticks 0–22 draw the infalling
        // ring, ticks 22–36 draw the flare, and the rest of the cycle draws nothing.
        if (pulse < 22.0) {
            double t = pulse / 22.0;
            // Radius shrinks from 1.747 at t = 0 to 0.297 (HOLE × 1.1) at t = 1, while brightness
            // grows with t. Example: t = 0.5 gives about 1.385.
            double r = HOLE * 1.1 + 1.45 * (1.0 - t * t);
            VfxShapes.ring(glow, core, facing, r, r + 0.035, 1.0, 48, VfxMesh.argb(0xFFE0FF, 0.9 * t * amount),
                    VfxMesh.argb(red, 0.5 * t * amount));
            VfxShapes.ring(glow, core, facing, r + 0.035, r + 0.2, 1.0, 48, VfxMesh.argb(red, 0.4 * t * amount),
                    VfxMesh.argb(red, 0.0));
        } else if (pulse < 36.0) {
            double t = (pulse - 22.0) / 14.0;
            double flare = (1.0 - t) * amount;
            for (int sign = -1; sign <= 1; sign += 2) {
                // The two flare beams run in opposite directions along the first camera-facing
                // axis, starting at the hole's edge. They lengthen with easeOut(t) and fade by 1 −
                // t.
                Vec3 from = core.add(facing[0].scale(sign * HOLE));
                Vec3 to = core.add(facing[0].scale(sign * (0.7 + 1.5 * VfxShapes.easeOut(t))));
                glow.soft(from, to, 0.17, 0.0, red, 0.85 * flare, 0.0);
                glow.line(from, to, 0.03, 0.0, VfxMesh.argb(0xFFFFFF, flare), VfxMesh.argb(red, 0.0));
            }
            // Starts at 0.324 (HOLE × 1.2) and grows by up to 1.3 as easeOut(t) rises. Its colours
            // are bright on the outer edge.
            double r = 0.324 + 1.3 * VfxShapes.easeOut(t);
            VfxShapes.ring(glow, core, facing, r - 0.03, r, 1.0, 48, VfxMesh.argb(red, 0.0),
                    VfxMesh.argb(0xFFC0FF, 0.75 * flare));
        }

        // nine orbiting gems, each with a fading trail
        for (int k = 0; k < 9; k++) {
            // The nine gems start 40° apart, and each orbits at its own hashed rate above 0.028
            // rad per tick.
            double orbit = 2.0 * Math.PI * k / 9.0 + time * (0.028 + 0.02 * VfxShapes.hash(phase + k * 3.0));
            double reach = 0.88 + 0.40 * VfxShapes.hash(phase + k * 5.0);
            double level = scale * (0.15 + 0.75 * VfxShapes.hash(phase + k * 7.0));
            level += Math.sin(orbit + k) * 0.17;
            Vec3 point = VfxShapes.flat(feet, reach, orbit, level);
            Vec3 ahead = VfxShapes.flat(feet, reach, orbit + 0.08, scale * (0.15 + 0.75 * VfxShapes.hash(phase + k * 7.0)) + Math.sin(orbit + 0.08 + k) * 0.17);
            VfxSignatures.gem(solid, glow, point, ahead.subtract(point), 0.17 + 0.12 * VfxShapes.hash(phase + k),
                    0.04, 0x16031F, 0xFF66FF, amount);
            Vec3 last = point;
            for (int step = 1; step <= 6; step++) {
                // The trail steps back 0.09 rad per segment for six segments. Its width and alpha
                // fall linearly from 0.03 and 0.70 at the gem down to zero at the sixth step.
                double back = orbit - step * 0.09;
                Vec3 next = VfxShapes.flat(feet, reach, back,
                        scale * (0.15 + 0.75 * VfxShapes.hash(phase + k * 7.0)) + Math.sin(back + k) * 0.17);
                glow.line(last, next, 0.03 * (1.0 - (step - 1) / 6.0), 0.03 * (1.0 - step / 6.0),
                        VfxMesh.argb(red, 0.70 * (1.0 - (step - 1) / 6.0) * amount), VfxMesh.argb(red, 0.70 * (1.0 - step / 6.0) * amount));
                last = next;
            }
        }

        // Streaks that spiral from a random start into the core, restarting on
        // each cycle; they vanish once inside the hole. On the ground they start
        // near the floor, in the air somewhere around the body.
        for (int i = 0; i < 10; i++) {
            double speed = 0.014 + 0.010 * VfxShapes.hash(phase + i);
            // The whole part of `cycle` is the epoch and the fraction is `drift`. Each new epoch
            // reseeds the spin, the start direction and the distance, so every pass starts
            // somewhere new.
            double cycle = time * speed + VfxShapes.hash(phase + i * 2.0);
            double epoch = Math.floor(cycle);
            double drift = cycle - epoch;
            double spin = VfxShapes.hash(phase + i * 3.0 + epoch) * (2.0 * Math.PI);
            // The airborne start lies in a hashed direction 1.15 or more out from a point at 0.4 ×
            // scale above the feet. The grounded start lies on a hashed circle 0.05 above the
            // floor, and `terrain` blends between the two.
            Vec3 mote = feet.add(0.0, scale * 0.40, 0.0)
                    .add(VfxShapes.direction(phase + i * 3.0 + epoch * 7.0)
                            .scale(1.15 + 0.50 * VfxShapes.hash(phase + i * 5.0 + epoch)));
            Vec3 there = VfxShapes.flat(feet, 0.85 + 0.55 * VfxShapes.hash(phase + i * 5.0 + epoch), spin, 0.05);
            mote = mote.lerp(there, terrain);

            Vec3[] pts = new Vec3[9];
            double[] w0 = new double[9], w1 = new double[9];
            int[] c0 = new int[9], c1 = new int[9];
            // The tail lags the head: birth is 0.8·drift − 0.06, floored at 0. Example: drift 0.5
            // gives birth 0.34, so the nine points cover spiral values 0.34 to 0.5.
            double birth = Math.max(0.0, drift - 0.06 - drift * 0.20);
            for (int s = 0; s < 9; s++) {
                double t = s / 8.0;
                double spiral = birth + (drift - birth) * t;
                // Squaring makes the streak speed up as it nears the core. The sideways swing
                // peaks at curl 0.5 and falls back to zero at the core.
                double curl = Math.pow(spiral, 2.0);
                double swing = Math.sin(curl * Math.PI) * 0.55;
                pts[s] = mote.lerp(core, curl).add(Math.cos(spin + 1.6 + curl * 3.0) * swing, 0,
                        Math.sin(spin + 1.6 + curl * 3.0) * swing);
                // Points within 0.3105 (HOLE × 1.15) of the core turn invisible, which hides the
                // streak inside the hole. Alpha also rises with t along the streak and fades in
                // over the first sixth of each cycle.
                double a = pts[s].distanceTo(core) < 0.3105 ? 0.0 : t * VfxShapes.clamp(drift * 6.0) * amount;
                w0[s] = 0.005 + 0.10 * t;
                w1[s] = w0[s];
                c0[s] = VfxMesh.argb(shadow, 0.90 * a);
                c1[s] = VfxMesh.argb(red, 0.85 * a);
            }
            // The same points are drawn twice: as a dark underlay in `solid`, then as red light in
            // `glow`.
            VfxShapes.silk(solid, pts, w0, c0);
            VfxShapes.silk(glow, pts, w1, c1);
        }

        // In the air: strands twisting down from the feet into a small dark knot below.
        if (sky > 0.01) {
            // Sits 0.95 below the feet, exactly where each strand ends, since its height runs from
            // 0.35 down to 0.35 − 1.30 = −0.95.
            Vec3 knot = feet.add(0.0, -0.95, 0.0);
            for (int k = 0; k < 9; k++) {
                Vec3[] pts = new Vec3[15];
                double[] w0 = new double[15], w1 = new double[15];
                int[] c0 = new int[15], c1 = new int[15];
                for (int s = 0; s < 15; s++) {
                    double t = s / 14.0;
                    // Radius narrows from 0.70 at the top to 0.04 at the knot, while the angle
                    // twists 3.4 rad along the strand and turns with time.
                    double r = 0.04 + 0.66 * Math.pow(1.0 - t, 1.8);
                    double theta = 2.0 * Math.PI * k / 9.0 + t * 3.4 + time * 0.07;
                    pts[s] = VfxShapes.flat(feet, r, theta, 0.35 - t * 1.30);
                    double shimmer = 0.5 + 0.5 * Math.sin(t * 11.0 - time * 0.25 + k);
                    // The top quarter of each strand fades in so it does not start abruptly at the
                    // feet. The whole strand scales with the sky share only.
                    double a = VfxShapes.clamp(t * 4.0) * sky;
                    w0[s] = 0.006 + 0.09 * (1.0 - t);
                    w1[s] = 0.016;
                    c0[s] = VfxMesh.argb(shadow, 0.75 * a);
                    c1[s] = VfxMesh.argb(red, (0.25 + 0.70 * shimmer * shimmer) * a);
                }
                VfxShapes.silk(solid, pts, w0, c0);
                VfxShapes.silk(glow, pts, w1, c1);
            }
            // the knot itself: a black dot with a bright rim
            Vec3[] face = VfxShapes.basis(solid.camera().subtract(knot));
            // Draws a black disc of radius 0.085 facing the camera. The glow rings that follow
            // start at 0.083, slightly overlapping so no gap appears.
            VfxShapes.ring(solid, knot, face, 0.0, 0.085, 1.0, 20, VfxMesh.argb(0, sky), VfxMesh.argb(0, sky));
            VfxShapes.ring(glow, knot, face, 0.083, 0.11, 1.0, 20, VfxMesh.argb(0xFFFFFF, sky), VfxMesh.argb(0xFFC0FF, 0.80 * sky));
            VfxShapes.ring(glow, knot, face, 0.11, 0.27, 1.0, 20, VfxMesh.argb(red, 0.55 * sky), VfxMesh.argb(red, 0));
        }

        // Everything below is drawn only on the ground. Any new airborne part must be placed above
        // this return.
        if (ground <= 0.01) return;

        // Lays a dark patch of radius 1.35 under the grid, fading to nothing at its edge.
        VfxShapes.groundRing(solid, feet.add(0.0, 0.015, 0.0), 0.0, 1.35,
                VfxMesh.argb(shadow, 0.85 * ground), VfxMesh.argb(shadow, 0));

        // the ground grid, warped toward the feet
        double span = 1.5;
        // Eleven lines per axis, spaced 0.29 apart from −1.45 to 1.45. The `axis` loop swaps
        // coordinates so one block draws both directions.
        for (int line = -5; line <= 5; line++) {
            double c = line * 0.29;
            for (int axis = 0; axis < 2; axis++) {
                for (int k = 0; k < 24; k++) {
                    // Each line is cut into 24 segments of 0.125. Segments whose midpoint lies 1.5
                    // or more from the feet are skipped, which clips the square grid to a round
                    // patch.
                    double p0 = -span + 2.0 * span * k / 24;
                    double p1 = -span + 2.0 * span * (k + 1) / 24;
                    double dist = Math.hypot((p0 + p1) * 0.5, c);
                    if (dist >= span) continue;
                    // The phase dist·7 + time·0.2 stays constant at a shrinking radius as time
                    // grows, so the bright bands move inward toward the feet.
                    double flow = 0.5 + 0.5 * Math.sin(dist * 7.0 + time * 0.2);
                    double a = (1.0 - dist / span) * (0.3 + 0.7 * flow * flow) * ground;
                    // The segment ends are warped separately, so long segments bend only at their
                    // ends.
                    Vec3 s0 = axis == 0 ? warped(feet, p0, c) : warped(feet, c, p0);
                    Vec3 s1 = axis == 0 ? warped(feet, p1, c) : warped(feet, c, p1);
                    glow.ground(s0, s1, 0.018, 0.018, VfxMesh.argb(red, a), VfxMesh.argb(red, a));
                }
            }
        }
    }

    /**
     * The parameters follow the same rules as nihil. Many parts swell with beat, the 36-tick heartbeat envelope.
     */
    static void principal(VfxMesh solid, VfxMesh glow, Vec3 feet, Vec3 forward,
                          double scale, int red, int sense, double terrain,
                          double time, double amount, double phase) {
        double ground = amount * terrain;
        double sky = amount - ground;
        // where the flames start: at the floor when grounded, below the feet in the air
        double pull = 0.04 - 0.42 * (1.0 - terrain);
        VfxSignatures.Body body = VfxSignatures.Body.of(feet, forward, scale);
        final int BLOOD = 0x9A0C00;
        // The heartbeat peaks at 1 at cyc 0 and fades by cyc 9. An echo of height 0.6 then rises
        // and falls around cyc 10, between 5 and 15, and the rest of each cycle is 0. Example: cyc
        // 8 gives 0.111 + 0.36 ≈ 0.471, and min() caps any overlap at 1.
        double cyc = time % 36.0;
        // a heartbeat: a strong beat and a weaker echo every 36 ticks
        double beat = Math.min(1.0, Math.max(0, 1.0 - cyc / 9.0)
                + 0.6 * Math.max(0, 1.0 - Math.abs(cyc - 10.0) / 5.0));
        Vec3 toEye = solid.camera().subtract(feet).multiply(1.0, 0.0, 1.0);
        // When the camera is almost straight above or below the feet, the flattened vector is near
        // zero, so forward is used instead of normalising it.
        toEye = toEye.lengthSqr() < 1.0e-4 ? forward : toEye.normalize();

        /* The flame tongues around the body; those on the camera's side are
         * faded out so they don't hide the wearer. */
        int TONGUES = 16;
        for (int k = 0; k < TONGUES; k++) {
            double ang = 2.0 * Math.PI * k / TONGUES
                    + VfxShapes.hash(phase + k) * 0.25
                    + Math.sin(time * 0.025 + k * 1.7) * 0.12;
            Vec3 radial = new Vec3(Math.cos(ang), 0, Math.sin(ang));
            Vec3 side = new Vec3(-radial.z, 0, radial.x);
            // Tongues on the camera's side are dimmed to as little as 0.18 once their dot product
            // with the view direction reaches 2/3. Example: a dot of 0.4 gives faceCam 0.6 and
            // gate ≈ 0.508.
            double faceCam = VfxShapes.clamp(radial.dot(toEye) * 1.5);
            double gate = 1.0 - 0.82 * faceCam;
            // Height combines a hashed base, slow noise and a swell of up to 0.22 on each beat.
            double top = scale * (0.75 + 0.60 * VfxShapes.hash(phase + k * 3.0))
                    * (0.80 + 0.40 * VfxShapes.noise(phase + k * 7.0 + time * 0.11) + 0.22 * beat);
            Vec3[] pts = new Vec3[15];
            double[] w0 = new double[15], w1 = new double[15];
            int[] c0 = new int[15], c1 = new int[15], c2 = new int[15];
            for (int s = 0; s < 15; s++) {
                double t = s / 14.0;
                double arc = Math.sin(Math.PI * VfxShapes.clamp(t * 1.2));
                // The tongue bulges out and then curls back in. Radius is 0.38 at the base, about
                // 0.558 at t = 0.5, and 0.18 at the tip, where the clamped arc has returned to
                // zero.
                double along = 0.38 + 0.24 * arc - 0.20 * t * t;
                double wave = (VfxShapes.noise(phase + k * 11.0 + t * 3.0 - time * 0.2) - 0.5) * 0.45 * t;
                // in the air the tongues gather in toward the body at the bottom
                double rise = terrain + (1.0 - terrain) * VfxShapes.clamp(0.12 + 2.8 * t);
                pts[s] = feet.add(radial.scale(along * rise)).add(side.scale(wave))
                        .add(0.0, pull + (0.04 + top - pull) * t, 0.0);
                // Width starts near 0.15 rather than zero, because sin(0.14π) ≈ 0.43, and thins to
                // 0.004 at the tip. The airborne pinch narrows the base in the same way as the
                // radius.
                w0[s] = 0.004 + 0.36 * Math.pow(Math.sin(Math.PI * (0.14 + 0.86 * t)), 0.9)
                        * (terrain + (1.0 - terrain) * VfxShapes.clamp(0.10 + 3.5 * t));
                w1[s] = w0[s] * 0.36;
                double a = (1.0 - 0.55 * t) * gate * amount;
                c0[s] = VfxMesh.argb(0x2C0300, 0.42 * a);
                // The blend stays pure red until about t = 0.15, then darkens toward BLOOD, while
                // the narrow inner core shifts from `sense` to red and fades out toward the tip.
                c1[s] = VfxMesh.argb(blend(red, BLOOD, t * 1.35 - 0.2), 0.80 * a);
                c2[s] = VfxMesh.argb(blend(sense, red, t * 1.6), 0.90 * a * (1.0 - t));
            }
            // Three layers share the points: a dark underlay in `solid`, a wide red-to-blood glow,
            // and a narrower core a third as wide.
            VfxShapes.silk(solid, pts, w0, c0);
            VfxShapes.silk(glow, pts, w0, c1);
            VfxShapes.silk(glow, pts, w1, c2);
        }

        // A ring of rock plates behind the back, pushed outward on each beat.
        Vec3 hub = body.at(0.0, scale * 0.86, -0.55);
        // The side, UP and forward vectors are passed to onPlane in the same three-vector form as
        // the camera bases used elsewhere.
        Vec3[] plane = {body.side(), VfxShapes.UP, forward};
        glow.puff(hub, 0.5 + 0.2 * beat, red, (0.25 + 0.35 * beat) * amount);
        int plates = 9;
        for (int i = 0; i < plates; i++) {
            // Each plate spans 84% of its 40° slot, about 0.586 rad, leaving a gap of about 0.11
            // rad between plates. The ring turns at 0.006 rad per tick.
            double a0 = 2.0 * Math.PI * i / plates + time * 0.006;
            double a1 = a0 + 2.0 * Math.PI / plates * 0.84;
            double mid = (a0 + a1) * 0.5;
            // The outward direction in the side/UP plane through the plate's middle angle is used
            // both for the beat push and for the tip flame.
            Vec3 away = body.side().scale(Math.cos(mid)).add(VfxShapes.UP.scale(Math.sin(mid)));
            // Plates rest 0.03 out, plus a small wobble, and are thrown further in proportion to
            // beat.
            double push = 0.03 + beat * (0.09 + 0.15 * VfxShapes.hash(phase + i * 9.0))
                    + 0.02 * Math.sin(time * 0.07 + i * 2.0);
            Vec3 center = hub.add(away.scale(push));
            double rim = 0.72 + 0.1 * VfxShapes.hash(phase + i * 5.0);
            // The inner edge sits at radius 0.5, dipping to 0.47 at the middle. The outer edge
            // sits near `rim`, with the point reaching rim + 0.16 at an angle jittered by up to
            // ±0.15.
            Vec3 in0 = VfxShapes.onPlane(center, plane, 0.5, 0.5, a0);
            Vec3 inMid = VfxShapes.onPlane(center, plane, 0.47, 0.47, mid);
            Vec3 in1 = VfxShapes.onPlane(center, plane, 0.5, 0.5, a1);
            Vec3 out0 = VfxShapes.onPlane(center, plane, rim - 0.07, rim - 0.07, a0 + 0.04);
            Vec3 point = VfxShapes.onPlane(center, plane, rim + 0.16, rim + 0.16,
                    mid + (VfxShapes.hash(phase + i) - 0.5) * 0.3);
            Vec3 out1 = VfxShapes.onPlane(center, plane, rim - 0.04, rim - 0.04, a1 - 0.04);
            int rock = VfxMesh.argb(0x1A0702, 0.96 * amount);
            int warm = VfxMesh.argb(0x5A1402, 0.96 * amount);
            // The two quads share the inMid–point edge. Inner corners use the warm colour and
            // outer corners the rock colour, so each plate darkens outward.
            solid.quad(in0, inMid, point, out0, warm, warm, rock, rock);
            solid.quad(inMid, in1, out1, point, warm, warm, rock, rock);
            glow.soft(in0, inMid, 0.15, 0.15, red, 0.9 * amount, 0.9 * amount);
            glow.soft(inMid, in1, 0.15, 0.15, red, 0.9 * amount, 0.9 * amount);
            glow.line(in0, inMid, 0.028, VfxMesh.argb(sense, amount));
            glow.line(inMid, in1, 0.028, VfxMesh.argb(sense, amount));
            glow.line(out0, point, 0.012, VfxMesh.argb(red, 0.85 * amount));
            glow.line(point, out1, 0.012, VfxMesh.argb(red, 0.85 * amount));
            // Crack brightness mixes noise with the beat, never dropping below 0.6 of its noisy
            // level between beats.
            double crack = (0.35 + 0.65 * VfxShapes.noise(phase + i * 4.0 + time * 0.14)) * (0.6 + 0.4 * beat);
            glow.line(inMid, point.lerp(inMid, 0.25), 0.025, 0.0, VfxMesh.argb(sense, crack * amount),
                    VfxMesh.argb(red, 0.0));
            // The flame at each tip lengthens from 0.1 to 0.42 on a full beat.
            glow.soft(point, point.add(away.scale(0.1 + 0.32 * beat)), 0.09, 0.0, red, 0.8 * amount, 0.0);
        }

        // In the air: flames dripping down from the feet.
        if (sky > 0.01) {
            for (int k = 0; k < 6; k++) {
                double ang = 2.0 * Math.PI * k / 6.0 + time * 0.02;
                // Drip length has a hashed base, a noise term and a 0.35 swell on each beat.
                double drop = (0.6 + 0.45 * VfxShapes.hash(phase + k * 13.0))
                        * (0.75 + 0.5 * VfxShapes.noise(phase + k * 5.0 + time * 0.16) + 0.35 * beat);
                Vec3[] pts = new Vec3[12];
                double[] w0 = new double[12], w1 = new double[12];
                int[] c0 = new int[12], c1 = new int[12];
                for (int s = 0; s < 12; s++) {
                    double t = s / 11.0;
                    double lash = (VfxShapes.noise(phase + k * 9.0 + t * 2.6 - time * 0.24) - 0.5) * 0.4 * t;
                    // The drip's radius swells to 0.17 and returns to just the sideways lash by t
                    // ≈ 0.71. Its height falls from 0.05 to 0.05 − drop, with a 1.3 rad twist
                    // along its length.
                    pts[s] = VfxShapes.flat(feet, 0.17 * Math.sin(Math.PI * VfxShapes.clamp(t * 1.4)) + lash,
                            ang + t * 1.3, 0.05 - drop * t);
                    w0[s] = 0.24 * (1.0 - t) * (0.6 + 0.4 * Math.sin(Math.PI * VfxShapes.clamp(t * 2.2)))
                            + 0.004;
                    w1[s] = w0[s] * 0.36;
                    c0[s] = VfxMesh.argb(blend(red, BLOOD, t * 1.3), 0.75 * (1.0 - t) * sky);
                    c1[s] = VfxMesh.argb(blend(sense, red, t * 1.5), 0.9 * (1.0 - t) * sky);
                }
                // The drips go into `glow` only, with no dark underlay, unlike the tongues.
                VfxShapes.silk(glow, pts, w0, c0);
                VfxShapes.silk(glow, pts, w1, c1);
            }
            glow.puff(feet.add(0.0, -0.08, 0.0), 0.32 + 0.14 * beat, red, (0.4 + 0.35 * beat) * sky);
        }

        // On the ground: glowing cracks running out from the feet.
        for (int arm = 0; ground > 0.01 && arm < 8; arm++) {
            double heading = 2.0 * Math.PI * arm / 8.0 + VfxShapes.hash(phase + arm) * 0.6;
            Vec3 from = VfxShapes.flat(feet, 0.1, heading, 0.025);
            for (int s = 1; s <= 4; s++) {
                // Each of the four segments lengthens the crack by a per-arm hashed step, with its
                // own heading jitter, and continues from the previous end.
                Vec3 to = VfxShapes.flat(feet, 0.1 + s * (0.25 + 0.1 * VfxShapes.hash(phase + arm * 3.0)),
                        heading + (VfxShapes.hash(phase + arm * 9.0 + s) - 0.5) * 0.6, 0.025);
                // Width tapers per segment: segment 1 runs from 0.12 to 0.09, and segment 4 from
                // 0.03 to 0.
                double w0 = 0.12 * (5 - s) / 4.0;
                double w1 = 0.12 * (4 - s) / 4.0;
                double heat = 0.25 + 0.5 * VfxShapes.noise(phase + arm + s * 0.8 - time * 0.11) + 0.35 * beat;
                // A dark underlay 1.9 times wider is drawn first. The glowing line, 0.55 times as
                // wide and lifted 0.008, then sits on top of it.
                solid.ground(from, to, w0 * 1.9, w1 * 1.9, VfxMesh.argb(0x120200, 0.85 * ground),
                        VfxMesh.argb(0x120200, 0.7 * ground));
                glow.ground(from.add(0.0, 0.008, 0.0), to.add(0.0, 0.008, 0.0), w0 * 0.55, w1 * 0.55,
                        VfxMesh.argb(sense, heat * ground), VfxMesh.argb(red, heat * 0.8 * ground));
                from = to;
            }
        }

        // a shock ring on the ground after each beat
        double wave = VfxShapes.clamp(cyc / 14.0);
        // The shock ring grows during the first 14 ticks of each 36-tick cycle, starting with the
        // strong beat. Its radius moves from 0.3 to 1.5, its band is 0.25 wide with a transparent
        // inner edge, and it fades as it goes.
        if (wave < 1.0 && ground > 0.01) {
            double r = 0.3 + 1.2 * VfxShapes.easeOut(wave);
            VfxShapes.groundRing(glow, feet.add(0.0, 0.05, 0.0), r - 0.25, r, VfxMesh.argb(red, 0.0),
                    VfxMesh.argb(sense, 0.75 * (1.0 - wave) * ground));
        }

        // five floating embers of rock circling the body
        for (int i = 0; i < 5; i++) {
            double ang = 2.0 * Math.PI * i / 5.0 + time * 0.016;
            // Each ember bobs ±0.08 and lifts 0.14 on each beat. Their shared 0.016 rad-per-tick
            // orbit keeps them 72° apart.
            double y = scale * (0.1 + 0.3 * VfxShapes.hash(phase + i * 3.0)) + Math.sin(time * 0.07 + i * 2.3) * 0.08
                    + beat * 0.14;
            Vec3 pos = VfxShapes.flat(feet, 0.95 + 0.2 * VfxShapes.hash(phase + i * 5.0), ang, y);
            double size = 0.09 + 0.08 * VfxShapes.hash(phase + i * 7.0);
            // The slowly drifting direction noise makes each ember tumble. A glow stroke 0.3 long
            // hangs below it.
            VfxSignatures.gem(solid, glow, pos, VfxShapes.direction(phase + i * 19.0 + time * 0.004), size * 1.5,
                    size * 0.55, 0x2B1208, red, amount);
            glow.soft(pos.add(0.0, -size, 0.0), pos.add(0.0, -size - 0.3, 0.0), size, 0.0, red, 0.55 * amount, 0.0);
        }

        // sparks rising in a spiral
        for (int i = 0; i < 26; i++) {
            // Each spark has its own hashed speed and start. `% 1.0` wraps the clock, so the spark
            // restarts at the floor.
            double clock = (time * (0.018 + 0.024 * VfxShapes.hash(phase + i * 23.0)) + VfxShapes.hash(phase + i * 29.0))
                    % 1.0;
            double reach = 0.35 + 0.7 * VfxShapes.hash(phase + i * 31.0);
            double ang = i * 2.399 + clock * 2.4;
            // Height climbs to 1.75 × scale over one loop. The trailing end sits 0.12 rad back and
            // 0.12 lower, so the spark streaks along its spiral.
            Vec3 ember = VfxShapes.flat(feet, reach, ang, clock * scale * 1.75);
            Vec3 below = VfxShapes.flat(feet, reach, ang - 0.12, clock * scale * 1.75 - 0.12);
            // Alpha is zero at both ends of the loop, so the jump back to the floor is never seen.
            double a = Math.sin(Math.PI * clock) * amount;
            glow.line(below, ember, 0.0, 0.028, VfxMesh.argb(red, 0.0), VfxMesh.argb(sense, a));
        }
    }

    /** Lerps a packed 0xRRGGBB toward another. */
    private static int blend(int a, int b, double t) {
        // Clamping t keeps each channel between its two endpoints. The casts truncate, and only
        // the low 24 bits are read and returned, so any alpha byte is dropped. Example:
        // blend(0xFF0000, 0x000000, 0.5) gives 0x7F0000.
        t = VfxShapes.clamp(t);
        int r = (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return r << 16 | g << 8 | bl;
    }

    /** Radius of the wavy edge of the dark pool at a given angle. */
    private static double shore(double angle, double time) {
        // Three waves with integer angle multipliers make the outline close seamlessly at 2π.
        // Their amplitudes add to 0.185, so the radius stays between 0.795 and 1.165.
        return 0.98 + 0.09 * Math.sin(3.0 * angle + time * 0.04) + 0.06 * Math.sin(5.0 * angle - time * 0.057)
                + 0.035 * Math.sin(8.0 * angle + time * 0.031);
    }

    /**
     * Draws a dark pool with a glowing shore and inward ripples, a cloak of strips that hang in
     * the air or spread on the ground, and a spiked arch behind the head. It also draws orbiting
     * dark orbs and shards that burst against a sphere around the body, using `black` for dark
     * shapes and crimson with violet for light.
     */
    static void vanta(VfxMesh solid, VfxMesh glow, Vec3 feet, Vec3 forward, double scale, int crimson, int black,
                      double terrain, double time, double amount, double phase) {
        final int VIOLET = 0x9B30FF;
        VfxSignatures.Body body = VfxSignatures.Body.of(feet, forward, scale);
        double ground = amount * terrain;
        double sky = amount - ground;

        // the dark pool on the ground with a glowing shoreline
        Vec3 centre = feet.add(0.0, 0.018, 0.0);
        // Sixty-four wedges fan from the centre to the shoreline. Neighbouring wedges compute the
        // shared edge with the same shore() call at the same time, so no cracks open between them.
        for (int i = 0; ground > 0.01 && i < 64; i++) {
            double a0 = 2.0 * Math.PI * i / 64.0;
            double a1 = 2.0 * Math.PI * (i + 1) / 64.0;
            double r0 = shore(a0, time);
            double r1 = shore(a1, time);
            Vec3 p = VfxShapes.flat(centre, r0, a0, 0.0);
            Vec3 q = VfxShapes.flat(centre, r1, a1, 0.0);
            solid.triangle(centre, p, q, VfxMesh.argb(black, 0.97 * ground), VfxMesh.argb(black, 0.88 * ground),
                    VfxMesh.argb(black, 0.88 * ground));
            glow.ground(p.add(0.0, 0.008, 0.0), q.add(0.0, 0.008, 0.0), 0.035, 0.035,
                    VfxMesh.argb(crimson, ground), VfxMesh.argb(crimson, ground));
            // A band from the shore out to 1.22 times its radius fades from crimson into
            // transparent violet.
            glow.quad(p, VfxShapes.flat(centre, r0 * 1.22, a0, 0.0), VfxShapes.flat(centre, r1 * 1.22, a1, 0.0), q,
                    VfxMesh.argb(crimson, 0.45 * ground), VfxMesh.argb(VIOLET, 0.0), VfxMesh.argb(VIOLET, 0.0),
                    VfxMesh.argb(crimson, 0.45 * ground));
        }
        // ripples contracting toward the feet
        for (int i = 0; ground > 0.01 && i < 2; i++) {
            // Two ripples half a cycle apart share a period of about 83 ticks. Each shrinks from
            // 0.95 to 0, and its sin(πt) alpha hides the restart.
            double t = (time * 0.012 + i * 0.5) % 1.0;
            double r = 0.95 * (1.0 - t);
            VfxShapes.groundRing(glow, feet.add(0.0, 0.03, 0.0), r, r + 0.016,
                    VfxMesh.argb(VIOLET, 0.75 * Math.sin(Math.PI * t) * ground), VfxMesh.argb(VIOLET, 0.0));
        }

        // The cloak: strips hanging from the shoulders in the air, spread over
        // the ground when standing, with light running along their veins.
        for (int i = 0; i < 11; i++) {
            // The eleven strips spread from −1.0 to 1.0 across the body in steps of 0.2.
            double across = -1.0 + i / 5.0;
            Vec3[] pts = new Vec3[16];
            double[] w0 = new double[16], w1 = new double[16];
            int[] c0 = new int[16], c1 = new int[16];
            double top = scale * (0.8 - 0.07 * Math.abs(across));
            // Strips alternate crimson and violet for the light running along them.
            int edge = i % 2 == 0 ? crimson : VIOLET;
            for (int s = 0; s < 16; s++) {
                double t = s / 15.0;
                double sway = (VfxShapes.noise(phase + i * 13.0 + t * 2.2 - time * 0.05) - 0.5) * 0.24 * t;
                // The pooled layout drops from `top` to 0.05 and reaches about 1.01
                // forward-backward at the centre strip, or 0.76 at the edges. It also fans wider
                // toward the end.
                double up = 0.05 + (top - 0.05) * Math.pow(1.0 - t, 1.7);
                double front = -0.19 - 0.82 * Math.sin(t * Math.PI * 0.5) * (1.0 - 0.3 * Math.abs(across));
                Vec3 pooled = body.at(across * (0.32 + 0.55 * t * t) + sway, up, front);
                double ripple = Math.sin(t * 6.5 - time * 0.13 + i * 0.8) * 0.13 * t;
                double hem = -0.35 - 0.3 * VfxShapes.hash(phase + i * 29.0);
                // The hanging layout falls from `top` to a per-strip hashed hem below the body.
                // Its ripple grows toward the end and travels with time.
                Vec3 hanging = body.at(across * (0.32 + 0.3 * t) + sway * 1.4, top + (hem - top) * t,
                        -0.19 - 0.6 * Math.pow(t, 1.4) + ripple);
                // `terrain` blends the whole shape between hanging and pooled, and the next widths
                // blend the same way, so the cloak morphs smoothly as the wearer lands.
                pts[s] = hanging.lerp(pooled, terrain);
                double spread = (0.17 + 0.17 * Math.sin(Math.PI * t)) * (1.0 - t * t * t * 0.8);
                double tattered = (0.16 + 0.1 * Math.sin(Math.PI * t)) * (1.0 - t * t * 0.97);
                w0[s] = tattered + (spread - tattered) * terrain;
                w1[s] = 0.022 * (1.0 - t * 0.5);
                c0[s] = VfxMesh.argb(black, 0.96 * (1.0 - t * t * t * t) * amount);
                // Raising to the sixth power squeezes the wave into short bright pulses. Since the
                // phase t·9 − time·0.16 stays constant at a growing t, each pulse runs from the
                // shoulders toward the hem.
                double run = Math.pow(0.5 + 0.5 * Math.sin(t * 9.0 - time * 0.16 + i * 2.4), 6.0);
                c1[s] = VfxMesh.argb(edge, (0.12 + 0.85 * run) * (1.0 - t) * amount);
            }
            VfxShapes.silk(solid, pts, w0, c0);
            VfxShapes.silk(glow, pts, w1, c1);
        }

        // in the air: drops falling off the cloak's hem
        for (int i = 0; sky > 0.01 && i < 14; i++) {
            // Each drop loops with its own hashed speed and start. Its height falls quadratically,
            // so it accelerates.
            double fall = (time * (0.018 + 0.012 * VfxShapes.hash(phase + i * 53.0)) + VfxShapes.hash(phase + i * 59.0))
                    % 1.0;
            double across = -1.0 + 2.0 * VfxShapes.hash(phase + i * 61.0);
            Vec3 drop = body.at(across * 0.65, -0.25 - 1.05 * fall * fall,
                    -0.55 - 0.3 * VfxShapes.hash(phase + i * 67.0));
            // The stem above the drop grows from 0.06 to 0.28 as it speeds up, giving a longer
            // streak.
            Vec3 stem = drop.add(0.0, 0.06 + 0.22 * fall, 0.0);
            double a = Math.sin(Math.PI * fall) * sky;
            solid.line(stem, drop, 0.0, 0.055, VfxMesh.argb(black, 0.0), VfxMesh.argb(black, 0.95 * a));
            glow.puff(drop, 0.06, i % 2 == 0 ? crimson : VIOLET, 0.75 * a);
        }

        // a glowing arch behind the head
        Vec3 hub = body.at(0.0, scale * 0.9, -0.46);
        Vec3[] plane = {body.side(), VfxShapes.UP, forward};
        // Starting at null lets the first point only seed the chain, so 33 points give 32
        // segments.
        Vec3 previous = null;
        for (int s = 0; s <= 32; s++) {
            // The arch spans from −0.08π to 1.08π, slightly more than a half circle, at radius 0.4
            // in the side/UP plane.
            Vec3 point = VfxShapes.onPlane(hub, plane, 0.4, 0.4, Math.PI * (-0.08 + 1.16 * s / 32.0));
            if (previous != null) {
                glow.soft(previous, point, 0.1, 0.1, VIOLET, 0.55 * amount, 0.55 * amount);
                glow.line(previous, point, 0.012, VfxMesh.argb(crimson, 0.9 * amount));
            }
            previous = point;
        }
        // seven spikes fanning out of the arch, longest in the middle
        for (int i = 0; i < 7; i++) {
            // Spikes fan from 0.04π to 0.96π. Length peaks at 0.78 for the middle spike and falls
            // to 0.34 at both ends.
            double ang = Math.PI * (0.04 + 0.92 * i / 6.0);
            Vec3 out = body.side().scale(Math.cos(ang)).add(VfxShapes.UP.scale(Math.sin(ang)));
            double length = 0.34 + 0.44 * (1.0 - Math.abs(i - 3) / 3.0);
            // Outer spikes lag the middle by 0.9 rad per step, so the breathing wave runs outward
            // from the centre.
            double breathe = 0.035 * Math.sin(time * 0.07 - Math.abs(i - 3) * 0.9);
            Vec3 pos = hub.add(out.scale(0.46 + breathe + length * 0.5));
            VfxSignatures.gem(solid, glow, pos, out, length, 0.058, black, i % 2 == 0 ? crimson : VIOLET, amount);
            // A soft glow joins the arch at radius 0.4 to each spike's position.
            glow.soft(hub.add(out.scale(0.4)), pos, 0.02, 0.13, crimson, 0.0, 0.4 * amount);
        }

        // three orbiting dark orbs with smoky tails
        for (int i = 0; i < 3; i++) {
            // Three orbs sit 120° apart on radius 0.98 and turn at 0.042 rad per tick.
            double ang = time * 0.042 + 2.0 * Math.PI * i / 3.0;
            double level = scale * 0.5 + Math.sin(time * 0.05 + i * 2.1) * 0.2;
            Vec3 pos = VfxShapes.flat(feet, 0.98, ang, level);
            Vec3 last = pos;
            for (int k = 1; k <= 9; k++) {
                // The tail steps back 0.1 rad, about 2.4 ticks of orbit, and evaluates the height
                // at time − 2.4·k. Each tail point therefore lies where the orb was about 2.4·k
                // ticks earlier.
                double back = ang - k * 0.1;
                Vec3 point = VfxShapes.flat(feet, 0.98, back,
                        scale * 0.5 + Math.sin((time - k * 2.4) * 0.05 + i * 2.1) * 0.2);
                double w0 = 0.15 * (1.0 - (k - 1) / 9.0);
                double w1 = 0.15 * (1.0 - k / 9.0);
                solid.soft(last, point, w0, w1, black, 0.9 * (1.0 - (k - 1) / 9.0) * amount, 0.9 * (1.0 - k / 9.0) * amount);
                glow.line(last, point, 0.012, VfxMesh.argb(VIOLET, 0.7 * (1.0 - k / 9.0) * amount));
                last = point;
            }
            Vec3[] face = VfxShapes.basis(solid.camera().subtract(pos));
            double r = 0.11 * (1.0 + 0.08 * Math.sin(time * 0.4 + i));
            // The opaque orb pulses ±8% in radius. It is edged by a pale rim starting just inside
            // it, then a crimson-to-violet halo out to 2.1 times the radius.
            VfxShapes.ring(solid, pos, face, 0.0, r, 1.0, 20, VfxMesh.argb(0, amount), VfxMesh.argb(black, amount));
            VfxShapes.ring(glow, pos, face, r * 0.96, r * 1.16, 1.0, 20, VfxMesh.argb(0xFFB0B0, amount),
                    VfxMesh.argb(crimson, 0.9 * amount));
            VfxShapes.ring(glow, pos, face, r * 1.16, r * 2.1, 1.0, 20, VfxMesh.argb(crimson, 0.55 * amount),
                    VfxMesh.argb(VIOLET, 0.0));
        }

        // Shards flying in from random directions and shattering against an
        // invisible barrier around the body.
        Vec3 middle = feet.add(0.0, scale * 0.55, 0.0);
        double barrier = 1.38;
        for (int i = 0; i < 6; i++) {
            // Shard i loops every 30 + 4i ticks, from 30 to 50. The whole part `turn` reseeds its
            // direction on each flight.
            double clock = time / (30.0 + 4.0 * i) + VfxShapes.hash(phase + i * 43.0);
            double turn = Math.floor(clock);
            double t = clock - turn;
            Vec3 random = VfxShapes.direction(phase + i * 47.0 + turn * 3.0);
            // Flipping y to positive and flattening it by 0.7 keeps every approach level or from
            // above.
            Vec3 way = new Vec3(random.x, Math.abs(random.y) * 0.7, random.z).normalize();
            // The first 62% of each loop is the flight and the remaining 38% is the impact.
            if (t < 0.62) {
                double near = t / 0.62;
                // Distance falls from 2.63 (barrier + 1.25) to exactly the barrier at 1.38,
                // speeding up as `near` grows. The shard fades in over the first third of its
                // flight.
                Vec3 pos = middle.add(way.scale(barrier + 1.25 * (1.0 - near * near)));
                double a = VfxShapes.clamp(near * 3.0) * amount;
                VfxSignatures.gem(solid, glow, pos, way, 0.18, 0.04, 0x6A5466, crimson, a);
                // The glow trail extends outward behind the shard along its approach and lengthens
                // as it closes in.
                glow.soft(pos.add(way.scale(0.45 * near + 0.05)), pos, 0.0, 0.07, VIOLET, 0.0, 0.7 * a);
            } else {
                double q = (t - 0.62) / 0.38;
                double alive = (1.0 - q) * amount;
                Vec3 hit = middle.add(way.scale(barrier));
                // Uses a basis built from the approach direction, so the burst rings face along it
                // rather than toward the camera. Six segments make them hexagonal.
                Vec3[] face = VfxShapes.basis(way);
                double r = 0.07 + 0.36 * VfxShapes.easeOut(q);
                VfxShapes.ring(glow, hit, face, r, r + 0.03, 1.0, 6, VfxMesh.argb(0xFFC0C0, alive),
                        VfxMesh.argb(crimson, alive));
                VfxShapes.ring(glow, hit, face, r * 0.4, r, 1.0, 6, VfxMesh.argb(VIOLET, 0.0),
                        VfxMesh.argb(VIOLET, 0.45 * alive));
                VfxShapes.ring(glow, hit, face, r * 1.45, r * 1.5, 1.0, 6, VfxMesh.argb(VIOLET, 0.6 * alive),
                        VfxMesh.argb(VIOLET, 0.0));
                for (int k = 0; k < 6; k++) {
                    // Six fragments sit just outside the growing ring, at angles jittered per
                    // flight. Their sizes shrink and their alpha fades as q runs to 1.
                    Vec3 bit = VfxShapes.onPlane(hit, face, r * 1.1, r * 1.1,
                            2.0 * Math.PI * k / 6.0 + VfxShapes.hash(phase + k + turn));
                    solid.puff(bit, 0.07 * (1.0 - q), black, alive);
                    glow.puff(bit, 0.04 * (1.0 - q), crimson, alive);
                }
            }
        }
    }
}
