package com.selvevel.dogshitskillsofdoomanddespair.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings screen from the config screen factory: presets, tabs, choices, sliders, reset, saving. */
class SettingsScreenTest {
    @Test
    void settingsChangeTheConfigAndTheNextStartReadsThem(@TempDir Path dir) throws Exception {
        // Flat screens, and no skill scan writing into the folder while the test runs.
        try (Launch host = Launch.start(dir, "cinematicAllScreens = false", "skillScan = false")) {
            assertEquals(List.of("screen SettingsScreen \"Skill Settings\""), host.run("config"));
            String full = host.frame().toString();
            assertTrue(full.contains("text > Full <\ntext Medium\ntext Low\n"), full);
            host.run("click 240 55");                       // the Low preset
            String low = host.frame().toString();
            assertTrue(low.contains("text > Low <") && low.contains("Effect Detail: Low")
                    && low.contains("Menu Blur: 0%"), low);

            host.run("click 250 33", "click 300 55", "click 126 97");   // HUD tab, Position, Scale at mid track
            String hud = host.frame().toString();
            assertTrue(hud.contains("Position: Top Left") && hud.contains("Scale: 120%"), hud);
            host.run("click 100 220");                      // Reset This Tab
            String reset = host.frame().toString();
            assertTrue(reset.contains("Position: Bottom Right") && reset.contains("Scale: 85%"), reset);
            host.run("click 300 55");
            assertEquals(List.of("screen ModListScreen \"Mods\""), host.run("key escape"));
            assertEquals(List.of("screen none"), host.run("key escape"));
            host.run("quit");
        }
        String file = Files.readString(dir.resolve("config/tensuranobuenoskills-client.toml"));
        assertTrue(file.contains("hudCorner = \"TOP_LEFT\"") && file.contains("effectDetail = \"LOW\""), file);
        try (Launch host = Launch.start(dir)) {
            host.run("config");
            String again = host.frame().toString();
            // The HUD tab's reset also put HUD Animation (on both tabs) back on, so Low no longer matches.
            assertTrue(again.contains("text Low\n") && again.contains("Effect Detail: Low")
                    && again.contains("Menu Blur: 0%") && again.contains("HUD Animation: On"), again);
        }
    }
}
