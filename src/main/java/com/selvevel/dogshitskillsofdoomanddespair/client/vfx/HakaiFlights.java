package com.selvevel.dogshitskillsofdoomanddespair.client.vfx;

import com.selvevel.dogshitskillsofdoomanddespair.network.VfxPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/** hakai beams travelling in the world, one per thrower id. */
final class HakaiFlights {

    // blocks per tick used for the local estimate of the head
    private static final double SPEED = 2.5;
    private static final long SILENCE = 40; // ticks without an update -> assume gone
    private static final double HIT_FADE = 5.0;   // fade after an impact
    private static final double FIZZLE_FADE = 12.0; // fade when the flight ends without an impact
    private static final int COLOR = 0xFF3A10, DARK = 0x0A0004;

    private static final Map<Integer, Flight> FLIGHTS = new HashMap<>();

    private HakaiFlights() {}

    private static final class Flight {
        private final Vec3 origin, direction;
        private double start;          // estimated throw time, game ticks (client base)
        private double reported;       // server distance to the head
        private long heard, endedAt = -1; // endedAt >= 0: impact seen (duration 1) or fizzle (other non-zero)
        private boolean hit;

        private Flight(Vec3 o, Vec3 d, double reported, long now) {
            this.origin = o; this.direction = d; this.reported = reported;
            // back-date the throw so the estimate matches the report right now: reported 10 gives
            // start = now - 4.
            this.start = now - reported / SPEED;
            this.heard = now;
        }

        private double travelled(double time) {
            // after an impact the head stays at the last report; a fizzle keeps drifting for at
            // most 12 ticks, 30 blocks past it.
            if (endedAt >= 0) return hit ? reported : reported + SPEED * Math.min(FIZZLE_FADE, time - endedAt);
            return Math.max(0, Math.min((time - start) * SPEED, reported + SPEED)); // cap: one tick past the last report
        }

        private double remaining(double time) {
            if (endedAt < 0) return 1.0;
            // 1 while in flight, then a linear drop to 0 over 5 ticks after an impact or 12 after
            // a fizzle.
            return Math.max(0, 1.0 - (time - endedAt) / (hit ? HIT_FADE : FIZZLE_FADE));
        }

        private Vec3 at(double d) {
            // the head sags 0.35 below the aim line at the origin and is back on it 8 blocks out:
            // d = 4 gives -0.175.
            return origin.add(direction.scale(d)).add(0, -0.35 * Math.max(0, 1.0 - d / 8.0), 0);
        }
    }

    /** extra = thrower entity id, radius = the server's own distance to the head. duration: 0 = update, 1 = impact, other = fizzle. */
    static void accept(VfxPayload p, long now) {
        double reported = p.radius();
        Flight f = FLIGHTS.get(p.extra());
        // end messages leave heard alone, so tick removes the flight by its fade, not by silence.
        if (p.duration() != 0) {
            if (f == null) return; // end of a beam we never tracked
            f.reported = reported;
            f.endedAt = now;
            f.hit = p.duration() == 1;
            return;
        }
        if (f == null) {
            // origin and direction are fixed here; later updates only move the reported distance.
            FLIGHTS.put(p.extra(), new Flight(p.pos(), p.end(), reported, now));
            return;
        }
        f.reported = reported;
        f.heard = now;
        // the server stays authoritative: snap our estimate when it disagrees (lag, time drift)
        if (Math.abs((now - f.start) * SPEED - reported) > SPEED) f.start = now - reported / SPEED;
    }

    static void tick(long now) {
        FLIGHTS.values().removeIf(f -> f.endedAt >= 0 ? f.remaining(now) <= 0 : now - f.heard > SILENCE);
    }

    static void clear() { FLIGHTS.clear(); }

    static boolean isEmpty() { return FLIGHTS.isEmpty(); }

    /** light orbs for the flight glow — skipped once an impact has been seen. */
    static List<ClientVfx.Orb> orbs(double time) {
        List<ClientVfx.Orb> out = new ArrayList<>();
        for (Flight f : FLIGHTS.values()) {
            if (f.endedAt >= 0 && f.hit) continue;
            double d = f.travelled(time);
            // glow ramps up over the first 20 blocks: 10 blocks out gives half intensity.
            double intensity = Math.min(1.0, d / 20.0) * f.remaining(time);
            out.add(new ClientVfx.Orb(f.at(Math.max(0.8, d)), intensity));
        }
        return out;
    }

    static void render(VfxMesh solid, VfxMesh glow, double time) {
        for (var entry : FLIGHTS.entrySet()) {
            Flight f = entry.getValue();
            // kept at least 0.8 blocks out so nothing is drawn at the thrower's origin.
            double d = Math.max(0.8, f.travelled(time));
            f.at(d);
            // beams thrown from close to the camera are dimmed so they don't cover the screen
            boolean fromUs = f.origin.distanceToSqr(glow.camera()) < 9;
            // these opacities stay set on both meshes after the loop, until reset or the next
            // opacity call.
            solid.opacity(fromUs ? 0.45f : 1.0f);
            glow.opacity(fromUs ? 0.65f : 1.0f);
            double intensity = f.remaining(time);
            // after an impact the beam has gone clean; during a fizzle the tail burns away
            double tailIntensity = f.endedAt >= 0 && f.hit ? 0 : intensity;
            // the id times 53 gives each thrower its own seed; time - start is the flight's age.
            VfxCinema.hakaiFlight(solid, glow, f::at, d, tailIntensity, intensity, COLOR, DARK, time - f.start, entry.getKey() * 53.0);
        }
    }
}
