package com.selvevel.dogshitskillsofdoomanddespair.command;

import static com.selvevel.dogshitskillsofdoomanddespair.command.Chat.assertHas;
import static com.selvevel.dogshitskillsofdoomanddespair.command.Chat.assertLacks;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /tensuranobueno genesis owner check | set, /tensuranobueno edit genesis owner remove, typed into the launcher. */
class GenesisOwnerCommandsTest {
    private static final String CHECK = "/tensuranobueno genesis owner check";
    private static final String REMOVE = "/tensuranobueno edit genesis owner remove";

    @Test
    void checkNamesTheOwnerThenEachChallenger(@TempDir Path dir) throws Exception {
        try (Chat chat = new Chat(dir)) {
            assertEquals(List.of("[chat] §eGenesis has no current owner. The vessel is unclaimed."), chat.run(CHECK));
            chat.run("learn genesis force");
            chat.bobChallenges();
            List<String> lines = chat.run(CHECK);
            assertEquals(2, lines.size(), lines.toString());
            assertHas(lines.subList(0, 1), "Genesis owner: §fDev §7(");
            assertHas(lines.subList(1, 2), "Also holds a claim: §fBob §7(");
        }
    }

    @Test
    void setTakesAKnownPlayerAndTheOwnerOutlastsARestart(@TempDir Path dir) throws Exception {
        try (Chat chat = new Chat(dir)) {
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
        try (Chat chat = new Chat(dir)) {
            chat.run("learn genesis force");
            chat.bobChallenges();
            assertHas(chat.run(REMOVE), "removed. The vessel is now unclaimed.");
            assertHas(chat.run(CHECK), "The vessel is unclaimed.");
            assertHas(chat.run(REMOVE), "The vessel is already unclaimed.");
            // A new owner finds the pool empty.
            List<String> lines = chat.run("/tensuranobueno genesis owner set Dev", CHECK);
            assertHas(lines, "Genesis owner: §fDev");
            assertLacks(lines, "Also holds a claim");
        }
    }
}
