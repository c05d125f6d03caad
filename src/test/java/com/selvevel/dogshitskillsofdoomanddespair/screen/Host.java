package com.selvevel.dogshitskillsofdoomanddespair.screen;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

/** A launcher session for the screen tests: runs lines and keeps everything printed. */
final class Host implements AutoCloseable {
    final Launcher.Session session;
    final List<String> all = new ArrayList<>();

    /** Writes a client config file of these lines before the game starts. */
    static void config(Path dir, String... lines) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.write(dir.resolve("config/tensuranobuenoskills-client.toml"), List.of(lines));
    }

    /** Keeps the mod's screens flat (not staged in 3D), so clicks land where the screen lays its widgets out. */
    static void flatScreens(Path dir) throws IOException {
        config(dir, "cinematicAllScreens = false");
    }

    Host(Path dir) throws Exception {
        session = Launcher.start(dir);
        all.addAll(session.startOutput());
    }

    /** Runs the lines in order; returns what the last one printed. */
    List<String> run(String... lines) {
        List<String> out = List.of();
        for (String line : lines) {
            out = session.run(line);
            all.addAll(out);
        }
        return out;
    }

    /** The text lines of one frame, joined by new lines. */
    String frame() {
        return String.join("\n", run("frame"));
    }

    /** Ticks until a printed line contains the text (the skill scan runs on its own thread); returns that line. */
    String tickUntil(String text) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            for (String line : all) {
                if (line.contains(text)) {
                    return line;
                }
            }
            run("tick");
            Thread.sleep(50);
        }
        return fail("never printed: " + text);
    }

    /** Frames until one contains the text; returns that frame. */
    String frameUntil(String text) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            String frame = frame();
            if (frame.contains(text)) {
                return frame;
            }
            run("tick");
            Thread.sleep(50);
        }
        return fail("no frame showed: " + text);
    }

    @Override
    public void close() {
        session.close();
    }
}
