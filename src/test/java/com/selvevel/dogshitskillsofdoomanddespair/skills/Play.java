package com.selvevel.dogshitskillsofdoomanddespair.skills;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

/** A game started through the launcher: commands in, printed lines out. */
final class Play implements AutoCloseable {
    private final Launcher.Session session;

    private Play(Launcher.Session session) {
        this.session = session;
    }

    static Play start(Path gameDir) throws Exception {
        return new Play(Launcher.start(gameDir));
    }

    /** Runs the commands in order; returns every line they printed. */
    List<String> run(String... commands) {
        List<String> lines = new ArrayList<>();
        for (String command : commands) {
            lines.addAll(session.run(command));
        }
        return lines;
    }

    /** The lines containing the text. */
    static List<String> matching(List<String> lines, String text) {
        return lines.stream().filter(line -> line.contains(text)).toList();
    }

    static void assertHas(List<String> lines, String text) {
        assertTrue(lines.stream().anyMatch(line -> line.contains(text)), "no '" + text + "' in " + lines);
    }

    static void assertLacks(List<String> lines, String text) {
        assertTrue(lines.stream().noneMatch(line -> line.contains(text)), "'" + text + "' in " + lines);
    }

    /** The id a spawn command printed. */
    static String spawnedId(List<String> lines) {
        return matching(lines, "spawned ").get(0).replaceAll(".* id ", "");
    }

    @Override
    public void close() {
        session.close();
    }
}
