/*
 * Draws dream-themed effects by writing geometry into two VfxMesh buffers, one passed as solid and
 * one as glow, from the package-private static entry points train, dome, starfall, windows, role,
 * cliff and aura. Each entry point keeps no state between calls and derives every position and
 * alpha from its arguments, mainly an age or time value and a fade multiplier, so a caller
 * animates by calling again with a later value. The private helpers sparkle, window and loop build
 * the stars, panes and tilted-ring points that the entry points repeat. Scatter and flicker come
 * from VfxShapes.hash and noise keyed on index, seed and time.
 */
package com.selvevel.dogshitskillsofdoomanddespair.client.vfx;

import net.minecraft.world.phys.Vec3;

/**
 * Dream-themed effects: gentle luminous shapes, stars, windows and trains.
 */
final class VfxDream {
    /**
     * RGB colours with no alpha; VfxMesh.argb pairs each with an alpha at draw time. PAPER tints
     * the torn page and the paper slips, NIGHT the floor disc and silk, BLUE the ribbons, moon
     * halo and loop track, CAR the miniature carriages, and WARM every fourth dome star and the
     * dome windows.
     */
    private static final int PAPER = 0xEDE6D6;
    private static final int WARM = 0xFFE9A8;
    private static final int BLUE = 0x6A7CFF;
    private static final int NIGHT = 0x080A1C;
    private static final int CAR = 0x1B2356;

    /**
     * Only static methods are used, so instances are never needed.
     */
    private VfxDream() {
    }

    /** Small star: a coloured halo, a white core and a vertical glint above and below. */
    private static void sparkle(VfxMesh glow, Vec3 pos, double size, int color, double alpha) {
        // The halo is 2.8 times the core size at about a third of the alpha, so a white core sits
        // inside a wider tinted blur.
        glow.puff(pos, size * 2.8, color, alpha * 0.35);
        glow.puff(pos, size, 0xFFFFFF, alpha * 0.95);
        // The lower glint runs from 4*size below up to the centre, its widths going from 0 to
        // 0.45*size and its colour from transparent to full alpha, so it thickens toward the star;
        // the next call mirrors it upward.
        glow.line(pos.add(0, -size * 4, 0), pos, 0, size * 0.45,
                VfxMesh.argb(color, 0), VfxMesh.argb(color, alpha));
        glow.line(pos, pos.add(0, size * 4, 0), size * 0.45, 0,
                VfxMesh.argb(color, alpha), VfxMesh.argb(color, 0));
    }

    /** Lit window pane with a vertical mullion and a bright top edge. */
    private static void window(VfxMesh glow, Vec3 center, Vec3 along, double width, double height,
                               int color, double alpha) {
        // Half-extents: the four corners are center plus or minus w and h, so the pane is exactly
        // width by height only when along is unit length, which holds for every caller here.
        Vec3 w = along.scale(width * 0.5);
        Vec3 h = VfxShapes.UP.scale(height * 0.5);
        // The bottom corners get 0.35 of alpha and the top corners 0.75, so the pane brightens
        // toward its top edge.
        glow.quad(center.subtract(w).subtract(h), center.add(w).subtract(h),
                center.add(w).add(h), center.subtract(w).add(h),
                VfxMesh.argb(color, alpha * 0.35), VfxMesh.argb(color, alpha * 0.35),
                VfxMesh.argb(color, alpha * 0.75), VfxMesh.argb(color, alpha * 0.75));
        // Vertical mullion through the centre, from the bottom edge to the top edge.
        glow.line(center.subtract(h), center.add(h), 0.025, VfxMesh.argb(0xFFFFFF, alpha * 0.8));
        glow.line(center.subtract(w).add(h), center.add(w).add(h), 0.03,
                VfxMesh.argb(0xFFFFFF, alpha * 0.7));
    }

    /**
     * The train covers TRAIN_SPEED units of distance per unit of age; each carriage is CARRIAGE
     * long with a COUPLING gap, so car fronts are 4.7 apart.
     */
    private static final double TRAIN_SPEED = 2.0;
    private static final int CARRIAGES = 4;
    private static final double CARRIAGE = 4.2;
    private static final double COUPLING = 0.5;

    /**
     * Ghost train from one point to another. It lays glowing track first,
     * then drives across with its carriages following the lead car, and fades
     * out after arriving.
     */
    static void train(VfxMesh solid, VfxMesh glow, Vec3 from, Vec3 to, int rails, int color,
                      int dark, double age, double duration, double fade) {
        Vec3 delta = to.subtract(from);
        double length = delta.length();
        // Guards the division on the next step; with nearly coincident endpoints nothing is drawn
        // at all.
        if (length < 0.1) {
            return;
        }
        Vec3 along = delta.scale(1.0 / length);
        // along rotated a quarter turn in the horizontal plane, dropping its vertical part; for
        // along (1,0,0) this gives (0,0,1).
        Vec3 side = new Vec3(-along.z, 0.0, along.x);

        // Age units needed to drive the route; for a length of 20 this is 10, so with rails at 12
        // the nose reaches the end at age 22.
        double travel = length / TRAIN_SPEED;
        // Negative while rails are being laid or the train is moving, then counts up from the
        // moment of arrival.
        double arrived = age - rails - travel;
        // Stays 1 until arrival, then falls by 1/22 per unit of age; 11 units after arrival it is
        // 0.5 before clamping.
        double gone = arrived <= 0.0 ? 1.0 : VfxShapes.clamp(1.0 - arrived / 22.0);
        // The track grows from the start over the first rails units of age; Math.max keeps a rails
        // value of 0 from dividing by zero.
        double laid = length * VfxShapes.easeOut(age / Math.max(1.0, rails));
        // Rails and sleepers fade out over the last 14 units before duration.
        double railAlpha = fade * VfxShapes.clamp((duration - age) / 14.0);

        // rails are pushed out ahead of the train, then the gaps fill with sleepers
        for (int s = -1; s <= 1; s += 2) {
            Vec3 offset = side.scale(s * 0.8);
            glow.ground(from.add(offset), from.add(along.scale(laid)).add(offset), 0.09, 0.09,
                    VfxMesh.argb(color, 0.85 * railAlpha), VfxMesh.argb(0xFFFFFF, 0.85 * railAlpha));
        }
        // A sleeper every 1.3 units starting at 0.6, only up to the laid length, each spanning
        // 1.15 either side so it pokes past the rails.
        for (double d = 0.6; d < laid; d += 1.3) {
            Vec3 tie = from.add(along.scale(d));
            glow.ground(tie.add(side.scale(1.15)), tie.subtract(side.scale(1.15)), 0.16, 0.16,
                    VfxMesh.argb(color, 0.35 * railAlpha), VfxMesh.argb(color, 0.35 * railAlpha));
        }
        // The train waits until track laying is done; before that only rails and sleepers show.
        if (age < rails) {
            return;
        }

        // Distance of the lead car's front from the start, capped at length so the train halts at
        // the destination.
        double nose = Math.min(length, (age - rails) * TRAIN_SPEED);
        double alpha = fade * gone;
        for (int i = 0; i < CARRIAGES; i++) {
            // Trailing cars sit 4.7 further back and are clamped at the start; at a nose of 6, car
            // 0 spans 1.8 to 6, car 1 spans 0 to 1.3 as it emerges, and car 2 would span 0 to -3.4
            // and is skipped.
            double front = nose - i * (CARRIAGE + COUPLING);
            double back = Math.max(0.0, front - CARRIAGE);
            if (front - back < 0.2) {
                continue;
            }
            // Floor of the carriage, raised 0.35 above the track.
            Vec3 a = from.add(along.scale(back)).add(0, 0.35, 0);
            Vec3 b = from.add(along.scale(front)).add(0, 0.35, 0);
            // Carriages are 2.5 tall and 2.5 wide, half on each side of the track centre.
            Vec3 tall = VfxShapes.UP.scale(2.5);
            Vec3 half = side.scale(1.25);
            for (int s = -1; s <= 1; s += 2) {
                Vec3 wall = half.scale(s);
                // Side wall for this s, dark and translucent, outlined below by coloured lines and
                // by pale lines along the top and both ends.
                solid.quad(a.add(wall), b.add(wall), b.add(wall).add(tall), a.add(wall).add(tall),
                        VfxMesh.argb(dark, 0.34 * alpha));
                glow.line(a.add(wall), b.add(wall), 0.07, VfxMesh.argb(color, 0.8 * alpha));
                glow.line(a.add(wall).add(tall), b.add(wall).add(tall), 0.07,
                        VfxMesh.argb(0xBFD8FF, 0.8 * alpha));
                glow.line(a.add(wall), a.add(wall).add(tall), 0.05,
                        VfxMesh.argb(0xBFD8FF, 0.55 * alpha));
                glow.line(b.add(wall), b.add(wall).add(tall), 0.05,
                        VfxMesh.argb(0xBFD8FF, 0.55 * alpha));
                // lit windows stream along the side of every carriage
                for (double d = 0.65; d < front - back - 0.3; d += 1.0) {
                    // Scaling the wall offset by 1.01 places the pane just outside the wall quad
                    // instead of in its plane; 1.55 sets the window height above the floor.
                    Vec3 pane = a.add(along.scale(d)).add(wall.scale(1.01)).add(0, 1.55, 0);
                    window(glow, pane, along, 0.68, 0.9, color, alpha);
                }
            }
            // Roof quad spanning both walls at the top.
            solid.quad(a.add(half).add(tall), b.add(half).add(tall), b.subtract(half).add(tall),
                    a.subtract(half).add(tall), VfxMesh.argb(dark, 0.45 * alpha));
        }

        // headlamp at the nose; while still moving it throws a beam ahead and trails sparks
        Vec3 lamp = from.add(along.scale(nose)).add(0, 1.3, 0);
        glow.puff(lamp, 1.5, color, 0.55 * alpha);
        glow.puff(lamp, 0.45, 0xFFFFFF, 0.9 * alpha);
        // The beam and sparks show only while the train is still short of arrival; afterwards only
        // the lamp glows as everything fades.
        if (arrived < 0.0) {
            glow.soft(lamp, lamp.add(along.scale(6.0)), 0.5, 3.2, color, 0.55 * alpha, 0.0);
            for (int i = 0; i < 14; i++) {
                // Each spark gets its own phase from hash, so they don't move in step; cycle
                // carries the spark up to 9 units behind the lamp and fades it as it goes.
                double cycle = (age * 0.13 + VfxShapes.hash(i * 3.1)) % 1.0;
                Vec3 spark = lamp.subtract(along.scale(cycle * 9.0))
                        .add(side.scale((VfxShapes.hash(i) - 0.5) * 3.4))
                        .add(0, -1.2 + VfxShapes.hash(i * 7.0) * 0.6, 0);
                // Short streak pointing back along the track, tapering to nothing and to
                // transparent.
                glow.line(spark, spark.subtract(along.scale(0.9)), 0.03, 0.0,
                        VfxMesh.argb(color, alpha * (1.0 - cycle)), VfxMesh.argb(color, 0));
            }
        }
    }

    /**
     * Translucent dream bubble: longitude lines, a lit rim ring, an inner floor
     * ring, stars on the inside and faint lit windows drifting by.
     */
    static void dome(VfxMesh solid, VfxMesh glow, Vec3 ground, double radius, int light, int deep,
                     double age, double duration, double fade, double seed) {
        // The bubble grows to its full radius over the first 18 units of age.
        double grow = VfxShapes.easeOut(age / 18.0);
        double r = radius * grow;
        // Slow rotation applied to the meridians, and 2.5 times faster to the stars.
        double turn = age * 0.004;
        // Everything fades over the last 20 units before duration.
        double end = VfxShapes.clamp((duration - age) / 20.0);
        double alpha = fade * end;

        // longitude lines of the bubble, fading towards the top
        int meridians = 10;
        int arc = 14;
        // Each meridian runs latitude 0 to pi/2 in 14 segments, tracing a quarter circle from the
        // ground ring to the crown.
        for (int m = 0; m < meridians; m++) {
            double lon = Math.PI * 2 * m / meridians + turn;
            Vec3 previous = null;
            for (int s = 0; s <= arc; s++) {
                double lat = (Math.PI / 2) * s / arc;
                Vec3 point = VfxShapes.spherePoint(ground, r, lat, lon);
                if (previous != null) {
                    // Alpha drops from 0.38 at the first segment to 0.12 at the last, so lines
                    // fade toward the crown.
                    glow.line(previous, point, 0.05, VfxMesh.argb(deep, alpha * (0.4 - s * 0.02)));
                }
                previous = point;
            }
        }
        // Bright rim band from 0.975r to r, with a fainter inner ring near 0.62r.
        VfxShapes.groundRing(glow, ground.add(0, 0.04, 0), r * 0.975, r,
                VfxMesh.argb(light, 0.65 * alpha), VfxMesh.argb(deep, 0.1 * alpha));
        VfxShapes.groundRing(glow, ground.add(0, 0.04, 0), r * 0.62, r * 0.628,
                VfxMesh.argb(deep, 0.45 * alpha), VfxMesh.argb(deep, 0.1 * alpha));

        // stars inside the dome, joined in constellations
        Vec3 last = null;
        for (int i = 0; i < 90; i++) {
            // Taking asin of a value linear in the hash makes sin(lat) linear in the hash; 0.97r
            // keeps stars just inside the shell.
            double lat = Math.asin(0.12 + 0.86 * VfxShapes.hash(seed + i * 3.0));
            double lon = VfxShapes.hash(seed + i * 5.0) * Math.PI * 2 + turn * 2.5;
            Vec3 star = VfxShapes.spherePoint(ground, r * 0.97, lat, lon);
            double twinkle = 0.45 + 0.55 * VfxShapes.noise(seed + i + age * 0.12);
            // Every fourth star is WARM, the rest use light; twinkle scales the alpha over time.
            sparkle(glow, star, 0.06 + VfxShapes.hash(seed + i) * 0.09, i % 4 == 0 ? WARM : light,
                    twinkle * alpha);
            // Each star links to the one before except when i is a multiple of 6, splitting the 90
            // stars into 15 chains of six stars and five links.
            if (last != null && i % 6 != 0) {
                glow.line(last, star, 0.025, VfxMesh.argb(deep, 0.35 * alpha));
            }
            last = star;
        }

        // small lit windows drifting around the inner wall
        int floats = 22;
        for (int i = 0; i < floats; i++) {
            double angle = Math.PI * 2 * i / floats + age * 0.022;
            // Panes hug the inner wall at 0.985r, 1.9 above ground, and circle as age grows.
            Vec3 pane = VfxShapes.flat(ground, r * 0.985, angle, 1.9);
            // Perpendicular to (cos angle, sin angle), so each pane lies along the wall rather
            // than facing the centre.
            Vec3 along = new Vec3(-Math.sin(angle), 0, Math.cos(angle));
            // Pane width scales with the current radius, so windows grow with the bubble.
            window(glow, pane, along, r * 0.14, 1.1, WARM,
                    (0.25 + 0.35 * VfxShapes.noise(i * 2.3 + age * 0.1)) * alpha);
        }
    }

    /**
     * A star falls from high above: a streak with a white core, then rays and
     * a ring spreading where it lands.
     */
    static void starfall(VfxMesh glow, Vec3 ground, double radius, int light, int deep,
                         double age, double duration, double fade) {
        // The streak reaches the ground over the first 3 units of age.
        double strike = VfxShapes.easeOut(age / 3.0);
        // Brightness and streak width fall linearly to zero at duration; Math.max stops a duration
        // below 1 from shrinking the divisor.
        double thin = VfxShapes.clamp(1.0 - age / Math.max(1.0, duration));
        // The star starts 26 above the target and slightly to one side, so the streak slants
        // instead of dropping straight.
        Vec3 top = ground.add(1.5, 26.0, 0.8);
        // The tip moves from top toward the ground while the tail stays at top, so the streak
        // lengthens as it falls.
        Vec3 tip = top.lerp(ground, strike);
        glow.soft(top, tip, radius * 0.2, radius * (0.4 + thin), deep, 0.1 * fade, 0.8 * fade * thin);
        glow.line(top, tip, 0.02, radius * 0.16 * thin, VfxMesh.argb(light, fade * 0.2),
                VfxMesh.argb(0xFFFFFF, fade * thin));
        // Until the star lands only the streak is drawn.
        if (age < 3.0) {
            return;
        }
        // Rays and ring open over 5 units after landing.
        double open = VfxShapes.easeOut((age - 3.0) / 5.0);
        // Four rays a quarter turn apart, turned 0.4 rad, each tapering from 0.3*radius to a point
        // and from white to transparent.
        for (int i = 0; i < 4; i++) {
            Vec3 ray = VfxShapes.flat(ground, radius * 1.9 * open,
                    Math.PI * 2 * i / 4.0 + 0.4, 0.06);
            glow.ground(ground.add(0, 0.06, 0), ray, radius * 0.3, 0.0,
                    VfxMesh.argb(0xFFFFFF, fade * thin), VfxMesh.argb(light, 0));
        }
        VfxShapes.groundRing(glow, ground.add(0, 0.05, 0), radius * 1.2 * open, radius * 1.35 * open,
                VfxMesh.argb(light, 0.8 * fade * thin), VfxMesh.argb(deep, 0));
        sparkle(glow, ground.add(0, 0.5, 0), radius * 0.17, light, fade * thin);
    }

    /** Rotating ring of lit windows around a point. */
    static void windows(VfxMesh solid, VfxMesh glow, Vec3 ground, double radius, int color, int dark,
                        double age, double fade) {
        // The ring grows to its full radius over 12 units of age.
        double r = radius * VfxShapes.easeOut(age / 12.0);
        int count = 12;
        for (int i = 0; i < count; i++) {
            // Twelve panes evenly spaced, turning with age; along is the tangent so each pane
            // faces outward.
            double angle = Math.PI * 2 * i / count + age * 0.07;
            Vec3 along = new Vec3(-Math.sin(angle), 0, Math.cos(angle));
            Vec3 pane = VfxShapes.flat(ground, r, angle, 1.35);
            // Alpha flickers per window with noise keyed on its index and age, scaled by fade.
            window(glow, pane, along, 0.75, 0.85, color,
                    (0.5 + 0.5 * VfxShapes.noise(i * 3.0 + age * 0.2)) * fade);
            // a short trail leading into each window
            glow.line(VfxShapes.flat(ground, r, angle - 0.35, 0.8),
                    VfxShapes.flat(ground, r, angle, 0.8), 0.0, 0.04,
                    VfxMesh.argb(color, 0), VfxMesh.argb(color, 0.7 * fade));
        }
    }

    /** Beams of light from a point above the target down to a ring at its feet. */
    static void role(VfxMesh glow, Vec3 feet, double height, double width, int color, double time,
                     double fade) {
        // Beams start 4 above the target's height.
        Vec3 source = feet.add(0, height + 4.0, 0);
        // Ring radius is 1.2 times width but at least 0.8; a width of 0.5 gives 0.8, a width of 1
        // gives 1.2.
        double reach = Math.max(0.8, width * 1.2);
        int spokes = 8;
        for (int i = 0; i < spokes; i++) {
            // Eight spokes slowly turning with time.
            double angle = Math.PI * 2 * i / spokes + time * 0.015;
            Vec3 end = VfxShapes.flat(feet, reach, angle, 0.05);
            // Each beam widens from 0.05 at the source to 0.5 at the ring while its alpha fades
            // from 0.2 to 0.02 of fade.
            glow.soft(source, end, 0.05, 0.5, color, 0.2 * fade, 0.02 * fade);
        }
        VfxShapes.groundRing(glow, feet.add(0, 0.04, 0), reach * 0.9, reach,
                VfxMesh.argb(color, 0.75 * fade), VfxMesh.argb(color, 0.15 * fade));
        glow.puff(source, 0.22, 0xFFFFFF, 0.7 * fade);
    }

    /**
     * A torn page floating above the head and facing the camera. Its lines
     * fill with ink as {@code fill} rises.
     */
    static void cliff(VfxMesh solid, VfxMesh glow, Vec3 feet, double height, double fill,
                      double time, int paper, int ink, double fade) {
        // The page bobs gently above the head with time.
        Vec3 center = feet.add(0, height + 1.55 + Math.sin(time * 0.09) * 0.06, 0);
        // Horizontal direction from the page to the camera.
        Vec3 view = solid.camera().subtract(center).multiply(1, 0, 1);
        // side is horizontal and perpendicular to the view, so the page turns to face the camera;
        // when the camera is right above or below, view is near zero and the x axis is used
        // instead.
        Vec3 side = view.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : VfxShapes.UP.cross(view).normalize();
        double halfWidth = 0.5;
        double halfHeight = 0.62;
        Vec3 top = center.add(0, halfHeight, 0);
        // The page is seven columns whose top edges lie on a straight line, while bottom corners
        // are raised by up to 0.2 from hash; neighbouring columns share the hash at their common
        // edge, so the torn bottom stays continuous.
        int teeth = 7;
        for (int i = 0; i < teeth; i++) {
            double a = -halfWidth + 2 * halfWidth * i / teeth;
            double b = -halfWidth + 2 * halfWidth * (i + 1) / teeth;
            double ragA = -halfHeight + VfxShapes.hash(i * 4.7) * 0.2;
            double ragB = -halfHeight + VfxShapes.hash((i + 1) * 4.7) * 0.2;
            solid.quad(top.add(side.scale(a)), top.add(side.scale(b)),
                    center.add(side.scale(b)).add(0, ragB, 0), center.add(side.scale(a)).add(0, ragA, 0),
                    VfxMesh.argb(PAPER, 0.8 * fade));
        }
        double thickness = 0.02;
        // Small step toward the camera so the text lines sit in front of the paper; zero in the
        // same overhead case as side.
        Vec3 front = view.lengthSqr() < 1.0E-4 ? Vec3.ZERO : view.normalize().scale(thickness);
        double written = fill * 9.0;
        for (int line = 0; line < 9; line++) {
            double y = halfHeight - 0.14 - line * 0.115;
            // Lines are 0.115 apart starting 0.14 below the top; a per-line hash shortens some
            // lines.
            double span = (halfWidth - 0.08) * 2 * (0.75 + 0.25 * VfxShapes.hash(line * 9.0));
            Vec3 start = center.add(side.scale(-halfWidth + 0.08)).add(0, y, 0).add(front);
            // The faint guide line is drawn for each line whether or not it has ink yet.
            solid.line(start, start.add(side.scale(span)), 0.014, VfxMesh.argb(0x6A6458, 0.5 * fade));
            double part = VfxShapes.clamp(written - line);
            if (part <= 0) {
                continue;
            }
            // Ink runs from start pushed one more front step forward, so it lies over the guide
            // line.
            Vec3 stop = start.add(side.scale(span * part)).add(front);
            solid.line(start.add(front), stop, 0.04, VfxMesh.argb(ink, 0.95 * fade));
            glow.line(start.add(front), stop, 0.07, VfxMesh.argb(ink, 0.45 * fade));
        }
        glow.line(top.subtract(side.scale(halfWidth)), top.add(side.scale(halfWidth)), 0.03,
                VfxMesh.argb(paper, 0.8 * fade));
        // The glow around the page strengthens as fill rises.
        glow.puff(center, 1.0, ink, (0.07 + 0.22 * fill) * fade);
    }

    /** Point on a gently tilted ring around {@code center}. */
    private static Vec3 loop(Vec3 center, double radius, double angle, double up) {
        // Height follows sin(angle - 0.7) * 0.24 around the circle, tilting the ring; up lifts a
        // point above the tilted rails for car floors, windows and roofs.
        return VfxShapes.flat(center, radius, angle, Math.sin(angle - 0.7) * 0.24 + up);
    }

    /**
     * Dream aura around a body: a starry night disc on the floor or night silk
     * and falling stars in the air, constellation ribbons fanning out behind,
     * a crescent moon over the head, a looping track with a small train around
     * the body, and drifting paper slips.
     */
    static void aura(VfxMesh solid, VfxMesh glow, Vec3 feet, Vec3 forward, double height,
                     int light, int warm, double footing, double time, double fade, double seed) {
        // Horizontal right-hand axis; forward must not be vertical or the cross product is zero.
        Vec3 side = forward.cross(VfxShapes.UP).normalize();
        // footing splits fade between floor and air; fade 1 with footing 0.25 gives 0.25 to the
        // disc and 0.75 to the silk and falling stars.
        double floor = fade * footing;
        double air = fade - floor;

        // on the ground: a dark disc across the floor with twinkling stars on it
        if (floor > 0.01) {
            VfxShapes.groundRing(solid, feet.add(0, 0.016, 0), 0.0, 1.45,
                    VfxMesh.argb(NIGHT, 0.88 * floor), VfxMesh.argb(NIGHT, 0.0));
            int stars = 26;
            for (int i = 0; i < stars; i++) {
                // Radius uses the square root of a hash, which spreads stars evenly over the
                // disc's area instead of crowding the centre.
                Vec3 star = VfxShapes.flat(feet, 0.15 + 1.05 * Math.sqrt(VfxShapes.hash(seed + i * 61.0)),
                        Math.PI * 2 * VfxShapes.hash(seed + i * 67.0) + time * 0.004, 0.03);
                // Squaring the noise keeps most stars dim with brief bright twinkles.
                double twinkle = Math.pow(VfxShapes.noise(seed + i * 5.0 + time * 0.09), 2.0) * floor;
                double size = 0.02 + 0.02 * VfxShapes.hash(seed + i);
                glow.ground(star.add(-size, 0, 0), star.add(size, 0, 0), size * 2.0, size * 2.0,
                        VfxMesh.argb(light, twinkle), VfxMesh.argb(light, twinkle));
            }
        }

        // in the air: night silk spiralling down below the feet, with stars falling alongside
        if (air > 0.01) {
            // Two strands half a turn apart, each of 19 points sweeping 4.2 rad while dropping
            // from 0.38 above the feet to 0.97 below.
            for (int i = 0; i < 2; i++) {
                Vec3[] path = new Vec3[19];
                double[] widths = new double[19];
                double[] threads = new double[19];
                int[] night = new int[19];
                int[] edge = new int[19];
                for (int s = 0; s < 19; s++) {
                    double t = s / 18.0;
                    double angle = i * Math.PI + t * 4.2 - time * 0.03;
                    path[s] = VfxShapes.flat(feet, 0.2 + 0.38 * Math.sin(Math.PI * VfxShapes.clamp(t * 0.9)),
                            angle, 0.38 - 1.35 * t);
                    // Alpha ramps in over the first fifth of the strand and then falls linearly to
                    // zero at its end.
                    double a = VfxShapes.clamp(t * 5.0) * (1.0 - t) * air;
                    widths[s] = 0.24 * Math.sin(Math.PI * (0.08 + 0.9 * t)) + 0.004;
                    threads[s] = 0.016;
                    night[s] = VfxMesh.argb(NIGHT, 0.95 * a);
                    edge[s] = VfxMesh.argb(BLUE, a);
                }
                // The same path is drawn three times: a dark body, a glowing edge of the same
                // width and a thin bright thread.
                VfxShapes.silk(solid, path, widths, night);
                VfxShapes.silk(glow, path, widths, edge);
                VfxShapes.silk(glow, path, threads, edge);
            }
            for (int i = 0; i < 16; i++) {
                // Each star loops on its own speed and phase, dropping from 0.15 above the feet to
                // 1.0 below.
                double fall = (time * (0.006 + 0.004 * VfxShapes.hash(seed + i * 71.0))
                        + VfxShapes.hash(seed + i * 73.0)) % 1.0;
                Vec3 star = VfxShapes.flat(feet, 0.15 + 0.65 * VfxShapes.hash(seed + i * 61.0),
                        Math.PI * 2 * VfxShapes.hash(seed + i * 67.0) + time * 0.012, 0.15 - 1.15 * fall);
                // sin(pi * fall) is zero at both ends of the loop, so the jump back to the top is
                // invisible.
                double a = Math.sin(Math.PI * fall)
                        * (0.35 + 0.65 * VfxShapes.noise(seed + i * 5.0 + time * 0.09)) * air;
                sparkle(glow, star, 0.014 + 0.016 * VfxShapes.hash(seed + i), i % 4 == 0 ? warm : light, a);
            }
        }

        // ribbons fanning out behind the back, each ending in a star, slowly joined one by one
        Vec3 root = feet.subtract(forward.scale(0.42)).add(0, height * 0.55, 0);
        int lines = 7;
        Vec3[] ends = new Vec3[lines];
        for (int i = 0; i < lines; i++) {
            // Seven angles from 0.02 pi to 0.98 pi fan the ribbons across a half circle in the
            // side and up plane.
            double angle = Math.PI * (0.02 + 0.96 * i / (lines - 1.0));
            // Odd-numbered ribbons reach 0.2 further, plus a hashed extra length.
            double reach = 1.25 + 0.35 * VfxShapes.hash(seed + i * 3.0) + (i % 2) * 0.2;
            Vec3 end = root.add(side.scale(Math.cos(angle) * reach))
                    .add(0, 0.3 + Math.sin(angle) * reach, 0)
                    .subtract(forward.scale(0.28));
            Vec3 bend = root.add(side.scale(Math.cos(angle) * reach * 0.12))
                    .add(0, reach * 0.7, 0).subtract(forward.scale(0.15));
            // a flowing ribbon along the curved path rather than bare segments
            Vec3[] path = new Vec3[17];
            double[] widths = new double[17];
            double[] threads = new double[17];
            int[] haze = new int[17];
            int[] thread = new int[17];
            for (int s = 0; s < 17; s++) {
                double t = s / 16.0;
                double drift = (VfxShapes.noise(seed + i * 11.0 + t * 2.5 - time * 0.035) - 0.5)
                        * 0.28 * Math.sin(Math.PI * t);
                // Nested lerps through bend form a quadratic Bezier from root to end, nudged
                // sideways by noise that is zero at both ends.
                path[s] = root.lerp(bend, t).lerp(bend.lerp(end, t), t).add(side.scale(drift));
                widths[s] = 0.11 * (1.0 - t * 0.65);
                threads[s] = 0.02;
                // Raising the sine to the fourth power sharpens it into short pulses that run
                // along each ribbon.
                double run = Math.pow(0.5 + 0.5 * Math.sin(t * 8.0 - time * 0.12 + i * 1.9), 4.0);
                // Ribbons fade in over the first third of their length from the root.
                double a = VfxShapes.clamp(t * 3.0) * fade;
                haze[s] = VfxMesh.argb(BLUE, (0.35 + 0.45 * run) * a);
                thread[s] = VfxMesh.argb(light, (0.35 + 0.6 * run) * a);
            }
            VfxShapes.silk(glow, path, widths, haze);
            VfxShapes.silk(glow, path, threads, thread);
            ends[i] = path[16];
            double twinkle = 0.6 + 0.4 * VfxShapes.noise(seed + i * 17.0 + time * 0.08);
            sparkle(glow, ends[i], 0.032 + 0.016 * (i % 2), i % 3 == 0 ? warm : light, twinkle * fade);
        }
        // written cycles from 0 to 9 every 125 time units; for 6 to 9 all six links stay drawn as
        // a hold, and at 3 links 0 to 2 are complete.
        double written = (time * 0.012 % 1.5) * (lines - 1.0);
        for (int i = 0; i < lines - 1; i++) {
            double part = VfxShapes.clamp(written - i);
            if (!(part <= 0)) {
                glow.line(ends[i], ends[i].lerp(ends[i + 1], part), 0.012,
                        VfxMesh.argb(BLUE, 0.75 * fade));
            }
        }

        // crescent moon hovering just above the head
        Vec3 moon = feet.subtract(forward.scale(0.34))
                .add(0, height + 0.16 + Math.sin(time * 0.045) * 0.025, 0);
        // Basis for the moon's plane: side, up and forward.
        Vec3[] sky = {side, VfxShapes.UP, forward};
        int steps = 36;
        for (int i = 0; i < steps; i++) {
            double t0 = i / (double) steps;
            double t1 = (i + 1) / (double) steps;
            // The arc spans from -0.22 pi to 1.22 pi, and its width peaks at 0.12 in the middle
            // and is zero at both tips, giving a crescent.
            double a0 = Math.PI * (-0.22 + 1.44 * t0);
            double a1 = Math.PI * (-0.22 + 1.44 * t1);
            double w0 = 0.12 * Math.sin(Math.PI * t0);
            double w1 = 0.12 * Math.sin(Math.PI * t1);
            Vec3 out0 = VfxShapes.onPlane(moon, sky, 0.5, 0.5, a0);
            Vec3 out1 = VfxShapes.onPlane(moon, sky, 0.5, 0.5, a1);
            Vec3 in0 = VfxShapes.onPlane(moon, sky, 0.5 - w0, 0.5 - w0, a0);
            Vec3 in1 = VfxShapes.onPlane(moon, sky, 0.5 - w1, 0.5 - w1, a1);
            // Inner vertices are warm and outer ones light, with a blue soft halo along the outer
            // edge.
            glow.quad(in0, out0, out1, in1, VfxMesh.argb(warm, 0.7 * fade),
                    VfxMesh.argb(light, 0.95 * fade), VfxMesh.argb(light, 0.95 * fade),
                    VfxMesh.argb(warm, 0.7 * fade));
            glow.soft(out0, out1, 0.2 * Math.sin(Math.PI * t0), 0.2 * Math.sin(Math.PI * t1),
                    BLUE, 0.6 * fade, 0.6 * fade);
        }

        // a looping track around the body, plus the train rolling along it
        Vec3 rails = feet.add(0, height * 0.34, 0);
        double radius = 1.12;
        int segments = 64;
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2 * i / segments;
            double a1 = Math.PI * 2 * (i + 1) / segments;
            for (int s = -1; s <= 1; s += 2) {
                glow.line(loop(rails, radius + s * 0.085, a0, 0), loop(rails, radius + s * 0.085, a1, 0),
                        0.014, VfxMesh.argb(BLUE, 0.8 * fade));
            }
            // A sleeper on every other segment, 32 in all.
            if (i % 2 == 0) {
                glow.line(loop(rails, radius - 0.13, a0, -0.008), loop(rails, radius + 0.13, a0, -0.008),
                        0.016, VfxMesh.argb(BLUE, 0.4 * fade));
            }
        }

        // nose is an angle in radians, so the train keeps circling as time grows.
        double nose = time * 0.045;
        for (int car = 0; car < 4; car++) {
            // Cars are 0.36 rad apart and 0.31 long; each trailing car is 10% dimmer.
            double front = nose - car * 0.36;
            double back = front - 0.31;
            double dim = (1.0 - car * 0.1) * fade;
            int slices = 3;
            // Each car is cut into three slices so its walls follow the curve.
            for (int piece = 0; piece < slices; piece++) {
                double a0 = back + (front - back) * piece / slices;
                double a1 = back + (front - back) * (piece + 1) / slices;
                for (int s = -1; s <= 1; s += 2) {
                    double wall = radius + s * 0.085;
                    solid.quad(loop(rails, wall, a0, 0.025), loop(rails, wall, a1, 0.025),
                            loop(rails, wall, a1, 0.21), loop(rails, wall, a0, 0.21),
                            VfxMesh.argb(CAR, 0.95 * dim));
                    // Glass sits at 0.09 from the centre, just outside the 0.085 wall, and is
                    // inset 18% from each slice end.
                    double glass = radius + s * 0.09;
                    double w0 = a0 + (a1 - a0) * 0.18;
                    double w1 = a1 - (a1 - a0) * 0.18;
                    glow.quad(loop(rails, glass, w0, 0.085), loop(rails, glass, w1, 0.085),
                            loop(rails, glass, w1, 0.17), loop(rails, glass, w0, 0.17),
                            VfxMesh.argb(warm, 0.9 * dim));
                    glow.line(loop(rails, wall, a0, 0.21), loop(rails, wall, a1, 0.21), 0.014,
                            VfxMesh.argb(light, 0.9 * dim));
                    glow.line(loop(rails, wall, a0, 0.025), loop(rails, wall, a1, 0.025), 0.012,
                            VfxMesh.argb(BLUE, 0.9 * dim));
                }
                // Roof across both walls for this slice.
                solid.quad(loop(rails, radius - 0.085, a0, 0.21), loop(rails, radius + 0.085, a0, 0.21),
                        loop(rails, radius + 0.085, a1, 0.21), loop(rails, radius - 0.085, a1, 0.21),
                        VfxMesh.argb(CAR, 0.95 * dim));
            }
            glow.puff(loop(rails, radius, (front + back) * 0.5, 0.12), 0.24, warm, 0.22 * dim);
        }
        // Headlamp just ahead of the lead car, with a beam reaching 0.4 rad further along.
        Vec3 lamp = loop(rails, radius, nose + 0.02, 0.11);
        glow.soft(lamp, loop(rails, radius, nose + 0.42, 0.08), 0.05, 0.3, warm, 0.7 * fade, 0.0);
        glow.puff(lamp, 0.06, 0xFFFFFF, fade);

        // written paper slips spiralling upward around the body, fluttering as they rise
        int wings = 7;
        for (int i = 0; i < wings; i++) {
            // Each of the seven slips loops on its own speed and phase.
            double clock = (time * (0.0045 + 0.002 * VfxShapes.hash(seed + i * 23.0))
                    + VfxShapes.hash(seed + i * 29.0)) % 1.0;
            double angle = Math.PI * 2 * VfxShapes.hash(seed + i * 31.0) + clock * 3.2;
            // Slips spiral outward from 0.55 to 1.0 while rising to 1.35 times the height.
            Vec3 pos = VfxShapes.flat(feet, 0.55 + 0.45 * clock, angle, 0.1 + clock * height * 1.35);
            double flutter = time * 0.08 + i * 1.7;
            // across follows the ring tangent, tilted by flutter; down leans around the vertical.
            Vec3 across = new Vec3(-Math.sin(angle), Math.sin(flutter) * 0.45, Math.cos(angle))
                    .normalize().scale(0.075);
            Vec3 down = new Vec3(Math.cos(angle) * Math.sin(flutter * 0.7), 1.0,
                    Math.sin(angle) * Math.sin(flutter * 0.7)).normalize().scale(0.1);
            // Zero at both ends of the loop, so slips appear and vanish without a jump.
            double a = Math.sin(Math.PI * clock) * fade;
            solid.quad(pos.subtract(across).subtract(down), pos.add(across).subtract(down),
                    pos.add(across).add(down), pos.subtract(across).add(down),
                    VfxMesh.argb(PAPER, 0.85 * a));
            // Three written rows, shortening from 1.4 to 0.8 times across from bottom to top.
            for (int row = -1; row <= 1; row++) {
                Vec3 start = pos.subtract(across.scale(0.7)).add(down.scale(row * 0.45));
                solid.line(start, start.add(across.scale(1.4 - 0.3 * (row + 1))), 0.01,
                        VfxMesh.argb(0x4A4A66, 0.9 * a));
            }
            glow.puff(pos, 0.17, light, 0.18 * a);
        }
    }
}
