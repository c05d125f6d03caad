package com.selvevel.dogshitskillsofdoomanddespair.client.vfx;

import net.minecraft.world.phys.Vec3;

/**
 * The set pieces. Each effect is built around a body frame (feet, forward,
 * height) handed over by the caller.
 *
 * Conventions for a frame (feet, forward, up):
 *   - side = forward x up, the figure's right
 *   - fade splits into floor = fade * footing and air = fade - floor, so
 *     ground elements follow the footing and airborne ones take the rest
 *   - animation is derived from time alone; nothing is remembered between
 *     frames
 */
final class VfxSignatures {
    // full and quarter turn in radians
    private static final double TAU = Math.PI * 2.0;
    private static final double QUARTER = Math.PI / 2.0;

    private VfxSignatures() {}

    /** figure frame: side = forward x up */
    record Body(Vec3 feet, Vec3 forward, Vec3 side, double height) {
        static Body of(Vec3 feet, Vec3 forward, double height) {
            // A forward parallel to UP makes the cross product zero, and every sideways offset
            // then collapses.
            return new Body(feet, forward, forward.cross(VfxShapes.UP).normalize(), height);
        }

        /** a point in body-local space: right, up, then forward */
        Vec3 at(double right, double up, double front) {
            // Up is world Y and is not taken from the frame. Side is normalized but forward is
            // used as given.
            return feet.add(side.scale(right)).add(0.0, up, 0.0).add(forward.scale(front));
        }
    }

    private static void wisp(VfxMesh mesh, Vec3 root, Vec3 drift,
                             double length, double width, int color, double alpha,
                             double time, double seed) {
        Vec3 prev = root;
        final int seg = 9;
        for (int s = 1; s <= seg; s++) {
            double t = (double) s / seg;
            // The drift grows with t squared, so the wisp bends most near its tip. Sideways noise
            // grows with t, which keeps the root fixed.
            Vec3 p = root.add(drift.scale(t * t))
                    .add((VfxShapes.noise(seed + t * 2.6 - time * 0.07) - 0.5) * 0.5 * t,
                            length * t,
                            (VfxShapes.noise(seed + 40 + t * 2.6 - time * 0.07) - 0.5) * 0.5 * t);
            // Width and alpha taper linearly to 0 at the tip. With 9 segments the first goes from
            // width to 8/9 of it.
            double w0 = width * (1.0 - (s - 1.0) / seg);
            double w1 = width * (1.0 - t);
            mesh.soft(prev, p, w0, w1, color, alpha * (1.0 - (s - 1.0) / seg), alpha * (1.0 - t));
            prev = p;
        }
    }

    /** bipyramid gem */
    static void gem(VfxMesh solid, VfxMesh glow, Vec3 center, Vec3 axis, double length, double radius,
                            int core, int edge, double alpha) {
        Vec3[] b = VfxShapes.basis(axis);
        Vec3 top = center.add(b[2].scale(length * 0.5));
        Vec3 bottom = center.subtract(b[2].scale(length * 0.5));
        Vec3[] ring = {center.add(b[0].scale(radius)), center.add(b[1].scale(radius)),
                center.subtract(b[0].scale(radius)), center.subtract(b[1].scale(radius))};
        for (int s = 0; s < 4; s++) {
            Vec3 n = ring[(s + 1) % 4];
            // Faces get 0.55, 0.70, 0.85 and 1.0 brightness to fake shading.
            double lit = 0.55 + 0.15 * s;
            solid.triangle(top, ring[s], n, VfxMesh.argb(edge, lit * alpha),
                    VfxMesh.argb(core, lit * alpha), VfxMesh.argb(core, lit * alpha));
            // The lower tip is darker, at 0.75 of the face brightness.
            solid.triangle(bottom, ring[s], n, VfxMesh.argb(core, lit * 0.75 * alpha),
                    VfxMesh.argb(core, lit * alpha), VfxMesh.argb(core, lit * alpha));
            glow.line(top, ring[s], 0.008, VfxMesh.argb(edge, 0.55 * alpha));
        }
    }

    // ============================ LIMINALITY ============================
    // doorways opening around the body, a stepping afterimage, and lit
    // tiles on the floor or floating squares in the air.

    static void liminality(VfxMesh solid, VfxMesh glow, Vec3 feet, Vec3 forward,
                                   double height, int hall, int wall, double footing,
                                   double time, double fade, double seed) {
        Body c = Body.of(feet, forward, height);
        // Sizes are relative to a 1.8-tall figure: height 0.9 halves every door.
        double s = height / 1.8;
        // With footing in [0, 1], floor + air = fade, so ground and air elements split the fade
        // between them.
        double floor = fade * footing;
        double air = fade - floor;

        // ── doorways: each opens and closes on its own cycle, moving to a
        //    new spot every cycle, and flickers now and then ──
        int mouths = 3;
        for (int i = 0; i < mouths; i++) {
            // The periods are 74, 91 and 108, so the doors drift out of step with each other.
            double period = 74 + 17 * i;
            double ph = time / period + VfxShapes.hash(seed + i * 3.0);
            double blink = Math.floor(ph);
            double f = ph - blink;
            // Ramps open over the first sixth of the cycle and closed over the last, so open is 0
            // at the cycle boundary.
            double open = VfxShapes.clamp(Math.min(f * 6.0, (1.0 - f) * 6.0)) * fade;
            if (VfxShapes.noise(time * 0.8 + i * 31) < 0.2) open *= 0.3; // lights flicker
            double angle = TAU * i / mouths
                    + VfxShapes.hash(seed + i * 7.0 + blink) * 1.6;
            double dist = 0.9 + 0.25 * VfxShapes.hash(seed + i * 11.0 + blink);
            Vec3 base = VfxShapes.flat(feet, dist, angle,
                    0.03 + 0.18 * VfxShapes.hash(seed + i * 13.0 + blink));
            Vec3 side = new Vec3(-Math.sin(angle), 0, Math.cos(angle)).scale(0.23 * s);
            Vec3 up = new Vec3(0, 1.25 * s, 0);
            Vec3 gl = base.subtract(side);
            Vec3 gr = base.add(side);
            double half = Math.sin(Math.PI * f);
            solid.quad(gl, gr, gr.add(up), gl.add(up), VfxMesh.argb(wall, 0.6 * open));
            Vec3 gap = side.scale(half * 0.75);
            glow.quad(base.subtract(gap), base.add(gap), base.add(gap).add(up.scale(0.96)),
                    base.subtract(gap).add(up.scale(0.96)),
                    VfxMesh.argb(hall, 0.55 * open), VfxMesh.argb(hall, 0.55 * open),
                    VfxMesh.argb(0xffffff, 0.2 * open), VfxMesh.argb(0xffffff, 0.2 * open));
            int frame = VfxMesh.argb(0xfff4d0, 0.95 * open);
            glow.line(gl, gl.add(up), 0.028, frame);
            glow.line(gr, gr.add(up), 0.028, frame);
            glow.line(gl.add(up), gr.add(up), 0.028, frame);
            glow.soft(gl.add(up), gr.add(up), 0.20, 0.20,
                    hall, 0.5 * open, 0.5 * open);
            // light spilling across the ground from the doorway
            glow.ground(base, base.lerp(VfxShapes.flat(feet, 0.2, angle, 0.03), half), 0.20, 0.55,
                    VfxMesh.argb(hall, 0.4 * open * footing), VfxMesh.argb(hall, 0));
        }

        // ── the afterimage step: a striped twin of the body slides off to
        //    one side and fades out ──
        double sp = time / 34.0;
        double sf = sp - Math.floor(sp);
        // Time units into the 34-unit cycle; the twin shows only during the first 9.
        double step = sf * 34.0;
        if (step < 9) {
            double seedStep = seed + Math.floor(sp);
            // Side and distance are fixed per cycle by seedStep. The slide eases in over the first
            // 3 units.
            double sx = (VfxShapes.hash(seedStep) > 0.5 ? 1 : -1)
                    * (0.28 + 0.3 * VfxShapes.hash(seedStep + 2)) * VfxShapes.easeOut(step / 3.0);
            double o = (1.0 - step / 9.0) * fade;
            int rows = 18;
            for (int r = 0; r < rows; r++) {
                double ry = (r + 0.5) / rows;
                // Head above 76% of height, torso from 40%, legs below.
                double w = ry > 0.76 ? 0.17 : ry > 0.4 ? 0.32 : 0.19; // head/torso/legs
                // The jitter is re-rolled every 2 time units.
                double jitter = (VfxShapes.hash(seedStep + r * 5.0 + Math.floor(time / 2.0)) - 0.5) * 0.16;
                Vec3 p = c.at(sx + jitter, ry * height, -0.08);
                glow.line(p.subtract(c.side().scale(w)), p.add(c.side().scale(w)),
                        0.022, VfxMesh.argb(r % 4 == 0 ? 0xffffff : hall, 0.7 * o));
            }
        }

        // ── flickering tiles ──
        for (int i = 0; i < 8; i++) {
            double pp = time / 22.0 + VfxShapes.hash(seed + i * 17.0);
            double f = pp - Math.floor(pp);
            double fade2 = Math.sin(Math.PI * f);
            // floor tiles while standing, floating squares while airborne
            if (floor > 0.01) {
                // For hash values in [0, 1) this picks a cell from -2 to 2. At 0.42 per cell,
                // tiles land within 0.84 of the feet.
                double gx = Math.floor(VfxShapes.hash(seed + i + Math.floor(pp) * 3) * 5.0) - 2.0;
                double gz = Math.floor(VfxShapes.hash(seed + i * 9.0 + Math.floor(pp)) * 5.0) - 2.0;
                Vec3 spot = feet.add(gx * 0.42, 0.025, gz * 0.42);
                glow.ground(spot.add(-0.18, 0, 0), spot.add(0.18, 0, 0),
                        0.36, 0.36, VfxMesh.argb(hall, 0.18 * fade2 * floor), VfxMesh.argb(hall, 0.18 * fade2 * floor));
            }
            if (air > 0.01) {
                double ah = VfxShapes.hash(seed + i * 21.0 + Math.floor(pp)) * TAU;
                double dist = 0.65 + 0.45 * VfxShapes.hash(seed + i * 23.0 + Math.floor(pp));
                Vec3 p = VfxShapes.flat(feet, dist, ah,
                        height * (-0.15 + 1.2 * VfxShapes.hash(seed + i * 25.0 + Math.floor(pp))));
                Vec3 side = new Vec3(-Math.sin(ah), 0, Math.cos(ah)).scale(0.11);
                Vec3 up = new Vec3(0, 0.11, 0);
                Vec3[] q = {p.subtract(side).subtract(up), p.add(side).subtract(up),
                        p.add(side).add(up), p.subtract(side).add(up)};
                glow.quad(q[0], q[1], q[2], q[3], VfxMesh.argb(hall, 0.22 * fade2 * air));
                for (int e = 0; e < 4; e++) {
                    glow.line(q[e], q[(e + 1) % 4], 0.012, VfxMesh.argb(0xfff4d0, 0.85 * fade2 * air));
                }
            }
        }
    }

    // ============================= TERMINUS =============================
    // a clock face behind the chest with stepping hands, falling flakes,
    // a periodic cut sweeping around the body, crystals below the feet
    // while airborne and frost cracks on the ground while standing.

    /** hand angle after n beats: a twelfth per beat, knocked back four twelfths every seventh beat */
    private static double recoiled(double n) {
        // Net gain is three twelfths per seven beats. For example n = 6 gives 6 twelfths, n = 7
        // gives 3, and n = 14 gives 6 again. Floor keeps this right for negative n: n = -1 gives
        // 3.
        return (n - 4 * Math.floor(n / 7.0)) * TAU / 12;
    }

    static void terminus(VfxMesh solid, VfxMesh glow, Vec3 feet, Vec3 forward,
                                 double height, int ice, int night, double footing,
                                 double time, double fade, double seed) {
        Body c = Body.of(feet, forward, height);
        double floor = fade * footing;
        double air = fade - floor;

        // ── clock face behind the chest: twelve gems, the quarter ones
        //    longer, and two dashed rings turning in opposite directions ──
        Vec3 hub = c.at(0, height * 0.74, -0.4);
        Vec3[] plane = {c.side(), VfxShapes.UP, forward};
        for (int i = 0; i < 12; i++) {
            double a = TAU * i / 12;
            // Beats 0, 3, 6 and 9 are the quarters.
            double big = i % 3 == 0 ? 0.34 : 0.18; // quadrant beats long
            double wobble = Math.sin(time * 0.04 + i * 0.5) * 0.015;
            Vec3 p = hub.add(plane[0].scale(Math.cos(a)).add(plane[1].scale(Math.sin(a)))
                    .scale(0.68 + big * 0.5 + wobble + 0));
            gem(solid, glow, p, plane[0].scale(Math.cos(a)).add(plane[1].scale(Math.sin(a))),
                    big, i % 3 == 0 ? 0.045 : 0.028, ice, night, 0.85 * fade);
        }
        for (int i = 0; i < 48; i++) {
            // Of every 16 segments 12 are drawn, giving three dashes per ring. The inner ring uses
            // -a and so turns the other way.
            if (i % 16 > 11) continue;
            double a = TAU * i / 48 + time * 0.003;
            double a2 = TAU * (i + 1) / 48 + time * 0.003;
            glow.line(VfxShapes.onPlane(hub, plane, 0.60, 0.60, a),
                    VfxShapes.onPlane(hub, plane, 0.60, 0.60, a2), 0.018, VfxMesh.argb(night, 0.8 * fade));
            glow.line(VfxShapes.onPlane(hub, plane, 0.46, 0.46, -a),
                    VfxShapes.onPlane(hub, plane, 0.46, 0.46, -a2), 0.008, VfxMesh.argb(ice, 0.65 * fade));
        }
        // hands: the minute hand snaps from the last beat's angle to the
        // next, the hour hand follows at a twelfth of it
        double period = 12.0;
        double beat = time / period;
        double step = Math.floor(beat);
        // The argument reaches 1 after 1/3.5 of a beat, about 3.4 of the 12 time units.
        double frac = VfxShapes.easeOut((beat - step) * 3.5);
        // Eases from the previous beat's angle to this one's. On a multiple of seven the
        // difference is negative (6 to 3 twelfths), so the hand swings backward.
        double hand = recoiled(step - 1) + (recoiled(step) - recoiled(step - 1)) * frac;
        // Measured from QUARTER and subtracted, so a growing hand turns the opposite way from the
        // growing angle used for the gems.
        Vec3 tip = VfxShapes.onPlane(hub, plane, 0.56, 0.56, QUARTER - hand);
        Vec3 hour = VfxShapes.onPlane(hub, plane, 0.34, 0.34, QUARTER - hand / 12 - 2.1);
        glow.line(hub, tip, 0.045, 0.004, VfxMesh.argb(0xffffff, 0.95 * fade), VfxMesh.argb(night, 0.9 * fade));
        glow.line(hub, hour, 0.065, 0.006, VfxMesh.argb(0xffffff, 0.85 * fade), VfxMesh.argb(ice, 0.8 * fade));
        glow.puff(hub, 0.11, night, 0.7 * fade);
        // Brightest at the snap; it fades as the hand settles.
        glow.puff(tip, 0.14, night, (1.0 - frac) * 0.9 * fade);

        // ── flakes falling a little further with every beat ──
        int flakes = 22;
        for (int i = 0; i < flakes; i++) {
            double fSpeed = 0.025;
            // Java's % keeps the sign of the dividend, so the result lies in (-1, 1). The next
            // line folds negatives up: hash 0.1 at beat 8 gives -0.1, which becomes 0.9.
            double fz = (VfxShapes.hash(seed + i * 2.0) - fSpeed * (step + frac)) % 1.0;
            if (fz < 0) fz += 1.0;
            Vec3 p = VfxShapes.flat(feet, 0.55 + 0.6 * VfxShapes.hash(seed + i),
                    VfxShapes.hash(seed + i * 3.0) * TAU, fz * height * 1.35);
            double fade2 = Math.sin(Math.PI * fz) * fade;
            double s = 0.022 + 0.025 * VfxShapes.hash(seed + i * 5.0);
            // cross-shaped crystal glyph
            glow.line(p.add(0, -s, 0), p.add(0, s, 0), 0.007, VfxMesh.argb(night, 0.9 * fade2));
            glow.line(p.add(c.side().scale(-s)), p.add(c.side().scale(s)), 0.007, VfxMesh.argb(night, 0.9 * fade2));
            glow.puff(p, s * 2.2, ice, 0.35 * fade2);
        }

        // ── one cut per cycle: an arc sweeping around the body at a
        //    random height, its tail trailing behind the head ──
        double cp = time / 31.0;
        double cf = cp - Math.floor(cp);
        // Time units into the 31-unit cycle; the cut draws only during the first 8.
        double cut = cf * 31.0;
        if (cut < 8) {
            double seedCut = seed + Math.floor(cp);
            double cutHeight = height * (0.2 + 0.75 * VfxShapes.hash(seedCut));
            double ca = VfxShapes.hash(seedCut + 4) * TAU;
            Vec3 from = VfxShapes.flat(feet, 0.95, ca, cutHeight);
            // A straight chord between two points 2.4 rad apart on a 0.95 circle.
            Vec3 to = VfxShapes.flat(feet, 0.95, ca + 2.4, cutHeight);
            double t1 = VfxShapes.easeOut(cut / 2.0);
            Vec3 head = from.lerp(to, t1);
            // The tail's argument is negative for the first 2 units and reaches 1 at cut = 8, when
            // drawing stops.
            Vec3 tail = from.lerp(to, VfxShapes.easeOut((cut - 2.0) / 6.0));
            glow.soft(tail, head, 0.13, 0.13, ice, 0.7 * fade, 0.7 * fade);
            glow.line(tail, head, 0.004, 0.022, VfxMesh.argb(0xffffff, 0.5 * fade), VfxMesh.argb(0xffffff, fade));
        }

        // ── crystals hanging below the feet while airborne, the middle
        //    one longest, glowing brighter right after each beat ──
        int crystals = 9;
        // Checking air in the loop condition skips every crystal at once while standing.
        for (int i = 0; air > 0.01 && i < crystals; i++) {
            // Crystal 0 hangs in the middle and is longest, at 0.55. The other eight alternate
            // between radius 0.2 and 0.4.
            double fx = i == 0 ? 0 : 0.2 + 0.2 * (i % 2);
            double length = i == 0 ? 0.55 : 0.2 + 0.2 * VfxShapes.hash(seed + i * 31.0);
            Vec3 off = VfxShapes.flat(feet, fx,
                    TAU * i / 8.0 + hand * 0.25, -0.14 - length * 0.5 - (i % 2) * 0.08);
            gem(solid, glow, off, VfxShapes.UP, length, i == 0 ? 0.065 : 0.032,
                    ice, night, 0.9 * air);
            glow.puff(off.add(0, -length * 0.5, 0), 0.07, night, (0.25 + 0.55 * (1.0 - frac)) * air);
        }

        // ── frost cracks radiating from the feet while standing ──
        for (int g = 0; floor > 0.01 && g < 11; g++) {
            double base = TAU * g / 11 + VfxShapes.hash(seed + g) * 0.4;
            Vec3 prev = VfxShapes.flat(feet, 0.2, base, 0.022);
            for (int arm = 1; arm <= 3; arm++) {
                Vec3 node = VfxShapes.flat(feet, 0.2 + arm * (0.2 + 0.09 * VfxShapes.hash(seed + g * 3.0)),
                        base + (VfxShapes.hash(seed + g * 7.0 + arm) - 0.5) * 0.35, 0.022);
                // Widths join up across arms: arm 1 goes from 0.05 to 0.033, and arm 3 goes from
                // 0.017 to 0.
                glow.ground(prev, node, 0.05 * (4 - arm) / 3.0, 0.05 * (3 - arm) / 3.0,
                        VfxMesh.argb(night, 0.6 * floor), VfxMesh.argb(ice, 0.35 * floor));
                // a twig splitting off each node
                Vec3 twig = VfxShapes.flat(node, 0.15, base + (arm % 2 == 0 ? 1.0 : -1.0), 0);
                glow.ground(node, twig, 0.018, 0, VfxMesh.argb(night, 0.45 * floor), VfxMesh.argb(night, 0));
                prev = node;
            }
        }
    }

    // ============================== GENESIS ==============================
    // a double helix of cubes climbing the body, contracting rings, a
    // pulsing cradle and gems thrown out from the chest.

    static void genesis(VfxMesh solid, VfxMesh glow, Vec3 feet, double height,
                                int white, int violet, double footing,
                                double time, double fade, double seed) {
        double floor = fade * footing;
        double air = fade - floor;
        // the cradle sits at the feet while standing and sinks below them
        // while airborne
        Vec3 cradle = feet.add(0, -0.3 + 0.4 * footing, 0);
        int links = 22;
        for (int i = 0; i < links; i++) {
            // u shrinks as time grows, so each link slides toward the feet. The % and the fix
            // below wrap it back to the top.
            double u = (i / (double) links - time * 0.0065) % 1.0;
            if (u < 0) u += 1.0;
            // v passes 1 only for the topmost link, which then draws no segment that would reach
            // past the wrap.
            double v = u + 1.0 / links;
            // Links are fully transparent at u = 0 and u = 1, so the wrap from bottom to top is
            // never seen.
            double vis = VfxShapes.clamp(Math.min(u * 5, (1 - u) * 5)) * fade;
            Vec3[] pair = new Vec3[2];
            for (int strand = 0; strand < 2; strand++) {
                double ang = u * 7.5 - time * 0.035 + strand * Math.PI;
                Vec3 p = VfxShapes.flat(feet, 0.34 + 0.34 * u, ang, u * height * 1.18);
                pair[strand] = p;
                if (v < 1) {
                    Vec3 q = VfxShapes.flat(feet, 0.34 + 0.34 * v,
                            v * 7.5 - time * 0.035 + strand * Math.PI, v * height * 1.18);
                    glow.soft(p, q, 0.075, 0.075,
                            strand == 0 ? white : violet, 0.6 * vis, 0.6 * vis);
                    glow.line(p, q, 0.012, VfxMesh.argb(0xffe0f2, 0.75 * vis * u));
                }
                VfxShapes.cube(solid, glow, p, 0.025 + 0.085 * u,
                        time * 0.06 + i, strand == 0 ? white : violet, vis);
            }
            // rungs: each strand reaches partway toward the other
            if (i % 2 == 0) {
                // Rungs reach halfway at the bottom, where the two halves meet. Higher up they
                // reach 0.18, leaving a gap.
                double rung = 0.5 - 0.32 * u;
                glow.line(pair[0], pair[0].lerp(pair[1], rung),
                        0.016, 0.004, VfxMesh.argb(white, 0.75 * vis), VfxMesh.argb(white, 0.1 * vis));
                glow.line(pair[1], pair[1].lerp(pair[0], rung),
                        0.016, 0.004, VfxMesh.argb(violet, 0.75 * vis), VfxMesh.argb(violet, 0.1 * vis));
            }
        }

        // ── rings contracting around the feet ──
        for (int i = 0; i < 3; i++) {
            double t = (time * 0.019 + i / 3.0) % 1.0;
            // The radius shrinks from 1.17 to 0.12 while alpha grows with t, so rings brighten as
            // they close in.
            double r = 0.12 + 1.05 * (1.0 - t * t);
            if (floor > 0.01) {
                VfxShapes.groundRing(glow, feet.add(0, 0.03, 0), r, r + 0.035 + 0.05 * (1 - t),
                        VfxMesh.argb(white, 0.8 * t * floor), VfxMesh.argb(violet, 0));
            }
            if (air > 0.01) {
                // airborne: smaller rings around the cradle, facing the camera
                VfxShapes.ring(glow, cradle, VfxShapes.basis(glow.camera().subtract(cradle)),
                        r * 0.55, r * 0.55 + 0.02 + 0.025 * (1 - t), 1.0, 36,
                        VfxMesh.argb(white, 0.8 * t * air), VfxMesh.argb(violet, 0));
            }
        }
        // Three pulses per ring period of about 52.6 units. With the rings a third apart, the
        // cradle swells once per arriving ring.
        double grow = 0.5 + 0.5 * Math.cos(time * 0.019 * 3 * TAU);
        glow.puff(cradle, 0.26 + 0.14 * grow, white, 0.65 * fade);
        glow.puff(cradle, 0.10 + 0.05 * grow, 0xffffff, 0.85 * fade);

        // ── gems thrown out from the chest and pulled back in ──
        Vec3 chest = feet.add(0, height * 0.62, 0);
        for (int i = 0; i < 7; i++) {
            double sp = time / (44 + 5 * i) + VfxShapes.hash(seed + i * 9.0);
            double f = sp - Math.floor(sp);
            // Eases out over the first 80% of the cycle, then falls back quadratically to 0. For
            // example f = 0.9 gives 0.75.
            double out = f < 0.8 ? VfxShapes.easeOut(f / 0.8) : 1.0 - Math.pow((f - 0.8) / 0.2, 2);
            // Keyed to the cycle, so the direction only changes at f = 0. There fade2 is 0 and the
            // gem is at its innermost.
            Vec3 where = VfxShapes.direction(seed + i * 13.0 + Math.floor(sp));
            Vec3 p = chest.add(where.scale(0.30 + 0.62 * out));
            double fade2 = Math.sin(Math.PI * f) * fade;
            gem(solid, glow, p, VfxShapes.direction(seed + i + time * 0.002),
                    0.16, 0.045, violet, white, fade2);
            if (f > 0.8) {
                // Only on the return leg, a streak back toward the outer reach.
                glow.soft(p, chest.add(where.scale(0.95)), 0.07, 0.01, white, 0.7 * fade2, 0);
            }
        }
    }

    // ============================ KIRITSUGU ==============================
    // a turning sight, rounds circling the waist, golden arcs at the
    // sides, rising motes, and smoke from the right hand and the feet.

    private static void sightStroke(VfxMesh glow, Vec3[] plane, boolean ground,
                                    double r0, double a0, double r1, double a1,
                                    double w0, double w1, int c0, int c1) {
        // plane[0] is the center, and the two axes are repacked for onPlane.
        Vec3 p0 = VfxShapes.onPlane(plane[0], new Vec3[]{plane[1], plane[2]}, r0, r0, a0);
        Vec3 p1 = VfxShapes.onPlane(plane[0], new Vec3[]{plane[1], plane[2]}, r1, r1, a1);
        if (ground) glow.ground(p0, p1, w0, w1, c0, c1);
        else glow.line(p0, p1, w0, w1, c0, c1);
    }

    /** four arcs with crossing spokes, around a ring of ticks turning the other way */
    private static void sight(VfxMesh glow, Vec3[] plane, boolean ground,
                              double theta, double time, int azure, int cyan, double alpha) {
        for (int e = 0; e < 4; e++) {
            double a = theta + TAU * e / 4;
            for (int s = 0; s < 9; s++) { // the arc, in segments
                // Nine steps of 0.134 span 1.206 rad from 0.18 past the spoke. That leaves about a
                // 0.18 gap before the next spoke.
                double a0 = a + 0.18 + s * 0.134;
                sightStroke(glow, plane, ground, 0.82, a0, 0.82, a0 + 0.134,
                        0.032, 0.032, VfxMesh.argb(azure, 0.85 * alpha), VfxMesh.argb(azure, 0.85 * alpha));
            }
            // the spoke, tapering outward
            sightStroke(glow, plane, ground, 0.55, a, 1.08, a,
                    0.03, 0.014, VfxMesh.argb(cyan, 0.9 * alpha), VfxMesh.argb(cyan, 0.55 * alpha));
        }
        int ticks = 32;
        for (int h = 0; h < ticks; h++) { // ticks, every fourth longer
            // Ticks turn backward with time, against the growing theta.
            double a = -time * 0.01 + TAU * h / ticks;
            sightStroke(glow, plane, ground, 0.62, a, h % 4 == 0 ? 0.74 : 0.68, a, 0.012, 0.012,
                    VfxMesh.argb(azure, 0.55 * alpha), VfxMesh.argb(azure, 0.55 * alpha));
        }
    }

    static void kiritsugu(VfxMesh solid, VfxMesh glow, Vec3 feet, Vec3 forward,
                                  double height, int azure, int cyan, double footing,
                                  double time, double fade, double seed) {
        Body c = Body.of(feet, forward, height);
        int gold = 0xffc850;
        double floor = fade * footing;
        double air = fade - floor;

        // ── the sight turns an eighth per step: flat on the ground while
        //    standing, upright behind the body while airborne ──
        double sk = time / 34.0;
        double sl = (sk - Math.floor(sk));
        // One eighth of a turn per 34-unit cycle. The easing argument reaches 1 a fifth into the
        // cycle, at 6.8 units.
        double theta = (Math.floor(sk) + VfxShapes.easeOut(sl * 5.0)) * TAU / 8;
        if (floor > 0.01) {
            // Ground axes are world X and Z, so the floor sight does not turn with the body.
            Vec3[] soles = {feet.add(0, 0.03, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1)};
            sight(glow, soles, true, theta, time, azure, cyan, floor);
        }
        if (air > 0.01) {
            Vec3[] eye = {c.at(0, height * 0.68, -0.46), c.side(), VfxShapes.UP};
            sight(glow, eye, false, theta, time, azure, cyan, 0.9 * air);
        }
        // ── five rounds circling at waist height ──
        for (int i = 0; i < 5; i++) {
            double rp = time * 0.032 + TAU * i / 5;
            double z = height * 0.5 + Math.sin(time * 0.06 + i * 1.9) * 0.07;
            Vec3 p = VfxShapes.flat(feet, 0.74, rp, z);
            boolean big = i == 0; // the larger round with the red glow
            double scale = big ? 1.35 : 1.0;
            // Leans 0.35 along the tangent (-sin, cos) of its orbit angle.
            Vec3 axis = new Vec3(-Math.sin(rp) * 0.35, 1.0, Math.cos(rp) * 0.35).normalize();
            Vec3 guard = p.subtract(axis.scale(0.085 * scale));
            Vec3 cap = p.add(axis.scale(0.045 * scale));
            Vec3 tip = p.add(axis.scale(0.13 * scale));
            solid.line(guard, cap, 0.062 * scale, VfxMesh.argb(big ? 0xb8b2a4 : 0xc79a45, fade));
            solid.line(cap, tip, 0.062 * scale, 0.006,
                    VfxMesh.argb(big ? 0x8e1a1a : 0xa8582c, fade), VfxMesh.argb(big ? 0x8e1a1a : 0xa8582c, fade));
            solid.line(guard, guard.add(axis.scale(0.018)), 0.078 * scale, VfxMesh.argb(0x6a4e22, fade));
            // The fourth power keeps noise values below 1 dim most of the time, so glints are
            // brief.
            double glint = Math.pow(VfxShapes.noise(seed + i * 9 + time * 0.11), 4.0);
            glow.line(guard, cap, 0.012, VfxMesh.argb(0xfff0c8, (0.25 + 0.7 * glint) * fade));
            glow.puff(p, big ? 0.2 : 0.12, big ? 0xff3030 : azure, (big ? 0.55 : 0.25) * fade);
        }

        // ── two golden arcs bowing out at either side of the body,
        //    breathing slowly ──
        double pulse = 0.7 + 0.3 * Math.sin(time * 0.06);
        for (int side = -1; side <= 1; side += 2) {
            // prev2 is set together with prev, so it is non-null whenever prev is.
            Vec3 prev = null, prev2 = null;
            for (int s = 0; s <= 16; s++) {
                double t = s / 16.0;
                double h = Math.sin(Math.PI * t); // widest at mid height
                // The outer arc bows from 0.20 to 0.60 at mid height, and the inner one from 0.20
                // to 0.51.
                Vec3 p = c.at(side * (0.20 + 0.4 * h), 0.12 + t * height * 1.02, -0.14);
                Vec3 q = c.at(side * (0.20 + 0.31 * h), 0.12 + t * height * 1.02, -0.14);
                if (prev != null) {
                    // Alpha is taken at the segment midpoint and is 0 at both ends of the arc.
                    double a = Math.sin(Math.PI * (s - 0.5) / 16) * pulse * fade;
                    glow.soft(prev, p, 0.12, 0.12, gold, 0.5 * a, 0.5 * a);
                    glow.line(prev, p, 0.016, VfxMesh.argb(0xfff4cc, 0.9 * a));
                    glow.line(prev2, q, 0.007, VfxMesh.argb(gold, 0.75 * a));
                }
                prev = p;
                prev2 = q;
            }
        }
        // motes rising inside
        for (int i = 0; i < 6; i++) {
            double pp = time * (0.008 + 0.008 * VfxShapes.hash(seed + i)) + VfxShapes.hash(seed + i * 2.0);
            pp %= 1.0;
            Vec3 p = VfxShapes.flat(feet, 0.45, VfxShapes.hash(seed + i * 3) * TAU + time * 0.012,
                    pp * height * 1.1);
            glow.puff(p, 0.04, gold, 0.9 * Math.sin(Math.PI * pp) * fade);
        }

        // ── an ember at the right hand trailing smoke ──
        Vec3 coil = c.at(0.42, height * 0.5, 0.12);
        glow.puff(coil, 0.045, 0xff7a2a, (0.55 + 0.45 * VfxShapes.noise(seed + time * 0.15)) * fade);
        for (int t2 = 0; t2 < 2; t2++) {
            wisp(solid, coil, c.side().scale(0.2).subtract(forward.scale(0.25 + 0.2 * t2)),
                    0.7 + 0.3 * t2, 0.09 + 0.06 * t2, 0x9ca4b4, 0.5 * fade, time * 0.8, seed + t2 * 27);
        }

        // ── smoke rising around the feet while standing ──
        for (int i = 0; floor > 0.01 && i < 6; i++) {
            Vec3 root = VfxShapes.flat(feet, 0.30 + 0.25 * VfxShapes.hash(seed + i * 4.0),
                    i * TAU / 6 + time * 0.006, 0.05);
            wisp(solid, root, Vec3.ZERO, 0.4, 0.30, 0x555d6e, 0.3 * floor, time * 0.6, seed + i * 19);
        }
    }

    // ============================= EMIYA ================================
    // a fan of swords behind the back, a crimson helix, falling ash and
    // dark smoke streaming from the body.

    static void emiya(VfxMesh solid, VfxMesh glow, Vec3 feet, Vec3 forward,
                              double height, int rose, int steel, double footing,
                              double time, double fade, double seed) {
        Body c = Body.of(feet, forward, height);
        Vec3 hub = c.at(0, height * 0.66, -0.42);
        // seven swords fanned behind the back; each turn one of them lunges
        // outward
        int swords = 7;
        double turnN = time / 13.0;
        double which = Math.floor(turnN);
        double within = turnN - which;
        // The % keeps the index below 7 even if hash * 7 reaches 7.
        int lunging = (int) (VfxShapes.hash(seed + which) * swords) % swords;
        for (int i = 0; i < swords; i++) {
            double spread = -0.25 + (Math.PI + 0.5) * i / (swords - 1.0) + Math.sin(time * 0.03 + i) * 0.035;
            Vec3 out = c.side().scale(Math.cos(spread)).add(0, Math.sin(spread), 0).normalize();
            // The lunge peaks at about a quarter of the 13-unit turn and is over by 1/1.8 of it.
            // The clamp then holds the sine at 0.
            double lunge = i == lunging ? Math.sin(Math.PI * VfxShapes.clamp(within * 1.8)) : 0;
            double len = 0.98 + lunge * 0.3 + Math.sin(time * 0.055 + i * 1.7) * 0.025;
            Vec3 nose = hub.add(out.scale(len));
            // Forms the blade frame with out and forward.
            Vec3 right = out.cross(forward).normalize();
            VfxShapes.sword(solid, glow, nose, out, right, forward, 0.5,
                    0x9aa0ac, rose, 0.95 * fade);
            glow.line(nose, nose.subtract(out.scale(0.36)), 0.01,
                    VfxMesh.argb(rose, (0.5 + 0.5 * lunge) * fade));
            // a flare along the lunging blade
            if (lunge > 0.05) {
                glow.soft(nose.subtract(out.scale(0.5 + lunge * 0.3)), nose, 0.020, 0.10,
                        rose, 0.0, 0.80 * lunge * fade);
                glow.puff(nose, 0.10, 0xffb0b0, 0.7 * lunge * fade);
            }
        }

        // ── a wavering crimson helix climbing the body ──
        Vec3 prev = null;
        int links2 = 56;
        for (int s = 0; s <= links2; s++) {
            double u = s / (double) links2;
            double ang = u * 15 - time * 0.045;
            double rad = 0.46 + 0.1 * VfxShapes.noise(seed + u * 7 + time * 0.035);
            Vec3 p = VfxShapes.flat(feet, rad, ang, 0.08 + u * height * 0.92);
            if (prev != null) {
                double fade2 = Math.sin(Math.PI * (s - 0.5) / links2) * fade;
                glow.soft(prev, p, 0.045, 0.045, rose, 0.55 * fade2, 0.55 * fade2);
                glow.line(prev, p, 0.008, VfxMesh.argb(0xff8080, 0.95 * fade2));
            }
            prev = p;
        }
        // a bead running up the helix
        double dk = time * 0.016 % 1.0;
        // Same angle formula as the helix at u = dk. The fixed radius 0.51 stays within the
        // helix's 0.46 to 0.56 wobble.
        glow.puff(VfxShapes.flat(feet, 0.51, dk * 15 - time * 0.045, 0.08 + dk * height * 0.92),
                0.075, 0xffd0d0, 0.85 * Math.sin(Math.PI * dk) * fade);

        // ── dark ash flakes tumbling down around the body ──
        int flakes = 20;
        for (int i = 0; i < flakes; i++) {
            double pp = time * (0.007 + 0.008 * VfxShapes.hash(seed + i * 3.0))
                    + VfxShapes.hash(seed + i * 5.0);
            pp %= 1.0;
            Vec3 p = VfxShapes.flat(feet, 0.25 + 0.85 * VfxShapes.hash(seed + i * 7),
                    VfxShapes.hash(seed + i * 11) * TAU + pp * 1.4, (1.0 - pp) * height * 1.45);
            double rp = time * 0.09 + i;
            double s = 0.025 + 0.025 * VfxShapes.hash(seed + i * 13);
            Vec3 d1 = new Vec3(Math.cos(rp) * s, Math.sin(rp * 1.3) * s, Math.sin(rp) * s);
            // Its horizontal part is perpendicular to d1's, which keeps the triangle from going
            // flat.
            Vec3 d2 = new Vec3(-d1.z, s * 0.6, d1.x);
            double fade2 = Math.sin(Math.PI * pp) * fade;
            solid.triangle(p.add(d1), p.add(d2), p.subtract(d1),
                    VfxMesh.argb(0x4a4240, fade2), VfxMesh.argb(0x2a2424, fade2), VfxMesh.argb(0x4a4240, fade2));
            if (i % 4 == 0) {
                glow.line(p.add(d1), p.add(d2), 0.010, VfxMesh.argb(0xff6a30, 0.9 * fade2));
            }
        }

        // ── dark smoke streaming back from the body, rooted on the ground
        //    while standing ──
        int wisps = 9;
        for (int i = 0; i < wisps; i++) {
            Vec3 p = VfxShapes.flat(feet, 0.20 + 0.35 * VfxShapes.hash(seed + i * 17),
                    TAU * i / wisps - time * 0.009, 0.03);
            // The smoke root blends from the body (footing 0) to the ground ring (footing 1).
            Vec3 head = c.at((i / (double) (wisps - 1) - 0.5) * 0.6, height * (0.4 + 0.28 * VfxShapes.hash(seed + i * 17)), -0.2);
            double reach = 0.5 + 0.35 * VfxShapes.hash(seed + i * 19);
            wisp(solid, head.lerp(p, footing), forward.scale(-0.3 - 0.25 * (1.0 - footing)),
                    reach * (footing - 1.8 * (1.0 - footing)), 0.34 - 0.1 * (1.0 - footing),
                    steel, 0.75 * fade, time, seed + i * 23);
        }
    }
}
