/*
 * Checks Liminality's toggle into and out of spectator mode, and that an unslotted Liminality
 * dodges nothing. A slotted press grants 200 ticks of Absolute Denial with a 30 s cooldown, after
 * which dodges happen at random. The dodge loop is random, so it only asserts that at least one
 * hit is dodged and at least one lands.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skills;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertLacks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LiminalityTest {
    @Test
    void liminalSpaceDenialAndDodges(@TempDir Path dir) throws Exception {
        try (Launch play = Launch.start(dir)) {
            List<String> on = play.run("learn liminality", "toggle liminality", "status");
            assertHas(on, "[actionbar] Entered Liminal Space.");
            assertHas(on, "game mode spectator");
            List<String> off = play.run("toggle liminality", "status");
            assertHas(off, "[actionbar] Exited Liminal Space.");
            assertHas(off, "game mode survival");

            // Unslotted, nothing is dodged.
            List<String> plain = play.run("hurt me 1", "tick 11", "hurt me 1", "tick 11", "hurt me 1");
            // Counting the hurt lines: all three hits must land.
            assertEquals(3, plain.stream().filter(l -> l.startsWith("hurt Dev")).count(), plain.toString());

            List<String> denial = play.run("slot 0 liminality", "press liminality", "status", "hurt me 5");
            assertHas(denial, "[actionbar] Absolute Denial Active!");
            assertHas(denial, "cooldown[0]=30s");
            assertHas(denial, "not hurt Dev #1");
            // A second press during the 30 s cooldown must not grant denial again.
            assertLacks(play.run("press liminality"), "Absolute Denial Active!");

            // After the 200 ticks of denial, a slotted Liminality dodges about half of the hits.
            play.run("tick 201");
            List<String> hits = new ArrayList<>();
            // Sixteen half-point hits, 11 ticks apart, at about one-half each leave roughly 2 in
            // 65,536 for an all-dodged or all-landed run.
            for (int i = 0; i < 16; i++) {
                hits.addAll(play.run("hurt me 0.5", "tick 11"));
            }
            assertHas(hits, "[actionbar] Liminality Dodged!");
            assertTrue(hits.stream().anyMatch(l -> l.startsWith("hurt Dev")), hits.toString());
            assertLacks(hits, "Absolute Denial");
        }
    }
}
