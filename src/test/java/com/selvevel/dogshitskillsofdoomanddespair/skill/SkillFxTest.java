/*
 * Unit tests for the static state in SkillFx. They cover a tick-driven task scheduler, delayed
 * sounds on the same schedule, a gate per entity and key read against the level's game time, and
 * the gradient and description text builders. SkillFx keeps this state between calls, so each test
 * begins by clearing it. Sounds are observed through a ServerLevel subclass that writes each
 * played sound into the same log as task names. That lets a test assert the order of sounds and
 * tasks together.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** The scheduler, sound timing, gate and text rules of {@link SkillFx}. */
class SkillFxTest {

    /** What ran, in order: task names, and "sound:<id>" for each sound the level played. */
    private final List<String> log = new ArrayList<>();

    /**
     * A fresh folder for each test, passed to the ServerLevel constructor.
     */
    @TempDir
    Path dir;

    @BeforeEach
    void reset() {
        // Queued tasks and gate times are static, so without this a task or noted time from an
        // earlier test could leak into the next.
        SkillFx.clear();
    }

    /** A level that notes each sound it is asked to play, with nobody needed in range. */
    private ServerLevel level() {
        return new ServerLevel(null, Level.OVERWORLD, dir) {
            @Override
            public void playSeededSound(Player except, double x, double y, double z, Holder<SoundEvent> sound,
                                        SoundSource source, float volume, float pitch, long seed) {
                // Only the path is logged, so a sound made in the default namespace as "note"
                // shows as sound:note.
                log.add("sound:" + sound.value().getLocation().getPath());
            }
        };
    }

    // ---- scheduler -------------------------------------------------------

    @Test
    void taskScheduledInsideATaskRunsOnALaterTick() {
        // The outer task runs on the first tick. Tasks it schedules wait for a later tick even
        // with delay 0, so inner0 and inner1 both run on the second tick.
        SkillFx.later(1, () -> {
            log.add("outer");
            SkillFx.later(0, () -> log.add("inner0"));
            SkillFx.later(1, () -> log.add("inner1"));
        });
        SkillFx.tick();
        assertEquals(List.of("outer"), log);
        SkillFx.tick();
        assertEquals(List.of("outer", "inner0", "inner1"), log);
    }

    @Test
    void failingTaskDoesNotDropTheOthersDueWithIt() {
        RuntimeException boom = new IllegalStateException("boom");
        SkillFx.later(2, () -> log.add("a"));
        // A failing task shares its due tick with "a" and "b".
        SkillFx.later(2, () -> {
            throw boom;
        });
        SkillFx.later(2, () -> log.add("b"));
        SkillFx.later(3, () -> log.add("c"));
        // Nothing is due on the first tick, so no exception is thrown yet.
        SkillFx.tick();
        // The failure reaches the caller (TerminusEvents.runSafely logs it) after the others ran.
        assertSame(boom, assertThrows(IllegalStateException.class, SkillFx::tick));
        assertEquals(List.of("a", "b"), log);
        SkillFx.tick();
        // "c" still runs on the third tick, so the failure dropped nothing scheduled later.
        assertEquals(List.of("a", "b", "c"), log);
    }

    @Test
    void laterAndSoundLaterLandOnTheSameTick() {
        ServerLevel level = level();
        SoundEvent note = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("note"));
        // A delay of 0 plays the sound at once, without a tick.
        SkillFx.soundLater(level, Vec3.ZERO, 0, note, 1.0f, 1.0f);
        assertEquals(List.of("sound:note"), log, "delay 0 plays at once");
        SkillFx.soundLater(level, Vec3.ZERO, 3, note, 1.0f, 1.0f);
        SkillFx.later(3, () -> log.add("task"));
        SkillFx.tick();
        SkillFx.tick();
        // After two ticks the delay-3 sound has not played.
        assertEquals(1, log.size());
        SkillFx.tick();
        // On the third tick the sound and the task fire together, in the order they were
        // scheduled.
        assertEquals(List.of("sound:note", "sound:note", "task"), log);
    }

    @Test
    void clearDropsAll() {
        LivingEntity zombie = EntityType.ZOMBIE.create(level());
        SkillFx.later(1, () -> log.add("dropped"));
        // The first ready call opens the gate and notes the time. Clear forgets that note, so the
        // second ready opens again.
        assertTrue(SkillFx.ready(zombie, "k", 100));
        SkillFx.clear();
        for (int i = 0; i < 5; i++) {
            SkillFx.tick();
        }
        assertTrue(log.isEmpty());
        assertTrue(SkillFx.ready(zombie, "k", 100), "the noted time went too");
    }

    // ---- gate ------------------------------------------------------------

    @Test
    void gateOpensOncePerIntervalPerEntityAndKey() {
        ServerLevel level = level();
        LivingEntity zombie = EntityType.ZOMBIE.create(level);
        LivingEntity other = EntityType.ZOMBIE.create(level);
        // At time 100 the gate opens and notes 100. A second call with the same entity and key is
        // shut, while a different key or a different entity opens on its own.
        level.setGameTime(100);
        assertTrue(SkillFx.ready(zombie, "k", 8L));
        assertFalse(SkillFx.ready(zombie, "k", 8L));
        assertTrue(SkillFx.ready(zombie, "other key", 8L));
        assertTrue(SkillFx.ready(other, "k", 8L));
        level.setGameTime(107);
        // At 107, seven ticks on, an interval of 8 keeps the gate shut. At 108 it opens again and
        // notes 108.
        assertFalse(SkillFx.ready(zombie, "k", 8L));
        level.setGameTime(108);
        assertTrue(SkillFx.ready(zombie, "k", 8L));
        assertFalse(SkillFx.ready(zombie, "k", 8L));
    }

    // ---- text ------------------------------------------------------------

    @Test
    void gradientKeepsItsTextAndBlendsTheColours() {
        // Each of the five characters gets its own run. Run 0 holds the start colour and run 4 the
        // end colour. Run 2 is halfway: red falls and blue rises to 127.5 each, which rounds to
        // 0x80, giving 0x800080.
        MutableComponent name = SkillFx.gradient("Vanta", 0xFF0000, 0x0000FF, true);
        assertEquals("Vanta", name.getString());
        List<Component.Styled> runs = name.toFlatList();
        assertEquals(0xFF0000, runs.get(0).style().getColor().getValue());
        assertEquals(0x800080, runs.get(2).style().getColor().getValue());
        assertEquals(0x0000FF, runs.get(4).style().getColor().getValue());
        assertTrue(runs.stream().allMatch(r -> r.style().isBold()));
        // A plain part appended after it is not bold.
        name.append(SkillFx.gradient(", Purest", 0x0000FF, 0x000000, false));
        assertEquals("Vanta, Purest", name.getString());
        assertFalse(name.toFlatList().get(5).style().isBold());

        // Description puts one colour on the component's own style instead of on separate runs.
        MutableComponent description = SkillFx.description("The end.", 0x123456);
        assertEquals("The end.", description.getString());
        assertEquals(0x123456, description.getStyle().getColor().getValue());
    }
}
