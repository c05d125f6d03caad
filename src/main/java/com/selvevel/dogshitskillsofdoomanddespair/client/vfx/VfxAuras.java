/*
 * draws continuous aura and charge effects into a solid mesh and a glow mesh. aura picks a
 * per-theme routine from a numeric style and passes the caller's colours, timing and alpha
 * straight through. chargeRift and chargeHakai build their shapes here from VfxShapes helpers, and
 * both scale size and particle counts with charge. chargeRift builds its sideways axis from
 * solid.camera(), so the solid mesh should already be reset to the current camera.
 */
package com.selvevel.dogshitskillsofdoomanddespair.client.vfx;

import net.minecraft.world.phys.Vec3;

/** continuous aura styles: themed body auras and charge fields. */
final class VfxAuras {
    private VfxAuras() {}

    static void aura(VfxMesh solid, VfxMesh glow, int style, Vec3 center, Vec3 dir, double scale, int c1, int c2, double footing, double time, double alpha, double seed) {
        // styles 6 and 9, and any number not listed, land in default and draw nothing. Styles 4
        // and 7 take no direction, and style 7 draws into the glow mesh only.
        switch (style) {
            case 0 -> VfxOverlords.vanta(solid, glow, center, dir, scale, c1, c2, footing, time, alpha, seed);
            case 1 -> VfxOverlords.nihil(solid, glow, center, dir, scale, c1, c2, footing, time, alpha, seed);
            case 2 -> VfxOverlords.principal(solid, glow, center, dir, scale, c1, c2, footing, time, alpha, seed);
            case 3 -> VfxSignatures.terminus(solid, glow, center, dir, scale, c1, c2, footing, time, alpha, seed);
            case 4 -> VfxSignatures.genesis(solid, glow, center, scale, c1, c2, footing, time, alpha, seed);
            case 5 -> VfxSignatures.kiritsugu(solid, glow, center, dir, scale, c1, c2, footing, time, alpha, seed);
            case 7 -> VfxSalvation.electric(glow, center, scale, c1, c2, footing, time, alpha, seed);
            case 8 -> VfxDream.aura(solid, glow, center, dir, scale, c1, c2, footing, time, alpha, seed);
            case 10 -> VfxSignatures.liminality(solid, glow, center, dir, scale, c1, c2, footing, time, alpha, seed);
            case 11 -> VfxSignatures.emiya(solid, glow, center, dir, scale, c1, c2, footing, time, alpha, seed);
            case 12 -> VfxReader.aura(solid, glow, center, dir, scale, c1, c2, footing, time, alpha, seed);
            default -> {}
        }
    }

    static void chargeRift(VfxMesh solid, VfxMesh glow, Vec3 source, double charge, int rim, int core, double time, double alpha) {
        // charge 0 gives a slit 0.35 tall with base width 0.04, and charge 1 gives 1.4 and 0.26.
        double height = 0.35 + charge * 1.05;
        double base = 0.04 + charge * 0.22;
        Vec3 priorA = null;
        Vec3 priorB = null;
        // basis[0] serves as the sideways axis for every row, so the slit is built from the
        // direction between source and camera.
        Vec3[] basis = VfxShapes.basis(solid.camera().subtract(source));
        for (int step = 0; step <= 14; step++) {
            // w runs from -1 at step 0 through 0 at step 7 to +1 at step 14, so 1 - w*w narrows
            // the width to nothing at both tips.
            double w = -1.0 + step / 7.0;
            double width = base * (1.0 - w * w) * (0.55 + 0.9 * VfxShapes.noise(step * 1.7 + time * 0.55));
            double drift = (VfxShapes.noise(step * 0.8 + time * 0.2) - 0.5) * 0.14;
            Vec3 axis = source.add(0, w * height, 0).add(basis[0].scale(drift));
            Vec3 left = axis.add(basis[0].scale(width));
            Vec3 right = axis.subtract(basis[0].scale(width));
            // the first row has no previous row to join, so 15 rows give 14 strips.
            if (priorA != null) {
                solid.quad(priorA, priorB, right, left, VfxMesh.argb(core, 0.95 * alpha));
                glow.soft(priorA, left, 0.2, 0.2, rim, 0.8 * alpha, 0.8 * alpha);
                glow.soft(priorB, right, 0.2, 0.2, rim, 0.8 * alpha, 0.8 * alpha);
                glow.line(priorA, left, 0.018, VfxMesh.argb(0xFFFFFF, 0.85 * alpha));
                glow.line(priorB, right, 0.018, VfxMesh.argb(0xFFFFFF, 0.85 * alpha));
            }
            priorA = left;
            priorB = right;
        }
        // the int cast truncates, so charge 0 gives 2 arcs, 0.5 gives 4 and 1 gives 6.
        int arcs = 2 + (int) (charge * 4);
        for (int index = 0; index < arcs; index++) {
            // the floor term steps once every 3 time units, re-aiming the arc, and the index*0.37
            // offset staggers when each arc jumps.
            double seed = index * 31.0 + Math.floor(time / 3.0 + index * 0.37);
            Vec3 side = source.add(VfxShapes.direction(seed).scale(0.8 + charge * 1.5));
            VfxShapes.bolt(glow, side, source.add(0, (VfxShapes.hash(seed) - 0.5) * height, 0), 0.014 + charge * 0.018, rim, 0.2 + charge * 0.22, seed, time, 0.85 * alpha);
        }
        // charge 0 gives 6 streaks and charge 1 gives 24. Each life loops from 0 to 1 about every
        // 18 time units, moving inward and brightening as it grows.
        int rain = (int) (6 + charge * 18);
        for (int index = 0; index < rain; index++) {
            double life = (time * 0.055 + VfxShapes.hash(index * 5.0)) % 1.0;
            Vec3 side = VfxShapes.direction(index * 13.0);
            Vec3 pos = source.add(side.scale((1.0 - life) * (1.2 + charge * 1.6)));
            glow.line(pos, pos.add(side.scale(0.2)), 0.028, 0.0, VfxMesh.argb(rim, life * alpha), VfxMesh.argb(rim, 0));
        }
    }

    static void chargeHakai(VfxMesh solid, VfxMesh glow, Vec3 source, double charge, int core, int rim, double time, double alpha) {
        // the sphere radius grows from 0.09 at charge 0 to 0.51 at charge 1.
        double radius = 0.09 + charge * 0.42;
        VfxShapes.unstableSphere(solid, glow, source, radius, 0.2 + charge * 0.35, core, rim, time, alpha, 7.0);
        int mites = (int) (4 + charge * 10);
        for (int index = 0; index < mites; index++) {
            double life = (time * (0.025 + VfxShapes.hash(index) * 0.03) + VfxShapes.hash(index * 3.0)) % 1.0;
            double phase = index * 2.399 + life * 5.0 + time * 0.04;
            // the orbit shrinks from radius plus 0.8 to 1.5 down to the sphere's surface as life
            // nears 1, so mites spiral in.
            double orbitRadius = radius + (1.0 - life) * (0.8 + charge * 0.7);
            Vec3 pos = source.add(Math.cos(phase) * orbitRadius, (VfxShapes.hash(index * 7.0) - 0.5) * orbitRadius, Math.sin(phase) * orbitRadius);
            Vec3 toCenter = source.subtract(pos).normalize();
            glow.line(pos, pos.add(toCenter.scale(0.18)), 0.0, 0.055, VfxMesh.argb(core, 0), VfxMesh.argb(core, life * alpha));
        }
        // the bolt appears only above charge 0.55, and its seed changes every 2 time units to give
        // it a new direction.
        if (charge > 0.55) {
            double seed = Math.floor(time / 2.0);
            VfxShapes.bolt(glow, source, source.add(VfxShapes.direction(seed).scale(radius + 0.65)), 0.014, core, 0.17, seed, time, alpha);
        }
    }
}
