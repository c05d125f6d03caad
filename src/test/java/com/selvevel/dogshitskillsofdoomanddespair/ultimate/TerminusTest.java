/*
 * Two tests, each run in its own world. The first is refused a rewind at the start, waits for
 * snapshots, then takes damage and poison, blinks away and rewinds the player's health, position
 * and effects. It goes on to toggle Terminus for evasion against a warden, gives that warden a
 * barrier layer through reflection, and cuts it with Boundary Severance. The second shows that
 * death clears the stored snapshots.
 */
package com.selvevel.dogshitskillsofdoomanddespair.ultimate;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertLacks;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TerminusTest {
    @Test
    void rewindBlinkEvasionAndSeverance(@TempDir Path dir) throws Exception {
        try (Launch play = Launch.start(dir)) {
            // Condition Restore needs ten snapshots, one a second.
            List<String> early = play.run("learn terminus me force", "press terminus 1");
            assertHas(early, "[actionbar] Not enough temporal data to rewind! Wait a few seconds.");

            // 200 ticks is 10 seconds, enough for the ten one-a-second snapshots; the rewind then
            // undoes the 5 damage, the poison and the blink.
            List<String> blink = play.run("tick 200", "hurt me 5", "effect me poison", "press terminus 2", "status");
            assertHas(blink, "health 15.00/20.00");
            // The blink moved the player 15 blocks along z, from 0.50 to 15.50; the rewind below
            // puts the player back at 0.50 0.00 0.50.
            assertHas(blink, "position 0.50 1.62 15.50");
            List<String> rewind = play.run("press terminus 1", "status");
            assertHas(rewind, "[actionbar] Condition Restored: Rewound 10 Seconds!");
            assertHas(rewind, "health 20.00/20.00");
            assertHas(rewind, "position 0.50 0.00 0.50");
            assertLacks(rewind, "effect.minecraft.poison");
            assertHas(rewind, "cooldown[1]=45s");

            String warden = play.spawn("warden");
            assertHas(play.run("toggle terminus"), "[actionbar] Terminus Active: Severance, Evasion & Mastery Engaged");
            // The result of all eight blows is searched together, so a single evasion anywhere
            // among them is enough.
            assertHas(play.repeat(8, "hurt me 1 generic by " + warden, "tick 11"), "[actionbar] Terminus Evaded!");

            // The warden wears a Multilayer Barrier layer (no launcher command gives one).
            Object mob = play.call(play.call(play.server(), "overworld"), "getEntity", Integer.parseInt(warden));
            Object barrier = play.call(mob, "getAttribute",
                    play.field("io.github.manasmods.tensura.registry.attribute.TensuraAttributes", "MULTILAYER_BARRIER"));
            String modifier = "net.minecraft.world.entity.ai.attributes.AttributeModifier";
            // Builds a modifier that adds 100.0 to the warden's Multilayer Barrier attribute,
            // under the id test:layer.
            Object layer = play.construct(modifier, play.call("net.minecraft.resources.ResourceLocation", "parse",
                    "test:layer"), 100.0, play.field(modifier + "$Operation", "ADD_VALUE"));
            play.call(barrier, "addPermanentModifier", layer);
            assertHas(play.run("status " + warden), "attribute attribute.tensura.multilayer_barrier");

            List<String> cut = play.run("look " + warden, "press terminus 0", "tick 4", "status " + warden);
            assertHas(cut, "[actionbar] Boundary Severance Applied!");
            // After the cut, the warden's status reads 400.00 of 400.00 health and no longer lists
            // the barrier attribute.
            assertHas(cut, "health 400.00/400.00");
            assertLacks(cut, "multilayer_barrier");
            // The expiry is a long stored in the warden's persistent data; a value over 200 shows
            // that the seal was written with an end past the 200 ticks waited at the start.
            long sealedUntil = (Long) play.call(play.call(mob, "getPersistentData"), "getLong", "TerminusSilenceExpiry");
            assertTrue(sealedUntil > 200, "sealed until " + sealedUntil);
        }
    }

    @Test
    void deathDropsTheSnapshots(@TempDir Path dir) throws Exception {
        try (Launch play = Launch.start(dir)) {
            // The 200 ticks are the same wait that allowed a rewind in the other test; dying from
            // 100 damage and respawning leaves Condition Restore with nothing to work with.
            List<String> lines = play.run("learn terminus me force", "tick 200", "hurt me 100", "respawn",
                    "press terminus 1");
            assertHas(lines, "respawned Dev");
            assertHas(lines, "[actionbar] Not enough temporal data to rewind! Wait a few seconds.");
        }
    }
}
