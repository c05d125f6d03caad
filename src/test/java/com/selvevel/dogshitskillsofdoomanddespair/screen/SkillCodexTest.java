package com.selvevel.dogshitskillsofdoomanddespair.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Skill Codex (key J): reading, tabs, rows, search, the Settings button and Escape. Needs a display (xvfb). */
class SkillCodexTest {
    private static final String CODEX = "screen SkillCodexScreen \"Skill Codex\"";

    @Test
    void codexShowsTheSkillsAndLeadsToTheSettings(@TempDir Path dir) throws Exception {
        // The previous scan's id list is a named pipe: the join scan waits on it until the test lets it go.
        Path ids = dir.resolve("tensuranobuenoskills/skill_scan_ids.txt");
        Files.createDirectories(ids.getParent());
        assertEquals(0, new ProcessBuilder("mkfifo", ids.toString()).start().waitFor());
        // Flat screens (not staged in 3D), so clicks land where the screen lays its widgets out.
        try (Launch host = Launch.start(dir, "cinematicAllScreens = false")) {
            host.run("learn liminality");
            assertEquals(List.of(CODEX), host.run("key codex"));
            assertTrue(host.frame().toString().contains("text Reading skills..."));
            try (OutputStream previous = Files.newOutputStream(ids)) {
                // no ids before
            }
            try (InputStream written = Files.newInputStream(ids)) {
                written.readAllBytes();
            }
            assertFalse(host.frameUntil("text Unique").toString().contains("Reading skills..."));

            host.run("click 60 18");                       // the Owned tab
            String owned = host.frame().toString();
            assertTrue(owned.contains("text Liminality\ntext 1 skill\n"), owned);
            assertTrue(owned.contains("Unique - 500 mastery  [OWNED 0]"), owned);

            host.run("click 100 18", "click 50 79");       // the Addon tab, its second row
            String page = host.frame().toString();
            assertTrue(page.contains("text Emiya Assassin\ntext The Mage Killer's Legacy"), page);

            host.run("click 50 38", "type zzz");           // the search box
            assertTrue(host.frame().toString().contains("text No matches here\ntext 0 skills"));
            host.run("key backspace", "key backspace", "key backspace", "type vanta");
            String found = host.frame().toString();      // the name match first, then one that mentions it
            assertTrue(found.contains("text vanta\n") && found.contains("text Vanta\ntext Principal\ntext 2 skills\n"), found);

            assertEquals(List.of("screen SettingsScreen \"Skill Settings\""), host.run("click 70 220"));
            assertEquals(List.of(CODEX), host.run("click 250 220"));   // Done goes back to the Codex
            assertEquals(List.of("screen none"), host.run("key escape"));
        }
    }
}
