package com.selvevel.dogshitskillsofdoomanddespair.skill;

import com.selvevel.dogshitskillsofdoomanddespair.network.Vfx;

import java.util.function.Consumer;

import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * The Hakai Beam's flight. The cube moves outward from the caster's eye at
 * {@link #SPEED} blocks per tick until it strikes something or runs out of
 * range, then reports the impact so the caller can act on the hit.
 *
 * Each stride is scheduled with {@link SkillFx#later}.
 */
public final class HakaiFlight {

    /** Blocks travelled per tick. */
    private static final double SPEED = 2.5;

    /** How far the cube will travel before it dissipates. */
    private static final double MAX_RANGE = 256.0;

    /** Margin above and below the build height before the cube is
     *  considered lost. */
    private static final double SKY_MARGIN = 64.0;

    /**
     * Shared counter for flight ids, so each flight's reports carry their own id.
     */
    private static int nextId = 0;

    private final ServerPlayer caster;
    private final ServerLevel level;
    private final Vec3 origin;
    private final Vec3 direction;
    private final Consumer<SkillAim.Shot> onImpact;
    private final int id = nextId++;

    private double travelled = 0.0;

    private HakaiFlight(ServerPlayer caster, ServerLevel level,
                        Consumer<SkillAim.Shot> onImpact) {
        this.caster = caster;
        this.level = level;
        // Origin and direction are fixed at launch: turning or moving afterwards does not steer
        // the cube.
        this.origin = caster.getEyePosition();
        this.direction = caster.getLookAngle().normalize();
        this.onImpact = onImpact;
    }

    /**
     * Begins a beam toward wherever {@code caster} is looking. {@code onImpact}
     * runs when the cube strikes something; never, if it reaches
     * {@link #MAX_RANGE} or leaves the loaded level untouched.
     */
    public static void launch(ServerPlayer caster, Consumer<SkillAim.Shot> onImpact) {
        // Outside a server level nothing is shown and onImpact never runs.
        if (!(caster.level() instanceof ServerLevel level)) return;
        HakaiFlight flight = new HakaiFlight(caster, level, onImpact);
        SkillShows.hakaiLaunch(caster);
        // Report states as used here: 0 while flying, 1 on impact, 2 when the flight ends without
        // striking anything.
        flight.report(0);
        SkillFx.later(1, flight::step);
    }

    private void step() {
        // A caster who died, was removed or changed level ends the flight as lost, and onImpact
        // does not run.
        if (!SkillCombat.stillCasting(caster, level)) {
            report(2);
            return;
        }
        // Sweep this stride so the cube strikes anything it passes through,
        // not only what sits at the stride's end point.
        Vec3 from = origin.add(direction.scale(travelled));
        // Clamped so the last stride stops exactly at range: after 102 strides (255.0 blocks), the
        // 103rd covers only 1.0 block.
        double next = Math.min(travelled + SPEED, MAX_RANGE);
        Vec3 to = origin.add(direction.scale(next));
        // Only the stride's end point is tested. An unloaded chunk, or more than 64 blocks past
        // the build limits, ends the flight without impact.
        if (!level.hasChunk(SectionPos.blockToSectionCoord(to.x), SectionPos.blockToSectionCoord(to.z))
                || to.y > level.getMaxBuildHeight() + SKY_MARGIN
                || to.y < level.getMinBuildHeight() - SKY_MARGIN) {
            report(2);
            return;
        }

        SkillAim.Shot shot = SkillAim.sweep(caster, from, to,
                e -> SkillCombat.isValidTarget(caster, e));
        if (shot.entity() != null || shot.face() != null) {
            // Shortened to the hit point, so the impact report shows where the cube stopped rather
            // than the stride's end.
            travelled = origin.distanceTo(shot.point());
            // The impact is reported before the caller acts on the hit.
            report(1);
            onImpact.accept(shot);
            return;
        }

        travelled = next;
        if (travelled >= MAX_RANGE) {
            report(2);
            return;
        }
        report(0);
        SkillFx.later(1, this::step);
    }

    private void report(int state) {
        Vfx.hakaiFlight(level, origin, direction, travelled, id, state);
    }
}
