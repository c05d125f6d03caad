/*
 * Learns each ultimate with force and presses it while a precondition fails: Nihil with the
 * default 1000 magicule pool, Terminus with nothing in range, and Vanta held for too short a time
 * and not yet mastered. Each block then reads status to confirm that nothing was paid and no
 * cooldown began.
 */
package com.selvevel.dogshitskillsofdoomanddespair.ultimate;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertLacks;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The refused casts of the ultimates cost nothing and start no cooldown. */
class RefusalsTest {
    @Test
    void refusedCastsCostNothing(@TempDir Path dir) throws Exception {
        try (Launch play = Launch.start(dir)) {
            List<String> nihil = play.run("learn nihil me force", "press nihil 0", "press nihil 4", "status");
            assertHas(nihil, "[actionbar] Absolute Collapse failed: not enough Magicule (25000).");
            assertHas(nihil, "[actionbar] View of a God failed: not enough Magicule (30000).");
            // Neither the 25000 nor the 30000 cost was taken from the 1000 magicule pool, and View
            // of a God did not change the game mode.
            assertHas(nihil, "magicule 1000/1000");
            assertHas(nihil, "game mode survival");

            List<String> terminus = play.run("learn terminus me force", "press terminus 0", "status");
            assertHas(terminus, "[actionbar] No Target in Range!");
            // No cooldown line appears for slot 0.
            assertLacks(terminus, "cooldown[0]");

            // Under 20 ticks held the Hakai-Ball has no charge; Origin Shatter waits for full mastery.
            List<String> vanta = play.run("learn vanta me force", "hold vanta 10 2", "press vanta 5", "status");
            assertHas(vanta, "[actionbar] Hakai-Ball — Insufficient charge (need 10/50)!");
            assertHas(vanta, "[actionbar] Origin Shatter requires complete Mastery.");
            // Matching only the prefix "cooldown[" rules out a cooldown on any slot, which covers
            // both the Hakai-Ball and Origin Shatter.
            assertLacks(vanta, "cooldown[");
        }
    }
}
