/*
 * Starts the game in a temporary folder through Launch and inspects it by reflection through the
 * launcher's class loader. It checks that the mod class is loaded by that same loader, that each
 * expected skill id is in the skill registry and that both payload ids are registered. It then
 * checks that the root command exists, that the server ticks, and that it stops on "quit".
 */
package com.selvevel.dogshitskillsofdoomanddespair;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads the mod through the launcher, in process, as `launcher.Launcher` does from the command line. */
class LaunchTest {
    /**
     * Bare ids: the loop below prefixes each with "tensuranobuenoskills:", so an entry here must
     * not carry a namespace.
     */
    private static final List<String> SKILLS = List.of("liminality", "terminus", "nihil", "kiritsugu",
            "assassin_emiya", "genesis", "principal", "vanta", "king_of_no_killing", "demon_king_of_salvation",
            "oldest_dream");

    @Test
    void modLoadsInTheLauncher(@TempDir Path gameDir) throws Exception {
        try (Launch game = Launch.start(gameDir)) {
            ClassLoader loader = game.session.classLoader();
            // The game, the stand-ins and the mod are the launcher's child-first classes, mixins applied.
            assertEquals(loader, loader.loadClass(TensuraNoBuenoSkills.class.getName()).getClassLoader());

            Set<String> skills = new TreeSet<>();
            // A String target makes Launch.call load that class through the game's loader and call
            // the method statically; the cast fails if the registry is not Iterable.
            for (Object skill : (Iterable<?>) game.call("io.github.manasmods.manascore.skill.api.SkillAPI",
                    "getSkillRegistry")) {
                // String.valueOf of the registry name must read "tensuranobuenoskills:<id>" for
                // the lookup below to match.
                skills.add(String.valueOf(game.call(skill, "getRegistryName")));
            }
            for (String id : SKILLS) {
                // Extra registered skills pass; the message lists every name found, so a missing
                // id can be checked against them.
                assertTrue(skills.contains("tensuranobuenoskills:" + id), "skill " + id + " in " + skills);
            }

            Set<String> payloads = new TreeSet<>();
            for (Object payload : (List<?>) game.call("net.neoforged.neoforge.network.registration.NetworkRegistry",
                    "all")) {
                // Each payload's id is read in two reflective steps: its type first, then that
                // type's id.
                payloads.add(String.valueOf(game.call(game.call(payload, "type"), "id")));
            }
            assertTrue(payloads.containsAll(Set.of("tensuranobuenoskills:hud", "tensuranobuenoskills:vfx")),
                    "payloads " + payloads);

            Object dispatcher = game.call(game.call(game.server(), "getCommands"), "getDispatcher");
            // getChild gives null when the root holds no literal of that name, so this fails if
            // the command was never registered.
            assertNotNull(game.call(game.call(dispatcher, "getRoot"), "getChild", "tensuranobueno"));
            assertTrue(game.run("tick 20").contains("ticked 20"));
            // After "quit" the try-with-resources still closes the session and restores
            // System.err.
            assertTrue(game.run("quit").contains("stopped"));
        }
    }
}
