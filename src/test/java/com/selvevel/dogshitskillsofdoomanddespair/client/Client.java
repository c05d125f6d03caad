package com.selvevel.dogshitskillsofdoomanddespair.client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launcher.Launcher;

/** A launcher session for the client tests: optional client config, command lines in, frames read back. */
final class Client implements AutoCloseable {
    private static final Pattern COUNTS = Pattern.compile("fills (\\d+), gui vertices (\\d+), world vertices (\\d+)");

    private final Launcher.Session session;

    /** Starts the game in dir, with the given lines (e.g. "hudEnabled = false") as the mod's client config. */
    Client(Path dir, String... config) throws Exception {
        if (config.length > 0) {
            Files.createDirectories(dir.resolve("config"));
            Files.write(dir.resolve("config/tensuranobuenoskills-client.toml"), List.of(config));
        }
        session = Launcher.start(dir);
    }

    /** Runs the lines in order; returns everything they printed. */
    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(session.run(line));
        }
        return out;
    }

    /** One frame after the given lines: what it printed. */
    Frame frame(String... before) {
        run(before);
        return new Frame(session.run("frame"));
    }

    @Override
    public void close() {
        session.close();
    }

    /** The lines a frame printed. */
    record Frame(List<String> lines) {
        List<String> texts() {
            return lines.stream().filter(l -> l.startsWith("text ")).map(l -> l.substring(5)).toList();
        }

        String camera() {
            return lines.stream().filter(l -> l.startsWith("camera ")).findFirst().orElseThrow();
        }

        /** 1 fills, 2 gui vertices, 3 world vertices. */
        private long count(int group) {
            for (String line : lines) {
                Matcher m = COUNTS.matcher(line);
                if (m.matches()) {
                    return Long.parseLong(m.group(group));
                }
            }
            throw new AssertionError("no counts in " + lines);
        }

        long fills() {
            return count(1);
        }

        long guiVertices() {
            return count(2);
        }

        long worldVertices() {
            return count(3);
        }
    }
}
