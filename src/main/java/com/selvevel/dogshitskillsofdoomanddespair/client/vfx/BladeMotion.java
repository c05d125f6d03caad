package com.selvevel.dogshitskillsofdoomanddespair.client.vfx;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Everything that makes the ether sword move: where the blade hangs when resting and the swings fired from the
 * owner's hand swings, drawn in world space together with their motion streaks.
 */
final class BladeMotion {

    /** Fraction of a swing spent moving from the entry pose into the start of the cut. */
    private static final double READY_END = 0.22;
    /** Fraction of a swing at which the cut ends and the return to rest begins. */
    private static final double CUT_END = 0.64;
    /** Fraction of a swing covered by the motion streak behind the blade. */
    private static final double TRAIL_SPAN = 0.24;
    /** Fraction of a swing a thrown spark lives. */
    private static final double SPARK_LIFE = 0.42;
    /** Ticks a formed blade needs to finish emerging. */
    private static final double FORM_TICKS = 12.0;
    /** Ticks after a swing ends during which the next swing still counts into the combo. */
    private static final double COMBO_MEMORY = 12.0;
    /** Swings per combo cycle; the last of them is the spinning finisher. */
    private static final int FINISHER_EVERY = 5;
    /**
     * Keyed by entity id. An entry is replaced, not kept, after a gap of more than 5 time units, a
     * time jump back or a view-mode flip.
     */
    private static final Map<Integer, State> STATES = new HashMap<>();

    private BladeMotion() {
    }

    /**
     * Each swing's blade path: {@code across} and {@code above} give the lean of the swing plane, {@code from} and
     * {@code to} the start and end angle of the edge in degrees, {@code ticks} the swing's duration.
     */
    private enum Move {
        DIAGONAL(0.75, 0.66, 112, -100, 10),
        HORIZONTAL(1.0, 0.06, 108, -105, 10),
        RISING(0.62, -0.78, 105, -110, 10),
        CHOP(0.14, 0.99, 125, -72, 11),
        /**
         * THRUST's angles are unused; cutting() moves the hilt in a straight line instead.
         */
        THRUST(1.0, 0, 0, 0, 9),
        BACKHAND(-0.75, 0.66, 105, -108, 10),
        BACKSWEEP(-1.0, -0.05, 105, -108, 10),
        BACKRISE(-0.65, -0.76, 100, -110, 10),
        /** The closer: nearly flat, sweeping more than a full turn. */
        SPIN(1.0, 0.05, 140, -245, 15);

        private final double across, above, from, to;
        private final double ticks;

        Move(double across, double above, double from, double to, double ticks) {
            this.across = across;
            this.above = above;
            this.from = from;
            this.to = to;
            this.ticks = ticks;
        }
    }

    /** Swings on the forward (+across) side. */
    private static final Move[] FOREHANDS = {
            Move.DIAGONAL, Move.HORIZONTAL, Move.RISING, Move.CHOP, Move.THRUST};
    /** Swings brought back from the far side after a forehand that ended there. */
    private static final Move[] BACKHANDS = {Move.BACKHAND, Move.BACKSWEEP, Move.BACKRISE};

    /** Blade pose in a frame: frame-local point for the hilt, unit directions for the tip and the blade's wide face. */
    private record Pose(Vec3 hilt, Vec3 toTip, Vec3 wide) {}

    /** One fired swing: the move, when it started, its lean noise, and the pose it launched from. */
    private record Swing(Move move, double start, double tilt, Pose entry, boolean ownView) {
        private double progress(double time) {
            return (time - start) / move.ticks;
        }
    }

    /** Per-summoner combo memory: the current swing, the fading previous one, and the combo bookkeeping. */
    private static final class State {
        private Swing swing, previous;
        private Move lastMove;
        private boolean queued, wasSwinging;
        private int lastSwingTime, combo;
        private double lastSeen, restingSince;
        private boolean ownView;
    }

    /** Drop all per-summoner swing state. */
    static void clear() {
        STATES.clear();
    }

    /**
     * Draw one summoned blade: the blade frame is built first, the swing state machine is advanced from the
     * summoner's hand-swing flags, and the blade is rendered at the resulting pose together with any fading
     * motion streaks. Near fading is switched off on {@code solid} and {@code glow} while drawing.
     */
    static void draw(VfxMesh solid, VfxMesh glow, LivingEntity owner, boolean ownView, int color, int demon,
                     double age, double time, double fade, float partial) {
        double yaw = Math.toRadians(owner.getViewYRot(partial));
        Vec3 look = owner.getViewVector(partial);
        Vec3 across = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
        // across is horizontal and perpendicular to the look heading, so look, across and up are
        // orthonormal. Flipping across for left hands keeps that true, which is what makes
        // Frame.local the inverse of Frame.direction.
        Vec3 up = across.cross(look).normalize();
        // Mirror the frame for left-handed owners.
        Vec3 hand = owner.getMainArm() == HumanoidArm.LEFT ? across.scale(-1.0) : across;
        double height = owner.getBbHeight();
        // First person the blade hangs ahead of the view; in third person it hovers around the owner at chest
        // height.
        Vec3 pivot = ownView ? owner.getEyePosition(partial)
                : owner.getPosition(partial).add(0, height * 0.72, 0);
        Frame frame = new Frame(pivot, look, hand, up);
        double length = ownView ? 0.7 : 1.5;

        // Restart the state after a gap, a time jump back, or a view-mode flip, since the pose spaces differ.
        State state = STATES.get(owner.getId());
        if (state == null || time - state.lastSeen > 5.0 || time < state.lastSeen || state.ownView != ownView) {
            state = new State();
            // Seed the edge detector from the owner's current flags so a hand swing already
            // running when the state is created does not fire a blade swing.
            state.wasSwinging = owner.swinging;
            state.lastSwingTime = owner.swingTime;
            state.ownView = ownView;
            STATES.put(owner.getId(), state);
        }
        state.lastSeen = time;

        // The per-owner seed offsets each blade's drift phase, so several blades do not move in
        // step.
        Pose resting = hovering(frame, ownView, height, length, time, owner.getId() * 1.7);
        follow(state, owner, resting, time, ownView);

        Pose pose = state.swing == null ? resting : pose(state.swing, resting, time);

        // Every path through this method reaches the restore at the end, so the meshes always
        // leave with near fading switched back on.
        solid.nearFade(false);
        glow.nearFade(false);
        // First-person streaks are drawn at 55% strength.
        double strength = fade * (ownView ? 0.55 : 1.0);
        if (state.previous != null) {
            streaks(solid, glow, frame, state.previous, length, color, demon, time, strength);
            // Sparks are born no later than CUT_END (0.64) and live SPARK_LIFE (0.42), so the last
            // of them dies at progress 1.06; dropping the previous swing earlier would cut its
            // sparks off mid-flight.
            if (state.previous.progress(time) > 1.06) {
                state.previous = null;
            }
        }
        if (state.swing != null) {
            streaks(solid, glow, frame, state.swing, length, color, demon, time, strength);
        }

        Vec3 toTip = frame.direction(pose.toTip()).normalize();
        Vec3 wide = frame.direction(pose.wide()).normalize();
        // reveal eases from 0 at age 0 to 1 at FORM_TICKS (12).
        double reveal = ease(age / FORM_TICKS);
        // Dissolve only starts after the blade has fully formed, and grows as fade drops.
        double dissolve = age > FORM_TICKS ? 1.0 - fade : 0.0;
        EtherSword.draw(solid, glow, frame.point(pose.hilt()), toTip, wide, length, color, demon, time,
                ownView ? fade * 0.9 : fade, reveal, dissolve, ownView ? 0.55 : 1.0);

        solid.nearFade(true);
        glow.nearFade(true);
    }

    /**
     * The frame the blade is drawn in: a local position {@code p} maps to
     * {@code pivot + p.x*look + p.y*across + p.z*up}.
     */
    private record Frame(Vec3 pivot, Vec3 look, Vec3 across, Vec3 up) {

        private Vec3 direction(Vec3 local) {
            return look.scale(local.x).add(across.scale(local.y)).add(up.scale(local.z));
        }

        private Vec3 point(Vec3 local) {
            return pivot.add(direction(local));
        }

        /** World direction → this frame's coordinates: the inverse of {@link #direction}. */
        private Vec3 local(Vec3 world) {
            return new Vec3(world.dot(look), world.dot(across), world.dot(up));
        }
    }

    /** Advance the swing state machine from the owner's hand-swing flags. */
    private static void follow(State state, LivingEntity owner, Pose resting, double time, boolean ownView) {
        // Off-hand swings never trigger the blade.
        boolean swinging = owner.swinging && owner.swingingArm != InteractionHand.OFF_HAND;
        // A swing counts as new on the rising edge of the flag, or when swingTime drops while
        // still swinging, which means the hand swing restarted before the old one ended.
        boolean fresh = swinging && (!state.wasSwinging || owner.swingTime < state.lastSwingTime);
        state.wasSwinging = swinging;
        state.lastSwingTime = owner.swingTime;
        if (fresh) {
            state.queued = true;
        }
        if (state.swing != null && state.swing.progress(time) >= 1.0) {
            // Rest is timed from the swing's nominal end rather than from the current time, so a
            // late frame does not stretch the combo window.
            state.restingSince = state.swing.start + state.swing.move.ticks;
            state.previous = state.swing;
            state.swing = null;
        }
        if (!state.queued) {
            return;
        }
        // A queued swing waits until the current one has finished its cut.
        if (state.swing != null && state.swing.progress(time) < CUT_END) {
            return;
        }
        state.queued = false;
        // A swing that follows a running one, or comes soon after the last ended, continues the combo.
        boolean chained = state.swing != null || time - state.restingSince < COMBO_MEMORY;
        // Without a previous move there is nothing to chain from, so the combo restarts at 0.
        state.combo = chained && state.lastMove != null ? state.combo + 1 : 0;
        Move move = choose(state);
        // The new swing starts from wherever the blade is right now, mid-return or resting, so
        // interrupting a swing never makes the blade jump.
        Pose entry = state.swing == null ? resting : pose(state.swing, resting, time);
        // The tilt lies in [-0.17, 0.17) radians, about ±10°. It is added to the plane lean and,
        // scaled by 0.3, to the thrust's tip.
        double tilt = (ThreadLocalRandom.current().nextDouble() - 0.5) * 0.34;
        if (state.swing != null) {
            state.previous = state.swing;
        }
        // The swing stores the view mode it was launched in, and its pose offsets depend on it.
        state.swing = new Swing(move, time, tilt, entry, ownView);
        state.lastMove = move;
    }

    /**
     * Combo chain: a spinning finisher closes each cycle, a backhand follows a forehand that ended on the far
     * side, and a random pick that repeats the last swing is replaced by the next one in its pool.
     */
    private static Move choose(State state) {
        // Combo counts 0, 1, 2, 3, 4 along a chain, so the fifth chained swing (combo 4, then 9,
        // 14, ...) is the finisher. After it, combo 5 falls back to a forehand.
        if (state.combo > 0 && state.combo % FINISHER_EVERY == FINISHER_EVERY - 1) {
            return Move.SPIN;
        }
        Move last = state.lastMove;
        // Only these three moves end at a negative angle on the far side. A fresh combo (combo 0)
        // always opens with a forehand.
        boolean endedFarSide = state.combo > 0
                && (last == Move.DIAGONAL || last == Move.HORIZONTAL || last == Move.RISING);
        Move[] pool = endedFarSide ? BACKHANDS : FOREHANDS;
        Move pick = pool[ThreadLocalRandom.current().nextInt(pool.length)];
        // The last move can only appear in the pool being drawn from. Its successor wraps around,
        // so THRUST is replaced by DIAGONAL.
        if (pick == last) {
            for (int i = 0; i < pool.length; i++) {
                if (pool[i] == pick) {
                    return pool[(i + 1) % pool.length];
                }
            }
        }
        return pick;
    }

    /**
     * Where the blade hangs before any swing, with a slow drift so it never stands still. First person it sways
     * ahead of the view; third person it circles the owner.
     */
    private static Pose hovering(Frame frame, boolean ownView, double height, double length,
                                 double time, double seed) {
        double bob = Math.sin(time * 0.09 + seed);
        if (ownView) {
            double sway = Math.sin(time * 0.045 + seed);
            Vec3 hilt = new Vec3(0.95, 0.56 + sway * 0.07, -0.34 + bob * 0.05);
            Vec3 toTip = new Vec3(0.25, 0.1 + Math.sin(time * 0.06 + seed) * 0.12, 0.95).normalize();
            return new Pose(hilt, toTip, square(new Vec3(0, 1, 0), toTip));
        }
        // Third person: the blade circles slowly around the owner with its tip hanging down, then is converted
        // into frame coordinates.
        double angle = time * 0.055 + seed;
        Vec3 outward = new Vec3(Math.cos(angle), 0, Math.sin(angle));
        // The tip hangs mostly downward, leaning outward by 0.14 to 0.30 as it bobs.
        Vec3 toTip = outward.scale(0.22 + 0.08 * bob).add(0, -1.0, 0).normalize();
        Vec3 anchor = outward.scale(0.95).add(0, -height * 0.08 + bob * 0.12, 0);
        Vec3 hilt = anchor.subtract(toTip.scale(length * 0.24));
        // wide is tangent to the circle, perpendicular to outward in the horizontal plane.
        Vec3 wide = new Vec3(-outward.z, 0, outward.x);
        // The third-person pose is built in world-aligned offsets from the pivot and only then
        // converted into frame coordinates, so the circle stays level whatever the pitch of the
        // view.
        Vec3 localTip = frame.local(toTip);
        return new Pose(frame.local(hilt), localTip, square(frame.local(wide), localTip));
    }

    /**
     * The blade pose at cut progress {@code s} in [0,1]. Each move turns the edge through its angle range in a
     * leaning plane; the thrust instead pushes the hilt straight out.
     */
    private static Pose cutting(Swing swing, double s) {
        Move move = swing.move;
        boolean ownView = swing.ownView;
        if (move == Move.THRUST) {
            Vec3 hilt = ownView
                    ? new Vec3(0.45 + 0.8 * s, 0.42 - 0.2 * s, -0.32)
                    : new Vec3(-0.05 + 0.95 * s, 0.34 - 0.12 * s, -0.14);
            Vec3 toTip = new Vec3(1.0, ownView ? -0.16 : -0.08, ownView ? 0.1 + swing.tilt * 0.3 : swing.tilt * 0.3).normalize();
            return new Pose(hilt, toTip, square(new Vec3(0, 0, 1), toTip));
        }
        // The swing plane leans by the move's bias plus the swing's random tilt.
        double lean = Math.atan2(move.above, move.across) + swing.tilt;
        double sideAcross = Math.cos(lean);
        double sideAbove = Math.sin(lean);
        // The edge sweeps from `from` to `to`. DIAGONAL turns 212°, and SPIN turns 385°, more than
        // a full circle.
        double angle = Math.toRadians(move.from + (move.to - move.from) * s);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // An angle of 0 points straight along look. Because sideAcross² + sideAbove² = 1, toTip
        // and wide are unit length and perpendicular.
        Vec3 toTip = new Vec3(cos, sideAcross * sin, sideAbove * sin);
        Vec3 wide = new Vec3(-sin, sideAcross * cos, sideAbove * cos);
        // Third person the hilt circles the pivot.
        Vec3 hilt = ownView ? new Vec3(0.75, 0.05, -0.3).add(toTip.scale(0.42))
                : toTip.scale(0.75);
        return new Pose(hilt, toTip, wide);
    }

    /**
     * The blade pose during a swing: blending from the entry pose into the cut, running the cut, and blending back
     * into the resting pose.
     */
    private static Pose pose(Swing swing, Pose resting, double time) {
        // Clamping keeps the pose on its end points before the start and after the end of the
        // swing.
        double t = Math.max(0, Math.min(1, swing.progress(time)));
        if (t < READY_END) {
            // For a 10-tick move the phases last 2.2 ticks of entry, 4.2 ticks of cut and 3.6
            // ticks of return.
            return blend(swing.entry, cutting(swing, 0), ease(t / READY_END), swing.ownView);
        }
        if (t < CUT_END) {
            return cutting(swing, ease((t - READY_END) / (CUT_END - READY_END)));
        }
        return blend(cutting(swing, 1), resting, ease((t - CUT_END) / (1.0 - CUT_END)), swing.ownView);
    }

    /** Quintic smootherstep of {@code t} clamped to [0,1]. */
    private static double ease(double t) {
        double x = Math.max(0, Math.min(1, t));
        // 6x⁵ - 15x⁴ + 10x³. ease(0.5) = 0.5, and its slope and curvature are zero at both ends.
        return x * x * x * (x * (x * 6 - 15) + 10);
    }

    /** Blend two poses at weight {@code w} and re-orthonormalize, with a small bow along the look axis mid-flight. */
    private static Pose blend(Pose from, Pose to, double w, boolean ownView) {
        // The bow is 0 at both ends and peaks at w = 0.5, so the blended poses still start and end
        // exactly on their targets.
        double bow = Math.sin(Math.PI * w);
        Vec3 hilt = from.hilt.lerp(to.hilt, w).add(bow * (ownView ? 0.1 : 0.32), 0, 0);
        Vec3 toTip = turn(from.toTip, to.toTip, w).add(bow * 0.35, 0, 0).normalize();
        // wide and its negative describe the same face plane. Flipping the target when they point
        // apart keeps the face turning the short way instead of through a half turn.
        Vec3 wideTarget = from.wide.dot(to.wide) < 0 ? to.wide.scale(-1.0) : to.wide;
        return new Pose(hilt, toTip, square(turn(from.wide, wideTarget, w), toTip));
    }

    /** Rotate {@code from} toward {@code to} by fraction {@code w} (slerp, chord fallback when parallel). */
    private static Vec3 turn(Vec3 from, Vec3 to, double w) {
        Vec3 a = from.normalize();
        Vec3 b = to.normalize();
        double dot = Math.max(-1.0, Math.min(1.0, a.dot(b)));
        // For nearly equal vectors acos loses precision, so a normalized lerp is used instead.
        if (dot > 0.999) {
            return a.lerp(b, w).normalize();
        }
        Vec3 sideways = b.subtract(a.scale(dot));
        // With opposite vectors any perpendicular works. The hint axis is picked so that it is not
        // nearly parallel to a.
        if (sideways.lengthSqr() < 1.0E-6) {
            Vec3 hint = Math.abs(a.x) < 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 0, 1);
            sideways = hint.subtract(a.scale(a.dot(hint)));
        }
        double angle = Math.acos(dot) * w;
        return a.scale(Math.cos(angle)).add(sideways.normalize().scale(Math.sin(angle)));
    }

    /** Keep the wide axis perpendicular to the tip axis. */
    private static Vec3 square(Vec3 wide, Vec3 toTip) {
        Vec3 along = toTip.normalize();
        Vec3 flat = wide.subtract(along.scale(wide.dot(along)));
        // If wide lies along the tip there is no face direction to keep, so an arbitrary
        // perpendicular from the tip's basis is used.
        if (flat.lengthSqr() < 1.0E-6) {
            return VfxShapes.basis(along)[0];
        }
        return flat.normalize();
    }

    /** Effects produced by the sword's own motion: the trail, sparks, thrust rings and the spin's whirl. */
    private static void streaks(VfxMesh solid, VfxMesh glow, Frame frame, Swing swing, double length,
                                int color, int demon, double time, double strength) {
        if (strength <= 0) {
            return;
        }
        trail(solid, glow, frame, swing, length, color, demon, time, strength);
        sparks(glow, frame, swing, length, color, demon, time, strength);
        if (swing.move == Move.THRUST) {
            pierce(glow, frame, swing, length, color, demon, time, strength);
        }
        // The whirl is only drawn in third person.
        if (swing.move == Move.SPIN && !swing.ownView) {
            whirl(glow, frame, swing, length, color, demon, time, strength);
        }
    }

    /**
     * Ether thrown off the cut: small motes that leave the edge as it passes, arc out with a gravity sag, and
     * fade. Every third mote takes the demon colour.
     */
    private static void sparks(VfxMesh glow, Frame frame, Swing swing, double length, int color, int demon,
                               double time, double strength) {
        double t = swing.progress(time);
        int count = swing.move == Move.SPIN ? 34 : 20;
        for (int i = 0; i < count; i++) {
            // The key depends only on the swing start and the spark index, so each spark keeps the
            // same random values on every frame.
            double key = swing.start * 3 + i * 17;
            double s = (i + VfxShapes.hash(key)) / count;
            // A spark is born when the cut reaches its slot and lives SPARK_LIFE of the swing.
            // Example: with s = 0.5 it appears at progress 0.43 and is gone at 0.85.
            double life = (t - (READY_END + s * (CUT_END - READY_END))) / SPARK_LIFE;
            if (life <= 0 || life >= 1) {
                continue;
            }
            // ease(s) matches the eased cut progress pose() uses, so the spark leaves the edge
            // where the blade actually is.
            Pose at = cutting(swing, ease(s));
            double reach = length * (0.4 + 0.38 * VfxShapes.hash(key + 1));
            Vec3 born = frame.point(at.hilt.add(at.toTip.scale(reach)));
            Vec3 fling = frame.direction(at.toTip)
                    .scale(length * (0.15 + 0.4 * VfxShapes.hash(key + 2)))
                    .add(VfxShapes.direction(key).scale(length * 0.18));
            Vec3 pos = born.add(fling.scale(life)).add(0, -length * 0.3 * life * life, 0);
            // The tail point sits at 0.7 of the flight with half the sag, giving a short streak
            // behind each mote.
            Vec3 before = born.add(fling.scale(life * 0.7)).add(0, -length * 0.15 * life * life, 0);
            int tone = i % 3 == 0 ? demon : color;
            double alpha = strength * (1 - life);
            glow.line(before, pos, 0, length * 0.014, VfxMesh.argb(tone, 0), VfxMesh.argb(tone, alpha));
            glow.puff(pos, length * 0.02 * (1 - life * 0.6), 0x00FFFFFF, alpha);
        }
    }

    /**
     * Thrust effect: three expanding rings bloom along the extended blade axis, the middle one in the demon
     * colour.
     */
    private static void pierce(VfxMesh glow, Frame frame, Swing swing, double length, int color, int demon,
                               double time, double strength) {
        double t = swing.progress(time);
        Pose end = cutting(swing, 1);
        Vec3 toTip = frame.direction(end.toTip).normalize();
        for (int i = 0; i < 3; i++) {
            // Rings start 0.07 apart and each lasts 0.4 of the swing. Ring 0 runs from 0.34 to
            // 0.74 and ring 2 from 0.48 to 0.88.
            double life = (t - 0.34 - i * 0.07) / 0.4;
            if (life <= 0 || life >= 1) {
                continue;
            }
            Vec3 center = frame.point(end.hilt.add(end.toTip.scale(length * (0.5 + i * 0.17 + life * 0.25))));
            double radius = length * (0.05 + (0.28 - i * 0.05) * life);
            double alpha = strength * (1 - life);
            VfxShapes.ring(glow, center, VfxShapes.basis(toTip), radius, radius + length * 0.025, 1.0, 24,
                    VfxMesh.argb(i == 1 ? demon : color, alpha), VfxMesh.argb(0x00FFFFFF, 0));
        }
    }

    /**
     * The spinning finisher: an expanding, fading ring traced along the spin's tip path, in alternating colour
     * and demon bands with a thin white line.
     */
    private static void whirl(VfxMesh glow, Frame frame, Swing swing, double length, int color, int demon,
                              double time, double strength) {
        // The whirl runs over progress 0.5 to 0.98.
        double life = (swing.progress(time) - 0.5) / 0.48;
        if (life <= 0 || life >= 1) {
            return;
        }
        double radius = length * (0.75 + 0.85 * VfxShapes.easeOut(life));
        double alpha = strength * (1 - life);
        // The tip direction is scaled from the pivot itself, not from the hilt, so the ring is
        // centred on the pivot.
        Vec3 previous = frame.point(cutting(swing, 0).toTip.scale(radius));
        int segments = 44;
        for (int i = 1; i <= segments; i++) {
            Vec3 next = frame.point(cutting(swing, i / (double) segments).toTip.scale(radius));
            // Alternating soft bands with a thin white line over them.
            glow.soft(previous, next, length * 0.2, length * 0.2,
                    i % 2 == 0 ? color : demon, 0.45 * alpha, 0.45 * alpha);
            glow.line(previous, next, length * 0.014, VfxMesh.argb(0x00FFFFFF, 0.8 * alpha));
            previous = next;
        }
    }

    /**
     * The motion streak: the arc the blade swept over the recent part of the cut, drawn as ribbon quads and lines
     * that fade toward the older end. The thrust draws a straight streak with two twisting side strands instead.
     */
    private static void trail(VfxMesh solid, VfxMesh glow, Frame frame, Swing swing, double length, int color,
                              int demon, double time, double strength) {
        double t = swing.progress(time);
        // The head stops at the end of the cut while the tail keeps advancing, so the streak
        // shrinks during the return and vanishes once the tail reaches the head, near progress
        // 0.875.
        double head = Math.min(t, CUT_END);
        double tail = Math.max(READY_END, t - TRAIL_SPAN);
        if (head - tail < 0.005) {
            return;
        }
        int steps = swing.move == Move.SPIN ? 34 : 22;
        // This uses the same eased mapping as pose(), so the streak lies exactly on the path the
        // blade drew.
        Pose previous = cutting(swing, ease((tail - READY_END) / (CUT_END - READY_END)));
        for (int i = 1; i <= steps; i++) {
            double at = tail + (head - tail) * i / steps;
            Pose next = cutting(swing, ease((at - READY_END) / (CUT_END - READY_END)));
            // Opacity ramps from 0 at the oldest segment to full strength at the newest.
            double older = strength * (i - 1) / steps;
            double newer = strength * i / steps;
            Vec3 outerA = frame.point(previous.hilt.add(previous.toTip.scale(length * 0.74)));
            Vec3 outerB = frame.point(next.hilt.add(next.toTip.scale(length * 0.74)));
            if (swing.move == Move.THRUST) {
                glow.soft(outerA, outerB, length * 0.22 * older, length * 0.22 * newer, color, 0.35 * older, 0.35 * newer);
                glow.line(outerA, outerB, length * 0.09 * older, length * 0.09 * newer,
                        VfxMesh.argb(color, 0.7 * older), VfxMesh.argb(0x00FFFFFF, 0.85 * newer));
                // Two strands twisting around the streak, one on each side of the blade face.
                Vec3 sideA = frame.direction(previous.wide).scale(length * 0.07 * Math.sin(i * 0.8));
                // The phase (i + 1) * 0.8 equals the next segment's start phase, so the strands
                // stay continuous.
                Vec3 sideB = frame.direction(next.wide).scale(length * 0.07 * Math.sin((i + 1) * 0.8));
                glow.line(outerA.add(sideA), outerB.add(sideB), length * 0.012, VfxMesh.argb(demon, 0.8 * newer));
                glow.line(outerA.subtract(sideA), outerB.subtract(sideB), length * 0.012, VfxMesh.argb(color, 0.8 * newer));
            } else {
                // Across the blade length the streak has three zones: a dark wash with demon glow near the hilt,
                // the bright band out to the edge point, and a fading rim toward the tip.
                Vec3 innerA = span(frame, previous, length * 0.30);
                Vec3 innerB = span(frame, next, length * 0.30);
                Vec3 middleA = span(frame, previous, length * 0.52);
                Vec3 middleB = span(frame, next, length * 0.52);
                Vec3 rimA = span(frame, previous, length * 0.93);
                Vec3 rimB = span(frame, next, length * 0.93);
                solid.quad(innerA, middleA, middleB, innerB,
                        VfxMesh.argb(0x14020C, 0), VfxMesh.argb(0x14020C, 0.5 * older),
                        VfxMesh.argb(0x14020C, 0.5 * newer), VfxMesh.argb(0x14020C, 0));
                glow.quad(innerA, middleA, middleB, innerB,
                        VfxMesh.argb(demon, 0), VfxMesh.argb(demon, 0.35 * older),
                        VfxMesh.argb(demon, 0.35 * newer), VfxMesh.argb(demon, 0));
                glow.quad(middleA, outerA, outerB, middleB,
                        VfxMesh.argb(demon, 0.25 * older), VfxMesh.argb(color, 0.75 * older),
                        VfxMesh.argb(color, 0.75 * newer), VfxMesh.argb(demon, 0.25 * newer));
                glow.quad(outerA, rimA, rimB, outerB,
                        VfxMesh.argb(color, 0.45 * older), VfxMesh.argb(color, 0),
                        VfxMesh.argb(color, 0), VfxMesh.argb(color, 0.45 * newer));
                // The thin bright edge line.
                glow.line(outerA, outerB, length * 0.028 * older, length * 0.028 * newer,
                        VfxMesh.argb(0x00FFFFFF, 0.9 * older), VfxMesh.argb(0x00FFFFFF, 0.95 * newer));
                // The demon line through the middle of the streak.
                glow.line(middleA, middleB, length * 0.012 * older, length * 0.012 * newer,
                        VfxMesh.argb(demon, 0.85 * older), VfxMesh.argb(demon, 0.85 * newer));
                // The fainter rim line, skipping every third segment.
                if (i % 3 != 0) {
                    glow.line(rimA, rimB, length * 0.008 * older, length * 0.008 * newer,
                            VfxMesh.argb(color, 0.6 * older), VfxMesh.argb(color, 0.6 * newer));
                }
            }
            previous = next;
        }
    }

    /** The world point at {@code distance} out from the hilt along the tip direction of {@code pose}. */
    private static Vec3 span(Frame frame, Pose pose, double distance) {
        return frame.point(pose.hilt.add(pose.toTip.scale(distance)));
    }
}
