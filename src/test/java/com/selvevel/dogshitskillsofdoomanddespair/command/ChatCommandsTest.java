/*
 * Runs chat commands in a launched game and compares the exact lines printed when one is refused
 * or fails. A player without level two is stopped by the parser at "owner", and the vessel stays
 * unclaimed. A command that ends too early fails, and so does a player-only command run from the
 * console.
 */
package com.selvevel.dogshitskillsofdoomanddespair.command;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dispatcher's refusals and failures. */
class ChatCommandsTest {
    @Test
    void aPlayerBelowLevelTwoIsRefusedByTheDispatcher(@TempDir Path dir) throws Exception {
        try (Launch chat = Launch.start(dir)) {
            // "as Bob" runs the line as that player, so the reply lines are prefixed with his
            // name.
            List<String> lines = chat.run("join Bob", "as Bob /tensuranobueno genesis owner set Bob");
            assertEquals(List.of("Bob joined", "[Bob] [chat] No command takes this word",
                    "[Bob] [chat] at: /tensuranobueno genesis owner <-"), lines);
            // Without "as", the default sender runs it; the unclaimed vessel shows Bob's set never
            // happened.
            assertHas(chat.run("/tensuranobueno genesis owner check"), "The vessel is unclaimed.");
        }
    }

    @Test
    void incompleteAndNonPlayerCommandsFail(@TempDir Path dir) throws Exception {
        try (Launch chat = Launch.start(dir)) {
            assertEquals(List.of("[chat] No command ends here",
                    "[chat] at: /tensuranobueno genesis <-"), chat.run("/tensuranobueno genesis"));
            // The console is not a player: dream check fails in getPlayerOrException.
            Object server = chat.server();
            // Sent through the server's own command source, so the sender is the console rather
            // than a player.
            chat.call(chat.call(server, "getCommands"), "performPrefixedCommand",
                    chat.call(server, "createCommandSourceStack"), "/tensuranobueno dream check");
            // The reply to the direct call comes back with the next run's lines; "tick 0" advances
            // nothing, and only the first line is compared.
            assertEquals(List.of("[console] Only a player can run this command"), chat.run("tick 0").subList(0, 1));
        }
    }
}
