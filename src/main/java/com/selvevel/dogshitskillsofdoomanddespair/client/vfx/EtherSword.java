package com.selvevel.dogshitskillsofdoomanddespair.client.vfx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * A summoned sword built from a hand-drawn cross-section profile. Its solid faces
 * are back-face culled against the camera, collected and sorted far to near before
 * being drawn into the solid mesh; edges, runes, jewels, halos, strands and wisps
 * are drawn into the glow mesh on top.
 */
final class EtherSword {
    // Palette: gold, deep gold, pearl, abyss, garnet.
    private static final int GOLD = 0xFFD878;
    private static final int DEEP_GOLD = 0xB88A3C;
    private static final int PEARL = 0xFFF6E0;
    private static final int ABYSS = 0x24061A;
    private static final int GARNET = 0x5A0A22;

    // Blade cross-section, in units of the blade length past the guard:
    // { u (tip-ward), half-width, half-thickness }.
    private static final double TIP = 0.740;
    private static final double BASE = 0.025;
    private static final double[][] PROFILE = {
            {0.025, 0.040, 0.017}, {0.075, 0.032, 0.016},
            {0.100, 0.062, 0.016}, {0.150, 0.045, 0.015},
            {0.230, 0.039, 0.014}, {0.330, 0.040, 0.014},
            {0.430, 0.045, 0.013}, {0.520, 0.053, 0.012},
            {0.590, 0.060, 0.012}, {0.640, 0.050, 0.010},
            {0.695, 0.029, 0.007}, {0.740, 0.000, 0.000}
    };
    // Octagonal ring of the blade section, scaled by the profile's half-width (W)
    // and half-thickness (T).
    private static final double[] RING_W = {1.0, 0.42, 0.0, -0.42, -1.0, -0.42, 0.0, 0.42};
    private static final double[] RING_T = {0.0, 1.0, 0.45, 1.0, 0.0, -1.0, -0.45, -1.0};

    /**
     * Normalised so its dot products are cosines.
     */
    private static final Vec3 SUN = new Vec3(0.35, 0.85, 0.40).normalize();

    private EtherSword() {
    }

    /** One world-space quad and its camera distance, held for the far→near sort. */
    private record Face(Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color, double depth) {
    }

    /**
     * A frame anchored on the guard, scaled by the blade length: u along the blade,
     * w across its face, t through its thickness.
     */
    private record Axes(Vec3 origin, Vec3 along, Vec3 wide, Vec3 thin, double length) {
        private Vec3 at(double u, double w, double t) {
            // Every offset is scaled by length, so all shape tables are fractions of the blade
            // length.
            return origin.add(along.scale(u * length)).add(wide.scale(w * length))
                    .add(thin.scale(t * length));
        }
    }

    static void draw(VfxMesh solid, VfxMesh glow,
                     Vec3 guard, Vec3 toTip, Vec3 across, double length, int light, int demon,
                     double time, double fade, double reveal, double dissolve, double busy) {
        Vec3 along = toTip.normalize();
        Vec3 wide = across.normalize();
        // wide is not made perpendicular to along. The frame is square only when across is
        // perpendicular to toTip, and it breaks down if the two are parallel or zero.
        Axes axes = new Axes(guard, along, wide, along.cross(wide).normalize(), length);

        // The sword grows from the guard: the profile is cut off at the reveal's
        // line, so the tip forms last.
        double top = 0.025 + 0.715 * VfxShapes.clamp(reveal);
        // The solid mesh is never fully opaque: the most it reaches is 0.96.
        double body = 0.96 * fade;

        // Solid faces, sorted far to near.
        List<Face> faces = new ArrayList<>();
        blade(faces, glow.camera(), axes, top, body, time);
        hilt(faces, glow.camera(), axes, body);
        fragments(faces, glow, axes, light, demon, time, fade * reveal * busy);
        // Painter's order: the largest squared distance is drawn first. Squared distance sorts the
        // same as distance, so no square root is taken.
        faces.sort(Comparator.comparingDouble(Face::depth).reversed());
        for (Face face : faces) {
            solid.quad(face.a(), face.b(), face.c(), face.d(), face.color());
        }

        // Glow. Which side carries the light colour follows the camera's side of
        // the blade plane, so the read survives every angle.
        double side = glow.camera().subtract(axes.at(0.30, 0, 0)).dot(axes.thin()) >= 0.0 ? 1.0 : -1.0;
        edges(glow, axes, top, side, light, demon, time, fade);
        engraving(glow, axes, top, side, light, time, fade);
        jewel(glow, axes, side, light, demon, time, fade);
        halos(glow, axes, demon, time, fade * reveal * busy);
        strands(glow, axes, top, light, demon, time, fade * busy);
        wisps(glow, axes, top, light, demon, time, fade * busy);
        if (reveal < 1.0) {
            forming(glow, axes, top, light, demon, reveal, fade);
        }
        if (dissolve > 0.0) {
            breaking(glow, axes, light, demon, dissolve, busy);
        }
    }

    // --------------------------------------------------------------- blade

    private static void blade(List<Face> faces, Vec3 camera, Axes axes, double top,
                              double fade, double time) {
        for (int i = 0; i + 1 < PROFILE.length; i++) {
            double[] low = PROFILE[i];
            double[] high = PROFILE[i + 1];
            // Stations must be in increasing u for this early return and for the clip below.
            if (low[0] >= top) {
                return;
            }
            // clip the last segment at the reveal's line
            if (high[0] > top) {
                // Example: top 0.090 between stations 0.075 and 0.100 gives k = 0.6, so the
                // half-width is 0.032 + 0.030 × 0.6 = 0.050.
                double k = (top - low[0]) / (high[0] - low[0]);
                high = new double[]{top, low[1] + (high[1] - low[1]) * k, low[2] + (high[2] - low[2]) * k};
            }
            double reach = low[0] / TIP;
            // a highlight band sweeping along the blade
            double gleam = Math.pow(Math.max(0.0, Math.sin(reach * 5.0 - time * 0.11)), 8.0);
            for (int k = 0; k < RING_W.length; k++) {
                int n = (k + 1) % RING_W.length;
                // Ring points 0 to 4 have T ≥ 0, so segments 0 to 3 lie on the +thin flat and
                // segments 4 to 7 on the −thin flat.
                double flatSide = k < 4 ? 1.0 : -1.0;
                // On each flat, the half toward +wide (on +thin) or −wide (on −thin) is lit. This
                // makes the two bright halves diagonally opposite.
                boolean bright = (RING_W[k] + RING_W[n]) * flatSide > 0.0;
                // These segments touch ring points 2 and 6, the pinched centre of each flat.
                boolean groove = k == 1 || k == 2 || k == 5 || k == 6;
                int color;
                if (bright) {
                    color = groove ? mix(DEEP_GOLD, GOLD, reach)
                            : mix(GOLD, PEARL, 0.35 + reach * 0.65);
                } else {
                    color = groove ? mix(ABYSS, GARNET, reach) : mix(GARNET, 0xE02A52, reach);
                }
                face(faces, camera,
                        axes.at(low[0], RING_W[k] * low[1], RING_T[k] * low[2]),
                        axes.at(low[0], RING_W[n] * low[1], RING_T[n] * low[2]),
                        axes.at(high[0], RING_W[n] * high[1], RING_T[n] * high[2]),
                        axes.at(high[0], RING_W[k] * high[1], RING_T[k] * high[2]),
                        axes.thin().scale(flatSide),
                        mix(color, 0xFFFFFF, gleam * 0.6), fade);
            }
        }
    }

    // ---------------------------------------------------------------- hilt

    private static void hilt(List<Face> faces, Vec3 camera, Axes axes, double fade) {
        // guard hub
        double[][] hub = {{-0.032, 0.022, 0.020}, {0.000, 0.048, 0.033}, {0.040, 0.022, 0.020}};
        diamond(faces, camera, axes, hub, GOLD, GARNET, fade);

        // quillons, spurs and barbs, mirrored on both sides
        double[][] quillon = {
                {0.022, 0.000, 0.030, 0.027}, {0.075, -0.014, 0.022, 0.022},
                {0.130, 0.004, 0.017, 0.017}, {0.174, 0.045, 0.011, 0.011},
                {0.194, 0.108, 0.000, 0.000}
        };
        double[][] spur = {
                {0.048, -0.012, 0.013, 0.012}, {0.094, -0.036, 0.008, 0.008},
                {0.114, -0.080, 0.000, 0.000}
        };
        double[][] barb = {
                {0.100, -0.006, 0.010, 0.010}, {0.140, -0.030, 0.000, 0.000}
        };
        for (int s = -1; s <= 1; s += 2) {
            arm(faces, camera, axes, quillon, s, GOLD, GARNET, fade);
            arm(faces, camera, axes, spur, s, PEARL, 0x9A1436, fade);
            arm(faces, camera, axes, barb, s, PEARL, 0x9A1436, fade);
        }

        // guard gem
        double[][] gem = {{-0.028, 0.000, 0.000}, {0.002, 0.023, 0.050}, {0.032, 0.000, 0.000}};
        diamond(faces, camera, axes, gem, 0xFFFFFF, 0xFF2E5E, fade);

        // the grip: alternating dark bands, guard to pommel
        for (int i = 0; i < 8; i++) {
            // 8 bands of 0.020 run from u −0.032 to −0.192. The radius swells from 0.015 at the
            // ends to 0.019 at i = 4.
            double u0 = -0.032 - i * 0.020;
            double u1 = u0 - 0.020;
            double r0 = 0.0150 + 0.0040 * Math.sin(Math.PI * i / 8.0);
            double r1 = 0.0150 + 0.0040 * Math.sin(Math.PI * (i + 1) / 8.0);
            round(faces, camera, axes, u0, r0, u1, r1, i % 2 == 0 ? 0x1C1222 : 0x4A2C34, fade);
        }
        // pommel ring and guard collar, then the pommel itself
        round(faces, camera, axes, -0.188, 0.027, -0.206, 0.027, GOLD, fade);
        round(faces, camera, axes, -0.030, 0.024, -0.042, 0.021, GOLD, fade);
        double[][] pommel = {{-0.206, 0.012, 0.012}, {-0.234, 0.030, 0.030}, {-0.270, 0.000, 0.000}};
        diamond(faces, camera, axes, pommel, PEARL, 0xB0163C, fade);
    }

    /**
     * A swept diamond section through stations of { u, half-width, half-thickness },
     * as outward-culled faces.
     */
    private static void diamond(List<Face> faces, Vec3 camera, Axes axes,
                                double[][] stations, int light, int dark, double fade) {
        double[] w = {1.0, 0.0, -1.0, 0.0};
        double[] t = {0.0, 1.0, 0.0, -1.0};
        for (int i = 0; i + 1 < stations.length; i++) {
            double[] a = stations[i];
            double[] b = stations[i + 1];
            Vec3 core = axes.at((a[0] + b[0]) * 0.5, 0.0, 0.0);
            for (int k = 0; k < 4; k++) {
                int n = (k + 1) % 4;
                Vec3 p0 = axes.at(a[0], w[k] * a[1], t[k] * a[2]);
                Vec3 p1 = axes.at(a[0], w[n] * a[1], t[n] * a[2]);
                Vec3 p2 = axes.at(b[0], w[n] * b[1], t[n] * b[2]);
                Vec3 p3 = axes.at(b[0], w[k] * b[1], t[k] * b[2]);
                // Faces in the (+w,+t) and (−w,−t) quadrants take the light colour and the other
                // two take the dark colour.
                int color = (w[k] + w[n]) * (t[k] + t[n]) > 0.0 ? light : dark;
                // Every second station segment is darkened by 18%, giving banding along the
                // length.
                convex(faces, camera, p0, p1, p2, p3, core, mix(color, 0x000000, i % 2 == 0 ? 0.0 : 0.18), fade);
            }
        }
    }

    /**
     * A pointed arm reaching across the blade to side s, through stations of
     * { w, u, half-length along u, half-thickness }.
     */
    private static void arm(List<Face> faces, Vec3 camera, Axes axes, double[][] stations,
                            int s, int light, int dark, double fade) {
        for (int i = 0; i + 1 < stations.length; i++) {
            double[] a = stations[i];
            double[] b = stations[i + 1];
            Vec3[] from = section(axes, a, s);
            Vec3[] to = section(axes, b, s);
            Vec3 core = axes.at((a[1] + b[1]) * 0.5, s * (a[0] + b[0]) * 0.5, 0.0);
            for (int k = 0; k < 4; k++) {
                int n = (k + 1) % 4;
                // Corners 0 and 2 are the ends along u, and 1 and 3 are the ± thickness points. So
                // k 0 and 1 face +thin, and the lit flat mirrors with s.
                double flatSide = k < 2 ? 1.0 : -1.0;
                convex(faces, camera, from[k], from[n], to[n], to[k], core,
                        s * flatSide > 0.0 ? light : dark, fade);
            }
        }
    }

    /** The four corners of one arm station, on side s of the blade. */
    private static Vec3[] section(Axes axes, double[] station, int s) {
        double w = s * station[0];
        double u = station[1];
        return new Vec3[]{
                axes.at(u + station[2], w, 0.0),
                axes.at(u, w, station[3]),
                axes.at(u - station[2], w, 0.0),
                axes.at(u, w, -station[3])
        };
    }

    /** A round band between two stations of { u, radius } — grip wraps, rings. */
    private static void round(List<Face> faces, Vec3 camera, Axes axes,
                              double u0, double r0, double u1, double r1, int color, double fade) {
        Vec3 core = axes.at((u0 + u1) * 0.5, 0.0, 0.0);
        for (int k = 0; k < 8; k++) {
            double a = Math.PI * 2.0 * k / 8.0;
            double b = Math.PI * 2.0 * (k + 1) / 8.0;
            convex(faces, camera,
                    axes.at(u0, Math.cos(a) * r0, Math.sin(a) * r0),
                    axes.at(u0, Math.cos(b) * r0, Math.sin(b) * r0),
                    axes.at(u1, Math.cos(b) * r1, Math.sin(b) * r1),
                    axes.at(u1, Math.cos(a) * r1, Math.sin(a) * r1),
                    core, color, fade);
        }
    }

    /**
     * Four small crystals orbiting the blade, alternating light and demon colours,
     * each with a glow and a fading streak behind it.
     */
    private static void fragments(List<Face> faces, VfxMesh glow, Axes axes,
                                  int light, int demon, double time, double strength) {
        // Below 0.02 nothing would be visible, and no faces are added to the sort.
        if (strength <= 0.02) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            double angle = time * 0.07 + Math.PI * 2.0 * i / 4.0;
            double u = 0.20 + i * 0.13 + Math.sin(time * 0.09 + i * 2.1) * 0.04;
            double reach = 0.150 + 0.025 * Math.sin(time * 0.05 + i);
            double w = Math.cos(angle) * reach;
            double t = Math.sin(angle) * reach;
            Axes own = new Axes(axes.at(u, w, t), axes.along(), axes.wide(), axes.thin(), axes.length());
            double[][] crystal = {{-0.032, 0.000, 0.000}, {0.000, 0.012, 0.012}, {0.044, 0.000, 0.000}};
            int color = i % 2 == 0 ? light : demon;
            // Opacity reaches its 0.90 cap once strength ≥ about 0.71.
            diamond(faces, glow.camera(), own, crystal, color, mix(color, 0x000000, 0.30), 0.90 * Math.min(1.0, strength * 1.4));
            glow.puff(own.origin(), axes.length() * 0.035, color, 0.45 * strength);
            // trailing streak from where it has just been
            double behind = angle - 0.55;
            glow.line(axes.at(u, Math.cos(behind) * reach, Math.sin(behind) * reach), own.origin(),
                    0.0, axes.length() * 0.008, VfxMesh.argb(color, 0.0), VfxMesh.argb(color, 0.60 * strength));
        }
    }

    /** A volume face whose front is the one facing away from the section's core. */
    private static void convex(List<Face> faces, Vec3 camera, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                               Vec3 core, int color, double fade) {
        Vec3 centre = a.add(b).add(c).add(d).scale(0.25);
        face(faces, camera, a, b, c, d, centre.subtract(core), color, fade);
    }

    /**
     * Records one quad when its front faces the camera, shaded from a fixed key
     * light with a specular highlight. The normal is flipped to agree with the
     * supplied outward direction.
     */
    private static void face(List<Face> faces, Vec3 camera, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             Vec3 outward, int color, double fade) {
        // The normal is the cross product of the two diagonals, so it stays usable when the four
        // corners are not coplanar. It is in world units, so the 1e-14 cut-off depends on the
        // sword's length. Slivers made when the reveal line falls just past a station are dropped
        // here.
        Vec3 normal = c.subtract(a).cross(d.subtract(b));
        if (normal.lengthSqr() < 1.0e-14) {
            return;
        }
        normal = normal.normalize();
        // The corner winding differs between callers, so the normal is turned to agree with the
        // caller's outward hint. Only the hint's sign relative to the normal matters.
        if (normal.dot(outward) < 0.0) {
            normal = normal.scale(-1.0);
        }
        Vec3 middle = a.add(b).add(c).add(d).scale(0.25);
        Vec3 view = camera.subtract(middle);
        // Back-face cull. Faces seen exactly edge-on are dropped too.
        if (normal.dot(view) <= 0.0) {
            return; // back face
        }
        // Faces turned away from SUN still keep 66% of their colour.
        double shade = 0.66 + 0.34 * Math.max(0.0, normal.dot(SUN));
        // Half-vector highlight with exponent 18, blending up to 65% toward white.
        double shine = Math.pow(Math.max(0.0, normal.dot(view.normalize().add(SUN).normalize())), 18.0);
        int lit = mix(mix(0x000000, color, shade), 0xFFFFFF, shine * 0.65);
        // Depth is only used for ordering, so the squared distance is stored.
        faces.add(new Face(a, b, c, d, VfxMesh.argb(lit, fade), view.lengthSqr()));
    }

    // --------------------------------------------------------------- light

    private static void edges(VfxMesh glow, Axes axes, double top, double side,
                              int light, int demon, double time, double fade) {
        double breath = 0.85 + 0.15 * Math.sin(time * 0.20);
        double length = axes.length();
        for (int s = -1; s <= 1; s += 2) {
            // The edge facing the camera's side of the blade plane takes the light colour and the
            // other takes the demon colour. This matches the quillon tips in jewel.
            int color = s * side > 0.0 ? light : demon;
            for (int i = 0; i + 1 < PROFILE.length; i++) {
                double[] a = PROFILE[i];
                double[] b = PROFILE[i + 1];
                // Only segments that lie wholly within the revealed part are outlined, so the edge
                // line trails the solid front by up to one segment. The 1e-6 slack lets the last
                // segment through at full reveal despite rounding in 0.025 + 0.715.
                if (b[0] > top + 1.0e-6) {
                    break;
                }
                Vec3 from = axes.at(a[0], s * a[1], 0.0);
                Vec3 to = axes.at(b[0], s * b[1], 0.0);
                glow.line(from, to, length * 0.0070,
                        VfxMesh.argb(mix(color, 0xFFFFFF, 0.45), 0.90 * fade * breath));
                glow.soft(from, to, length * 0.040, length * 0.040, color,
                        0.35 * fade * breath, 0.35 * fade * breath);
            }
        }
        // soft core glow along the revealed blade
        glow.soft(axes.at(BASE, 0.0, 0.0), axes.at(top, 0.0, 0.0), length * 0.240,
                length * 0.130, light, 0.17 * fade * breath, 0.13 * fade * breath);

        // The same slack is used so the tip gleam appears at reveal 1.
        if (top >= TIP - 1.0e-6) {
            Vec3 tip = axes.at(TIP, 0.0, 0.0);
            // a gleam at the point, flaring on a slow beat
            double flare = 0.035 + 0.075 * Math.pow(Math.max(0.0, Math.sin(time * 0.13)), 6.0);
            glow.puff(tip, length * 0.032, light, 0.70 * fade);
            glow.line(axes.at(TIP - flare, 0.0, 0.0), axes.at(TIP + flare, 0.0, 0.0),
                    length * 0.007, VfxMesh.argb(0xFFFFFF, 0.80 * fade));
            glow.line(axes.at(TIP, -flare * 0.7, 0.0), axes.at(TIP, flare * 0.7, 0.0),
                    length * 0.007, VfxMesh.argb(light, 0.80 * fade));
        }
    }

    /** Runes along the blade's flat on the camera's side. */
    private static void engraving(VfxMesh glow, Axes axes, double top, double side,
                                  int light, double time, double fade) {
        double length = axes.length();
        for (int i = 0; i < 16; i++) {
            double u0 = 0.090 + i * 0.034;
            double u1 = u0 + 0.034;
            // The 16 dashes of 0.034 span u 0.090 to 0.634. A dash is skipped whole rather than
            // clipped.
            if (u1 > top) {
                break;
            }
            // a brightness pulse travels along the dashes
            double travel = ((i / 16.0 - time * 0.035) % 1.0 + 1.0) % 1.0;
            // Brightness ranges from 0.22 (rest) to 0.92 (pulse head), scaled by fade.
            double lit = (0.22 + 0.70 * Math.pow(1.0 - travel, 4.0)) * fade;
            glow.line(axes.at(u0, 0.0, side * 0.0105), axes.at(u1, 0.0, side * 0.0095),
                    length * 0.006, VfxMesh.argb(light, lit));
        }

        // small zigzag glyphs along the flat, waking in turn
        for (int i = 0; i < 6; i++) {
            double u = 0.165 + i * 0.082;
            if (u + 0.030 > top) {
                break;
            }
            double wake = 0.30 + 0.70 * Math.pow(Math.max(0.0, Math.sin(time * 0.14 - i * 0.9)), 3.0);
            double lift = side * 0.0165;
            double w = 0.0;
            double v = -0.022;
            for (int k = 1; k <= 4; k++) {
                double nextW = (VfxShapes.hash(i * 13.0 + k * 5.0) - 0.5) * 0.036;
                // v steps from −0.022 to +0.022, so each glyph spans 0.044 of u centred on u. The
                // hash input uses only i and k, never time, so the zigzag shape does not change
                // between frames.
                double nextV = -0.022 + k * 0.011;
                glow.line(axes.at(u + v, w, lift), axes.at(u + nextV, nextW, lift),
                        length * 0.0042, VfxMesh.argb(GOLD, wake * fade));
                w = nextW;
                v = nextV;
            }
        }
    }

    private static void jewel(VfxMesh glow, Axes axes, double side, int light, int demon,
                              double time, double fade) {
        double length = axes.length();
        double pulse = 0.75 + 0.25 * Math.sin(time * 0.23);
        // the guard gem: a white heart in a pulsing halo
        Vec3 gem = axes.at(0.002, 0.0, side * 0.054);
        glow.puff(gem, length * 0.032, 0xFFFFFF, 0.85 * pulse * fade);
        glow.puff(gem, length * 0.100 * pulse, light, 0.40 * fade);
        // the pommel glow
        glow.puff(axes.at(-0.234, 0.0, 0.0), length * 0.055, demon, 0.50 * pulse * fade);
        // the quillon tips, one of each
        for (int s = -1; s <= 1; s += 2) {
            // Matches the quillon's last station {w 0.194, u 0.108}, its point.
            glow.puff(axes.at(0.108, s * 0.194, 0.0), length * 0.022,
                    s * side > 0.0 ? light : demon, 0.80 * fade);
        }
    }

    /**
     * Two counter-rotating broken rings around the blade near the guard, with
     * spokes fading outward.
     */
    private static void halos(VfxMesh glow, Axes axes, int demon, double time, double strength) {
        if (strength <= 0.02) {
            return;
        }
        double length = axes.length();
        for (int ring = 0; ring < 2; ring++) {
            double radius = ring == 0 ? 0.105 : 0.140;
            double u = ring == 0 ? 0.065 : -0.015;
            double turn = time * (ring == 0 ? 0.090 : -0.060);
            int color = ring == 0 ? GOLD : demon;
            for (int i = 0; i < 30; i++) {
                // 6 of the 30 segments are left out, making 6 gaps. Each spoke starts the run
                // after a gap.
                if (i % 5 == 4) {
                    continue; // every fifth segment left out
                }
                double a = turn + Math.PI * 2.0 * i / 30;
                double b = turn + Math.PI * 2.0 * (i + 1) / 30;
                glow.line(axes.at(u, Math.cos(a) * radius, Math.sin(a) * radius),
                        axes.at(u, Math.cos(b) * radius, Math.sin(b) * radius),
                        length * 0.0055, VfxMesh.argb(color, 0.65 * strength));
                if (i % 5 == 0) { // an outward spoke
                    glow.line(axes.at(u, Math.cos(a) * radius, Math.sin(a) * radius),
                            axes.at(u, Math.cos(a) * radius * 1.28, Math.sin(a) * radius * 1.28),
                            length * 0.0055, 0.0,
                            VfxMesh.argb(color, 0.80 * strength), VfxMesh.argb(color, 0.0));
                }
            }
        }
    }

    /**
     * The light and demon colours twined in a double helix around the blade,
     * narrowing toward the tip.
     */
    private static void strands(VfxMesh glow, Axes axes, double top,
                                int light, int demon, double time, double strength) {
        if (strength <= 0.02) {
            return;
        }
        int steps = 34;
        for (int strand = 0; strand < 2; strand++) {
            int color = strand == 0 ? light : demon;
            Vec3 previous = null;
            for (int i = 0; i <= steps; i++) {
                // u reaches 0.760, beyond TIP. The break lets strands run at most 0.02 past the
                // reveal line.
                double s = (double) i / steps;
                double u = 0.040 + s * 0.720;
                if (u > top + 0.02) {
                    break;
                }
                // 17 rad per blade length gives about 1.95 turns from u 0.040 to 0.760. The π
                // offset puts the two strands opposite each other.
                double a = u * 17.0 - time * 0.190 + strand * Math.PI;
                // The radius narrows from 0.100 at the base to 0.045 at s = 1, plus a ±0.012
                // ripple.
                double radius = 0.100 - 0.055 * s + 0.012 * Math.sin(u * 31.0 + time * 0.11);
                Vec3 next = axes.at(u, Math.cos(a) * radius, Math.sin(a) * radius);
                if (previous != null) {
                    // Zero at both ends, so the helix fades in and out.
                    double alpha = Math.sin(Math.PI * s) * 0.75 * strength;
                    glow.line(previous, next, axes.length() * 0.0075, VfxMesh.argb(color, alpha));
                }
                previous = next;
            }
        }
    }

    /**
     * Trails drifting off to either side of the blade toward the tip and fading as
     * they go. Each wisp restarts at a hashed point on its own schedule.
     */
    private static void wisps(VfxMesh glow, Axes axes, double top,
                              int light, int demon, double time, double strength) {
        if (strength <= 0.02) {
            return;
        }
        double length = axes.length();
        for (int i = 0; i < 14; i++) {
            // uneven lifetimes and entry points
            double clock = time * (0.025 + 0.015 * VfxShapes.hash(i * 3.0)) + VfxShapes.hash(i * 7.0);
            // cycle is in [0, 1) only while clock is non-negative.
            double cycle = clock % 1.0;
            // floor(clock) changes each lifetime, so every restart takes a new key and a new spawn
            // point.
            double key = i * 19.0 + Math.floor(clock) * 5.0;
            double u = 0.10 + VfxShapes.hash(key) * 0.55;
            if (u > top) {
                continue; // not past the revealed blade
            }
            double s = i % 2 == 0 ? 1.0 : -1.0;
            double out = s * (0.045 + cycle * 0.085);   // rides to either side of the blade
            double t = (VfxShapes.noise(key + time * 0.08) - 0.5) * 0.070;  // noisy offset through the thickness
            // Fades in and out over each lifetime.
            double alive = Math.sin(Math.PI * cycle) * strength;

            int color = i % 2 == 0 ? light : demon;
            Vec3 root = axes.at(u + cycle * 0.10, out, t);
            Vec3 end = axes.at(u + cycle * 0.10 + 0.070 + cycle * 0.060,
                    out + s * 0.012, t * 1.6);
            glow.soft(root, end, length * 0.040 * (1.0 - cycle), 0.0, color, 0.75 * alive, 0.0);
            if (i % 3 == 0) {
                glow.puff(axes.at(u + cycle * 0.20, out * 1.7, t * 2.0),
                        length * 0.012, 0xFFFFFF, 0.90 * alive);
            }
        }
    }

    // ----------------------------------------------------------- lifecycle

    /** Forming: a bright front at the reveal line, motes converging and a shrinking ring. */
    private static void forming(VfxMesh glow, Axes axes, double top,
                                int light, int demon, double reveal, double fade) {
        double length = axes.length();
        Vec3 front = axes.at(top, 0.0, 0.0);
        glow.puff(front, length * 0.090, 0xFFFFFF, 0.85 * fade);
        glow.line(axes.at(top, -0.160, 0.0), axes.at(top, 0.160, 0.0),
                length * 0.012, VfxMesh.argb(light, 0.90 * fade));

        // motes streaming in, closing on the blade as the reveal completes
        double spread = 1.0 - VfxShapes.easeOut(reveal);
        for (int i = 0; i < 26; i++) {
            Vec3 home = axes.at(-0.25 + VfxShapes.hash(i * 3.0) * 0.98, 0.0, 0.0);
            Vec3 out = VfxShapes.direction(i * 23.0).scale(length * (0.20 + 0.8 * VfxShapes.hash(i * 5.0)));
            Vec3 head = home.add(out.scale(spread));
            int color = i % 2 == 0 ? light : demon;
            // The tail sits at min(1, spread + 0.18) of the outward path. Past spread 0.82 it is
            // pinned at the mote's starting point.
            glow.line(home.add(out.scale(Math.min(1.0, spread + 0.18))), head, 0.0,
                    length * 0.012, VfxMesh.argb(color, 0.0), VfxMesh.argb(color, fade));
        }
        VfxShapes.ring(glow, axes.at(top * 0.5, 0.0, 0.0), new Vec3[]{axes.wide(), axes.thin(), axes.along()},
                length * 0.300 * spread, length * (0.300 * spread + 0.015), 1.0, 28,
                VfxMesh.argb(light, 0.80 * fade), VfxMesh.argb(demon, 0.0));
    }

    /** Breaking: motes flung outward and upward from along the sword as it dissolves. */
    private static void breaking(VfxMesh glow, Axes axes, int light, int demon,
                                 double dissolve, double busy) {
        double length = axes.length();
        // Example: 0.25 at dissolve 0, peak 1 near dissolve 0.49, 0.22 at dissolve 1. The burst is
        // therefore already visible when it begins.
        double alive = Math.sin(Math.PI * VfxShapes.clamp(dissolve * 0.85 + 0.08)) * busy;
        for (int i = 0; i < 30; i++) {
            Vec3 home = axes.at(-0.25 + VfxShapes.hash(i * 11.0) * 0.98,
                    (VfxShapes.hash(i * 13.0) - 0.5) * 0.100, 0.0);
            // The upward bias is along world y, not the sword's axes.
            Vec3 out = VfxShapes.direction(i * 31.0).add(0.0, 0.7, 0.0).scale(length * 0.45);
            Vec3 head = home.add(out.scale(dissolve));
            int color = i % 2 == 0 ? light : demon;
            glow.puff(head, length * 0.022, color, 0.90 * alive);
            glow.line(home.add(out.scale(dissolve * 0.6)), head, 0.0,
                    length * 0.009, VfxMesh.argb(color, 0.0), VfxMesh.argb(color, 0.80 * alive));
        }
    }

    private static int mix(int from, int to, double w) {
        double k = VfxShapes.clamp(w);
        // The top byte is dropped. Alpha is added later through VfxMesh.argb. Casting truncates
        // toward zero.
        int r = (int) (((from >> 16) & 0xFF) * (1.0 - k) + ((to >> 16) & 0xFF) * k);
        int g = (int) (((from >> 8) & 0xFF) * (1.0 - k) + ((to >> 8) & 0xFF) * k);
        int b = (int) ((from & 0xFF) * (1.0 - k) + (to & 0xFF) * k);
        return (r << 16) | (g << 8) | b;
    }
}
