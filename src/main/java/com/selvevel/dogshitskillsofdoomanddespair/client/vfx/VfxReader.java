package com.selvevel.dogshitskillsofdoomanddespair.client.vfx;

import net.minecraft.world.phys.Vec3;

/**
 * The reading aura: bands of word-like strokes travelling up around the body, a glowing screen
 * held at one hand, a white star over the other shoulder, drifting wind threads and a bookmark
 * hanging behind. Depending on footing the sentences either ring the ground or fall away below.
 */
final class VfxReader {

    private static final int SCREEN = 0x0B0E18;
    private static final int BOOKMARK = 0x3C8FD0;

    private VfxReader() {
    }

    /**
     * Draws the whole reading effect.
     *
     * @param footing  how much of the effect is grounded: 1 draws the sentence rings on the floor,
     *                 0 draws the sentences falling away below the feet
     */
    static void aura(
        VfxMesh solid, VfxMesh add, Vec3 feet, Vec3 forward, double height, int cardA, int cardB,
        double footing, double elapsed, double alpha, double phase
    ) {
        VfxSignatures.Body body = VfxSignatures.Body.of(feet, forward, height);
        // Scale factor against a 1.8-tall body, so every size below shrinks with the entity. A
        // height of 0.9 gives s = 0.5.
        double s = height / 1.8;
        // The grounded and falling shares always add up to alpha. For example, alpha 0.8 with
        // footing 0.25 gives grounded 0.2 and falling 0.6.
        double grounded = alpha * footing;
        double falling = alpha - grounded;
        // This is not weighted by alpha. It only reshapes the wall and the bookmark, and their
        // brightness still comes from alpha.
        double airborne = 1 - footing;

        wall(add, feet, height, s, cardA, cardB, airborne, elapsed, alpha, phase);
        phone(solid, add, body, s, cardA, cardB, elapsed, alpha, phase);
        whiteStar(add, body, s, cardB, elapsed, alpha);
        wind(add, feet, height, s, cardB, elapsed, alpha, phase);
        bookmark(solid, add, body, s, cardA, airborne, elapsed, alpha);

        // Shares at or below 0.01 are skipped rather than drawn nearly invisible.
        if (grounded > 0.01) {
            sentenceRings(add, feet, s, cardA, cardB, elapsed, grounded, phase);
        }
        if (falling > 0.01) {
            sentenceFall(add, feet, height, s, cardA, cardB, elapsed, falling, phase);
        }
    }

    // === the words themselves ===============================================================

    /**
     * The wall of writing around him — wrap-around bands of word-clusters travelling up the body,
     * brightest near the angle currently being read.
     */
    private static void wall(
        VfxMesh add, Vec3 feet, double h, double s, int cardA, int cardB, double airborne,
        double t, double alpha, double phase
    ) {
        double r = 1.08 * s;
        double y0 = 0.04 - h * 0.14 * airborne; // starts lower while airborne
        double span = h * 1.22;
        double reading = t * 0.045; // the read angle sweeps slowly around the body
        int bands = 9;
        for (int b = 0; b < bands; b++) {
            // Bands are spaced 1/9 of the span apart. Each one climbs the full span once every 9 /
            // 0.006 = 1500 time units.
            double travel = (b + t * 0.006) / bands;
            double u = travel - Math.floor(travel);
            double y = y0 + u * span;
            // Since sin is 0 at u = 0 and u = 1, a band is invisible at the moment it wraps from
            // top to bottom.
            double edge = VfxShapes.clamp(Math.sin(u * Math.PI) * 2.2); // bands fade in and out, never pop
            // Mixing in floor(travel) gives a band a new word layout each time it wraps back to
            // the bottom. The factor 41 keeps neighbouring bands apart.
            double seed = phase + b * 41 + Math.floor(travel) * 7;
            double a = VfxShapes.hash(seed) * Math.PI * 2;
            double loop = a + Math.PI * 2;
            for (int w = 0; w < 22 && a < loop - 0.2; w++) {
                double length = 0.12 + 0.24 * VfxShapes.hash(seed + w * 3);
                // This trims the last word so it never runs past the starting angle and overlaps
                // the first word.
                length = Math.min(length, loop - a);
                double mid = a + length * 0.5;
                // atan2 of sin and cos wraps the difference into -PI..PI. That keeps `ahead` as
                // the shortest angular distance (0..PI) no matter how large `reading` grows.
                double ahead = Math.abs(Math.atan2(Math.sin(mid - reading), Math.cos(mid - reading)));
                double lit = VfxShapes.clamp(1 - ahead / 1.25); // only words near the read angle light up
                // The 0.10 floor keeps unread words faintly visible. Fully lit words reach 0.85
                // before edge and alpha are applied.
                double a2 = (0.10 + 0.75 * lit * lit) * edge * alpha;
                // Words within about 0.375 rad of the read angle (lit > 0.7) turn white.
                word(add, feet, r, a, length, y, 0.05 * s, lit > 0.7 ? 0xFFFFFF : cardA, a2, seed + w * 11);
                a += length + 0.09;
            }
        }
        // the vertical read line, plus a short marker that flashes at a random height every 14 time units
        Vec3 lo = VfxShapes.flat(feet, r, reading, y0);
        Vec3 hi = lo.add(0, span, 0);
        Vec3 centre = lo.lerp(hi, 0.5);
        add.soft(centre, lo, 0.16, 0.02, cardB, 0.4 * alpha, 0);
        add.soft(centre, hi, 0.16, 0.02, cardB, 0.4 * alpha, 0);
        double flip = Math.floor(t / 14.0);
        double pageY = y0 + span * (0.2 + 0.6 * VfxShapes.hash(phase + flip));
        // This rises from 0 to a peak halfway through each 14-unit period and returns to 0. The
        // marker therefore never jumps when pageY is re-hashed.
        double riffle = Math.sin(Math.PI * (t / 14.0 - flip)) * alpha;
        for (int i = 0; i < 6; i++) {
            // Six 0.12-rad segments run from reading - 0.36 to reading + 0.36, centred on the read
            // line.
            double a0 = reading - 0.36 + i * 0.12;
            add.line(VfxShapes.flat(feet, r, a0, pageY), VfxShapes.flat(feet, r, a0 + 0.12, pageY),
                0.028, VfxMesh.argb(cardB, 0.85 * riffle));
        }
    }

    /** One word: letter strokes laid along a circle, each with a downstroke and a slanted arm. */
    private static void word(
        VfxMesh add, Vec3 feet, double r, double a0, double length, double y,
        double rise, int color, double alpha, double seed
    ) {
        // A word always has at least 2 letters. Length 0.12 gives 2 letters and 0.36 gives 5.
        int letters = Math.max(2, (int) (length / 0.065));
        for (int l = 0; l < letters; l++) {
            double x0 = a0 + length * l / letters;
            // Each letter fills 65% of its slot, and the rest is the gap before the next letter.
            double x1 = a0 + length * (l + 0.65) / letters;
            double h = rise * (0.35 + 0.9 * VfxShapes.hash(seed + l * 5));
            Vec3 base = VfxShapes.flat(feet, r, x0, y);
            add.line(base, base.add(0, h, 0), 0.012, VfxMesh.argb(color, alpha)); // a downstroke
            // the arm, either at the top of the letter or low on it:
            double arm = VfxShapes.hash(seed + l * 9) > 0.5 ? h : h * 0.4;
            add.line(VfxShapes.flat(feet, r, x0, y + arm), VfxShapes.flat(feet, r, x1, y + arm * 0.7),
                0.010, VfxMesh.argb(color, alpha * 0.85));
        }
    }

    // === held objects ========================================================================

    /** A dark screen held at one side, facing the head, with lines of text scrolling up it. */
    private static void phone(
        VfxMesh solid, VfxMesh add, VfxSignatures.Body body, double s, int cardA, int cardB,
        double t, double alpha, double phase
    ) {
        double flip = Math.sin(t * 0.07) * 0.04;
        Vec3 c = body.at(0.62 * s, body.height() * 0.80 + flip, 0.26 * s);
        Vec3 head = body.at(0, body.height() * 0.90, 0);
        // The basis is built toward the head, so the screen faces the head and not the camera.
        Vec3[] basis = VfxShapes.basis(head.subtract(c));
        Vec3 wide = basis[0].scale(0.12 * s);
        Vec3 tall = basis[1].scale(0.21 * s);

        Vec3 p0 = c.subtract(wide).subtract(tall);
        Vec3 p1 = c.add(wide).subtract(tall);
        Vec3 p2 = c.add(wide).add(tall);
        Vec3 p3 = c.subtract(wide).add(tall);
        solid.quad(p0, p1, p2, p3, VfxMesh.argb(SCREEN, 0.92 * alpha));
        // The additive tint is laid over the same corners as the dark solid quad.
        add.quad(p0, p1, p2, p3, VfxMesh.argb(cardB, 0.16 * alpha));
        int rim = VfxMesh.argb(cardA, 0.95 * alpha);
        add.line(p0, p1, 0.018, rim);
        add.line(p1, p2, 0.018, rim);
        add.line(p2, p3, 0.018, rim);
        add.line(p3, p0, 0.018, rim);

        // text lines of random length scrolling up the screen
        int rows = 7;
        for (int r = 0; r < rows; r++) {
            // Each row scrolls the full screen height once every 7 / 0.05 = 140 time units.
            double travel = (r + t * 0.05) / rows;
            double u = travel - Math.floor(travel);
            double run = 0.35 + 0.6 * VfxShapes.hash(phase + r * 13 + Math.floor(travel) * 3);
            // Rows run from -0.82 to +0.82 of the half-height and start at -0.78 of the
            // half-width. Since run is 0.35..0.95, a line ends between about -0.23 and +0.70,
            // which is always inside the rim.
            Vec3 start2 = c.add(tall.scale(-0.82 + 1.64 * u)).subtract(wide.scale(0.78));
            add.line(start2, start2.add(wide.scale(1.56 * run)), 0.012,
                VfxMesh.argb(0xFFFFFF, 0.9 * VfxShapes.clamp(Math.sin(u * Math.PI) * 2) * alpha));
        }

        add.puff(c, 0.34 * s, cardB, 0.28 * alpha);
        add.soft(c, c.lerp(head, 0.7), 0.08, 0.30, cardB, 0.20 * alpha, 0);
    }

    /** An eight-point camera-facing star floating above the other shoulder. */
    private static void whiteStar(VfxMesh add, VfxSignatures.Body body, double s, int cardB, double t, double alpha) {
        Vec3 c = body.at(-0.58 * s, body.height() * 1.10 + Math.sin(t * 0.05) * 0.03, -0.26 * s);
        // The basis is built toward the camera, so the star is always seen face-on.
        Vec3[] basis = VfxShapes.basis(add.camera().subtract(c));
        int points = 8;
        double pulse = 0.85 + 0.15 * Math.sin(t * 0.13);
        for (int i = 0; i < points; i++) {
            boolean major = (i % 2 == 0);
            // Points 0 and 4 are the longest (0.40), points 2 and 6 are medium (0.27), and the odd
            // points are short (0.11).
            double span = major ? (i % 4 == 0 ? 0.40 : 0.27) * s : 0.11 * s;
            span *= pulse;
            double a = Math.PI * 2 * i / points + Math.PI * 0.5;
            Vec3 tip = VfxShapes.onPlane(c, basis, span, span, a);
            Vec3 l = VfxShapes.onPlane(c, basis, 0.045 * s, 0.045 * s, a + Math.PI * 0.5);
            Vec3 r = VfxShapes.onPlane(c, basis, 0.045 * s, 0.045 * s, a - Math.PI * 0.5);
            add.triangle(l, tip, r, VfxMesh.argb(0xFFFFFF, 0.95 * alpha),
                VfxMesh.argb(cardB, 0.15 * alpha), VfxMesh.argb(0xFFFFFF, 0.95 * alpha));
        }
        add.puff(c, 0.30 * s * pulse, cardB, 0.55 * alpha);
        add.puff(c, 0.09 * s, 0xFFFFFF, 0.95 * alpha);
    }

    /** Three silk threads curling around the body, each respawning at a new height every cycle. */
    private static void wind(VfxMesh add, Vec3 feet, double h, double s, int cardB, double t, double alpha, double phase) {
        int strands = 3;
        for (int i = 0; i < strands; i++) {
            // The i/3 offset staggers the strands a third of a 38-unit cycle apart, so they never
            // all respawn at once.
            double u = t / 38.0 + i / (double) strands;
            double flip = Math.floor(u);
            u -= flip;
            double life = Math.sin(u * Math.PI) * alpha;
            double base = h * (0.2 + 0.6 * VfxShapes.hash(phase + i * 7 + flip));
            double twist = VfxShapes.hash(phase + i * 17 + flip) * Math.PI * 2 + u * 5.2;
            double spread = (0.55 + 0.3 * u) * s;
            double curl = (VfxShapes.hash(phase + i * 23 + flip) - 0.5) * 0.5;

            int segs = 18;
            Vec3[] line = new Vec3[segs + 1];
            double[] width = new double[segs + 1];
            int[] color = new int[segs + 1];
            for (int j = 0; j <= segs; j++) {
                double f = j / (double) segs;
                double a = twist + f * 2.5;
                line[j] = VfxShapes.flat(feet, spread, a, base + curl * Math.sin(a) + u * 0.25);
                // Width is zero at both ends, so each thread tapers to points.
                width[j] = 0.13 * s * Math.sin(Math.PI * f);
                // Alpha grows along the thread, so the tail is transparent and the last 35% is
                // white.
                color[j] = VfxMesh.argb(f > 0.65 ? 0xFFFFFF : cardB, 0.7 * life * f);
            }
            VfxShapes.silk(add, line, width, color);
        }
    }

    /** A swaying ribbon hanging down behind the body, ending in a notched tip. */
    private static void bookmark(VfxMesh solid, VfxMesh add, VfxSignatures.Body body, double s, int cardA, double airborne, double t, double alpha) {
        int segs = 14;
        // The ribbon is 0.66 of the height when grounded and 0.86 when fully airborne.
        double len = body.height() * (0.66 + 0.2 * airborne);
        Vec3 halfWidth = body.side().scale(0.065 * s);
        Vec3[] spine = new Vec3[segs + 1];
        for (int j = 0; j <= segs; j++) {
            double f = j / (double) segs;
            double drift = Math.sin(t * (0.09 + 0.08 * airborne) - f * 5) * (0.08 + 0.07 * airborne) * f;
            // Fully airborne, the drop is 0.86 * 0.8 = 0.688 of the height, and the ribbon trails
            // farther back instead.
            spine[j] = body.at(0.12 * s + drift, body.height() * 0.80 - f * len * (1 - 0.2 * airborne),
                -(0.2 + f * (0.18 + 0.5 * airborne)) * s);
        }
        for (int j = 1; j <= segs; j++) {
            solid.quad(spine[j - 1].subtract(halfWidth), spine[j - 1].add(halfWidth), spine[j].add(halfWidth), spine[j].subtract(halfWidth),
                VfxMesh.argb(BOOKMARK, 0.92 * alpha));
            int edge = VfxMesh.argb(cardA, 0.80 * alpha);
            add.line(spine[j - 1].add(halfWidth), spine[j].add(halfWidth), 0.012, edge);
            add.line(spine[j - 1].subtract(halfWidth), spine[j].subtract(halfWidth), 0.012, edge);
        }
        Vec3 point = spine[segs];
        Vec3 inward = new Vec3(0, -0.16 * s, 0).subtract(body.forward().scale(0.05 * s));
        // side takes -1 and then +1, giving one barb per edge of the ribbon.
        for (int side = -1; side <= 1; side += 2) {
            Vec3 corner = point.add(halfWidth.scale(side));
            Vec3 barb = corner.add(inward);
            solid.triangle(corner, point, barb, VfxMesh.argb(BOOKMARK, 0.92 * alpha),
                VfxMesh.argb(BOOKMARK, 0.92 * alpha), VfxMesh.argb(BOOKMARK, 0.92 * alpha));
            add.line(corner, barb, 0.012, VfxMesh.argb(cardA, 0.80 * alpha));
            add.line(barb, point, 0.012, VfxMesh.argb(cardA, 0.80 * alpha));
        }
    }

    // === grounded and airborne sentences =====================================================

    /** Two counter-rotating rings of words laid flat on the ground around the feet. */
    private static void sentenceRings(VfxMesh add, Vec3 feet, double s, int cardA, int cardB, double t, double alpha, double phase) {
        for (int ring = 0; ring < 2; ring++) {
            double r = (ring == 0 ? 0.74 : 1.22) * s;
            double spin = t * (ring == 0 ? 0.018 : -0.012); // inner ring turns one way, outer the other
            double a = spin;
            double loop = spin + Math.PI * 2;
            for (int w = 0; w < 22 && a < loop - 0.2; w++) {
                double length = Math.min(0.14 + 0.25 * VfxShapes.hash(phase + ring * 50 + w), loop - a);
                int letters = Math.max(2, (int) (length / 0.08));
                for (int l = 0; l < letters; l++) {
                    double x0 = a + length * l / letters;
                    double h = 0.05 + 0.09 * VfxShapes.hash(phase + w * 7 + l + ring);
                    Vec3 base = VfxShapes.flat(feet, r, x0, 0.03);
                    // Letter strokes point radially outward, from r to r + h.
                    add.ground(base, VfxShapes.flat(feet, r + h, x0, 0.03), 0.022, 0.022,
                        VfxMesh.argb(cardA, 0.6 * alpha), VfxMesh.argb(cardA, 0.6 * alpha));
                }
                Vec3 base0 = VfxShapes.flat(feet, r, a, 0.03);
                Vec3 base1 = VfxShapes.flat(feet, r, a + length * 0.9, 0.03);
                add.ground(base0, base1, 0.018, 0.018, VfxMesh.argb(cardB, 0.55 * alpha), VfxMesh.argb(cardB, 0.55 * alpha));
                a += length + 0.11;
            }
        }
    }

    /** Words spiralling down below the feet, narrowing as they fall. */
    private static void sentenceFall(VfxMesh add, Vec3 feet, double h, double s, int cardA, int cardB, double t, double alpha, double phase) {
        int drops = 26;
        for (int i = 0; i < drops; i++) {
            // Drops are spaced 1/26 apart. Each one falls the full depth once every 1 / 0.006 ≈
            // 167 time units.
            double u = i / (double) drops + t * 0.006;
            double depth = u - Math.floor(u);
            // The radius shrinks from 0.95 s at the top to 0.30 s at the bottom.
            double r = (0.95 - 0.65 * depth) * s; // narrowing as it comes down
            // Each drop makes 2.6 turns over its full fall.
            double a = depth * Math.PI * 2 * 2.6 + t * 0.02;
            double y = h * (0.02 - 0.95 * depth);
            double life = VfxShapes.clamp(Math.sin(depth * Math.PI) * 1.8) * alpha;
            // Dividing by the radius keeps a word's arc length roughly constant in world units.
            // The 0.4 floor caps the angle near the narrow bottom.
            double run = (0.15 + 0.18 * VfxShapes.hash(phase + i * 3)) / Math.max(0.4, r);
            word(add, feet, r, a, run, y, 0.07 * s * (1 - depth * 0.4), i % 4 == 0 ? cardB : cardA, 0.85 * life, phase + i * 29);
        }
        add.soft(feet, feet.add(0, -h * 0.9, 0), 0.18, 0.02, cardB, 0.28 * alpha, 0);
    }
}
