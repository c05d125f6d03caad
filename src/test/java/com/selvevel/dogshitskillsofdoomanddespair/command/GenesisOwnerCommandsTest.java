package com.selvevel.dogshitskillsofdoomanddespair.command;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertLacks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /tensuranobueno genesis owner check | set, /tensuranobueno edit genesis owner remove, typed into the launcher. */
class GenesisOwnerCommandsTest {
    private static final String CHECK = "/tensuranobueno genesis owner check";
    private static final String REMOVE = "/tensuranobueno edit genesis owner remove";

    @Test
    void setTakesAKnownPlayerAndTheOwnerOutlastsARestart(@TempDir Path dir) throws Exception {
        try (Launch chat = Launch.start(dir)) {
            assertEquals("suggestions: Bob, Dev", chat.run("join Bob", "suggest /tensuranobueno genesis owner set").get(1));
            assertEquals(List.of("[chat] §cPlayer '§fNobody§c' not found. They must have joined the server at least once."),
                    chat.run("/tensuranobueno genesis owner set Nobody"));
            // After the restart Bob is offline: the profile cache still knows him.
            chat.run("restart");
            assertHas(chat.run("/tensuranobueno genesis owner set Bob"), "Genesis owner set to §fBob");
            chat.run("restart");
            assertHas(chat.run(CHECK), "Genesis owner: §fBob");
        }
    }

    @Test
    void removeClearsOwnerAndChallengers(@TempDir Path dir) throws Exception {
        try (Launch chat = Launch.start(dir)) {
            chat.run("learn genesis force");
            bobChallenges(chat);
            assertHas(chat.run(REMOVE), "removed. The vessel is now unclaimed.");
            assertHas(chat.run(CHECK), "The vessel is unclaimed.");
            assertHas(chat.run(REMOVE), "The vessel is already unclaimed.");
            // A new owner finds the pool empty.
            List<String> lines = chat.run("/tensuranobueno genesis owner set Dev", CHECK);
            assertHas(lines, "Genesis owner: §fDev");
            assertLacks(lines, "Also holds a claim");
        }
    }

    /** Bob joins with the EP of a worthy claimant and claims Genesis until the vessel takes him as a challenger. */
    private static void bobChallenges(Launch chat) {
        chat.run("join Bob", "energy 1000000000 1000000000 Bob");
        // A worthy claim wins one roll in five; a refusal blocks the next try for 20 ticks.
        for (int i = 0; i < 100; i++) {
            if (chat.run("learn genesis Bob force", "tick 20").contains("learn tensuranobuenoskills:genesis: ok")) {
                return;
            }
        }
        fail("Bob never became a challenger");
    }
}
