package com.selvevel.dogshitskillsofdoomanddespair.command;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

/** A launcher session for the command tests: lines in, printed lines out. */
final class Chat implements AutoCloseable {
    final Launcher.Session session;

    Chat(Path gameDir) throws Exception {
        session = Launcher.start(gameDir);
    }

    /** Runs the lines in order; returns every line they printed. */
    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(session.run(line));
        }
        return out;
    }

    /** Bob joins with the EP of a worthy claimant and claims Genesis until the vessel takes him as a challenger. */
    void bobChallenges() {
        run("join Bob", "energy 1000000000 1000000000 Bob");
        // A worthy claim wins one roll in five; a refusal blocks the next try for 20 ticks.
        for (int i = 0; i < 100; i++) {
            if (run("learn genesis Bob force", "tick 20").contains("learn tensuranobuenoskills:genesis: ok")) {
                return;
            }
        }
        fail("Bob never became a challenger");
    }

    static void assertHas(List<String> lines, String text) {
        assertTrue(lines.stream().anyMatch(line -> line.contains(text)), "no '" + text + "' in " + lines);
    }

    static void assertLacks(List<String> lines, String text) {
        assertTrue(lines.stream().noneMatch(line -> line.contains(text)), "'" + text + "' in " + lines);
    }

    @Override
    public void close() {
        session.close();
    }
}
