package com.selvevel.dogshitskillsofdoomanddespair.skill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Shared effect helpers for the skills: a server-tick task scheduler, sounds
 * played now or on a later tick, a per-entity rate gate, and the coloured
 * names and descriptions of the skills.
 *
 * Everything here runs on the server thread. {@link #tick} is driven by the
 * {@code ServerTickEvent.Post} listener in TerminusEvents and {@link #clear}
 * by the {@code ServerStoppedEvent} one.
 */
public final class SkillFx {

    private SkillFx() {
    }

    /**
     * Passes of {@link #tick} so far. A pass moves it first, so a task scheduled
     * inside pass N is due on N + 1 at the earliest.
     */
    private static long clock = 0;

    /** Pending tasks by the pass they are due in, in the order they were scheduled. */
    private static final TreeMap<Long, List<Runnable>> TASKS = new TreeMap<>();

    /** Game time each entity last passed each {@link #ready} key, by entity UUID. */
    private static final Map<UUID, Map<String, Long>> GATES = new HashMap<>();

    // ---- scheduling ------------------------------------------------------

    /**
     * Runs {@code task} once, {@code ticks} server ticks from now; 1 is the next
     * pass of {@link #tick}. A delay below 1 counts as 1, so a task never runs in
     * the pass that scheduled it.
     */
    public static void later(int ticks, Runnable task) {
        // Due after that many more passes: later(1) runs in the next one, whether it was called
        // between ticks or from inside a pass. soundLater(ticks) schedules through here, so a
        // sound and a task given the same delay land in the same pass.
        long due = clock + Math.max(1, ticks);
        TASKS.computeIfAbsent(due, k -> new ArrayList<>()).add(task);
    }

    /**
     * Advances the clock and runs every task that is now due. A task that throws
     * does not stop the others due with it: they all run first, then the first
     * failure is rethrown (later ones attached as suppressed) so the caller can
     * log it.
     */
    public static void tick() {
        // Due tasks are taken out before any of them runs. A task scheduling another from
        // inside itself (HakaiFlight.step, LastTrain.advance, OldestDream's rain) adds to the
        // map for a later pass, never to the list being run.
        clock++;
        List<Runnable> due = new ArrayList<>();
        while (!TASKS.isEmpty() && TASKS.firstKey() <= clock) {
            due.addAll(TASKS.pollFirstEntry().getValue());
        }
        RuntimeException failure = null;
        for (Runnable task : due) {
            try {
                task.run();
            } catch (RuntimeException e) {
                if (failure == null) {
                    failure = e;
                } else if (failure != e) {
                    failure.addSuppressed(e);
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    /** Drops every pending task and every noted gate time; called when the server stops. */
    public static void clear() {
        TASKS.clear();
        GATES.clear();
        clock = 0;
    }

    // ---- sounds ----------------------------------------------------------

    /**
     * Plays {@code sound} at {@code pos} now, broadcast by the level to the
     * players around; a volume above 1 carries further.
     */
    public static void sound(ServerLevel level, Vec3 pos, SoundEvent sound, float volume, float pitch) {
        // A null player means nobody is left out of the broadcast.
        level.playSound(null, pos.x, pos.y, pos.z, sound, SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Plays {@code sound} after {@code delay} ticks: 0 or less plays at once, and
     * any other delay lands on the same tick as {@code later(delay, ...)}.
     */
    public static void soundLater(ServerLevel level, Vec3 pos, int delay, SoundEvent sound,
                                  float volume, float pitch) {
        if (delay <= 0) {
            sound(level, pos, sound, volume, pitch);
        } else {
            later(delay, () -> sound(level, pos, sound, volume, pitch));
        }
    }

    // ---- gate ------------------------------------------------------------

    /**
     * A per-entity, per-key gate on game time: true, noting the time, when the
     * key was never passed by this entity or at least {@code interval} ticks
     * have gone by since; false otherwise, and nothing is noted.
     */
    public static boolean ready(LivingEntity entity, String key, long interval) {
        long now = entity.level().getGameTime();
        Map<String, Long> times = GATES.computeIfAbsent(entity.getUUID(), k -> new HashMap<>());
        Long last = times.get(key);
        if (last != null && now - last < interval) {
            return false;
        }
        times.put(key, now);
        return true;
    }

    // ---- text ------------------------------------------------------------

    /**
     * {@code text} with each character coloured along the blend from
     * {@code fromRgb} to {@code toRgb}, bold when asked. Its plain string is the
     * text unchanged.
     */
    public static MutableComponent gradient(String text, int fromRgb, int toRgb, boolean bold) {
        // The root is an empty literal holding one child per character. The first character
        // takes fromRgb and the last toRgb; a single character takes fromRgb.
        MutableComponent out = Component.empty();
        int[] chars = text.codePoints().toArray();
        for (int i = 0; i < chars.length; i++) {
            double t = chars.length > 1 ? (double) i / (chars.length - 1) : 0.0;
            int rgb = blend(fromRgb, toRgb, t);
            out.append(Component.literal(Character.toString(chars[i]))
                    .withStyle(s -> s.withColor(rgb).withBold(bold)));
        }
        return out;
    }

    /** {@code text} as a literal in {@code rgb}, so the skill scan reads it as translated. */
    public static MutableComponent description(String text, int rgb) {
        return Component.literal(text).withStyle(s -> s.withColor(rgb));
    }

    /** Each channel moved {@code t} of the way from {@code from} to {@code to}, rounded. */
    private static int blend(int from, int to, double t) {
        int rgb = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int a = (from >> shift) & 0xFF;
            int b = (to >> shift) & 0xFF;
            rgb |= (int) Math.round(a + (b - a) * t) << shift;
        }
        return rgb;
    }
}
