package com.selvevel.dogshitskillsofdoomanddespair.dream;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

/** A launcher session for the dream tests: command lines in, the printed lines (sounds left out) back. */
final class Dream implements AutoCloseable {
    private final Launcher.Session session;

    Dream(Path gameDir) throws Exception {
        session = Launcher.start(gameDir);
    }

    /** Runs the lines in order and returns what they printed. */
    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            session.run(line).stream().filter(l -> !l.startsWith("[sound]")).forEach(out::add);
        }
        return out;
    }

    /** Spawns a mob ("zombie", "wolf 100000") and returns its id. */
    String spawn(String what) {
        String line = run("spawn " + what).get(0);
        return line.substring(line.lastIndexOf(' ') + 1);
    }

    /** The first printed line starting with the prefix, or fails. */
    static String line(List<String> out, String prefix) {
        return out.stream().filter(l -> l.startsWith(prefix)).findFirst()
                .orElseThrow(() -> new AssertionError("no line starting with '" + prefix + "' in " + out));
    }

    static void shows(List<String> out, String text) {
        assertTrue(out.stream().anyMatch(l -> l.contains(text)), "'" + text + "' in " + out);
    }

    @Override
    public void close() {
        session.close();
    }
}
