/*
 * Builds procedural effect geometry by appending shapes to two meshes on every call: dark bodies
 * go to solid and light to glow. Each package-level static method is one effect, driven by an age,
 * usually a duration and a fade, and a seed. The class keeps no fields and uses no random
 * generator; variation comes from VfxShapes.hash and noise keyed on the seed plus an index, and
 * each call redraws the whole effect for that age. Several effects switch at a fixed age from a
 * gathering stage, which returns early, to a release stage. Private helpers draw rock fragments,
 * ground cracks and twisted curve points, and glow.camera() orients rings toward the viewer or
 * dims effects when the viewer is close.
 */
package com.selvevel.dogshitskillsofdoomanddespair.client.vfx;

import com.selvevel.dogshitskillsofdoomanddespair.network.VfxPayload;

import java.util.function.DoubleFunction;

import net.minecraft.world.phys.Vec3;

final class VfxCinema {
    private VfxCinema() {
    }

    // Draws an irregular box-shaped fragment with glowing edges.
    private static void rock(VfxMesh solid, VfxMesh glow, Vec3 center, double size, double turn, int dark, int edge, double alpha) {
        // Fragments that are tiny or nearly transparent add nothing to either mesh, which also
        // spares the corner math for the many pieces that are shrinking or fading out.
        if (size <= 0.01 || alpha <= 0.01) return;
        // The main axis comes from turn, with a vertical part at 0.7 of the turn rate so the tilt
        // does not repeat in step with the heading. VfxShapes.basis supplies the two other axes.
        // The half-extents are 0.55, 0.40 and 0.50 of size, so the box is not a cube.
        Vec3 x = new Vec3(Math.cos(turn), Math.sin(turn * 0.7) * 0.5, Math.sin(turn)).normalize();
        Vec3[] b = VfxShapes.basis(x);
        Vec3 ax = x.scale(size * 0.55);
        Vec3 ay = b[1].scale(size * 0.40);
        Vec3 az = b[0].scale(size * 0.50);
        Vec3[] c = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            // This per-corner stretch of 0.7 + 0.6·hash applies only to the x and z extents; y
            // stays exact. It is keyed on the corner index and on the edge color mod 977, so
            // fragments sharing an edge color also share the same lopsided shape.
            double uneven = 0.7 + 0.6 * VfxShapes.hash(i * 3.0 + edge % 977);
            // Bits of the corner index choose the sign on each axis: bit 0 for x, bit 1 for y, bit
            // 2 for z. For example, i = 5 (binary 101) is the +x, −y, +z corner.
            c[i] = center.add(ax.scale((i & 1) == 0 ? -uneven : uneven))
                    .add(ay.scale((i & 2) == 0 ? -1 : 1))
                    .add(az.scale((i & 4) == 0 ? -uneven : uneven));
        }
        // Each face lists the four corners that share one bit value in cyclic order: the first two
        // are −z and +z, the next two −y and +y, and the last two −x and +x.
        int[][] faces = {{0, 1, 3, 2}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 3, 7, 5}};
        for (int f = 0; f < faces.length; f++) {
            // Alpha steps from 0.72·alpha on face 0 to the full alpha on face 5. A single dark
            // color therefore reads as shaded faces without any lighting.
            int shade = VfxMesh.argb(dark, alpha * (0.72 + 0.28 * f / 5.0));
            solid.quad(c[faces[f][0]], c[faces[f][1]], c[faces[f][2]], c[faces[f][3]], shade);
        }
        // All three glowing edges meet at corner 3 (+x, +y, −z), and their width and opacity drop
        // in turn (0.06/0.9, 0.05/0.7, 0.045/0.55). This lights one corner of the rock.
        glow.line(c[2], c[3], size * 0.06, VfxMesh.argb(edge, 0.9 * alpha));
        glow.line(c[3], c[7], size * 0.05, VfxMesh.argb(edge, 0.7 * alpha));
        glow.line(c[1], c[3], size * 0.045, VfxMesh.argb(edge, 0.55 * alpha));
    }

    static void wound(VfxMesh solid, VfxMesh glow, Vec3 center, Vec3 normal, double radius, int color, int dark,
                      double age, double duration, double fade, double seed) {
        // b[0] and b[1] are used as the two axes of the surface the wound lies on, so both the rim
        // and the cracks stay in the plane set by normal.
        Vec3[] b = VfxShapes.basis(normal);
        // grow scales every radius by easeOut of age/4, so the wound spreads out at the start.
        // heat reaches 0.25 at 0.6·duration (age 30 of 50, for example), which dims the glowing
        // edges while the dark fill stays.
        double grow = VfxShapes.easeOut(age / 4.0);
        double heat = 1.0 - 0.75 * VfxShapes.clamp(age / (duration * 0.6));
        int points = 18;
        Vec3[] rim = new Vec3[points];
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0 * i / points;
            // Each of the 18 rim points sits at half the radius times grow times 0.7 + 0.6·hash.
            // Because the hash is keyed on seed + i·13, the ragged outline keeps the same shape
            // from one call to the next.
            double r = radius * 0.5 * grow * (0.7 + 0.6 * VfxShapes.hash(seed + i * 13.0));
            rim[i] = center.add(b[0].scale(Math.cos(angle) * r)).add(b[1].scale(Math.sin(angle) * r));
        }
        // The dark centre is a triangle fan from center to each pair of neighbouring rim points.
        // The modulo joins the last point back to the first, which closes the ring.
        for (int i = 0; i < points; i++) {
            Vec3 next = rim[(i + 1) % points];
            solid.triangle(center, rim[i], next,
                    VfxMesh.argb(dark, 0.95 * fade), VfxMesh.argb(dark, 0.75 * fade), VfxMesh.argb(dark, 0.75 * fade));
            glow.line(rim[i], next, 0.05 + radius * 0.015, VfxMesh.argb(color, 0.9 * heat * fade));
        }
        // The cracks start 0.02 along normal, off the plane of the fan, rather than exactly on it.
        Vec3 lift = normal.scale(0.02);
        for (int arm = 0; arm < 11; arm++) {
            // There are 11 arms spaced evenly around the centre. Each heading is shifted by (hash
            // − 0.5)·0.45 so they do not look regular, and each reach is radius·(0.8 +
            // 0.9·hash)·grow.
            double heading = Math.PI * 2.0 * arm / 11.0 + (VfxShapes.hash(seed + arm) - 0.5) * 0.45;
            double reach = radius * (0.8 + VfxShapes.hash(seed + arm * 3.0) * 0.9) * grow;
            Vec3 previous = center.add(lift);
            for (int s = 1; s <= 5; s++) {
                // Each of the five segments bends around the arm heading on its own, which makes
                // the crack jagged. Its end point sits at s/5 of reach, so the arm grows in even
                // steps.
                double bend = heading + (VfxShapes.hash(seed + arm * 19.0 + s) - 0.5) * 0.7;
                Vec3 point = center.add(lift).add(b[0].scale(Math.cos(bend) * reach * s / 5.0))
                        .add(b[1].scale(Math.sin(bend) * reach * s / 5.0));
                // Width tapers by 1 − s/5.8, so the last segment (s = 5) keeps about 14% of the
                // base width instead of ending at a point. Each segment is a wide dark line under
                // a narrower glowing one.
                double width = (0.06 + radius * 0.035) * (1.0 - s / 5.8);
                solid.line(previous, point, width * 2.2, VfxMesh.argb(dark, 0.9 * fade));
                glow.line(previous, point, width * 0.8, VfxMesh.argb(color, 0.95 * heat * fade));
                previous = point;
            }
        }
        // This puff fades linearly with age and is zero from age 14 on, because of the max with 0.
        glow.puff(center.add(normal.scale(0.2)), radius * 0.55, color, 0.7 * Math.max(0.0, 1.0 - age / 14.0));
    }

    static void cut(VfxMesh solid, VfxMesh glow, Vec3 center, Vec3 facing, double size, int angle, int color, int edge,
                    double age, double duration, double fade, double seed) {
        Vec3[] b = VfxShapes.basis(facing);
        // angle is in degrees and rotates the cut inside the plane of b[0] and b[1]. At 0, along
        // is b[0] and across is b[1]; at 90, along is −b[1] and across is b[0].
        double radians = Math.toRadians(angle);
        Vec3 along = b[0].scale(Math.cos(radians)).subtract(b[1].scale(Math.sin(radians)));
        Vec3 across = b[0].scale(Math.sin(radians)).add(b[1].scale(Math.cos(radians)));
        Vec3 depth = b[2].scale(1.1);
        Vec3 from = center.subtract(along.scale(size));
        // The slash starts at size behind center. Its far end sweeps 2·size along the cut as
        // easeOut(age/3) rises, so the stroke draws itself in over the first few age units.
        Vec3 to = from.add(along.scale(size * 2.0 * VfxShapes.easeOut(age / 3.0)));
        // shatter stays 0 until age 15, then ramps to duration; max(1, …) keeps the divisor from
        // dropping below 1. For example, with duration 35, age 25 gives 10/20 = 0.5.
        double shatter = VfxShapes.clamp((age - 15.0) / Math.max(1.0, duration - 15.0));
        // The whole slash fades during the first third of shatter: shatter 0.2 gives whole =
        // 0.4·fade, and from shatter 1/3 on it is gone while the shards carry on.
        double whole = (1.0 - VfxShapes.clamp(shatter * 3.0)) * fade;
        glow.soft(from, to, 0.9, 0.9, color, 0.55 * whole, 0.55 * whole);
        glow.line(from, to, 0.11, VfxMesh.argb(edge, whole));
        // Two sheets fan out from the line, one back along −depth and one forward along +depth.
        // Each goes from 0.4·whole at the line to zero at its far edge, which gives the stroke a
        // soft depth.
        glow.quad(from.subtract(depth), to.subtract(depth), to, from,
                VfxMesh.argb(color, 0.0), VfxMesh.argb(color, 0.0),
                VfxMesh.argb(edge, 0.4 * whole), VfxMesh.argb(edge, 0.4 * whole));
        glow.quad(from, to, to.add(depth), from.add(depth),
                VfxMesh.argb(edge, 0.4 * whole), VfxMesh.argb(edge, 0.4 * whole),
                VfxMesh.argb(color, 0.0), VfxMesh.argb(color, 0.0));
        // slip eases in from age 4, holds, then fades between ages 12 and 15. Below 0.01 the
        // displaced halves are skipped entirely.
        double slip = VfxShapes.easeOut((age - 4.0) / 3.0) * (1.0 - VfxShapes.clamp((age - 12.0) / 3.0)) * fade;
        if (slip > 0.01) {
            // Sides −1 and +1 draw two copies of the cut shifted in opposite directions along and
            // across. Each has a dark sheet that rises away from the cut and fades to zero alpha.
            for (int side = -1; side <= 1; side += 2) {
                Vec3 offset = along.scale(side * 0.55 * slip).add(across.scale(side * 0.2));
                Vec3 a = center.subtract(along.scale(size * 0.8)).add(offset);
                Vec3 c = center.add(along.scale(size * 0.8)).add(offset);
                Vec3 rise = across.scale(side * size * 0.4);
                glow.line(a, c, 0.035, VfxMesh.argb(color, 0.85 * slip));
                solid.quad(a, c, c.add(rise), a.add(rise),
                        VfxMesh.argb(0x0A1830, 0.4 * slip), VfxMesh.argb(0x0A1830, 0.4 * slip),
                        VfxMesh.argb(0x0A1830, 0.0), VfxMesh.argb(0x0A1830, 0.0));
            }
        }
        if (shatter > 0.0) {
            // Shards spread evenly along the cut at ±size, each tossed to one side by
            // easeOut(shatter), scattered along b[2], and dropped by shatter²·1.1 in world y, so
            // they fall faster over time.
            for (int i = 0; i < 44; i++) {
                double t = (VfxShapes.hash(seed + i) - 0.5) * 2.0 * size;
                double side = VfxShapes.hash(seed + i * 3.0) > 0.5 ? 1.0 : -1.0;
                Vec3 pos = center.add(along.scale(t))
                        .add(across.scale(side * VfxShapes.easeOut(shatter) * (0.2 + VfxShapes.hash(seed + i * 5.0) * 1.6)))
                        .add(b[2].scale((VfxShapes.hash(seed + i * 7.0) - 0.5) * VfxShapes.easeOut(shatter) * 1.4))
                        .add(0.0, -shatter * shatter * 1.1, 0.0);
                // Shards shrink to half their size by the end. Their spin direction follows the
                // side they fly to, and the index i offsets the phase so neighbouring shards do
                // not turn in step.
                double shard = (0.08 + VfxShapes.hash(seed + i * 9.0) * 0.22) * (1.0 - shatter * 0.5);
                double spin = age * 0.4 * side + i;
                // The triangle uses two points 2.4 rad apart in the cut plane (p at 1.6 times the
                // distance of q) and a third raised along b[2]. Its alpha is scaled by 1 −
                // shatter, so every shard has vanished when shatter reaches 1.
                Vec3 p = pos.add(along.scale(Math.cos(spin) * shard * 1.6)).add(across.scale(Math.sin(spin) * shard * 1.6));
                Vec3 q = pos.add(along.scale(Math.cos(spin + 2.4) * shard)).add(across.scale(Math.sin(spin + 2.4) * shard));
                Vec3 r = pos.add(b[2].scale(shard * 0.7));
                glow.triangle(p, q, r, VfxMesh.argb(edge, (1.0 - shatter) * 0.95),
                        VfxMesh.argb(color, (1.0 - shatter) * 0.7), VfxMesh.argb(color, (1.0 - shatter) * 0.4));
            }
        }
    }

    static void devour(VfxMesh solid, VfxMesh glow, Vec3 ground, Vec3 mouth, double radius, int color, int dark,
                       double age, double duration, double fade, double seed) {
        // snap divides the effect: before age 18 the walls, teeth and streams close in and the
        // method returns; after that the burst plays. t is progress through the closing stage.
        double snap = 18.0;
        double t = VfxShapes.clamp(age / snap);
        // scale makes sizes relative to a radius of 5, and thick grows more slowly with the square
        // root. Radius 20 gives scale 4 but thick 2.
        double scale = radius / 5.0;
        double thick = Math.sqrt(scale);
        Vec3 sink = VfxPayload.maw(mouth, radius);
        if (age < snap) {
            // curl is t², so the walls lean toward sink slowly at first and then quickly; at t =
            // 0.5 curl is only 0.25. thin lowers the wall opacity to 45% at full curl.
            double curl = t * t;
            double wall = radius * 0.6;
            double thin = 1.0 - 0.55 * curl;
            for (int side = 0; side < 4; side++) {
                // Each wall runs between two corners placed at radius·1.414 at angles (side +
                // 0.5)·π/2. The four walls form a square whose half-side is about radius, because
                // 1.414·cos 45° ≈ 1.
                Vec3 a = VfxShapes.flat(ground, radius * 1.414, Math.PI * 2.0 * (side + 0.5) / 4.0, 0.05);
                Vec3 c = VfxShapes.flat(ground, radius * 1.414, Math.PI * 2.0 * (side + 1.5) / 4.0, 0.05);
                Vec3 previousFoot = a;
                Vec3 previousTop = null;
                // There are 25 samples per wall. The quad and the top edge start at the second
                // sample, since they need the previous top, which is null on the first pass.
                for (int s = 0; s <= 24; s++) {
                    Vec3 foot = a.lerp(c, s / 24.0);
                    double wave = Math.sin(s * 0.8 + age * 0.9) * 0.25 * scale;
                    // The top rises by the wall height plus a travelling sine wave, then is pulled
                    // toward sink by curl times 0.55 + 0.3·noise. This makes the wall crest fold
                    // over unevenly.
                    Vec3 top = foot.add(0.0, wall * VfxShapes.easeOut(age / 6.0) + wave, 0.0)
                            .lerp(sink, curl * (0.55 + 0.3 * VfxShapes.noise(seed + s * 0.5 + side * 9.0)));
                    if (previousTop != null) {
                        glow.quad(previousFoot, foot, top, previousTop,
                                VfxMesh.argb(color, 0.35 * thin * fade), VfxMesh.argb(color, 0.35 * thin * fade),
                                VfxMesh.argb(color, 0.03 * fade), VfxMesh.argb(color, 0.03 * fade));
                        glow.line(previousTop, top, 0.09 * thick, VfxMesh.argb(color, 0.95 * fade));
                    }
                    glow.line(previousFoot, foot, 0.12 * thick, VfxMesh.argb(color, 0.9 * fade));
                    // A soft vertical glow is added on every fourth sample (s = 0, 4, …, 24),
                    // which gives seven per wall.
                    if (s % 4 == 0) {
                        glow.soft(foot, top, 0.35 * thick, 0.05, color, 0.6 * thin * fade, 0.1 * fade);
                    }
                    previousFoot = foot;
                    previousTop = top;
                }
            }
            int teeth = 28;
            for (int i = 0; i < teeth; i++) {
                // The 28 teeth sit on a jittered ring just around radius. Each is a quadratic
                // Bezier from root through bend to sink, evaluated with nested lerps at parameter
                // p.
                double angle = Math.PI * 2.0 * i / teeth + (VfxShapes.hash(seed + i * 41.0) - 0.5) * 0.12;
                Vec3 root = VfxShapes.flat(ground, radius * (0.96 + 0.14 * VfxShapes.hash(seed + i * 43.0)), angle, 0.05);
                Vec3 bend = root.add(0.0, radius * (0.75 + 0.35 * VfxShapes.hash(seed + i * 47.0)), 0.0);
                // grown limits how far along its curve a tooth is drawn. It rises with
                // easeOut(age/11) and with curl, so the teeth hook further toward sink as the
                // walls close.
                double grown = VfxShapes.easeOut(age / 11.0) * (0.45 + 0.5 * curl);
                Vec3 previous = root;
                double previousWidth = 0.75 * thick;
                for (int s = 1; s <= 10; s++) {
                    double p = grown * s / 10.0;
                    Vec3 point = root.lerp(bend, p).lerp(bend.lerp(sink, p), p);
                    // Width tapers from 0.75·thick down to about 0.036·thick at s = 10. Each
                    // segment passes the previous and the current width, so the taper has no
                    // steps.
                    double width = 0.75 * thick * (1.0 - s / 10.5);
                    solid.soft(previous, point, previousWidth * 1.5, width * 1.5,
                            dark, 0.9 * thin * fade, 0.9 * thin * fade);
                    glow.line(previous, point, previousWidth * 0.16, width * 0.16,
                            VfxMesh.argb(color, 0.9 * fade), VfxMesh.argb(color, 0.9 * fade));
                    previous = point;
                    previousWidth = width;
                }
            }
        }
        // The piece count is 14 per unit of radius, capped at 230. Radius 5 gives 70 pieces;
        // radius 20 would give 280 and is capped.
        int pieces = (int) Math.min(230, radius * 14);
        for (int i = 0; i < pieces; i++) {
            // Home points are scattered over a square of side 2·radius around ground, 0.08 above
            // it.
            Vec3 home = ground.add((VfxShapes.hash(seed + i) - 0.5) * radius * 2.0, 0.08,
                    (VfxShapes.hash(seed + i * 2.0) - 0.5) * radius * 2.0);
            double outer = VfxShapes.clamp(home.distanceTo(ground) / (radius * 1.2));
            // Pieces further out start earlier. A piece at the centre (outer 0) starts at age 6
            // and one at outer 1 starts at age 0, and each travels for 12 age units. With outer
            // capped at 1, every piece has p = 1 by age 18, so none is drawn in the burst stage.
            double p = VfxShapes.clamp((age - (1.0 - outer) * 6.0) / (snap - 6.0));
            if (p >= 1.0) continue;
            // pulled = p³ keeps a piece near home at first and then snatches it into sink. The
            // sin(π·p) hop peaks halfway, and size shrinks to 15% on arrival.
            double pulled = p * p * p;
            double arc = (0.5 + VfxShapes.hash(seed + i * 3.0) * 1.6) * scale;
            Vec3 pos = home.lerp(sink, pulled).add(0.0, Math.sin(Math.PI * p) * arc, 0.0);
            double size = (0.16 + VfxShapes.hash(seed + i * 4.0) * 0.34) * scale * 0.75 * (1.0 - pulled * 0.85);
            rock(solid, glow, pos, size, i + age * 0.25 * p, dark, color, fade);
            if (p > 0.15) {
                // The trail starts from the same path 0.2 earlier in pulled and 0.1 earlier in the
                // hop phase, so it streams behind the piece.
                Vec3 behind = home.lerp(sink, Math.max(0.0, pulled - 0.2))
                        .add(0.0, Math.sin(Math.PI * Math.max(0.0, p - 0.1)) * arc, 0.0);
                glow.soft(behind, pos, 0.02, size, color, 0.0, 0.6 * fade);
            }
        }
        if (age < snap) {
            for (int ring = 0; ring < 5; ring++) {
                // Five ground rings are spaced 0.2 apart in phase, and the phase advances 0.09 per
                // unit of age. Each ring shrinks from 1.3·radius to zero while its alpha grows
                // with phase, so the rings contract inward and brighten.
                double phase = (age * 0.09 + ring / 5.0) % 1.0;
                double r = radius * 1.3 * (1.0 - phase);
                VfxShapes.groundRing(glow, ground.add(0.0, 0.06, 0.0), r, r + 0.18 * scale,
                        VfxMesh.argb(color, 0.75 * phase * fade), VfxMesh.argb(color, 0.0));
            }
            for (int i = 0; i < 30; i++) {
                Vec3 start = VfxShapes.flat(ground, radius * (0.75 + 0.45 * VfxShapes.hash(seed + i * 11.0)),
                        Math.PI * 2.0 * i / 30.0, (0.4 + VfxShapes.hash(seed + i) * 1.5) * scale);
                Vec3 previous = null;
                for (int s = 0; s <= 10; s++) {
                    // Each sample of a stream lags the one before by 0.08 in parameter. The head
                    // (s = 0) reaches sink at t ≈ 0.56 and the tail (s = 10) at t = 1.
                    double p = VfxShapes.clamp(t * 1.8 - s * 0.08);
                    Vec3 point = start.lerp(sink, p).add(0.0, Math.sin(p * 7.0 + i) * 0.45 * scale * (1.0 - p), 0.0);
                    if (previous != null) {
                        double strength = 0.65 * (1.0 - s / 11.0) * fade;
                        glow.soft(previous, point, 0.2 * scale, 0.2 * scale, color, strength, strength);
                    }
                    previous = point;
                }
            }
            // The core grows from 0.3 to 0.3 + 0.17·radius as t reaches 1.
            double heart = 0.3 + t * radius * 0.17;
            VfxShapes.unstableSphere(solid, glow, sink, heart, 0.3, color, dark, age, fade, seed);
            // The basis built from the direction to the camera puts these rings in a plane facing
            // the viewer.
            Vec3[] toward = VfxShapes.basis(glow.camera().subtract(sink));
            for (int ring = 0; ring < 2; ring++) {
                double phase = (age * 0.11 + ring * 0.5) % 1.0;
                double r = heart * (1.2 + (1.0 - phase) * 2.6);
                VfxShapes.ring(glow, sink, toward, r, r + 0.08 * scale, 1.0, 48,
                        VfxMesh.argb(color, 0.8 * phase * fade), VfxMesh.argb(color, 0.0));
            }
            return;
        }
        // after runs from 0 at snap to 1 at duration, and left is what remains of it. Most of the
        // burst below fades with left.
        double after = VfxShapes.clamp((age - snap) / (duration - snap));
        double left = 1.0 - after;
        Vec3[] facing = VfxShapes.basis(glow.camera().subtract(sink));
        // The flash lasts only the first 1/3.5 (about 0.29) of after. Four spikes go up
        // 0.9·radius, down 0.35·radius, and sideways 0.65·radius along facing[0].
        double flash = VfxShapes.clamp(1.0 - after * 3.5);
        if (flash > 0.0) {
            Vec3[] tips = {new Vec3(0.0, radius * 0.9, 0.0), new Vec3(0.0, -radius * 0.35, 0.0),
                    facing[0].scale(radius * 0.65), facing[0].scale(-radius * 0.65)};
            for (Vec3 tip : tips) {
                Vec3 far = sink.add(tip.scale(0.4 + 0.6 * VfxShapes.easeOut(after * 8.0)));
                glow.soft(sink, far, 0.9 * scale * flash, 0.0, color, 0.8 * flash, 0.0);
                glow.line(sink, far, 0.24 * scale * flash, 0.0,
                        VfxMesh.argb(0xFFFFFF, flash), VfxMesh.argb(0xFFFFFF, 0.0));
            }
            glow.puff(sink, radius * 0.3, 0xFFFFFF, 0.6 * flash * flash);
        }
        for (int ring = 0; ring < 3; ring++) {
            // The three shock rings start 0.1 of after apart. Each grows with easeOut(local·1.5)
            // and fades out by local ≈ 0.59; the first is white.
            double local = after - ring * 0.10;
            if (local <= 0.0) continue;
            double r = 0.2 + VfxShapes.easeOut(local * 1.5) * radius * (1.15 - ring * 0.25);
            double strength = VfxShapes.clamp(1.0 - local * 1.7);
            VfxShapes.ring(glow, sink, facing, r, r + 0.18 * scale * strength + 0.02, 1.0, 56,
                    VfxMesh.argb(ring == 0 ? 0xFFFFFF : color, 0.95 * strength), VfxMesh.argb(color, 0.0));
        }
        // The core collapses by after ≈ 0.45 (1/2.2). Its radius falls with 1 − shut² while its
        // instability grows from 0.3 to 0.7.
        double shut = VfxShapes.clamp(after * 2.2);
        if (shut < 1.0) {
            double heart = (0.3 + radius * 0.17) * (1.0 - shut * shut);
            VfxShapes.unstableSphere(solid, glow, sink, heart, 0.3 + shut * 0.4, color, dark, age, fade, seed);
        }
        glow.puff(sink, radius * 0.22 * left, color, 0.45 * left * left);
        for (int i = 0; i < 48; i++) {
            Vec3 out = VfxShapes.direction(seed + i * 29.0);
            double far = radius * (0.2 + VfxShapes.hash(seed + i * 31.0) * 0.7) * VfxShapes.easeOut(after * 1.4);
            // The 48 sparks fly out along hashed directions, sag by after², and are held at ground
            // height so they do not sink below ground.
            Vec3 pos = sink.add(out.scale(far)).add(0.0,
                    -after * after * radius * (0.15 + VfxShapes.hash(seed + i * 37.0) * 0.35), 0.0);
            if (pos.y < ground.y) pos = new Vec3(pos.x, ground.y, pos.z);
            double size = (0.05 + VfxShapes.hash(seed + i * 41.0) * 0.09) * scale * left;
            glow.puff(pos, size * 2.0, i % 4 == 0 ? 0xFFFFFF : color, 0.85 * left * fade);
        }
        // The ground shockwave is a band from 0.7 to 1.0 of wave. It is transparent on the inside
        // and brightest at the outer edge, and grows to 1.3·radius.
        double wave = radius * 1.3 * VfxShapes.easeOut(after);
        VfxShapes.groundRing(glow, ground.add(0.0, 0.1, 0.0), wave * 0.7, wave,
                VfxMesh.argb(color, 0.0), VfxMesh.argb(color, 0.75 * left));
    }

    static void feast(VfxMesh solid, VfxMesh glow, Vec3 sink, Vec3 body, double radius, int color, int dark,
                      double age, double duration, double fade, double seed) {
        Vec3 delta = body.subtract(sink);
        double distance = delta.length();
        // Nothing is drawn when body is within 0.5 of sink.
        if (distance < 0.5) return;
        double reach = VfxShapes.clamp(age / 12.0);
        // head and tail are smoothstep curves. head covers ages 0–12, and tail covers 12 to
        // duration − 2 with a divisor of at least 1. Only the curve between tail and head is
        // drawn, so the strands reach out and are then drained from the sink end. At age 6, for
        // example, head = 0.5.
        double head = reach * reach * (3.0 - 2.0 * reach);
        double drained = VfxShapes.clamp((age - 12.0) / Math.max(1.0, duration - 14.0));
        double tail = drained * drained * (3.0 - 2.0 * drained);
        Vec3[] b = VfxShapes.basis(delta);
        // The control point is the midpoint raised by 1 + 0.2·distance, capped at 7. A distance of
        // 10 gives 3, and from a distance of 30 the arch stays at 7.
        Vec3 control = sink.lerp(body, 0.5).add(0.0, Math.min(7.0, 1.0 + distance * 0.2), 0.0);
        double scale = Math.sqrt(radius / 5.0);
        if (head - tail > 0.01) {
            int steps = 28;
            // Three strands are sampled at 29 points across the visible span only. Strand 0 uses
            // the fixed color 0xFF9CFF instead of color, and the rest use color.
            for (int strand = 0; strand < 3; strand++) {
                Vec3[] points = new Vec3[steps + 1];
                double[] widths = new double[steps + 1];
                double[] shades = new double[steps + 1];
                int[] lit = new int[steps + 1];
                int[] core = new int[steps + 1];
                for (int s = 0; s <= steps; s++) {
                    double along = (double) s / steps;
                    double p = tail + (head - tail) * along;
                    points[s] = strandPoint(sink, control, body, b, p, strand, age, scale);
                    // sin(π·along) narrows each end of the visible span to zero width, and 1 −
                    // 0.55·p also thins the strand toward body.
                    double taper = Math.sin(Math.PI * along);
                    widths[s] = 0.55 * scale * taper * (1.0 - p * 0.55);
                    shades[s] = widths[s] * 0.45;
                    lit[s] = VfxMesh.argb(strand == 0 ? 0xFF9CFF : color, 0.85 * fade);
                    core[s] = VfxMesh.argb(dark, 0.9 * fade);
                }
                // The same points are drawn twice: as a wide glowing ribbon, and as a dark core at
                // 45% of its width.
                VfxShapes.silk(glow, points, widths, lit);
                VfxShapes.silk(solid, points, shades, core);
            }
            for (int i = 0; i < 22; i++) {
                // The 22 motes cycle along the curve at their own speeds and wrap with % 1. Any
                // mote outside the drawn span is skipped, and its fractional strand value i·0.7
                // places it between the three strand angles.
                double p = (age * (0.045 + VfxShapes.hash(seed + i) * 0.03) + VfxShapes.hash(seed + i * 3.0)) % 1.0;
                if (p < tail || p > head) continue;
                Vec3 pos = strandPoint(sink, control, body, b, p, i * 0.7, age, scale * (1.3 + VfxShapes.hash(seed + i * 7.0)));
                glow.puff(pos, (0.1 + VfxShapes.hash(seed + i * 11.0) * 0.16) * (1.0 - p * 0.5),
                        i % 3 == 0 ? 0xFFFFFF : color, 0.8 * fade);
            }
        }
        // arriving ramps in over ages 10–14 and drops as tail grows, so the ring at body fades as
        // the strands drain.
        double arriving = VfxShapes.clamp((age - 10.0) / 4.0) * (1.0 - tail);
        if (arriving > 0.0) {
            Vec3[] facing = VfxShapes.basis(glow.camera().subtract(body));
            double phase = (age * 0.13) % 1.0;
            double r = 0.3 + (1.0 - phase) * 1.6;
            VfxShapes.ring(glow, body, facing, r, r + 0.09, 1.0, 40,
                    VfxMesh.argb(color, 0.85 * phase * arriving * fade), VfxMesh.argb(color, 0.0));
            glow.puff(body, 0.9, color, 0.5 * arriving * fade);
        }
    }

    // Point on a quadratic Bezier from sink to body, twisted around the curve.
    private static Vec3 strandPoint(Vec3 from, Vec3 control, Vec3 to, Vec3[] b, double p, double strand, double age, double scale) {
        // Nested lerps evaluate the quadratic Bezier at p.
        Vec3 along = from.lerp(control, p).lerp(control.lerp(to, p), p);
        // The angle adds the strand's third of a turn, 9 rad of twist over the curve, and a drift
        // with age. The swirl radius is zero at both ends (sin(π·p)), so all strands meet at sink
        // and body; at p = 0.5 it is 0.65·scale.
        double angle = Math.PI * 2.0 * strand / 3.0 + p * 9.0 - age * 0.35;
        double swirl = 0.65 * scale * Math.sin(Math.PI * p);
        return along.add(b[0].scale(Math.cos(angle) * swirl)).add(b[1].scale(Math.sin(angle) * swirl));
    }

    static void empower(VfxMesh solid, VfxMesh glow, Vec3 feet, double height, int color, int dark,
                        double footing, double time, double fade) {
        for (int i = 0; i < 9; i++) {
            // Each of the nine wisps climbs on its own loop with speed 0.05 + 0.03·hash. It wraps
            // to the bottom at rise 1, and sin(π·rise) keeps it invisible at both ends of the
            // climb.
            double rise = (time * (0.05 + VfxShapes.hash(i) * 0.03) + VfxShapes.hash(i * 3.0)) % 1.0;
            double angle = i * 2.4 + time * 0.22;
            double reach = 0.55 + 0.2 * VfxShapes.noise(i * 7.0 + time * 0.2);
            Vec3 a = VfxShapes.flat(feet, reach, angle, rise * (height + 0.4));
            Vec3 c = VfxShapes.flat(feet, reach * 0.9, angle + 0.65, rise * (height + 0.4) + 0.3);
            double alpha = Math.sin(Math.PI * rise) * fade;
            solid.soft(a, c, 0.16, 0.04, dark, 0.7 * alpha, 0.2 * alpha);
            glow.soft(a, c, 0.13, 0.03, color, 0.9 * alpha, 0.3 * alpha);
        }
        double beat = (time * 0.07) % 1.0;
        double r = 1.3 * (1.0 - beat) + 0.35;
        // footing moves the ring height from 0.07 (footing 1) to half the height (footing 0). For
        // example, height 1.8 with footing 0 gives 0.9.
        double level = 0.07 + (height * 0.5 - 0.07) * (1.0 - footing);
        // The ring shrinks from radius 1.65 to 0.35 every 1/0.07 ≈ 14.3 units of time and
        // brightens as it shrinks.
        VfxShapes.groundRing(glow, feet.add(0.0, level, 0.0), r, r + 0.07,
                VfxMesh.argb(color, 0.8 * beat * fade), VfxMesh.argb(color, 0.0));
    }

    static void collapse(VfxMesh solid, VfxMesh glow, Vec3 ground, double radius, int color, int dark,
                         double age, double duration, double fade, double seed) {
        // burst = 34 divides the effect: before it, slabs gather into the floating eye and the
        // method returns; after it, the eye explodes. The chasms are drawn in both stages.
        double burst = 34.0;
        double height = VfxPayload.singularityHeight(radius);
        double scale = radius / 7.0;
        double hole = radius * 0.28;
        Vec3 eye = ground.add(0.0, height, 0.0);
        chasms(solid, glow, ground, radius, color, dark, age, fade, seed);
        if (age < burst) {
            // The slab count is 13 per unit of radius, capped at 240.
            int slabs = (int) Math.min(240, radius * 13);
            for (int i = 0; i < slabs; i++) {
                double angle = VfxShapes.hash(seed + i) * Math.PI * 2.0;
                // The square root pushes slabs toward the rim more than a linear mapping would,
                // and the 0.04 keeps every slab at least 0.2·radius from the centre.
                double reach = radius * Math.sqrt(0.04 + 0.96 * VfxShapes.hash(seed + i * 2.0));
                double size = (0.22 + VfxShapes.hash(seed + i * 3.0) * 0.55) * scale * 0.85;
                // Outer slabs loosen later: about 2 at the centre, 10 at the rim, plus up to
                // 3·hash. For example, a slab at half radius with hash 0 lifts from age 6 to 13
                // and is taken from 13 to 34, since max(4, 34 − 6 − 7) = 21.
                double loose = 2.0 + reach / radius * 8.0 + VfxShapes.hash(seed + i * 4.0) * 3.0;
                double lift = VfxShapes.clamp((age - loose) / 7.0);
                double take = VfxShapes.clamp((age - loose - 7.0) / Math.max(4.0, burst - loose - 7.0));
                Vec3 home = VfxShapes.flat(ground, reach, angle,
                        0.06 + lift * (0.3 + VfxShapes.hash(seed + i * 5.0) * 1.3) * scale
                                + Math.sin(age * 1.7 + i) * 0.06 * scale * lift);
                Vec3 pos = home;
                if (take > 0.0) {
                    double p = take * take;
                    // Once taken, a slab spirals into the eye. Its horizontal distance and its
                    // height difference from the eye both shrink by 1 − take², its angle advances
                    // up to 3.2 rad, and its size shrinks to 20%.
                    pos = VfxShapes.flat(eye, reach * (1.0 - p), angle + p * 3.2, (home.y - eye.y) * (1.0 - p));
                    size *= 1.0 - p * 0.8;
                    // The trail starts from the same spiral at 0.75 of the slab's progress, so it
                    // follows the slab's path.
                    glow.soft(VfxShapes.flat(eye, reach * (1.0 - p * 0.75), angle + p * 2.4,
                            (home.y - eye.y) * (1.0 - p * 0.75)), pos, 0.02, size * 0.7, color,
                            0.0, 0.55 * p * fade);
                }
                // Resting slabs (lift 0) show at 20% alpha and reach full alpha once lift reaches
                // about 0.27.
                rock(solid, glow, pos, size, i + age * 0.12 * lift + take * 4.0, dark, color,
                        fade * VfxShapes.clamp(lift * 3.0 + 0.2));
            }
            // born ramps over ages 6–24. crush covers the last 3 units before the burst (31–34)
            // and shrinks the hole to 10% and the rings to 5%.
            double born = VfxShapes.clamp((age - 6.0) / 18.0);
            double crush = VfxShapes.clamp((age - (burst - 3.0)) / 3.0);
            if (age > 6.0) {
                VfxShapes.blackHole(solid, glow, eye, hole * (0.2 + born * 0.8) * (1.0 - crush * 0.9),
                        color, dark, age - 6.0, fade, seed);
                for (int ring = 0; ring < 3; ring++) {
                    // The three rings spin at different rates and tilt more steeply in turn,
                    // because the basis axis has a vertical part that grows with ring.
                    double spin = age * (0.09 + ring * 0.035) + ring * 2.1;
                    Vec3[] axis = VfxShapes.basis(new Vec3(Math.cos(spin), 0.35 + ring * 0.4, Math.sin(spin)));
                    double r = hole * (1.55 + ring * 0.55) * born * (1.0 - crush * 0.95);
                    VfxShapes.ring(glow, eye, axis, r, r + 0.12 * scale, 1.0, 64,
                            VfxMesh.argb(color, 0.85 * born * fade), VfxMesh.argb(color, 0.0));
                }
            }
            if (age > 14.0) {
                double charge = VfxShapes.clamp((age - 14.0) / 10.0) * (1.0 - crush) * fade;
                for (int i = 0; i < 9; i++) {
                    // strike changes only every 4 units of age, so the nine bolts jump to new
                    // ground points in that rhythm instead of moving every call.
                    double strike = Math.floor(age / 4.0) * 19.0 + i;
                    Vec3 hit = VfxShapes.flat(ground, radius * (0.3 + 0.7 * VfxShapes.hash(seed + strike)),
                            VfxShapes.hash(seed + strike * 3.0) * Math.PI * 2.0, 0.1);
                    VfxShapes.bolt(glow, eye, hit, 0.07 * scale, color, 0.7 * scale, seed + strike * 7.0, age, charge);
                }
            }
            for (int i = 0; i < 72; i++) {
                // The 72 streaks move inward from 1.25·radius to 0.25·radius around the eye. Each
                // is drawn from its outer end to its inner end with alpha rising toward the eye,
                // and is held at ground height.
                double travel = (age * 0.075 + VfxShapes.hash(seed + i * 13.0)) % 1.0;
                Vec3 out = VfxShapes.direction(seed + i * 5.0);
                double far = radius * (1.25 - travel);
                Vec3 near = eye.add(out.scale(far));
                if (near.y < ground.y) near = new Vec3(near.x, ground.y, near.z);
                glow.line(near.add(out.scale(1.2 * scale)), near, 0.0, 0.08 * scale,
                        VfxMesh.argb(color, 0.0), VfxMesh.argb(color, travel * born * fade));
            }
            if (crush > 0.0) {
                // A white flash grows at the eye during the crush, just before the burst.
                glow.puff(eye, 0.3 + crush * hole * 0.8, 0xFFFFFF, 0.8 * crush);
            }
            return;
        }
        double t = VfxShapes.clamp((age - burst) / (duration - burst));
        double out = VfxShapes.easeOut(t);
        double left = 1.0 - t;
        // When the camera is within 1.2·radius of the eye, most of the burst drops to 0.25 alpha,
        // so the expanding sphere does not fill the view.
        double alpha = glow.camera().distanceTo(eye) < radius * 1.2 ? 0.25 : 1.0;
        // The sphere expands from 0.4 to 0.4 + 0.95·radius with doubled time and fades as left².
        VfxShapes.unstableSphere(solid, glow, eye, 0.4 + radius * 0.95 * out, 0.35, color, dark,
                age * 2.0, left * left * alpha, seed);
        // The beam narrows as left falls, and its top rises to 4·radius above the eye as
        // easeOut(t·3) rises. A white core sits inside it, and a wider beam goes down to the
        // ground.
        double column = radius * 0.4 * left;
        Vec3 sky = eye.add(0.0, radius * 4.0 * VfxShapes.easeOut(t * 3.0), 0.0);
        glow.soft(eye, sky, column, column * 0.35, color, 0.8 * left * alpha, 0.1 * left);
        glow.soft(eye, sky, column * 0.3, column * 0.1, 0xFFFFFF, 0.85 * left * alpha, 0.1 * left);
        glow.soft(eye, ground, column * 0.5, column, color, 0.5 * left * alpha, 0.2 * left * alpha);
        Vec3[] facing = VfxShapes.basis(glow.camera().subtract(eye));
        double r = 0.5 + radius * 1.6 * out;
        VfxShapes.ring(glow, eye, facing, r, r + 0.12 * radius * left, 1.0, 72,
                VfxMesh.argb(0xFFFFFF, 0.9 * left), VfxMesh.argb(color, 0.0));
        for (int ring = 0; ring < 2; ring++) {
            // The two rings use mirrored tilts, and the second starts 0.1 of t later and is
            // smaller.
            Vec3[] axis = VfxShapes.basis(new Vec3(ring == 0 ? 0.45 : -0.45, 1.0, ring == 0 ? 0.2 : -0.2));
            double wide = radius * (1.9 - ring * 0.5) * VfxShapes.easeOut(t - ring * 0.1);
            VfxShapes.ring(glow, eye, axis, wide, wide + 0.07 * radius * left, 1.0, 72,
                    VfxMesh.argb(color, 0.8 * left * alpha), VfxMesh.argb(color, 0.0));
        }
        Vec3 floor = ground.add(0.0, 0.15, 0.0);
        for (int ring = 0; ring < 3; ring++) {
            // The three ground waves are staggered by 0.14 of t. Each is brightest at its outer
            // edge.
            double wave = radius * (1.55 - ring * 0.3) * VfxShapes.easeOut(t - ring * 0.14);
            VfxShapes.groundRing(glow, floor, wave * 0.7, wave,
                    VfxMesh.argb(color, 0.0), VfxMesh.argb(color, 0.8 * left * alpha));
        }
        for (int i = 0; i < 130; i++) {
            Vec3 toward = VfxShapes.direction(seed + i * 17.0);
            double far = radius * (0.6 + VfxShapes.hash(seed + i * 19.0) * 1.1) * out;
            // The 130 debris rocks fly out with easeOut(t), fall by t²·radius, and are held at
            // ground height.
            Vec3 pos = eye.add(toward.x * far, toward.y * far - t * t * radius, toward.z * far);
            if (pos.y < ground.y) pos = new Vec3(pos.x, ground.y, pos.z);
            rock(solid, glow, pos, (0.15 + VfxShapes.hash(seed + i * 23.0) * 0.4) * scale * 0.8 * (1.0 - t * 0.5),
                    i + age * 0.3, dark, color, left * fade);
        }
    }

    private static void chasms(VfxMesh solid, VfxMesh glow, Vec3 ground, double radius, int color, int dark,
                               double age, double fade, double seed) {
        // The cracks grow over 16 units of age. A segment is drawn only while s/11 ≤ open + 0.05:
        // at open 0 none is drawn, and open 0.5 allows six.
        double open = VfxShapes.easeOut(age / 16.0);
        int arms = 13;
        int steps = 11;
        for (int arm = 0; arm < arms; arm++) {
            double heading = Math.PI * 2.0 * arm / arms + (VfxShapes.hash(seed + arm * 61.0) - 0.5) * 0.35;
            double reach = radius * (0.75 + 0.3 * VfxShapes.hash(seed + arm * 67.0));
            Vec3 from = ground.add(0.0, 0.02, 0.0);
            for (int s = 1; s <= steps; s++) {
                if ((double) s / steps > open + 0.05) break;
                double bend = heading + (VfxShapes.hash(seed + arm * 71.0 + s) - 0.5) * 0.3;
                Vec3 to = VfxShapes.flat(ground, reach * s / steps, bend, 0.02);
                // Width tapers linearly from 0.075·radius at the centre to zero at the tip.
                // Neighbouring segments share their widths at the joint, which keeps the taper
                // smooth.
                double w0 = radius * 0.075 * (1.0 - (s - 1.0) / steps);
                double w1 = radius * 0.075 * (1.0 - (double) s / steps);
                solid.ground(from, to, w0, w1, VfxMesh.argb(dark, 0.92 * fade), VfxMesh.argb(dark, 0.92 * fade));
                // The glowing strip inside each crack is a quarter as wide and 0.03 higher. Its
                // brightness flickers with noise that shifts with age.
                double ember = (0.5 + 0.5 * VfxShapes.noise(seed + s * 0.9 - age * 0.3 + arm)) * fade;
                glow.ground(from.add(0.0, 0.03, 0.0), to.add(0.0, 0.03, 0.0), w0 * 0.25, w1 * 0.25,
                        VfxMesh.argb(color, ember), VfxMesh.argb(color, ember));
                from = to;
            }
        }
    }

    static void dissolve(VfxMesh solid, VfxMesh glow, Vec3 feet, double width, double height, int dark, int edge,
                         double age, double duration, double fade, double seed) {
        int across = 3;
        int up = 6;
        // The grid is 3 × 3 × 6, giving 54 cells, and cells with hash below 0.30 are skipped. The
        // cell size is the larger of width/3 and height/6, capped at 0.55; width 0.6 and height
        // 1.8 give 0.3.
        double cell = Math.min(0.55, Math.max(width / across, height / up));
        for (int x = 0; x < across; x++) {
            for (int z = 0; z < across; z++) {
                for (int y = 0; y < up; y++) {
                    double key = seed + x * 7.0 + z * 31.0 + y * 113.0;
                    if (VfxShapes.hash(key) < 0.30) continue;
                    Vec3 home = feet.add(((x + 0.5) / across - 0.5) * width, (y + 0.5) / up * height,
                            ((z + 0.5) / across - 0.5) * width);
                    // Higher cells break away first.
                    double release = (1.0 - (double) y / up) * duration * 0.28
                            + VfxShapes.hash(key + 1.0) * 4.0;
                    // For example, with duration 40 the bottom row releases at 11.2 + 4·hash. The
                    // divisor is at least 4, so late cells still take a few units to fly off.
                    double t = VfxShapes.clamp((age - release) / Math.max(4.0, duration - release));
                    // away is the horizontal offset from feet, so cells spread outward. The
                    // central column (x = z = 1) has no offset and moves only by the hashed
                    // jitter.
                    Vec3 away = new Vec3(home.x - feet.x, 0.0, home.z - feet.z);
                    Vec3 drift = away.scale(VfxShapes.easeOut(t) * (1.2 + VfxShapes.hash(key + 2.0) * 3.0))
                            .add((VfxShapes.hash(key + 3.0) - 0.5) * t * 1.6,
                                    t * (0.4 + VfxShapes.hash(key + 4.0) * 1.7) - t * t * 0.9,
                                    (VfxShapes.hash(key + 5.0) - 0.5) * t * 1.6);
                    // Cells shake only before release. After that, t > 0 and they drift instead.
                    double tremble = t <= 0.0 ? Math.sin(age * 2.7 + key) * 0.04 : 0.0;
                    double size = cell * (0.55 + VfxShapes.hash(key + 6.0) * 0.4) * (1.0 - t * t * 0.85);
                    // Alpha fades in over the first 2 units of age and falls with 1 − t².
                    double alpha = fade * (1.0 - t * t) * VfxShapes.clamp(age / 2.0);
                    rock(solid, glow, home.add(drift).add(tremble, 0.0, -tremble), size,
                            key % (Math.PI * 2.0) + t * 5.0, dark, edge, alpha);
                }
            }
        }
        // For the first 8 units of age, six short bolts flicker across the body, fading linearly.
        if (age < 8.0) {
            double flash = 1.0 - age / 8.0;
            for (int i = 0; i < 6; i++) {
                Vec3 a = feet.add((VfxShapes.hash(seed + i) - 0.5) * width,
                        VfxShapes.hash(seed + i * 3.0) * height,
                        (VfxShapes.hash(seed + i * 5.0) - 0.5) * width);
                Vec3 c = a.add(VfxShapes.direction(seed + i * 7.0).scale(width * 0.8 + 0.3));
                VfxShapes.bolt(glow, a, c, 0.035, edge, 0.2, seed + i, age, flash);
            }
        }
    }

    static void scar(VfxMesh solid, VfxMesh glow, Vec3 ground, Vec3 heading, double radius, int color, int dark,
                     double age, double duration, double fade, double seed) {
        Vec3 forward = new Vec3(heading.x, 0.0, heading.z);
        // Only the horizontal part of heading is used. If it is nearly zero, as with a vertical
        // heading, +z is used so normalize never sees a zero vector.
        forward = forward.lengthSqr() < 0.0001 ? new Vec3(0, 0, 1) : forward.normalize();
        Vec3 side = forward.cross(VfxShapes.UP);
        // cooling falls linearly over the whole duration and dims only the glow. last stays at 1
        // until 30 units remain and then fades everything; for example, duration 100 at age 85
        // gives last 0.5.
        double cooling = 1.0 - VfxShapes.clamp(age / duration);
        double last = VfxShapes.clamp((duration - age) / 30.0);
        double open = VfxShapes.easeOut(age / 6.0);
        Vec3 previous = null;
        double previousWidth = 0.0;
        for (int s = 0; s <= 10; s++) {
            // The 11 points are spread over 3.4·radius·open centred on ground, with each one
            // pushed sideways by hashed jitter, so the scar opens out over 6 units of age.
            double d = (s / 10.0 - 0.5) * radius * 3.4 * open;
            Vec3 point = ground.add(forward.scale(d))
                    .add(side.scale((VfxShapes.hash(seed + s * 3.0) - 0.5) * radius * 0.7));
            // Width follows sin(π·(s + 0.5)/11). It is widest at s = 5 and about 14% of that at
            // the ends, so the ends are not points.
            double width = Math.sin(Math.PI * (s + 0.5) / 11.0) * radius * (0.35 + VfxShapes.hash(seed + s) * 0.4);
            if (previous != null) {
                solid.ground(previous.add(0.0, 0.03, 0.0), point.add(0.0, 0.03, 0.0), previousWidth, width,
                        VfxMesh.argb(dark, 0.92 * last), VfxMesh.argb(dark, 0.92 * last));
                double ember = (0.35 + 0.65 * VfxShapes.noise(seed + s * 0.8 + age * 0.12)) * cooling * last;
                glow.ground(previous.add(0.0, 0.06, 0.0), point.add(0.0, 0.06, 0.0), previousWidth * 0.14, width * 0.14,
                        VfxMesh.argb(color, ember), VfxMesh.argb(color, ember));
                // Some points get a branch to one side, which tapers to zero width and alpha.
                if (VfxShapes.hash(seed + s * 9.0) > 0.55) {
                    Vec3 split = point.add(side.scale((VfxShapes.hash(seed + s * 11.0) > 0.5 ? 1 : -1)
                            * radius * (0.5 + VfxShapes.hash(seed + s * 13.0))))
                            .add(forward.scale((VfxShapes.hash(seed + s * 15.0) - 0.5) * radius));
                    glow.ground(point.add(0.0, 0.06, 0.0), split.add(0.0, 0.06, 0.0), 0.09, 0.0,
                            VfxMesh.argb(color, ember), VfxMesh.argb(color, 0.0));
                }
            }
            previous = point;
            previousWidth = width;
        }
        // The eight rocks alternate sides of the scar, use a fixed dark fill 0x100A0C, and grow
        // with open.
        for (int i = 0; i < 8; i++) {
            Vec3 at = ground.add(forward.scale((VfxShapes.hash(seed + i * 21.0) - 0.5) * radius * 3.0))
                    .add(side.scale((i % 2 == 0 ? 1 : -1) * radius * (0.4 + VfxShapes.hash(seed + i * 23.0) * 0.4)))
                    .add(0.0, 0.1 * open, 0.0);
            rock(solid, glow, at, (0.25 + VfxShapes.hash(seed + i * 27.0) * 0.45) * open,
                    VfxShapes.hash(seed + i) * Math.PI * 2.0, 0x100A0C, color, last * 0.95);
        }
        for (int i = 0; i < 16; i++) {
            // The 16 flakes each rise on a slow loop with period 1/(0.012 to 0.026) units of age,
            // climbing 1.5 to 4 above ground. sin(π·cycle) fades them in and out.
            double cycle = (age * (0.012 + VfxShapes.hash(seed + i) * 0.014) + VfxShapes.hash(seed + i * 31.0)) % 1.0;
            Vec3 pos = ground.add(forward.scale((VfxShapes.hash(seed + i * 33.0) - 0.5) * radius * 2.8))
                    .add(side.scale((VfxShapes.hash(seed + i * 35.0) - 0.5) * radius * 1.4))
                    .add((VfxShapes.noise(seed + i + age * 0.05) - 0.5) * cycle * 1.4,
                            cycle * (1.5 + VfxShapes.hash(seed + i * 37.0) * 2.5), 0.0);
            double flake = 0.05 + VfxShapes.hash(seed + i * 39.0) * 0.10;
            double alpha = Math.sin(Math.PI * cycle) * last;
            Vec3 turn = VfxShapes.direction(seed + i + age * 0.02).scale(flake);
            solid.triangle(pos.add(turn), pos.subtract(turn), pos.add(0.0, flake * 1.3, 0.0),
                    VfxMesh.argb(dark, 0.85 * alpha), VfxMesh.argb(dark, 0.85 * alpha), VfxMesh.argb(color, 0.6 * alpha));
            if (i % 4 == 0) glow.puff(pos, flake * 1.5, color, 0.7 * alpha * cooling);
        }
    }

    static void hakaiFlight(VfxMesh solid, VfxMesh glow, DoubleFunction<Vec3> path, double travelled, double orb,
                            double wake, int color, int dark, double age, double seed) {
        // path maps distance travelled to a point. The point 10 units back, held at 0 at the
        // start, sets the heading basis used by the rings and by the debris offsets.
        Vec3 pos = path.apply(travelled);
        Vec3 tail = path.apply(Math.max(0.0, travelled - 10.0));
        Vec3[] b = VfxShapes.basis(pos.subtract(tail));
        double spacing = 2.8;
        // Rings mark every 2.8 units of path, newest first. Each widens by 0.15 per unit behind,
        // and the loop stops once spread reaches 2, about 13.3 units back. At travelled 10, the
        // ring at 8.4 has spread 0.24 and radius 0.71.
        for (int i = (int) (travelled / spacing); i >= 1; i--) {
            double where = i * spacing;
            double spread = (travelled - where) * 0.15;
            if (spread >= 2.0) break;
            double r = 0.35 + spread * 1.5;
            VfxShapes.ring(glow, path.apply(where), b, r, r + 0.07, 1.0, 28,
                    VfxMesh.argb(color, 0.65 * wake * Math.max(0.0, 1.0 - spread * 0.5)), VfxMesh.argb(color, 0.0));
        }
        // The dark and glowing cones run from width 0.05 and alpha 0 at the tail to their full
        // width at the current position.
        solid.soft(tail, pos, 0.05, 0.95, dark, 0.0, 0.85 * wake);
        glow.soft(tail, pos, 0.05, 1.5, color, 0.0, 0.5 * wake);
        for (int i = 0; i < 34; i++) {
            // Debris lags up to 11 units behind (0.55·20), and pieces that would fall before the
            // start of the path are skipped. Pieces further behind orbit wider and are smaller and
            // fainter.
            double lag = VfxShapes.hash(seed + i) * 0.55;
            double where = travelled - lag * 20.0;
            if (where <= 0.0) continue;
            double angle = VfxShapes.hash(seed + i * 3.0) * Math.PI * 2.0 + age * 0.8 + lag * 9.0;
            double off = 0.2 + lag * 1.7;
            Vec3 p = path.apply(where).add(b[0].scale(Math.cos(angle) * off)).add(b[1].scale(Math.sin(angle) * off));
            rock(solid, glow, p, 0.18 * (1.0 - lag), angle, dark, color, wake * (1.0 - lag));
        }
        // With orb at zero or below, the sphere and its rings are skipped, leaving only the wake.
        if (orb <= 0.0) return;
        VfxShapes.unstableSphere(solid, glow, pos, 0.5 * orb, 0.28, color, dark, age * 2.5, 1.0, seed);
        for (int i = 0; i < 3; i++) {
            // Each of the three thin rings turns on an axis that drifts with age.
            Vec3[] tilt = VfxShapes.basis(VfxShapes.direction(seed + i * 41.0 + age * 0.12));
            VfxShapes.ring(glow, pos, tilt, 0.72 * orb, 0.76 * orb, 1.0, 24,
                    VfxMesh.argb(0xFFFFFF, 0.7 * orb), VfxMesh.argb(color, 0.0));
        }
    }

    static void hakai(VfxMesh solid, VfxMesh glow, Vec3 center, double radius, int color, int dark,
                      double age, double duration, double seed) {
        // closing ramps over the last 7 units of age. size grows over 9 units, then shrinks with 1
        // − closing² and reaches zero at duration.
        double closing = VfxShapes.clamp((age - (duration - 7.0)) / 7.0);
        double size = radius * VfxShapes.easeOut(age / 9.0) * (1.0 - closing * closing);
        // When the camera is within 1.3·radius, everything here is drawn at 0.3 alpha.
        double alpha = glow.camera().distanceTo(center) < radius * 1.3 ? 0.3 : 1.0;
        VfxShapes.unstableSphere(solid, glow, center, size, 0.04 + closing * 0.55, color, dark, age * 0.4, alpha, seed);
        Vec3[] facing = VfxShapes.basis(glow.camera().subtract(center));
        VfxShapes.ring(glow, center, facing, size * 1.01, size * 1.06 + 0.03, 1.0, 56,
                VfxMesh.argb(0xFFFFFF, 0.9 * (1.0 - closing) * alpha), VfxMesh.argb(color, 0.0));
        for (int i = 0; i < 38; i++) {
            // Each of the 38 rocks drifts from 1.75·size in to the surface over 1/0.045 ≈ 22 units
            // of age, then wraps back out, shrinking and fading as it nears.
            double travel = (age * 0.045 + VfxShapes.hash(seed + i * 9.0)) % 1.0;
            Vec3 out = VfxShapes.direction(seed + i * 11.0);
            Vec3 p = center.add(out.scale(size * (1.75 - 0.75 * travel)));
            rock(solid, glow, p, (0.10 + radius * 0.035) * (1.0 - travel * 0.8),
                    i + age * 0.15, dark, color, (1.0 - closing) * (1.0 - travel * 0.5) * alpha);
        }
        VfxShapes.groundRing(glow, center, size * 1.25, size * 1.25 + 0.08,
                VfxMesh.argb(color, 0.8 * (1.0 - closing) * alpha), VfxMesh.argb(color, 0.0));
        if (closing > 0.6) {
            // During the last 40% of closing, pop goes from 0 to 1. The flash rises and falls with
            // sin(π·pop), and a white line along facing[0] stretches to 2.4·radius each way while
            // its width thins to zero.
            double pop = (closing - 0.6) / 0.4;
            double flash = Math.sin(Math.PI * pop);
            glow.puff(center, radius * 0.7 * flash + 0.2, 0xFFFFFF, 0.5 * flash * alpha);
            glow.line(center.subtract(facing[0].scale(radius * 2.4 * pop)),
                    center.add(facing[0].scale(radius * 2.4 * pop)),
                    0.18 * (1.0 - pop), VfxMesh.argb(0xFFFFFF, 0.9));
        }
    }
}
