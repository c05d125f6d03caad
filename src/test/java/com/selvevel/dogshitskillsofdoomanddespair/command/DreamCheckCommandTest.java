/*
 * Drives a launched game through chat commands to check the dream check reply. Its first line
 * gives the dreamscape state and the player's EP, and each line after it gives one nearby mob with
 * its distance, EP, a verdict and whether it targets the player. With the toggle off, every mob's
 * verdict reads "toggle is off". Once it is on, the verdict depends on the mob's EP, and the list
 * stops at eight mobs.
 */
package com.selvevel.dogshitskillsofdoomanddespair.command;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /tensuranobueno dream check: the dreamscape state and EP, then the nearest mobs with their verdicts. */
class DreamCheckCommandTest {
    @Test
    void listsTheNearestEightMobsWithVerdicts(@TempDir Path dir) throws Exception {
        try (Launch chat = Launch.start(dir)) {
            // The number after the mob id sets that mob's EP, as the reply's "EP 500000" shows.
            chat.run("learn oldest_dream force", "spawn zombie 500000");
            List<String> off = chat.run("/tensuranobueno dream check");
            assertEquals(List.of("[chat] §dDreamscape: §cOFF §7| your EP: §f2000",
                    "[chat] §fminecraft:zombie §73m, EP 500000 | toggle is off | targeting you: §ano"), off);

            chat.run("toggle oldest_dream");
            for (int i = 0; i < 8; i++) {
                chat.run("spawn pig");
            }
            List<String> on = chat.run("/tensuranobueno dream check");
            assertEquals("[chat] §dDreamscape: §aON §7| your EP: §f2000", on.get(0));
            // Nine mobs exist (the zombie and eight pigs) but only eight mob lines follow the
            // state line, so one mob is left out. The zombie is asserted present, so the missing
            // one is a pig.
            assertEquals(9, on.size(), "the state and 8 of the 9 mobs: " + on);
            // EP decides the verdict: the zombie at EP 500000 reads "EP too high" and a pig at EP
            // 200 reads "should ignore you". Lines are found by content because their order is not
            // asserted.
            assertHas(on, "minecraft:zombie §73m, EP 500000 | EP too high | targeting you: §ano");
            assertHas(on, "minecraft:pig §73m, EP 200 | should ignore you | targeting you: §ano");
        }
    }
}
