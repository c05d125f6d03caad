/*
 * Builds animated 3D effect geometry by emitting quads, triangles, lines, soft strips, puffs and
 * ground strips into VfxMesh buffers, usually one solid mesh and one glow mesh. A sin-based hash
 * and smoothed 1D noise turn a seed plus an index into repeatable pseudo-random values, and clamp
 * and easeOut turn age ratios into progress. Frame and point builders (basis, onPlane, flat,
 * spherePoint, direction) place vertices, and primitives such as ring, sphere, ribbon, bolt,
 * crystal and sword are combined by the larger effects. The class holds only constants, so each
 * effect's shape depends only on its arguments and, where read, the mesh camera; calling again
 * with the same age and seed repeats the same frame.
 */
package com.selvevel.dogshitskillsofdoomanddespair.client.vfx;

import net.minecraft.world.phys.Vec3;

/**
 * Non-instantiable holder of static helpers; its only fields are constants, so repeated calls
 * share nothing mutable.
 */
final class VfxShapes {
    /**
     * Full turn in radians; loops divide it by a step count to get evenly spaced angles.
     */
    static final double TAU = Math.PI * 2.0;
    /**
     * World up axis, used as the fallback normal in basis and as the normal of groundRing's
     * horizontal frame.
     */
    static final Vec3 UP = new Vec3(0.0, 1.0, 0.0);
    private VfxShapes() {
    }

    /**
     * Limits to the unit range: -0.3 becomes 0.0 and 1.7 becomes 1.0.
     */
    static double clamp(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * Cubic ease-out on the clamped input: fast at first, flat near 1. Example: 0.5 gives 1 -
     * 0.5^3 = 0.875. Inputs at or below 0 give 0 and at or above 1 give 1, so callers can pass raw
     * age ratios, including negative ones before a phase begins.
     */
    static double easeOut(double value) {
        double left = 1.0 - clamp(value);
        return 1.0 - left * left * left;
    }

    /**
     * Deterministic pseudo-random value from a double seed: the sine is scaled up and only its
     * fractional part is kept, so the result lies in [0, 1). The same seed always returns the same
     * value, which lets effects rebuild an identical layout each frame. Callers here offset the
     * seed by an index times varying multipliers to get separate streams.
     */
    static double hash(double value) {
        double mixed = Math.sin(value * 127.1 + 311.7) * 43758.5453;
        return mixed - Math.floor(mixed);
    }

    /**
     * Smooth one-dimensional value noise: hashes the two surrounding whole numbers and blends them
     * with the smoothstep weight 3b^2 - 2b^3, so the output stays in [0, 1) and changes
     * continuously. Example: 2.5 blends hash(2) and hash(3) equally, and whole numbers return
     * their own hash. Adding age times a rate to the argument makes the value drift.
     */
    static double noise(double value) {
        double base = Math.floor(value);
        double blend = value - base;
        blend = blend * blend * (3.0 - 2.0 * blend);
        return hash(base) * (1.0 - blend) + hash(base + 1.0) * blend;
    }

    /**
     * Point on a horizontal circle around center at the given angle, raised by y; angle 0 is +X
     * and a quarter turn is +Z.
     */
    static Vec3 flat(Vec3 center, double radius, double angle, double y) {
        return center.add(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
    }

    /**
     * Builds an orthonormal frame {side, upward, axis} with axis along the normal. A near-zero
     * normal falls back to UP. When the axis is within about 26 degrees of vertical, crossing with
     * UP would nearly vanish, so the X axis is crossed instead. Example: normal (0,0,1) gives side
     * (-1,0,0) and upward (0,1,0).
     */
    static Vec3[] basis(Vec3 normal) {
        Vec3 axis = normal.lengthSqr() < 1.0E-6 ? UP : normal.normalize();
        Vec3 side = axis.cross(Math.abs(axis.y) > 0.9 ? new Vec3(1.0, 0.0, 0.0) : UP).normalize();
        Vec3 upward = side.cross(axis).normalize();
        return new Vec3[] {side, upward, axis};
    }

    /**
     * Point on an ellipse in the plane of frame[0] and frame[1]; radiusX runs along frame[0] and
     * radiusY along frame[1], so frame[2] is the ellipse normal. Only the first two entries of
     * frame are read.
     */
    static Vec3 onPlane(Vec3 center, Vec3[] frame, double radiusX, double radiusY, double angle) {
        return center.add(frame[0].scale(Math.cos(angle) * radiusX)).add(frame[1].scale(Math.sin(angle) * radiusY));
    }

    /**
     * Seeded unit vector: the height is drawn in [-1, 1) and the horizontal radius is sqrt(1 -
     * y^2), which keeps the length at one. A second hash, offset by 57, picks the azimuth
     * separately from the height.
     */
    static Vec3 direction(double seed) {
        double y = hash(seed) * 2.0 - 1.0;
        double ring = Math.sqrt(1.0 - y * y);
        double azimuth = hash(seed + 57.0) * TAU;
        return new Vec3(Math.cos(azimuth) * ring, y, Math.sin(azimuth) * ring);
    }

    /**
     * Point on a sphere from latitude (-pi/2 at the bottom pole, +pi/2 at the top) and longitude;
     * the horizontal ring shrinks with cos(latitude), so both poles collapse to single points.
     */
    static Vec3 spherePoint(Vec3 center, double radius, double latitude, double longitude) {
        double ring = Math.cos(latitude) * radius;
        return center.add(Math.cos(longitude) * ring, Math.sin(latitude) * radius, Math.sin(longitude) * ring);
    }

    /**
     * Returns 0.25 when the camera is within 1.3 times size of origin and 1.0 otherwise; fireball
     * multiplies its puff alphas by this, dimming the explosion when the viewer is that close to
     * the target.
     */
    private static double inside(VfxMesh mesh, Vec3 origin, double size) {
        return mesh.camera().distanceTo(origin) < size * 1.3 ? 0.25 : 1.0;
    }
    /**
     * Annulus of quads between an inner and an outer ellipse in the frame's plane. flatten scales
     * the frame[1] radius, so 1.0 gives a circle. Inner corners get innerColor and outer corners
     * outerColor, giving a radial gradient; inner 0 makes a filled disc. The requested step count
     * is passed through VfxMesh.segments before looping.
     */
    static void ring(VfxMesh mesh, Vec3 center, Vec3[] frame, double inner, double outer, double flatten, int steps,
                              int innerColor, int outerColor) {
        int total = VfxMesh.segments(steps);
        for (int i = 0; i < total; i++) {
            double t0 = TAU * i / total;
            double t1 = TAU * (i + 1) / total;
            mesh.quad(onPlane(center, frame, inner, inner * flatten, t0), onPlane(center, frame, outer, outer * flatten, t0),
                    onPlane(center, frame, outer, outer * flatten, t1), onPlane(center, frame, inner, inner * flatten, t1),
                    innerColor, outerColor, outerColor, innerColor);
        }
    }
    /**
     * Horizontal annulus: frame[0] is +X and frame[1] is +Z, so it lies flat at center's height,
     * with 48 requested steps.
     */
    static void groundRing(VfxMesh mesh, Vec3 center, double inner, double outer, int innerColor, int outerColor) {
        ring(mesh, center, new Vec3[] {new Vec3(1.0, 0.0, 0.0), new Vec3(0.0, 0.0, 1.0), UP}, inner, outer, 1.0, 48,
                innerColor, outerColor);
    }
    /**
     * Single-colored UV sphere of 12 latitude bands and VfxMesh.segments(24) longitude slices;
     * each quad covers one band and one slice.
     */
    private static void sphere(VfxMesh mesh, Vec3 center, double radius, int color) {
        int bands = 12;
        int slices = VfxMesh.segments(24);
        for (int band = 0; band < bands; band++) {
            double lat0 = -Math.PI / 2.0 + Math.PI * band / bands;
            double lat1 = -Math.PI / 2.0 + Math.PI * (band + 1) / bands;
            for (int slice = 0; slice < slices; slice++) {
                double lon0 = TAU * slice / slices;
                double lon1 = TAU * (slice + 1) / slices;
                mesh.quad(spherePoint(center, radius, lat0, lon0), spherePoint(center, radius, lat0, lon1),
                        spherePoint(center, radius, lat1, lon1), spherePoint(center, radius, lat1, lon0), color);
            }
        }
    }
    /**
     * Lumpy, cracking sphere: each vertex radius is pushed in or out by noise, and bright fracture
     * lines appear where the noise runs high, under a halo puff of 1.75 times the radius. The
     * vertex grid is computed once into skin and crack, so neighboring quads share identical
     * corners. Radii at or below 0.01 draw nothing.
     */
    static void unstableSphere(VfxMesh solid, VfxMesh glow, Vec3 center, double radius, double instability,
                                        int core, int shell, double age, double alpha, double seed) {
        if (radius <= 0.01) {
            return;
        }
        int bands = 12;
        int slices = VfxMesh.segments(22);
        Vec3[][] skin = new Vec3[bands + 1][slices];
        double[][] crack = new double[bands + 1][slices];
        // bands + 1 rows are stored so the last band has a row above it; slices wrap through the
        // modulo below instead of a duplicated column.
        for (int band = 0; band <= bands; band++) {
            double lat = -Math.PI / 2.0 + Math.PI * band / bands;
            for (int slice = 0; slice < slices; slice++) {
                boolean pole = band == 0 || band == bands;
                // Pole rows drop the slice term, giving every vertex of a pole the same radius so
                // the pole stays a single point. age * 0.45 drifts the noise so the surface
                // churns. The radius factor is 1 + (n - 0.5) * instability, so instability 0.4
                // spans 0.8 to 1.2 times radius.
                double n = noise(seed + band * 17.3 + (pole ? 0.0 : slice * 5.9) + age * 0.45);
                crack[band][slice] = n;
                skin[band][slice] = spherePoint(center, radius * (1.0 + (n - 0.5) * instability), lat, TAU * slice / slices);
            }
        }
        int dark = VfxMesh.argb(shell, 0.9 * alpha);
        for (int band = 0; band < bands; band++) {
            for (int slice = 0; slice < slices; slice++) {
                int next = (slice + 1) % slices;
                solid.quad(skin[band][slice], skin[band][next], skin[band + 1][next], skin[band + 1][slice], dark);
                // Only cells with noise above 0.68 crack, and fracture rescales that tail to 0..1:
                // n = 0.84 gives 0.5. A diagonal line and a thinner band-edge line at 80 percent
                // alpha are drawn.
                if (crack[band][slice] > 0.68) {
                    double fracture = (crack[band][slice] - 0.68) / 0.32;
                    glow.line(skin[band][slice], skin[band + 1][next], radius * 0.035, VfxMesh.argb(core, fracture * alpha));
                    glow.line(skin[band][slice], skin[band][next], radius * 0.022, VfxMesh.argb(core, fracture * 0.8 * alpha));
                }
            }
        }
        glow.puff(center, radius * 1.75, core, 0.28 * alpha);
    }
    /**
     * Per-point side vectors for camera-facing strips. Each tangent is a central difference,
     * one-sided at the ends; crossing it with the direction to the camera gives a vector
     * perpendicular to both the path and the view, so the strip faces the viewer.
     */
    private static Vec3[] sides(VfxMesh mesh, Vec3[] path) {
        Vec3[] out = new Vec3[path.length];
        Vec3 previous = Vec3.ZERO;
        for (int i = 0; i < path.length; i++) {
            Vec3 tangent = path[Math.min(path.length - 1, i + 1)].subtract(path[Math.max(0, i - 1)]);
            Vec3 side = tangent.cross(mesh.camera().subtract(path[i]));
            // A degenerate cross product reuses the last side, so a segment pointing straight at
            // the camera keeps the previous orientation; at index 0 that reuse yields the zero
            // vector.
            side = side.lengthSqr() < 1.0E-10 ? previous : side.normalize();
            // Flipping to agree with the previous side stops the strip from twisting through
            // itself where the cross product changes sign along the path.
            if (side.dot(previous) < 0.0) {
                side = side.scale(-1.0);
            }
            out[i] = side;
            previous = side;
        }
        return out;
    }

    /**
     * Flat strip along path: at each point the edges sit half of width[i] to either side, and
     * consecutive points form one quad. width must be at least as long as path; fewer than two
     * points draw nothing.
     */
    static void ribbon(VfxMesh mesh, Vec3[] path, double[] width, int color) {
        Vec3[] side = sides(mesh, path);
        for (int i = 1; i < path.length; i++) {
            Vec3 a = side[i - 1].scale(width[i - 1] * 0.5);
            Vec3 b = side[i].scale(width[i] * 0.5);
            mesh.quad(path[i - 1].add(a), path[i - 1].subtract(a), path[i].subtract(b), path[i].add(b), color);
        }
    }

    /**
     * Like ribbon but built as two half-strips from the centerline outward, colored per point.
     * Centerline corners take color[i-1] and color[i]; outer corners take the same ints with the
     * top eight bits cleared, so each half runs from the centerline colors at its inner edge to
     * those masked values at its outer edge.
     */
    static void silk(VfxMesh mesh, Vec3[] path, double[] width, int[] color) {
        Vec3[] side = sides(mesh, path);
        for (int i = 1; i < path.length; i++) {
            int from = color[i - 1];
            int to = color[i];
            for (int edge = -1; edge <= 1; edge += 2) {
                mesh.quad(
                        path[i - 1],
                        path[i],
                        path[i].add(side[i].scale(edge * width[i] * 0.5)),
                        path[i - 1].add(side[i - 1].scale(edge * width[i - 1] * 0.5)),
                        from, to, to & 16777215, from & 16777215);
            }
        }
    }

    /**
     * Soft border band beside a strip: on each side it spans from the strip edge (half width) to
     * spread times that distance, with argb(rgb, alpha) at the inner edge and argb(rgb, 0) at the
     * outer. spread above 1 puts the band outside the strip, and 1 collapses it.
     */
    static void fringe(VfxMesh mesh, Vec3[] path, double[] width, double spread, int rgb, double alpha) {
        Vec3[] side = sides(mesh, path);
        int lit = VfxMesh.argb(rgb, alpha);
        int none = VfxMesh.argb(rgb, 0.0);
        for (int i = 1; i < path.length; i++) {
            for (int edge = -1; edge <= 1; edge += 2) {
                Vec3 inA = path[i - 1].add(side[i - 1].scale(edge * width[i - 1] * 0.5));
                Vec3 inB = path[i].add(side[i].scale(edge * width[i] * 0.5));
                Vec3 outA = path[i - 1].add(side[i - 1].scale(edge * width[i - 1] * 0.5 * spread));
                Vec3 outB = path[i].add(side[i].scale(edge * width[i] * 0.5 * spread));
                mesh.quad(inA, inB, outB, outA, lit, lit, none, none);
            }
        }
    }
    /**
     * Jagged lightning from start to end, drawn as a chain of links, each with a wide soft glow, a
     * colored core line and a thin bright center line. Spans shorter than 0.05 or alpha at or
     * below 0.01 draw nothing.
     */
    static void bolt(VfxMesh glow, Vec3 start, Vec3 end, double width, int hue, double jag, double seed,
                              double age, double alpha) {
        Vec3 span = end.subtract(start);
        double length = span.length();
        if (length < 0.05 || alpha <= 0.01) {
            return;
        }
        // The frame across the span supplies the two sideways directions used for the jag offsets.
        Vec3[] frame = basis(span);
        // Link count scales with length and is clamped to 5..22: a 10-block span gives 16 links, a
        // 20-block span 22.
        int links = (int) Math.max(5.0, Math.min(22.0, length * 1.6));
        // The hash inputs include floor(age / 2), so a jag pattern holds for two age units and
        // then jumps to a new one, flickering instead of moving smoothly.
        double bucket = Math.floor(age / 2.0);
        Vec3 previous = start;
        for (int step = 1; step <= links; step++) {
            double along = (double) step / links;
            // sin(pi * along) makes the sideways offset largest mid-span and vanish at the end, so
            // the bolt still meets end.
            double wobble = Math.sin(Math.PI * along) * jag;
            Vec3 at = start.add(span.scale(along))
                    .add(frame[0].scale((hash(seed + step * 7.1 + bucket * 31.0) - 0.5) * 2.0 * wobble))
                    .add(frame[1].scale((hash(seed + step * 3.7 + bucket * 17.0) - 0.5) * 2.0 * wobble));
            glow.soft(previous, at, width * 6.0, width * 6.0, hue, 0.35 * alpha, 0.35 * alpha);
            glow.line(previous, at, width, VfxMesh.argb(hue, alpha));
            glow.line(previous, at, width * 0.35, VfxMesh.argb(16777215, 0.85 * alpha));
            // Links whose hash exceeds 0.78 sprout a fading spur in a seeded direction, jag * 2.2
            // + 0.2 long.
            if (hash(seed + step * 13.3 + bucket) > 0.78) {
                Vec3 branch = at.add(direction(seed + step + bucket * 5.0).scale(jag * 2.2 + 0.2));
                glow.line(at, branch, width * 0.6, 0.0, VfxMesh.argb(hue, 0.8 * alpha), VfxMesh.argb(hue, 0.0));
            }
            previous = at;
        }
    }

    /**
     * Several overlapping bolts between the same points; branches below 1 still draws one. Each
     * bolt gets its own seed (101 apart) and a brightness factor in 0.55..1 re-rolled each whole
     * age unit. Jaggedness grows with distance up to a cap: 10 blocks gives 0.15 + 0.7 = 0.85, and
     * beyond about 20.7 blocks it stays at 1.6.
     */
    static void lightning(VfxMesh glow, Vec3 start, Vec3 end, double width, int hue, int branches,
                                   double seed, double age, double alpha) {
        double length = start.distanceTo(end);
        for (int i = 0; i < Math.max(1, branches); i++) {
            double flicker = 0.55 + 0.45 * hash(seed + i * 9.0 + Math.floor(age));
            bolt(glow, start, end, width, hue, Math.min(1.6, 0.15 + length * 0.07), seed + i * 101.0,
                    age, alpha * flicker);
        }
    }

    /**
     * Streak that shoots from start to end: the head eases to end over the first 3 age units, and
     * the tail leaves start at age 3 and follows over max(4, duration - 3). Example: duration 10
     * gives a 7-unit tail run, so the streak shrinks to a point at end by age 10.
     */
    static void tracer(VfxMesh glow, Vec3 start, Vec3 end, double width, int hue, double age,
                                double duration, double alpha) {
        Vec3 travel = end.subtract(start);
        double head = easeOut(age / 3.0);
        double tail = easeOut((age - 3.0) / Math.max(4.0, duration - 3.0));
        Vec3 endpoint = start.add(travel.scale(tail));
        Vec3 front = start.add(travel.scale(head));
        glow.soft(endpoint, front, width * 1.5, width * 4.0, hue, 0.1 * alpha, 0.75 * alpha);
        glow.line(endpoint, front, width * 0.1, width * 0.55,
                VfxMesh.argb(hue, 0.2 * alpha), VfxMesh.argb(16777215, 0.95 * alpha));
        glow.puff(front, width * 3.0, hue, 0.7 * alpha);
    }

    /**
     * Tear along start..end. Before age 3 only a thin guide line and a soft glow are drawn, at
     * fixed alpha values. From age 3 a noisy tube grows out from start: rings of jittered radius
     * joined by dark quads and glowing seams, plus crackling arcs and a fading inner flash. Near
     * the end of duration the tube narrows to nothing and leaves drifting bright fragments. Spans
     * under 0.5 draw nothing.
     */
    static void rend(VfxMesh solid, VfxMesh glow, Vec3 start, Vec3 end, double span, int core, int shell,
                              double age, double duration, double alpha, double seed) {
        Vec3 delta = end.subtract(start);
        double length = delta.length();
        if (length < 0.5) {
            return;
        }
        Vec3 forward = delta.scale(1.0 / length);
        Vec3[] frame = basis(forward);
        if (age < 3.0) {
            glow.line(start, end, 0.05, VfxMesh.argb(16777215, 0.9));
            glow.soft(start, end, 0.5, 0.5, core, 0.6, 0.6);
            return;
        }
        // Tube reach eases from 0 to the full length over age 3..7.
        double progress = easeOut((age - 3.0) / 4.0);
        double reach = length * progress;
        // decay climbs from 0 at duration - 14 to 1 at duration - 6, shrinking the tube width to
        // zero over those 8 units.
        double decay = clamp((age - (duration - 14.0)) / 8.0);
        // Width starts 35 percent over span at age 3 and settles to span by age 8, scaled down by
        // decay. Example: span 2 at age 5 with no decay gives 2 * (1 + 0.35 * 0.6) = 2.42.
        double halfWidth = span * (1.0 - decay) * (1.0 + 0.35 * Math.max(0.0, 1.0 - (age - 3.0) / 5.0));

        // Once halfWidth is 0.08 or less only the decay fragments below are drawn.
        if (halfWidth > 0.08) {
            // About one ring per 1.5 blocks of reach, clamped to 8..34, plus the ring at d = 0.
            int samples = (int) Math.max(8.0, Math.min(34.0, reach / 1.5));
            int sides = 14;
            Vec3[] previous = null;
            for (int s = 0; s <= samples; s++) {
                double d = reach * s / samples;
                // envelope narrows the tube near start: 0.12 at d = 0, full width from about 5.3
                // blocks.
                double envelope = Math.min(1.0, 0.12 + d / 6.0);
                // While the tube is still growing, its leading ring is pinched to 20 percent so
                // the front reads as a tapered tip.
                double crossSection = (s == samples && reach < length) ? 0.2 : 1.0;
                Vec3[] ring = new Vec3[sides];
                for (int i = 0; i < sides; i++) {
                    // Each of the 14 ring vertices follows its own noise track; subtracting age *
                    // 1.1 makes the bumps travel along the tube.
                    double tear = noise(seed + i * 11.7 + d * 0.55 - age * 1.1);
                    double radius = halfWidth * envelope * crossSection * (0.65 + 0.7 * tear);
                    ring[i] = onPlane(start.add(forward.scale(d)), frame, radius, radius, TAU * i / sides);
                }
                // The first ring has no predecessor, so quads start from the second ring.
                if (previous != null) {
                    for (int i = 0; i < sides; i++) {
                        int j = (i + 1) % sides;
                        solid.quad(previous[i], previous[j], ring[j], ring[i], VfxMesh.argb(shell, 0.8 * alpha));
                    }
                    // Glowing seams run along every third side, i = 0, 3, 6, 9, 12, each with
                    // brightness from another drifting noise.
                    for (int i = 0; i < sides; i += 3) {
                        double blaze = noise(seed + i * 3.1 + d * 0.4 - age * 1.7);
                        glow.soft(previous[i], ring[i], halfWidth * 0.55, halfWidth * 0.55, core,
                                blaze * 0.9 * alpha, blaze * 0.9 * alpha);
                        glow.line(previous[i], ring[i], 0.04 + halfWidth * 0.025,
                                VfxMesh.argb(core, blaze * alpha));
                    }
                }
                previous = ring;
            }
            // Three arcs whose placement re-rolls every 2 age units; each joins two points at 1.2
            // times the tube width for its start distance, the second 22 percent of reach farther
            // along and 2.2 radians around.
            for (int arc = 0; arc < 3; arc++) {
                double d = hash(seed + arc * 4.0 + Math.floor(age / 2.0)) * reach * 0.75;
                double rotation = hash(seed + arc * 8.0 + Math.floor(age / 2.0)) * TAU;
                double envelope = Math.min(1.0, 0.12 + d / 6.0);
                double radius = halfWidth * envelope * 1.2;
                Vec3 a = onPlane(start.add(forward.scale(d)), frame, radius, radius, rotation);
                Vec3 b = onPlane(start.add(forward.scale(d + reach * 0.22)), frame, radius, radius, rotation + 2.2);
                bolt(glow, a, b, 0.05 + halfWidth * 0.015, core, halfWidth * 0.45 + 0.2, seed + arc, age, alpha);
            }
            // Inner flash along the opened length, fading from 1 at age 3 to 0 at age 8.
            if (age < 8.0) {
                double fade = 1.0 - (age - 3.0) / 5.0;
                glow.line(start, start.add(forward.scale(reach)), halfWidth * 0.2, halfWidth * 0.5,
                        VfxMesh.argb(16777215, 0.4 * fade), VfxMesh.argb(16777215, 0.9 * fade));
            }
        }
        if (decay > 0.0) {
            // scatter stays 1 until duration - 6 and falls to 0 at duration.
            double scatter = 1.0 - clamp((age - (duration - 6.0)) / 6.0);
            for (int i = 0; i < 16; i++) {
                // Fragments with hash under decay * 0.45 are skipped, so more of the 16 drop out
                // as decay rises.
                if (hash(seed + i * 5.0) < decay * 0.45) {
                    continue;
                }
                double d = length * i / 16.0;
                // Fragments are spaced evenly along the full length and pushed along frame[1] by a
                // seeded share of decay * span, spreading apart as decay grows.
                Vec3 center = start.add(forward.scale(d))
                        .add(frame[1].scale((hash(seed + i) - 0.5) * decay * span));
                Vec3 to = center.add(forward.scale(length / 22.0));
                glow.soft(center, to, 0.4, 0.4, core, 0.7 * scatter, 0.7 * scatter);
                glow.line(center, to, 0.05, VfxMesh.argb(16777215, 0.9 * scatter));
            }
        }
    }

    /**
     * Dark core with four spiraling arms and a bright rim. The core radius eases up over 14 age
     * units and is scaled by 0.4 + 0.6 * alpha, so a lower alpha also shrinks it.
     */
    static void blackHole(VfxMesh solid, VfxMesh glow, Vec3 center, double span, int core, int shell,
                                   double age, double alpha, double seed) {
        double radius = span * easeOut(age / 14.0) * (0.4 + 0.6 * alpha);
        // The arms lie in one fixed plane tilted away from horizontal.
        Vec3[] tilt = basis(new Vec3(0.22, 1.0, 0.12));

        for (int arm = 0; arm < 4; arm++) {
            Vec3 previous = null;
            for (int s = 0; s <= 22; s++) {
                double t = s / 22.0;
                // Arms start a quarter turn apart, wind 4.2 radians along their length and rotate
                // slowly with age.
                double angle = TAU * arm / 4.0 + t * 4.2 + age * 0.11 + hash(seed + arm) * 0.8;
                // Arm distance shrinks from 3.4 to 1.0 times the radius along the arm, with noise
                // moving it by up to 8 percent either way.
                double whorl = radius * (3.4 - 2.4 * t) * (0.92 + 0.16 * noise(seed + arm * 7.0 + s * 0.5 - age * 0.2));
                Vec3 point = onPlane(center, tilt, whorl, whorl, angle);
                if (previous != null) {
                    // Width and opacity both grow with t, so arms are thin and faint at their
                    // outer ends and thick and bright where they reach the core.
                    glow.soft(previous, point, radius * 0.75 * t + 0.05, radius * 0.75 * t + 0.05, core,
                            t * 0.65 * alpha, t * 0.65 * alpha);
                    solid.soft(previous, point, radius * 0.3 * t, radius * 0.3 * t, shell, t * 0.8 * alpha, t * 0.8 * alpha);
                }
                previous = point;
            }
        }

        sphere(solid, center, radius, VfxMesh.argb(shell, 0.97 * alpha));
        // The rim ring's frame has its normal pointing at the camera, so the ring appears as a
        // circle around the core from any viewpoint.
        ring(glow, center, basis(glow.camera().subtract(center)), radius * 1.02, radius * 1.22, 1.0, 40,
                VfxMesh.argb(16777215, 0.85 * alpha), VfxMesh.argb(core, 0.0));
    }

    /**
     * Branching ground cracks radiating from center. Each arm takes a seeded heading near an even
     * spacing and a reach of 0.55..1 times length, then walks 9 wandering steps revealed over 9
     * age units. Each step draws a dark ground strip, a thinner bright strip on it, a vertical
     * glow sheet fading upward, and sometimes a short fork.
     */
    static void fissure(VfxMesh solid, VfxMesh glow, Vec3 center, double length, int branches, int core, int shell,
                                 double age, double alpha, double seed) {
        double grow = easeOut(age / 9.0);
        int steps = 9;
        for (int arm = 0; arm < Math.max(1, branches); arm++) {
            double theta = TAU * arm / Math.max(1, branches) + (hash(seed + arm) - 0.5) * 0.8;
            double reach = length * (0.55 + 0.45 * hash(seed + arm * 3.0));
            Vec3 from = center;
            for (int s = 1; s <= steps; s++) {
                // Step s appears once grow reaches s/9 - 0.05; breaking here also skips every
                // later step of the arm.
                if ((double) s / steps > grow + 0.05) {
                    break;
                }
                // Each step bends up to 0.75 radians from the arm's heading, not from the previous
                // step, so arms wander but keep their direction.
                double bend = theta + (hash(seed + arm * 19.0 + s) - 0.5) * 1.5;
                Vec3 to = flat(from, reach / steps, bend, 0.0);
                // Width tapers linearly to zero at the arm's end from a base capped at 0.45,
                // before the 1.5 and 0.55 multipliers below. Example: length 6 gives 0.27, and
                // step 1 runs from 0.27 to 0.24.
                double w0 = Math.min(0.45, 0.06 + length * 0.035) * (1.0 - (s - 1.0) / steps);
                double w1 = Math.min(0.45, 0.06 + length * 0.035) * (1.0 - (double) s / steps);
                // The dark strip is raised 0.025 and the glowing one 0.04, putting the glow layer
                // above the dark one.
                solid.ground(from.add(0, 0.025, 0), to.add(0, 0.025, 0), w0 * 1.5, w1 * 1.5,
                        VfxMesh.argb(shell, 0.85 * alpha), VfxMesh.argb(shell, 0.7 * alpha));
                double molten = 0.55 + 0.45 * noise(seed + s * 0.9 - age * 0.35 + arm);
                glow.ground(from.add(0, 0.04, 0), to.add(0, 0.04, 0), w0 * 0.55, w1 * 0.55,
                        VfxMesh.argb(core, molten * alpha), VfxMesh.argb(core, molten * alpha));
                double rise = 0.25 + noise(seed + arm * 5.0 + s + age * 0.18) * 0.8;
                glow.quad(from, to, to.add(0, rise, 0), from.add(0, rise, 0),
                        VfxMesh.argb(core, 0.3 * molten * alpha), VfxMesh.argb(core, 0.3 * molten * alpha),
                        VfxMesh.argb(core, 0), VfxMesh.argb(core, 0));
                // Steps whose hash exceeds 0.72 add a fork turned 1.1 radians to a seeded side,
                // 1.2 step lengths long, tapering to zero width.
                if (hash(seed + arm * 31.0 + s) > 0.72) {
                    Vec3 fork = flat(to, reach / steps * 1.2,
                            bend + (hash(seed + s) > 0.5 ? 1.1 : -1.1), 0.0);
                    glow.ground(to.add(0, 0.04, 0), fork.add(0, 0.04, 0), w1 * 0.4, 0.0,
                            VfxMesh.argb(core, 0.8 * alpha), VfxMesh.argb(core, 0));
                }
                from = to;
            }
        }
    }
    /**
     * Five-sided pyramid: a regular pentagon of radius girth around foot, across axis, with
     * triangles up to the tip at height along axis. Face shades step from 0.55 to 1.0 by index for
     * a faceted look, and each base-to-tip edge gets a glow line narrowing toward the tip.
     */
    private static void crystal(VfxMesh solid, VfxMesh glow, Vec3 foot, Vec3 axis, double height, double girth,
                              int color, int edge, double alpha) {
        Vec3[] frame = basis(axis);
        Vec3 tip = foot.add(axis.normalize().scale(height));
        int faces = 5;
        Vec3[] ring = new Vec3[faces];
        for (int i = 0; i < faces; i++) {
            ring[i] = onPlane(foot, frame, girth, girth, TAU * i / faces);
        }
        for (int i = 0; i < faces; i++) {
            Vec3 a = ring[i];
            Vec3 b = ring[(i + 1) % faces];
            double shade = 0.55 + 0.45 * i / (faces - 1.0);
            solid.triangle(a, b, tip, VfxMesh.argb(color, alpha * shade), VfxMesh.argb(color, alpha * shade),
                    VfxMesh.argb(edge, alpha));
            glow.line(a, tip, girth * 0.12, 0.01, VfxMesh.argb(edge, 0.15 * alpha), VfxMesh.argb(edge, 0.9 * alpha));
        }
    }
    /**
     * Ring of crystals erupting around center. Each spike waits a seeded 0..6 age units, then
     * grows over 3; spikes are spread evenly around the circle with jitter, at 0.55..1.1 times
     * span. Height also scales with 0.35 + 0.65 * alpha.
     */
    static void spikes(VfxMesh solid, VfxMesh glow, Vec3 center, double span, double reach, int count,
                                int color, int edge, double age, double alpha, double seed) {
        for (int i = 0; i < Math.max(1, count); i++) {
            double start = hash(seed + i) * 6.0;
            double local = age - start;
            if (local <= 0.0) {
                continue;
            }
            double angle = TAU * i / Math.max(1, count) + (hash(seed + i * 2.0) - 0.5) * 0.7;
            double out = span * (0.55 + 0.55 * hash(seed + i * 3.0));
            double height = reach * (0.35 + 0.75 * hash(seed + i * 5.0)) * easeOut(local / 3.0) * (0.35 + 0.65 * alpha);
            // Bases are set 0.1 below center's height.
            Vec3 base = flat(center, out, angle, -0.1);
            // Lean is up plus an outward tilt of 0.2..0.7 along the spike's angle, so the crystals
            // fan outward.
            Vec3 lean = new Vec3(Math.cos(angle) * (0.2 + hash(seed + i * 7.0) * 0.5), 1.0,
                    Math.sin(angle) * (0.2 + hash(seed + i * 11.0) * 0.5));
            double girth = height * 0.16;
            crystal(solid, glow, base, lean, height, girth, color, edge, 0.92 * alpha);
            // Even-indexed spikes get a smaller companion crystal 0.35 away with a shifted lean.
            if (i % 2 == 0) {
                Vec3 offset = flat(base, 0.35, angle + 1.8, 0.0);
                crystal(solid, glow, offset, lean.add(0.3, 0.0, -0.2), height * 0.45, height * 0.09, color, edge, 0.85 * alpha);
            }
            // A burst puff at the base fades out over the first 6 age units after the spike
            // starts.
            if (local < 6.0) {
                glow.puff(base.add(0.0, 0.3, 0.0), 0.9, edge, 0.5 * (1.0 - local / 6.0));
            }
        }
    }

    /**
     * Flying shards around core: each has a seeded direction and a personal speed factor of
     * 0.35..1.1. Positions come from shardPosition at the current progress and 0.07 earlier, and
     * the soft strip between them forms a motion trail. Each shard is a tumbling pair of triangles
     * sharing the left-right edge.
     */
    static void shards(VfxMesh solid, VfxMesh glow, Vec3 core, double speed, int count, boolean collapse,
                                int color, int edge, double age, double duration, double alpha, double seed) {
        // Progress as a share of duration; shardPosition expects this 0..1 value.
        double linear = clamp(age / duration);
        for (int i = 0; i < Math.max(1, count); i++) {
            Vec3 bearing = direction(seed + i * 1.31);
            double personal = 0.35 + 0.75 * hash(seed + i * 4.7);
            Vec3 position = shardPosition(core, bearing, speed * personal, collapse, linear);
            Vec3 previous = shardPosition(core, bearing, speed * personal, collapse, Math.max(0.0, linear - 0.07));
            double length = 0.08 + 0.2 * hash(seed + i * 9.0);
            double spin = age * (0.2 + hash(seed + i) * 0.5) + i;
            // The spine direction turns with age at a per-shard rate, tumbling the shard.
            Vec3 spine = new Vec3(Math.cos(spin), Math.sin(spin * 0.7), Math.sin(spin)).normalize();
            Vec3[] frame = basis(spine);
            Vec3 tip = position.add(spine.scale(length * 1.7));
            Vec3 tail = position.subtract(spine.scale(length));
            Vec3 left = position.add(frame[0].scale(length * 0.6));
            Vec3 right = position.subtract(frame[0].scale(length * 0.4)).add(frame[1].scale(length * 0.3));
            solid.triangle(tip, left, right, VfxMesh.argb(edge, alpha), VfxMesh.argb(color, alpha), VfxMesh.argb(color, alpha));
            solid.triangle(tail, left, right, VfxMesh.argb(color, 0.7 * alpha), VfxMesh.argb(color, alpha), VfxMesh.argb(color, alpha));
            glow.line(tip, left, 0.025, VfxMesh.argb(edge, 0.8 * alpha));
            glow.soft(previous, position, 0.02, length * 0.8, edge, 0.0, 0.45 * alpha);
        }
    }

    /**
     * collapse pulls shards in: distance speed * (1 - L^2) + 0.15 goes from speed + 0.15 at L = 0
     * to 0.15 at L = 1. Otherwise shards ease outward and follow a vertical arc of (0.35L -
     * 0.85L^2) * speed, rising until L is about 0.21 and ending 0.5 * speed below start height at
     * L = 1.
     */
    private static Vec3 shardPosition(Vec3 core, Vec3 bearing, double speed, boolean collapse, double linear) {
        if (collapse) {
            double pinch = 1.0 - linear * linear;
            return core.add(bearing.scale(speed * pinch + 0.15));
        }
        double out = easeOut(linear);
        return core.add(bearing.scale(speed * out + 0.2)).add(0.0, speed * (0.35 * linear - 0.85 * linear * linear), 0.0);
    }

    /**
     * Expanding smoke of 26 puffs with seeded angle, spread, rise and size. Spread eases at a
     * per-puff rate of 1.1..2.1 times progress, and puffs grow with 0.5 + t while fading to 40
     * percent of their starting alpha. Every fourth puff gets a smaller ember glow that fades
     * fully by t = 1.
     */
    static void smoke(VfxMesh solid, VfxMesh glow, Vec3 center, double span, int color, int ember,
                              double age, double duration, double alpha, double seed) {
        double t = clamp(age / duration);
        for (int i = 0; i < 26; i++) {
            double angle = hash(seed + i) * TAU;
            double outward = span * easeOut(t * (1.1 + hash(seed + i * 2.0))) * (0.3 + 0.8 * hash(seed + i * 3.0));
            double rise = t * (0.3 + hash(seed + i * 5.0) * 1.4);
            Vec3 pos = flat(center, outward, angle + t * (hash(seed + i * 4.0) - 0.5), 0.2 + rise);
            // The size scale is span * 0.4, capped at 1.6 from span 4 upward.
            double radius = (0.35 + hash(seed + i * 6.0) * 0.55) * (0.5 + t) * Math.min(1.6, span * 0.4);
            solid.puff(pos, radius, color, 0.55 * alpha * (1.0 - t * 0.6));
            if (i % 4 == 0) {
                glow.puff(pos, radius * 0.5, ember, 0.4 * alpha * (1.0 - t));
            }
        }
    }

    /**
     * Flame tongues over a disc. Each tongue has a seeded position and cycles through a life of
     * 0..1 at its own rate; its height, base lift and brightness follow that life, so tongues rise
     * and fade out of step with each other.
     */
    static void flames(VfxMesh glow, Vec3 center, double span, double height, int count, int core, int heat,
                                double age, double alpha, double seed) {
        double grow = easeOut(age / 7.0) * (0.4 + 0.6 * alpha);
        for (int i = 0; i < Math.max(1, count); i++) {
            double angle = hash(seed + i) * TAU;
            // The square root pushes hash values outward, spreading feet over the disc's area
            // instead of bunching them at center.
            double reach = span * Math.sqrt(hash(seed + i * 2.0));
            double speed = 0.035 + hash(seed + i * 3.0) * 0.03;
            // Life wraps every 1/speed age units, about 15 to 29, with a seeded phase.
            double life = (age * speed + hash(seed + i * 4.0)) % 1.0;
            double tall = height * (0.35 + 0.65 * hash(seed + i * 5.0)) * grow * (0.6 + 0.4 * Math.sin(Math.PI * life));
            Vec3 foot = flat(center, reach, angle, life * height * 0.2);
            Vec3 previous = foot;
            // Seven segments climb to the tongue's height, swaying sideways by noise that grows
            // with t; widths taper to zero at the top.
            for (int s = 1; s <= 7; s++) {
                double t = s / 7.0;
                Vec3 at = foot.add((noise(seed + i * 7.0 + t * 3.0 - age * 0.3) - 0.5) * t * 1.3,
                        tall * t,
                        (noise(seed + i * 9.0 + t * 3.0 - age * 0.3) - 0.5) * t * 1.3);
                double w0 = (1.0 - (s - 1) / 7.0) * (0.25 + span * 0.09);
                double w1 = (1.0 - t) * (0.25 + span * 0.09);
                // sin(pi * life) fades each tongue in at the start of its cycle and out at the
                // end.
                double vanish = Math.sin(Math.PI * life) * alpha;
                glow.soft(previous, at, w0 * 1.8, w1 * 1.8, core, vanish * (1.0 - t * 0.6), vanish * (1.0 - t));
                glow.soft(previous, at, w0 * 0.6, w1 * 0.6, heat, vanish * (1.0 - t), vanish * (1.0 - t) * 0.5);
                previous = at;
            }
        }
    }

    /**
     * Two phases. For the first 6 age units a glowing projectile moves linearly from origin to
     * target, with a trail 0.4 of the path behind it, at fixed alpha values. After that 40 puffs
     * explode over target, swelling over 8 units, rising quadratically with blast progress and
     * turning from bright to dark as each one's fade passes.
     */
    static void fireball(VfxMesh solid, VfxMesh glow, Vec3 origin, Vec3 target, double span, int core, int heat,
                                  double age, double duration, double alpha, double seed) {
        double flight = 6.0;
        if (age < flight) {
            double travel = age / flight;
            Vec3 at = origin.lerp(target, travel);
            Vec3 trail = origin.lerp(target, Math.max(0.0, travel - 0.4));
            glow.soft(trail, at, 0.1, 1.5, core, 0.0, 0.85);
            glow.puff(at, 1.1, core, 0.95);
            glow.puff(at, 0.5, heat, 1.0);
            solid.puff(at, 0.22, 0x180400, 0.9);
            return;
        }
        double life = age - flight;
        // blast spreads post-impact time over the rest of duration.
        double blast = clamp(life / (duration - flight));
        double bloom = inside(glow, target, span);
        double swell = easeOut(life / 8.0);
        for (int i = 0; i < 40; i++) {
            Vec3 dir = direction(seed + i);
            double out = span * swell * (0.25 + 0.75 * hash(seed + i * 3.0));
            double rise = blast * blast * span * (0.5 + hash(seed + i * 5.0));
            // abs(dir.y) keeps every puff at or above target's height before rise is added.
            Vec3 pos = target.add(dir.x * out, Math.abs(dir.y) * out * 0.8 + rise, dir.z * out);
            double radius = span * (0.2 + 0.22 * hash(seed + i * 7.0)) * (0.5 + 0.5 * swell);
            // Each puff's fade is offset by a seeded amount up to 0.4, so some puffs dim earlier
            // than others.
            double fade = clamp(blast * 1.6 - hash(seed + i * 11.0) * 0.4);
            glow.puff(pos, radius, core, 0.65 * (1.0 - fade) * bloom);
            glow.puff(pos, radius * 0.45, heat, 0.75 * Math.max(0.0, 1.0 - fade * 2.0) * bloom);
            // The dark smoke layer grows with fade and then vanishes as blast reaches 1.
            solid.puff(pos, radius * 0.9, 0x1A0802, 0.6 * fade * (1.0 - blast) * bloom);
        }
    }
    /**
     * A sword dropping point first onto impact: lift goes from 1 to 0 over 8 age units and the tip
     * height is lift^2 * 26 - 0.4, so at age 4 the tip is 6.1 above impact and from age 8 it rests
     * 0.4 below. After landing, a ground ring expands to radius 6 over 12 age units and fades.
     */
    static void spear(VfxMesh solid, VfxMesh glow, Vec3 impact, double length, int steel, int runes,
                               double age, double alpha) {
        double fall = age / 8.0;
        double lift = Math.max(0.0, 1.0 - fall);
        Vec3 tip = impact.add(0.0, lift * lift * 26.0 - 0.4, 0.0);
        sword(solid, glow, tip, new Vec3(0.0, -1.0, 0.0), length, steel, runes, alpha);
        // A vertical glow trail above the tip, narrowing and fading toward its top.
        glow.soft(tip, tip.add(0.0, length * 2.4, 0.0), length * 0.35, 0.0, steel, 0.65 * alpha, 0.0);
        if (lift <= 0.0) {
            double t = clamp((age - 8.0) / 12.0);
            groundRing(glow, impact.add(0.0, 0.15, 0.0), t * 6.0, t * 6.0 + 0.35,
                    VfxMesh.argb(steel, 0.0), VfxMesh.argb(runes, (1.0 - t) * alpha));
        }
    }
    /**
     * Shattering pane facing the camera. Cracks spread from center over 11 age units; from age 14
     * the pane breaks and its triangles shrink, scatter and fall through duration. The 13-spoke,
     * 5-ring grid of jittered points is rebuilt from the seed each call, so the crack and fragment
     * phases use the same layout.
     */
    static void glass(VfxMesh solid, VfxMesh glow, Vec3 center, double radius, int steel, int edge,
                               double age, double duration, double alpha, double seed) {
        Vec3 toward = glow.camera().subtract(center);
        Vec3[] frame = basis(toward);
        double crack = easeOut(age / 11.0);
        double fall = clamp((age - 14.0) / (duration - 14.0));
        int spokes = 13;
        double[][] angle = new double[spokes][5];
        Vec3[][] grid = new Vec3[spokes][5];
        for (int i = 0; i < spokes; i++) {
            for (int s = 0; s < 5; s++) {
                double wobble = (hash(seed + i * 13.0 + s) - 0.5) * 0.5;
                angle[i][s] = TAU * i / spokes + wobble;
                // Ring s sits at s/4 of radius times a seeded 0.75..1.2; ring 0 collapses onto
                // center.
                double reach = radius * (s / 4.0) * (0.75 + 0.45 * hash(seed + i * 17.0 + s * 3.0));
                grid[i][s] = onPlane(center, frame, reach, reach, angle[i][s]);
            }
        }
        // Before the fall, spoke segments appear outward while s/4 stays within crack + 0.1, at
        // fixed alpha values; segments whose hash exceeds 0.35 also get a cross-link to the next
        // spoke at the same ring.
        if (fall <= 0.0) {
            for (int i = 0; i < spokes; i++) {
                for (int s = 1; s < 5; s++) {
                    if (s / 4.0 > crack + 0.1) {
                        break;
                    }
                    glow.soft(grid[i][s - 1], grid[i][s], 0.35, 0.25, steel, 0.7, 0.5);
                    glow.line(grid[i][s - 1], grid[i][s], 0.07, 0.04,
                            VfxMesh.argb(16777215, 0.95), VfxMesh.argb(edge, 0.9));
                    if (hash(seed + i * 7.0 + s) > 0.35) {
                        glow.line(grid[i][s], grid[(i + 1) % spokes][s], 0.035, VfxMesh.argb(edge, 0.8));
                    }
                }
            }
            return;
        }
        // Each fragment is the triangle (spoke i ring s-1, spoke i ring s, spoke i+1 ring s). It
        // shrinks toward its centroid by 1 - 0.6 * fall, moves outward by 0.9 * fall of the
        // centroid's offset from center, is nudged along frame[2], the axis toward the camera, and
        // drops by fall^2 * radius * 0.8.
        for (int i = 0; i < spokes; i++) {
            for (int s = 1; s < 5; s++) {
                Vec3 a = grid[i][s - 1];
                Vec3 b = grid[i][s];
                Vec3 c = grid[(i + 1) % spokes][s];
                Vec3 centroid = a.add(b).add(c).scale(1.0 / 3.0);
                Vec3 away = centroid.subtract(center);
                Vec3 drift = away.scale(fall * 0.9)
                        .add(frame[2].scale((hash(seed + i + s * 41.0) - 0.5) * fall * radius))
                        .add(0.0, -fall * fall * radius * 0.8, 0.0);
                double shrink = 1.0 - fall * 0.6;
                Vec3 pa = centroid.add(a.subtract(centroid).scale(shrink)).add(drift);
                Vec3 pb = centroid.add(b.subtract(centroid).scale(shrink)).add(drift);
                Vec3 pc = centroid.add(c.subtract(centroid).scale(shrink)).add(drift);
                solid.triangle(pa, pb, pc, VfxMesh.argb(0xA0008, 0.6 * (1.0 - fall)),
                        VfxMesh.argb(0xA0008, 0.6 * (1.0 - fall)), VfxMesh.argb(steel, 0.5 * (1.0 - fall)));
                glow.line(pa, pb, 0.03, VfxMesh.argb(edge, 0.9 * (1.0 - fall)));
                glow.line(pb, pc, 0.03, VfxMesh.argb(16777215, 0.8 * (1.0 - fall)));
            }
        }
    }

    /**
     * Chains running from anchors around center toward it. Links appear from the anchor inward
     * over 8 age units; in the last 8 units of duration links vanish at seeded times and the rest
     * drop. Anchors alternate between 1.1 below center (even indices) and 1.5 above (odd).
     */
    static void chains(VfxMesh glow, Vec3 center, double reach, int count, int iron, int runes, double age,
                                double duration, double alpha, double seed) {
        double throwReach = easeOut(age / 8.0);
        double snap = clamp((age - (duration - 8.0)) / 8.0);
        for (int i = 0; i < Math.max(1, count); i++) {
            double angle = TAU * i / Math.max(1, count) + hash(seed + i) * 0.6;
            double out = reach;
            double up = -1.1 + (i % 2) * 2.6;
            Vec3 anchor = flat(center, out, angle, up);
            int links = 16;
            for (int l = 0; l < links; l++) {
                // Link t runs from 1/32 to 31/32; a link appears once throwReach passes its t, and
                // the break skips the later ones.
                double t = (l + 0.5) / links;
                if (t > throwReach) {
                    break;
                }
                if (snap > 0.0 && hash(seed + i * 3.0 + l) < snap) {
                    continue;
                }
                // Sag peaks mid-chain, dies out by age 12 and swings up and down with sin(age *
                // 0.9 + i).
                double sag = Math.sin(Math.PI * t) * (1.0 - clamp(age / 12.0)) * 0.9;
                Vec3 at = anchor.lerp(center, t).add(0.0, sag * Math.sin(age * 0.9 + i), 0.0)
                        .add(0.0, -snap * snap * 1.5 * hash(seed + l), 0.0);
                Vec3 axial = center.subtract(anchor).normalize();
                // Alternate links use the two perpendicular vectors of the chain's frame, turning
                // each link 90 degrees from the last. frame[2] is the link's loop normal, so links
                // whose normal points mostly up take runes and the others take iron.
                Vec3[] frame = basis(l % 2 == 0 ? basis(axial)[0] : basis(axial)[1]);
                double radius = 0.075;
                double round = 0.14;
                Vec3 previous = at.add(axial.scale(round));
                // Each link is an 8-segment loop, 0.14 along the chain and 0.075 across, starting
                // and ending at the angle-0 point.
                for (int k = 1; k <= 8; k++) {
                    double a = TAU * k / 8.0;
                    Vec3 corner = at.add(axial.scale(Math.cos(a) * round))
                            .add((l % 2 == 0 ? basis(axial)[1] : basis(axial)[0]).scale(Math.sin(a) * radius));
                    glow.line(previous, corner, 0.032, VfxMesh.argb(frame[2].y > 0.5 ? runes : iron, 0.95 * alpha * (1 - snap)));
                    previous = corner;
                }
            }
            glow.puff(anchor, 0.35, iron, 0.7 * alpha * (1 - snap));
        }
    }

    /**
     * Ground sigil that grows out over 12 age units and turns slowly: an outer rim, a thin inner
     * circle, a faint band between them, a star polygon inside, and tick marks turning the other
     * way at 1.5 times the speed.
     */
    static void sigil(VfxMesh glow, Vec3 center, double radius, int line, int fill, int points, double age,
                               double alpha) {
        double reveal = easeOut(age / 12.0);
        double r = radius * reveal;
        double spin = age * 0.022;
        int n = Math.max(3, points);
        double thick = Math.max(0.03, radius * 0.011);
        groundRing(glow, center, r * 0.975, r, VfxMesh.argb(line, 0.75 * alpha), VfxMesh.argb(line, 0.75 * alpha));
        groundRing(glow, center, r * 0.68, r * 0.692, VfxMesh.argb(fill, 0.6 * alpha), VfxMesh.argb(fill, 0.6 * alpha));
        groundRing(glow, center, r * 0.7, r * 0.975, VfxMesh.argb(line, 0), VfxMesh.argb(line, 0.12 * alpha));
        // Star polygon: each vertex joins the one skip steps ahead. Example: 5 points gives skip
        // 2, a pentagram; 6 gives skip 2, two triangles; 3 or 4 give skip 1, a plain polygon.
        int skip = Math.max(1, (n - 1) / 2);
        for (int i = 0; i < n; i++) {
            double a0 = spin + TAU * i / n;
            double a1 = spin + TAU * (i + skip) / n;
            Vec3 p0 = flat(center, r * 0.68, a0, 0.02);
            Vec3 p1 = flat(center, r * 0.68, a1, 0.02);
            glow.line(p0, p1, thick, VfxMesh.argb(fill, 0.55 * alpha));
        }
        // Tick marks grow with radius, 10 plus three per block, capped at 40: radius 5 gives 25.
        // Their jitter hashes use only the index, not seed, so sigils of the same radius share one
        // mark layout.
        int marks = Math.min(40, 10 + (int) (radius * 3.0));
        for (int i = 0; i < marks; i++) {
            double a = -spin * 1.5 + TAU * i / marks;
            double jitter = hash(i * 3.0) * 0.06;
            double r0 = r * (0.75 + jitter);
            double r1 = r * (0.86 + hash(i * 7.0) * 0.08);
            Vec3 outer = flat(center, r0, a, 0.02);
            Vec3 tip = flat(center, r1, a + (hash(i) - 0.5) * 0.12, 0.02);
            glow.line(outer, tip, thick, VfxMesh.argb(line, 0.65 * alpha));
            Vec3 seal = flat(center, r1, a, 0.02);
            glow.line(seal, flat(center, r1, a + TAU / marks * 0.4, 0.02), thick * 0.8, VfxMesh.argb(line, 0.5 * alpha));
        }
    }

    /**
     * Expanding ground shockwave. The front eases from 0.6 to radius over duration while alpha
     * falls linearly to zero. Each of 56 segments draws a flat band fading inward from the front
     * and a low vertical dust wall whose height follows noise.
     */
    static void shockwave(VfxMesh glow, Vec3 center, double radius, int hot, int glass, double age, double duration) {
        double linear = clamp(age / duration);
        double reach = 0.6 + (radius - 0.6) * easeOut(linear);
        double fade = 1.0 - linear;
        double thickness = 0.4 + radius * 0.06;
        int steps = 56;
        for (int i = 0; i < steps; i++) {
            double a0 = TAU * i / steps;
            double a1 = TAU * (i + 1) / steps;
            // Noise per segment edge wiggles the front by 0.95..1.05 of reach. The (i + 1) % steps
            // wrap gives the last segment's end the same value as the first segment's start,
            // closing the ring without a gap.
            double r0 = reach * (0.95 + 0.1 * noise(i % steps * 0.7));
            double r1 = reach * (0.95 + 0.1 * noise((i + 1) % steps * 0.7));
            glow.quad(flat(center, r0 - thickness, a0, 0.05), flat(center, r0, a0, 0.05),
                    flat(center, r1, a1, 0.05), flat(center, r1 - thickness, a1, 0.05),
                    VfxMesh.argb(glass, 0.0), VfxMesh.argb(hot, 0.6 * fade),
                    VfxMesh.argb(hot, 0.6 * fade), VfxMesh.argb(glass, 0.0));
            double dust = noise(i * 1.9 + age * 0.5) * (0.3 + radius * 0.07) * fade;
            glow.quad(flat(center, r0, a0, 0.0), flat(center, r1, a1, 0.0),
                    flat(center, r1, a1, dust), flat(center, r0, a0, dust),
                    VfxMesh.argb(hot, 0.35 * fade), VfxMesh.argb(hot, 0.35 * fade),
                    VfxMesh.argb(glass, 0.0), VfxMesh.argb(glass, 0.0));
        }
    }
    /**
     * Pulsing orb with inward streaks. The radius eases in over 8 age units and breathes by 4
     * percent. Ten streaks in fixed directions slide toward the surface, their far ends reaching
     * 1.1 times the radius as pull falls to zero, repeating every 20 age units at staggered
     * phases.
     */
    static void orb(VfxMesh solid, VfxMesh glow, Vec3 center, double radius, int core, int shell,
                             double age, double alpha) {
        double swell = easeOut(age / 8.0);
        double r = radius * swell * (1.0 + Math.sin(age * 0.7) * 0.04);
        sphere(solid, center, r, VfxMesh.argb(shell, 0.92 * alpha));
        glow.puff(center, r * 2.1, core, 0.5 * alpha);
        for (int i = 0; i < 10; i++) {
            double pull = 1.0 - ((age * 0.05 + hash(i)) % 1.0);
            Vec3 dir = direction(i * 7.0);
            Vec3 far = center.add(dir.scale(r * (1.1 + pull * 1.8)));
            Vec3 near = center.add(dir.scale(r * (1.05 + pull)));
            glow.line(far, near, 0.0, r * 0.08, VfxMesh.argb(core, 0.0), VfxMesh.argb(core, 0.8 * alpha));
        }
    }

    /**
     * Crescent slashes, one starting every 1.5 age units and each lasting 9. Each lies in a plane
     * with a seeded normal and sweeps from a seeded start angle through 0.8..1.5 pi over 3 units
     * while fading linearly.
     */
    static void slashes(VfxMesh glow, Vec3 center, double arm, int edge, int runes, int count, double age,
                                 double alpha, double seed) {
        for (int i = 0; i < Math.max(1, count); i++) {
            double start = i * 1.5;
            double local = age - start;
            if (local < 0.0 || local > 9.0) {
                continue;
            }
            double h = hash(seed + i * 7.0) * TAU;
            Vec3[] frame = basis(direction(seed + i * 29.0));
            double sweep = easeOut(local / 3.0) * Math.PI * (0.8 + hash(seed + i) * 0.7);
            double fade = alpha * (1.0 - local / 9.0);
            double reach = arm * (0.7 + hash(seed + i * 3.0) * 0.45);
            int steps = 18;
            for (int s = 0; s < steps; s++) {
                double a0 = h + sweep * s / steps;
                double a1 = h + sweep * (s + 1) / steps;
                // Crescent thickness follows a sine from zero at both ends to 16 percent of reach
                // mid-arc.
                double taper0 = Math.sin(Math.PI * s / steps) * reach * 0.16;
                double taper1 = Math.sin(Math.PI * (s + 1) / steps) * reach * 0.16;
                Vec3 outer0 = onPlane(center, frame, reach, reach, a0);
                Vec3 outer1 = onPlane(center, frame, reach, reach, a1);
                Vec3 inner0 = onPlane(center, frame, reach - taper0, reach - taper0, a0);
                Vec3 inner1 = onPlane(center, frame, reach - taper1, reach - taper1, a1);
                glow.quad(outer0, inner0, inner1, outer1,
                        VfxMesh.argb(runes, fade), VfxMesh.argb(edge, 0), VfxMesh.argb(edge, 0), VfxMesh.argb(runes, fade));
                glow.line(outer0, outer1, 0.035, VfxMesh.argb(16777215, fade));
            }
        }
    }

    /**
     * Elliptical portal across outward, stretched 1.35 along frame[1]. It opens over the first 5
     * age units and closes over the last 6: duration 40 at age 37 gives min(1, easeOut(0.5)) =
     * 0.875. Unless depart is set it is filled with a solid disc at 90 percent of the rim radius;
     * the rim wobbles with drifting noise.
     */
    static void portal(VfxMesh solid, VfxMesh glow, Vec3 center, Vec3 outward, double radius, int hot,
                                int frame, boolean depart, double age, double duration, double alpha) {
        double open = Math.min(easeOut(age / 5.0), easeOut((duration - age) / 6.0));
        double r = radius * open;
        Vec3[] basis = basis(outward);
        double squash = 1.35;
        if (!depart) {
            ring(solid, center, basis, 0.0, r * 0.9, squash, 32,
                    VfxMesh.argb(frame, 0.85 * alpha), VfxMesh.argb(frame, 0.65 * alpha));
        }
        int seg = 40;
        for (int i = 0; i < seg; i++) {
            double a0 = TAU * i / seg;
            double a1 = TAU * (i + 1) / seg;
            // The (i + 1) % seg wrap gives the last segment the same wobble at its end as the
            // first at its start, closing the rim.
            double wobble0 = 0.93 + 0.14 * noise(i % seg * 0.9 + age * 0.35);
            double wobble1 = 0.93 + 0.14 * noise((i + 1) % seg * 0.9 + age * 0.35);
            Vec3 p0 = onPlane(center, basis, r * wobble0, r * wobble0 * squash, a0);
            Vec3 p1 = onPlane(center, basis, r * wobble1, r * wobble1 * squash, a1);
            glow.soft(p0, p1, 0.45, 0.45, hot, 0.7 * alpha, 0.7 * alpha);
            glow.line(p0, p1, 0.045, VfxMesh.argb(16777215, 0.9 * alpha));
        }
    }

    /**
     * Ground clock face opening over 9 age units: a rim, a faint inner band, 60 ticks with every
     * fifth longer and thicker, two hands and fading ghosts behind the minute hand. reversed flips
     * the direction of both hands.
     */
    static void clock(VfxMesh glow, Vec3 center, double radius, int face, int hands, boolean reversed,
                               double age, double alpha) {
        double open = easeOut(age / 9.0);
        double r = radius * open;
        double sign = reversed ? -1.0 : 1.0;
        groundRing(glow, center, r * 0.975, r, VfxMesh.argb(face, 0.8 * alpha), VfxMesh.argb(face, 0.8 * alpha));
        groundRing(glow, center, r * 0.6, r * 0.975, VfxMesh.argb(hands, 0), VfxMesh.argb(hands, 0.13 * alpha));
        for (int i = 0; i < 60; i++) {
            double a = TAU * i / 60.0;
            double reach0 = i % 5 == 0 ? 0.82 : 0.92;
            glow.line(flat(center, r * reach0, a, 0.03), flat(center, r * 0.96, a, 0.03),
                    i % 5 == 0 ? 0.07 : 0.022, VfxMesh.argb(face, 0.75 * alpha));
        }
        // The minute hand turns six times as fast as the hour hand, 0.42 versus 0.07 radians per
        // age unit.
        double minute = sign * age * 0.42;
        double hour = sign * age * 0.07;
        glow.line(center.add(0, 0.06, 0), flat(center, r * 0.86, minute, 0.06), 0.13, 0.01,
                VfxMesh.argb(16777215, 0.9 * alpha), VfxMesh.argb(face, 0.7 * alpha));
        glow.line(center.add(0, 0.06, 0), flat(center, r * 0.54, hour, 0.06), 0.2, 0.02,
                VfxMesh.argb(16777215, 0.9 * alpha), VfxMesh.argb(hands, 0.7 * alpha));
        // Seven ghosts trail the minute hand 0.13 radians apart, fading from 7/8 to 1/8 of 0.3
        // alpha.
        for (int ghost = 1; ghost <= 7; ghost++) {
            double a = minute - sign * ghost * 0.13;
            Vec3 tail = flat(center, r * 0.84, a, 0.04);
            glow.line(center.add(0, 0.04, 0), tail, 0.1, 0.0,
                    VfxMesh.argb(face, 0.3 * alpha * (1.0 - ghost / 8.0)), VfxMesh.argb(face, 0.0));
        }
    }

    /**
     * Glowing cage: a square of side 2 * half around center whose walls rise to wall over 14 age
     * units. Each side has a gradient wall, a base line, a corner post 1.5 taller than the wall
     * and eight flickering bars at ninths of the side.
     */
    static void box(VfxMesh glow, Vec3 center, double half, double wall, int frame, int bars, double age,
                             double alpha) {
        double raise = wall * easeOut(age / 14.0);
        Vec3[] corner = {
                center.add(-half, 0.0, -half), center.add(half, 0.0, -half),
                center.add(half, 0.0, half), center.add(-half, 0.0, half)
        };
        for (int i = 0; i < 4; i++) {
            Vec3 a = corner[i];
            Vec3 b = corner[(i + 1) % 4];
            glow.quad(a, b, b.add(0, raise, 0), a.add(0, raise, 0),
                    VfxMesh.argb(frame, 0.22 * alpha), VfxMesh.argb(frame, 0.22 * alpha),
                    VfxMesh.argb(frame, 0.0), VfxMesh.argb(frame, 0.0));
            glow.line(a, b, 0.12, VfxMesh.argb(bars, 0.9 * alpha));
            glow.line(a, a.add(0, raise + 1.5, 0), 0.16, 0.02,
                    VfxMesh.argb(bars, 0.9 * alpha), VfxMesh.argb(frame, 0.0));
            for (int bar = 1; bar < 9; bar++) {
                Vec3 base2 = a.lerp(b, bar / 9.0);
                double flicker = noise(bar * 3.0 + i * 11.0 + age * 0.22);
                glow.line(base2, base2.add(0, raise * flicker, 0), 0.05, 0.0,
                        VfxMesh.argb(bars, 0.7 * alpha), VfxMesh.argb(frame, 0.0));
            }
        }
    }

    /**
     * Eye facing along gaze. Two parabolic lids meet at the corners, width to either side along
     * frame[0]; they stay shut until age 4 and open over 10 units to a half-height of 0.52 *
     * width. The pupil scales with the opening, so it has zero size while the eye is shut.
     */
    static void eye(VfxMesh solid, VfxMesh glow, Vec3 center, Vec3 gaze, double width, int flame, int iris,
                             double age, double alpha) {
        Vec3[] frame = basis(gaze);
        double blink = easeOut((age - 4.0) / 10.0);
        double lid = blink * 0.52;
        int points = 26;
        for (int side = -1; side <= 1; side += 2) {
            Vec3 previous = center.add(frame[0].scale(-width));
            for (int i = 1; i <= points; i++) {
                // s runs from -1 to 1; the lid offset (1 - s^2) * width * lid is zero at the
                // corners and largest in the middle.
                double s = -1.0 + 2.0 * i / points;
                Vec3 at = center.add(frame[0].scale(s * width)).add(frame[1].scale(side * (1.0 - s * s) * width * lid));
                glow.soft(previous, at, width * 0.22, width * 0.22, flame, 0.55 * alpha, 0.55 * alpha);
                glow.line(previous, at, width * 0.035, VfxMesh.argb(flame, 0.95 * alpha));
                // Lashes sit on every third point, pointing away from the lid and slightly toward
                // its own corner.
                if (i % 3 == 0 && i < points) {
                    Vec3 lash = at.add(frame[1].scale(side * width * (0.15 + hash(i * side) * 0.3)))
                            .add(frame[0].scale(s * width * 0.18));
                    glow.line(at, lash, width * 0.04, 0.0, VfxMesh.argb(flame, 0.75 * alpha), VfxMesh.argb(flame, 0.0));
                }
                previous = at;
            }
        }
        double pupil = width * lid * 0.9;
        ring(solid, center, frame, 0.0, pupil * 0.75, 1.0, 28,
                VfxMesh.argb(iris, 0.95 * alpha), VfxMesh.argb(iris, 0.9 * alpha));
        ring(glow, center, frame, pupil * 0.65, pupil, 1.0, 32,
                VfxMesh.argb(flame, 0.9 * alpha), VfxMesh.argb(flame, 0.05 * alpha));
        // A vertical slit along frame[1] across the pupil.
        glow.line(center.add(frame[1].scale(-pupil * 0.55)), center.add(frame[1].scale(pupil * 0.55)),
                width * 0.055, VfxMesh.argb(16777215, 0.9 * alpha));
    }
    /**
     * Takes the blade's wide and thin directions from basis of down.
     */
    static void sword(VfxMesh solid, VfxMesh glow, Vec3 tip, Vec3 down, double length, int steel, int runes,
                               double alpha) {
        Vec3[] frame = basis(down.normalize());
        sword(solid, glow, tip, down, frame[0], frame[1], length, steel, runes, alpha);
    }

    /**
     * Blade as two crossed flat sections, one 0.06 of length wide along wideAxis and one 0.018
     * along thickAxis. From the tip: a triangle to the shoulder at 0.2 of length, a quad to the
     * hilt at 0.74, and a grip line to the pommel at full length. The guard spans 0.19 of length
     * either side of the hilt.
     */
    static void sword(VfxMesh solid, VfxMesh glow, Vec3 tip, Vec3 down, Vec3 wideAxis, Vec3 thickAxis,
                               double length, int steel, int runes, double alpha) {
        Vec3 axis = down.normalize();
        Vec3 flat = wideAxis.normalize();
        Vec3 edge = thickAxis.normalize();
        Vec3 shoulder = tip.subtract(axis.scale(length * 0.2));
        Vec3 hilt = tip.subtract(axis.scale(length * 0.74));
        Vec3 pommel = tip.subtract(axis.scale(length));
        for (int side = 0; side < 2; side++) {
            Vec3 across = (side == 0 ? flat : edge).scale(length * (side == 0 ? 0.06 : 0.018));
            solid.triangle(tip, shoulder.add(across), shoulder.subtract(across),
                    VfxMesh.argb(16777215, alpha), VfxMesh.argb(steel, alpha), VfxMesh.argb(steel, alpha));
            solid.quad(shoulder.add(across), hilt.add(across), hilt.subtract(across), shoulder.subtract(across),
                    VfxMesh.argb(steel, alpha), VfxMesh.argb(steel, 0.75 * alpha),
                    VfxMesh.argb(steel, 0.75 * alpha), VfxMesh.argb(steel, alpha));
        }
        Vec3 guard = flat.scale(length * 0.19);
        glow.line(hilt.subtract(guard), hilt.add(guard), length * 0.035, VfxMesh.argb(runes, 0.9 * alpha));
        glow.line(hilt, pommel, length * 0.03, VfxMesh.argb(runes, 0.7 * alpha));
        glow.soft(tip, hilt, length * 0.2, length * 0.2, steel, 0.3 * alpha, 0.3 * alpha);
        glow.line(tip, hilt, length * 0.012, VfxMesh.argb(16777215, 0.85 * alpha));
    }

    /**
     * Swords raining into an arena: each starts at a seeded 0..14 age units, falls 15 blocks along
     * its lean over 7 units with fall^2 easing, and lands 0.15 below center's height at 0.55..1.1
     * times arena. While falling it trails a glow; for 7 units after landing an impact puff grows
     * and fades.
     */
    static void blades(VfxMesh solid, VfxMesh glow, Vec3 center, double arena, int steel, int runes, int count,
                                double age, double alpha, double seed) {
        for (int i = 0; i < Math.max(1, count); i++) {
            double start = hash(seed + i) * 14.0;
            double local = age - start;
            if (local < 0.0) {
                continue;
            }
            double angle = TAU * i / Math.max(1, count) + (hash(seed + i * 2.0) - 0.5) * 0.8;
            double out = arena * (0.55 + 0.55 * hash(seed + i * 3.0));
            double fall = Math.max(0.0, 1.0 - local / 7.0);
            Vec3 base = flat(center, out, angle, -0.15);
            // Lean is mostly downward with a seeded horizontal tilt of up to 0.3 per axis; the tip
            // starts back along the lean, so it slides down that line.
            Vec3 lean = new Vec3((hash(seed + i * 5.0) - 0.5) * 0.6, -1.0, (hash(seed + i * 7.0) - 0.5) * 0.6);
            double length = 1.4 + hash(seed + i * 11.0) * 1.4;
            Vec3 tip = base.subtract(lean.normalize().scale(fall * fall * 15.0));
            sword(solid, glow, tip, lean, length, steel, runes, alpha);
            if (fall > 0.0) {
                glow.soft(tip, tip.subtract(lean.normalize().scale(6.0)), 0.35, 0.0, runes, 0.6 * alpha, 0.0);
            } else if (local < 14.0) {
                double puff = (local - 7.0) / 7.0;
                glow.puff(base.add(0.0, 0.25, 0.0), 0.3 + puff * 1.0, runes, 0.6 * (1.0 - puff) * alpha);
            }
        }
    }

    /**
     * Double door rising from the ground and then opening: the frame grows to height over 6 age
     * units, and from age 7 the two leaves swing open over 12. Its width is 0.56 of height, laid
     * across the horizontal part of outward.
     */
    static void door(VfxMesh solid, VfxMesh glow, Vec3 center, Vec3 outward, double height, int frame, int aura,
                              double age, double alpha) {
        // Only the horizontal part of outward is used, keeping the door upright; a near-vertical
        // outward falls back to +Z.
        Vec3 horizontal = new Vec3(outward.x, 0.0, outward.z);
        if (horizontal.lengthSqr() < 1.0E-4) {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        }
        Vec3 side = horizontal.normalize().cross(UP);
        double rise = easeOut(age / 6.0);
        double swing = easeOut((age - 7.0) / 12.0);
        double h = height * rise;
        double half = height * 0.28;
        Vec3 left = center.subtract(side.scale(half));
        Vec3 right = center.add(side.scale(half));
        solid.quad(left, right, right.add(0, h, 0), left.add(0, h, 0), VfxMesh.argb(aura, 0.8 * alpha));
        double twist = half * swing;
        glow.soft(center, center.add(0, h, 0), 0.25 + twist * 1.8, 0.25 + twist * 1.8, frame, 0.75 * alpha, 0.55 * alpha);
        glow.line(center, center.add(0, h, 0), 0.04 + twist * 0.2, VfxMesh.argb(16777215, 0.9 * alpha));
        for (int leaf = -1; leaf <= 1; leaf += 2) {
            // Each leaf hinges at its side of the frame; at swing 0 its free edge sits at center,
            // and it turns up to 1.9 radians toward horizontal, the outward side.
            Vec3 hinge = center.add(side.scale(leaf * half));
            double spread = swing * 1.9;
            Vec3 edge = hinge.subtract(side.scale(leaf * half * Math.cos(spread)))
                    .add(horizontal.normalize().scale(half * Math.sin(spread)));
            solid.quad(hinge, edge, edge.add(0, h, 0), hinge.add(0, h, 0), VfxMesh.argb(aura, 0.7 * alpha));
            int trim = VfxMesh.argb(frame, 0.95 * alpha);
            glow.line(hinge, edge, 0.06, trim);
            glow.line(edge, edge.add(0, h, 0), 0.06, trim);
            glow.line(edge.add(0, h, 0), hinge.add(0, h, 0), 0.06, trim);
            // Three panel outlines per leaf between 22 and 78 percent of its width, each 0.22 of
            // the height tall and stacked 0.3 apart.
            for (int panel = 0; panel < 3; panel++) {
                double low = h * (0.1 + panel * 0.3);
                double high = h * (0.32 + panel * 0.3);
                Vec3 inner = hinge.lerp(edge, 0.22);
                Vec3 outer = hinge.lerp(edge, 0.78);
                glow.line(inner.add(0, low, 0), outer.add(0, low, 0), 0.025, trim);
                glow.line(outer.add(0, low, 0), outer.add(0, high, 0), 0.025, trim);
                glow.line(outer.add(0, high, 0), inner.add(0, high, 0), 0.025, trim);
                glow.line(inner.add(0, high, 0), inner.add(0, low, 0), 0.025, trim);
            }
        }
        // The frame posts meet in a peak 16 percent above the door's top.
        Vec3 crown = center.add(0.0, h * 1.16, 0.0);
        int lintel = VfxMesh.argb(frame, alpha);
        glow.line(left, left.add(0, h, 0), 0.12, lintel);
        glow.line(right, right.add(0, h, 0), 0.12, lintel);
        glow.line(left.add(0, h, 0), crown, 0.1, lintel);
        glow.line(right.add(0, h, 0), crown, 0.1, lintel);
    }

    /**
     * Seven petals that unfurl and rise over 14 age units while the flower turns slowly. Each
     * petal is a curved strip of 12 segments whose drawn length grows with open, and each later
     * petal lags by 0.05.
     */
    static void petals(VfxMesh glow, Vec3 center, double radius, int petal, int vein, double age, double alpha) {
        double bloom = easeOut(age / 14.0);
        int count = 7;
        for (int p = 0; p < count; p++) {
            double angle = TAU * p / count + age * 0.025;
            double open = clamp(bloom * 1.4 - p * 0.05);
            Vec3 previous = null;
            double previousHalf = 0.0;
            int samples = 12;
            for (int s = 0; s <= samples; s++) {
                double t = s / (double) samples * open;
                // Petal distance follows a sine bump that curves back in toward the tip, plus an
                // extra flare that fades as bloom reaches 1.
                double reach = radius * (Math.sin(Math.PI * Math.min(1.0, t * 0.93 + 0.07)) + (1.0 - bloom) * t * 1.4);
                double curl = angle + t * 0.5;
                Vec3 at = flat(center, reach, curl, t * radius * 2.3);
                // Width tapers to zero at both ends; previousHalf carries the last width so each
                // soft segment spans from one width to the next.
                double half = Math.sin(Math.PI * s / samples) * radius * 0.5;
                if (previous != null) {
                    glow.soft(previous, at, previousHalf, half, petal, 0.55 * alpha, 0.55 * alpha);
                    glow.line(previous, at, 0.03, VfxMesh.argb(vein, 0.9 * alpha));
                }
                previous = at;
                previousHalf = half;
            }
        }
    }

    /**
     * Two phases around a 16-unit stage. Before it, 46 cubes scattered over the ground are drawn
     * up into a point 3.4 above center at staggered times, shrinking to 30 percent. After it they
     * burst out to points 1..5 above their homes and fade over the rest of duration. Cubes
     * alternate red and blue by index.
     */
    static void reversal(VfxMesh solid, VfxMesh glow, Vec3 center, double radius, int red, int blue,
                                  double age, double duration, double alpha, double seed) {
        double stage = 16.0;
        Vec3 heart = center.add(0.0, 3.4, 0.0);
        for (int i = 0; i < 46; i++) {
            double angle = hash(seed + i) * TAU;
            double out = radius * (0.35 + 0.65 * hash(seed + i * 2.0));
            Vec3 home = flat(center, out, angle, 0.1);
            double size = 0.12 + 0.22 * hash(seed + i * 3.0);
            double fade = alpha;
            Vec3 at;
            if (age < stage) {
                // pull runs 1.4 times faster than the stage, minus a seeded head start of up to
                // 0.4, so cubes leave at different times; squaring it makes them accelerate
                // inward.
                double pull = clamp(age / stage * 1.4 - hash(seed + i * 4.0) * 0.4);
                at = home.lerp(heart, pull * pull);
                size *= 1.0 - pull * 0.7;
            } else {
                double burst = clamp((age - stage) / (duration - stage));
                at = heart.lerp(home.add(0, 1.0 + hash(seed + i * 5.0) * 4.0, 0), easeOut(burst));
                fade *= 1.0 - burst;
            }
            cube(solid, glow, at, size, age * 0.1 + i, i % 2 == 0 ? red : blue, fade);
        }
        // A flash peaks at the stage time and fades within 6 units either side; a red glow scales
        // with progress toward the stage and reaches zero 10 units after it.
        double flash = Math.max(0.0, 1.0 - Math.abs(age - stage) / 6.0);
        glow.puff(heart, 0.3 + flash * 2.2, 16777215, 0.8 * flash);
        glow.puff(heart, 1.2, red, 0.6 * clamp(age / stage) * Math.max(0.0, 1.0 - (age - stage) / 10.0));
        // After the stage a ring expands to radius over 12 units on a slightly tilted plane.
        if (age > stage) {
            double wave = clamp((age - stage) / 12.0);
            ring(glow, heart, basis(new Vec3(0.3, 1.0, 0.2)), wave * radius, wave * radius + 0.1, 1.0, 56,
                    VfxMesh.argb(16777215, 0.0), VfxMesh.argb(red, 0.95 * (1.0 - wave)));
        }
    }

    /**
     * Wireframe cube tumbling with tumble: the edge direction rotates with it and basis supplies
     * two perpendicular edges. Corner i takes the sign of each half-edge from bits 0, 1 and 2 of
     * i; edges lists the 12 corner pairs that differ in one bit, and the two faces with bit 2
     * clear and set are filled.
     */
    static void cube(VfxMesh solid, VfxMesh glow, Vec3 center, double side, double tumble, int shell,
                              double alpha) {
        Vec3 axis = new Vec3(Math.cos(tumble), Math.sin(tumble * 0.6) * 0.4, Math.sin(tumble)).normalize()
                .scale(side * 0.5);
        Vec3[] frame = basis(axis);
        Vec3 normal = frame[1].scale(side * 0.5);
        Vec3 deep = frame[0].scale(side * 0.5);
        Vec3[] corner = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            corner[i] = center.add(axis.scale((i & 1) == 0 ? -1.0 : 1.0))
                    .add(normal.scale((i & 2) == 0 ? -1.0 : 1.0))
                    .add(deep.scale((i & 4) == 0 ? -1.0 : 1.0));
        }
        int[][] edges = {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {0, 2}, {1, 3}, {4, 6}, {5, 7}, {0, 4}, {1, 5}, {2, 6}, {3, 7}};
        for (int[] e : edges) {
            glow.line(corner[e[0]], corner[e[1]], side * 0.07, VfxMesh.argb(shell, 0.9 * alpha));
        }
        solid.quad(corner[0], corner[1], corner[3], corner[2], VfxMesh.argb(shell, 0.22 * alpha));
        solid.quad(corner[4], corner[5], corner[7], corner[6], VfxMesh.argb(shell, 0.22 * alpha));
    }

    /**
     * Floating cards. With spray, 5 cards fly out and fall; otherwise 11 cards orbit and spiral in
     * toward center as progress nears 1, with a flash in the last 40 percent.
     */
    static void cards(VfxMesh solid, VfxMesh glow, Vec3 center, double speed, int face, int back, boolean spray,
                               double age, double duration, double alpha, double seed) {
        double linear = clamp(age / duration);
        int count = spray ? 5 : 11;
        for (int i = 0; i < count; i++) {
            double orbit = TAU * i / count + age * (spray ? 0.05 : 0.12);
            // Spray moves cards from 0.3 to 1.7 times speed; the orbit pulls them from speed +
            // 0.15 to 0.15 as progress squared grows.
            double out = spray ? speed * (0.3 + easeOut(linear) * 1.4) : speed * (1.0 - linear * linear) + 0.15;
            double rise = spray ? -linear * linear * 2.0 : Math.sin(i * 1.9 + age * 0.15) * 0.6 * (1.0 - linear);
            Vec3 at = flat(center, out, orbit, rise);
            double spin = spray ? age * 0.25 * (hash(seed + i) - 0.5) : 0.0;
            // wide is tangent to the orbit, so each card's face points along the radius; spray
            // adds a seeded tilt that grows with age.
            Vec3 wide = new Vec3(-Math.sin(orbit), spin, Math.cos(orbit)).normalize().scale(0.2);
            Vec3 tall = new Vec3(spin * 0.5, 1.0, 0.0).normalize().scale(0.3);
            Vec3 p0 = at.subtract(wide).subtract(tall);
            Vec3 p1 = at.add(wide).subtract(tall);
            Vec3 p2 = at.add(wide).add(tall);
            Vec3 p3 = at.subtract(wide).add(tall);
            solid.quad(p0, p1, p2, p3, VfxMesh.argb(back, 0.85 * alpha));
            int edge = VfxMesh.argb(face, 0.95 * alpha);
            glow.line(p0, p1, 0.025, edge);
            glow.line(p1, p2, 0.025, edge);
            glow.line(p2, p3, 0.025, edge);
            glow.line(p3, p0, 0.025, edge);
            // Three rune lines across each card at quarter heights, each of seeded length.
            for (int rune = 0; rune < 3; rune++) {
                Vec3 left = p0.lerp(p3, 0.25 + rune * 0.25);
                Vec3 right = p1.lerp(p2, 0.25 + rune * 0.25);
                double reach = 0.4 + 0.4 * hash(seed + i * 3.0 + rune);
                glow.line(left.lerp(right, 0.18), left.lerp(right, reach), 0.018, VfxMesh.argb(face, 0.7 * alpha));
            }
        }
        if (!spray && linear > 0.6) {
            // The flash rises from 0 at progress 0.6 to a peak at 0.8 and back to 0 at 1.
            double flash = Math.sin(Math.PI * (linear - 0.6) / 0.4);
            glow.puff(center, 0.5 + flash, face, 0.6 * flash);
        }
    }

    /**
     * Shell of 38 hexagon tiles on a sphere. Tiles step evenly in height from pole to pole and
     * turn by a fixed 2.399963 radians each, spreading them over the surface, and the whole shell
     * rotates slowly. Each tile appears at a seeded time within 9 units and settles in from 1.5
     * times the radius over 3 units while growing.
     */
    static void hexShell(VfxMesh glow, Vec3 center, double radius, int face, int vein, double age, double alpha) {
        int count = 38;
        for (int i = 0; i < count; i++) {
            double latitude = 1.0 - 2.0 * (i + 0.5) / count;
            double ring = Math.sqrt(1.0 - latitude * latitude);
            double longitude = i * 2.399963 + age * 0.018;
            Vec3 outward = new Vec3(Math.cos(longitude) * ring, latitude, Math.sin(longitude) * ring);
            double reveal = clamp((age - hash(i) * 9.0) / 3.0);
            if (reveal <= 0.0) {
                continue;
            }
            // Cubing the noise keeps glitter low most of the time with occasional bright flashes.
            double glitter = Math.pow(noise(i * 5.0 + age * 0.13), 3.0);
            Vec3 center2 = center.add(outward.scale(radius * (1.0 + (1.0 - reveal) * 0.5)));
            Vec3[] frame = basis(outward);
            double half = radius * 0.25 * reveal;
            int points = 6;
            // Each hexagon is six edge lines plus a fan of six triangles, fainter at the center
            // than at the rim.
            Vec3 prev = onPlane(center2, frame, half, half, 0.0);
            for (int k = 1; k <= points; k++) {
                double a = TAU * k / points;
                Vec3 at = onPlane(center2, frame, half, half, a);
                glow.line(prev, at, 0.018, VfxMesh.argb(vein, (0.22 + 0.75 * glitter) * alpha));
                glow.triangle(center2, prev, at, VfxMesh.argb(face, 0.02 * alpha),
                        VfxMesh.argb(face, (0.07 + 0.22 * glitter) * alpha), VfxMesh.argb(face, (0.07 + 0.22 * glitter) * alpha));
                prev = at;
            }
        }
    }

    /**
     * Six floating mirrors orbiting center, moving out to radius over 10 units and bobbing. Each
     * is a kite-shaped quad with a rim outline and a bright band that sweeps across its face every
     * 33.3 age units at a staggered phase.
     */
    static void mirrors(VfxMesh solid, VfxMesh glow, Vec3 center, double radius, int frame, int vein,
                                 double age, double alpha) {
        int count = 6;
        for (int i = 0; i < count; i++) {
            double angle = TAU * i / count + age * 0.035;
            double drift = Math.sin(age * 0.06 + i * 2.1) * 0.28;
            double span = radius * easeOut(age / 10.0);
            Vec3 at = flat(center, span, angle, drift);
            Vec3 wide = new Vec3(-Math.sin(angle), 0.0, Math.cos(angle)).scale(0.3);
            double tall = 0.68 + hash(i) * 0.2;
            Vec3 top = at.add(0, tall, 0);
            Vec3 bottom = at.add(0, -(0.6 + hash(i * 3.0) * 0.2), 0);
            Vec3 near = at.subtract(wide).add(0, 0.12, 0);
            Vec3 far = at.add(wide).add(0, -0.1, 0);
            solid.quad(top, far, bottom, near, VfxMesh.argb(vein, 0.55 * alpha));
            int rim = VfxMesh.argb(frame, 0.9 * alpha);
            glow.line(top, far, 0.025, rim);
            glow.line(far, bottom, 0.025, rim);
            glow.line(bottom, near, 0.025, rim);
            glow.line(near, top, 0.025, rim);
            double sweep = (age * 0.03 + hash(i * 7.0)) % 1.0;
            Vec3 band = near.lerp(top, sweep);
            Vec3 bandEnd = far.lerp(bottom, sweep);
            // The band is brightest mid-sweep and fades at both edges.
            double brightness = 0.55 * Math.sin(Math.PI * sweep) * alpha;
            glow.soft(band, bandEnd, 0.14, 0.14, 16777215, brightness, brightness);
        }
    }
}
