package com.selvevel.dogshitskillsofdoomanddespair.command;

import static com.selvevel.dogshitskillsofdoomanddespair.command.Chat.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dispatcher's refusals and failures, and what a restart keeps. */
class ChatCommandsTest {
    @Test
    void aPlayerBelowLevelTwoIsRefusedByTheDispatcher(@TempDir Path dir) throws Exception {
        try (Chat chat = new Chat(dir)) {
            List<String> lines = chat.run("join Bob", "as Bob /tensuranobueno genesis owner set Bob");
            assertEquals(List.of("Bob joined", "[Bob] [chat] Incorrect argument for command",
                    "[Bob] [chat] ...sis owner set Bob<--[HERE]"), lines);
            assertHas(chat.run("/tensuranobueno genesis owner check"), "The vessel is unclaimed.");
        }
    }

    @Test
    void incompleteUnknownAndNonPlayerCommandsFail(@TempDir Path dir) throws Exception {
        try (Chat chat = new Chat(dir)) {
            assertEquals(List.of("[chat] Unknown or incomplete command, see below for error",
                    "[chat] ...no genesis<--[HERE]"), chat.run("/tensuranobueno genesis"));
            assertEquals(List.of("[chat] Unknown or incomplete command, see below for error",
                    "[chat] tensura<--[HERE]"), chat.run("/tensura"));
            // The console is not a player: dream check fails in getPlayerOrException.
            Object server = call(chat.session.game(), "server");
            call(call(server, "getCommands"), "performPrefixedCommand", call(server, "createCommandSourceStack"),
                    "/tensuranobueno dream check");
            assertEquals(List.of("[console] A player is required to run this command here"), chat.run("tick 0").subList(0, 1));
        }
    }

    @Test
    void restartKeepsThePlayersSkills(@TempDir Path dir) throws Exception {
        try (Chat chat = new Chat(dir)) {
            chat.run("learn oldest_dream force", "toggle oldest_dream");
            List<String> lines = chat.run("restart", "status");
            assertHas(lines, "restarted");
            assertHas(lines, "skill tensuranobuenoskills:oldest_dream mastery 0/20000 toggled");
        }
    }

    /** Calls a public method by name on an object of the launcher's classes. */
    private static Object call(Object target, String name, Object... args) throws Exception {
        for (java.lang.reflect.Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(target.getClass() + "." + name);
    }
}
