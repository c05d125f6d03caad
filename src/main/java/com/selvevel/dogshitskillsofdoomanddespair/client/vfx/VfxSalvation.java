package com.selvevel.dogshitskillsofdoomanddespair.client.vfx;

import net.minecraft.world.phys.Vec3;

/**
 * Effects without a body of their own: a constellation laid around a point, and electric arcs
 * crawling around a body.
 */
final class VfxSalvation {

    private VfxSalvation() {
    }

    /** A point of light with vertical spikes fading out above and below it. */
    private static void star(VfxMesh add, Vec3 pos, double size, int color, double alpha) {
        add.puff(pos, size * 2.6, color, 0.35 * alpha);
        add.puff(pos, size, 0xFFFFFF, 0.95 * alpha);
        add.line(pos.add(0, -size * 3.5, 0), pos, 0, size * 0.5, VfxMesh.argb(color, 0.0), VfxMesh.argb(color, alpha)); // soft-to-bright spikes
        add.line(pos, pos.add(0, size * 3.5, 0), size * 0.5, 0, VfxMesh.argb(color, alpha), VfxMesh.argb(color, 0.0));
    }

    /**
     * Stars scattered over the ground within the radius, linked into a constellation, with an
     * optional counter-turning second layer overhead that drops shooting stars to the ground.
     */
    static void constellation(
        VfxMesh add, Vec3 center, double radius, boolean belt, int mapA, int mapB,
        double t, double alpha, double phase
    ) {
        // The star count is clamped to 7..22. Radius 10 gives 18, and any radius up to about 3.9
        // gives 7.
        int points = (int) Math.max(7, Math.min(22, radius * 1.8));
        double drift = t * 0.006;
        Vec3[] low = new Vec3[points];
        Vec3[] high = new Vec3[points];
        double height = 3.0 + radius * 0.65;
        for (int i = 0; i < points; i++) {
            double a = Math.PI * 2 * i / points + (VfxShapes.hash(phase + i) - 0.5) * 0.7 + drift;
            double r = radius * (0.25 + 0.75 * VfxShapes.hash(phase + i * 3));
            r *= VfxShapes.easeOut(t / 10.0); // spreads out from the centre at the start
            low[i] = VfxShapes.flat(center, r, a, 0.07);
            // The overhead layer sags toward its rim. At r = radius it sits at 0.65 of `height`,
            // plus up to ±0.6 of jitter.
            double h = height * (1.0 - 0.35 * (r / radius) * (r / radius))
                + (VfxShapes.hash(phase + i * 5) - 0.5) * 1.2;
            // The lower layer turns by +drift and this one by -drift overall, so the two layers
            // rotate against each other.
            high[i] = VfxShapes.flat(center, r * 0.95, a + 0.35 - drift * 2, h); // counter-turning overhead
        }

        for (int i = 0; i < points; i++) {
            // Star i starts fading in at i*9/points and is fully lit 4 units later. The last star
            // starts before t = 9.
            double reveal = Math.max(0, Math.min(1, (t - i * 9.0 / points) / 4.0)); // stars appear one after another
            reveal *= alpha;
            if (reveal <= 0) {
                continue;
            }
            int color = i % 2 == 0 ? mapA : mapB;
            double tw = 0.7 + 0.3 * VfxShapes.noise(phase + i * 7 + t * 0.25); // twinkling
            double size = 0.07 + VfxShapes.hash(phase + i * 11) * 0.08;
            star(add, low[i].add(0, 0.1, 0), size, color, reveal * tw);
            // The modulo wraps the last star back to the first, closing the outline.
            Vec3 next = low[(i + 1) % points];
            add.ground(low[i], next, 0.07, 0.07, VfxMesh.argb(color, 0.75 * reveal), VfxMesh.argb(color, 0.75 * reveal));
            if (i % 3 == 0) {
                Vec3 far = low[(i + 3) % points];
                add.ground(low[i], far, 0.04, 0.04, VfxMesh.argb(mapA, 0.45 * reveal), VfxMesh.argb(mapB, 0.45 * reveal));
            }
            if (belt) {
                star(add, high[i], size * 1.7, color, reveal * tw);
                add.line(high[i], high[(i + 1) % points], 0.05, VfxMesh.argb(color, 0.6 * reveal));
                if (i % 3 == 0) {
                    add.line(high[i], high[(i + 3) % points], 0.03, VfxMesh.argb(mapA, 0.4 * reveal));
                }
                // Each streak repeats every 20 time units. A per-star hash offset keeps the
                // streaks out of step.
                double shoot = (t * 0.05 + VfxShapes.hash(phase + i * 13)) % 1; // a streak falling from the upper star to the lower one
                Vec3 streak = high[i].lerp(low[i], shoot);
                add.line(streak.add(0, 1.4, 0), streak, 0, 0.06, VfxMesh.argb(color, 0.0), VfxMesh.argb(color, 0.8 * reveal));
            }
        }
        VfxShapes.groundRing(add, center.add(0, 0.05, 0), radius * 0.97 * VfxShapes.easeOut(t / 10.0),
            radius * VfxShapes.easeOut(t / 10.0), VfxMesh.argb(mapA, 0.55 * alpha), VfxMesh.argb(mapB, 0.05 * alpha));
    }

    /**
     * Short jagged arcs crawling around the body, a periodic larger bolt along the ground (or
     * falling below the feet when not grounded), and a faint glow over the whole body.
     */
    static void electric(
        VfxMesh add, Vec3 feet, double height, int color, int core,
        double grounded, double t, double alpha, double phase
    ) {
        double width = 0.46;
        for (int b = 0; b < 4; b++) {
            // The four arcs are offset 2.6 units apart within a 10-unit cycle. Each arc shows for
            // the first 7 units and is skipped for the remaining 3.
            double u = (t + b * 2.6) / 10.0;
            double strike = Math.floor(u);
            u -= strike;
            double life = u / 0.7;
            if (life >= 1) {
                continue;
            }
            // Mixing in `strike` moves each arc to a new place every cycle.
            double seed = phase + b * 17 + strike * 3;
            double a = VfxShapes.hash(seed) * Math.PI * 2;
            double sweep = (VfxShapes.hash(seed + 1) > 0.5 ? 1 : -1) * (1.3 + VfxShapes.hash(seed + 2));
            double top = height * (0.12 + 0.7 * VfxShapes.hash(seed + 3));
            double drop = height * (VfxShapes.hash(seed + 4) - 0.5) * 0.5;

            int segs = 10;
            Vec3[] jag = new Vec3[segs];
            for (int s = 0; s < segs; s++) {
                // Dividing by segs - 1 makes f hit exactly 0 and 1 at the ends. This needs segs >
                // 1.
                double f = s / (double) (segs - 1);
                jag[s] = VfxShapes.flat(feet, width + jolt(seed + s * 7, f, t) * 0.7, a + sweep * f,
                    top + drop * f + jolt(seed + s * 11, f, t));
            }
            // The arc stays bright for most of its life, then drops to 0 as life reaches 1.
            double fade = (1 - life * life) * alpha;
            // alternate arcs use the hot colour
            int arcColor = b % 2 == 0 ? color : core;
            stroke(add, jag, 0.022, arcColor, fade);
        }
        // the larger bolt, once every 13 time units
        double u = t / 13.0;
        double strike = Math.floor(u);
        u -= strike;
        // The bolt shows for 0.6 * 13 = 7.8 units out of every 13.
        double life = u / 0.6;
        if (life < 1) {
            double seed = phase + 211 + strike * 5;
            double a = VfxShapes.hash(seed) * Math.PI * 2;
            double reach = (0.8 + 0.6 * VfxShapes.hash(seed + 1)) * VfxShapes.easeOut(life * 2);
            int segs = 8;
            Vec3[] bolt = new Vec3[segs];
            Vec3[] forked = new Vec3[segs];
            for (int s = 0; s < segs; s++) {
                double f = s / (double) (segs - 1);
                double swing = a + jolt(seed + s * 7, f, t) * 2.4;
                bolt[s] = VfxShapes.flat(feet, 0.3 + reach * f, swing, 0.06);
                forked[s] = VfxShapes.flat(feet, 0.25 + reach * 0.45 * f, swing,
                    height * 0.35 - reach * 0.95 * f + jolt(seed + s * 13, f, t));
            }
            // Between 0.01 and 0.99 both bolts are drawn. Their weights, grounded and 1 -
            // grounded, blend between the two.
            if (grounded > 0.01) { // along the ground
                stroke(add, bolt, 0.026, color, (1 - life) * alpha * grounded);
            }
            if (grounded < 0.99) { // falling below the feet
                stroke(add, forked, 0.024, color, (1 - life) * alpha * (1 - grounded));
            }
        }
        add.puff(feet.add(0, height * 0.5, 0), 0.8, color, (0.07 + 0.03 * VfxShapes.noise(t * 0.2)) * alpha);
    }

    /** A jagged offset that changes every 3 time units and vanishes at both ends of the path. */
    private static double jolt(double key, double f, double t) {
        // The hash key changes once every 3 units, which gives a stepped jitter of ±0.085. The sin
        // factor pins both ends to the unjittered path.
        return (VfxShapes.hash(key + Math.floor(t / 3.0) * 31) - 0.5) * 0.17 * Math.sin(Math.PI * f);
    }

    /** One arc: a soft fringe, a tapered coloured body and a thin white core. */
    private static void stroke(VfxMesh add, Vec3[] path, double width, int colour, double alpha) {
        double[] body = new double[path.length];
        double[] core = new double[path.length];
        for (int s = 0; s < path.length; s++) {
            // The width never quite reaches zero: the ends keep sin(0.06 * PI) ≈ 0.19 of the
            // width. A single-point path divides 0 by 0 here, so a path needs at least two points.
            body[s] = width * Math.sin(Math.PI * (0.06 + 0.88 * s / (path.length - 1.0)));
            core[s] = body[s] * 0.4; // the white strand down the middle
        }
        VfxShapes.fringe(add, path, body, 4.0, colour, 0.35 * alpha);
        VfxShapes.ribbon(add, path, body, VfxMesh.argb(colour, 0.85 * alpha));
        VfxShapes.ribbon(add, path, core, VfxMesh.argb(0xFFFFFF, 0.9 * alpha));
    }
}
