package com.selvevel.dogshitskillsofdoomanddespair.stage;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.last;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Codex and the settings are staged too, measured by StageBounds; listed screens or 3D off stay flat. */
class StagedScreensTest {
    private static final String MOD = "com.selvevel.dogshitskillsofdoomanddespair.client.";

    @Test
    void codexAndSettingsAreStagedAtTheirMeasuredPanels(@TempDir Path dir) throws Exception {
        // The stage draws with real GL (a hidden GLFW window): run under xvfb-run.
        assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run)");
        try (Launch s = Launch.start(dir)) {
            assertTrue(s.run("key codex").contains("screen SkillCodexScreen \"Skill Codex\""));
            s.frames(3);
            // The capture holds the panel alone (no scrim while staged); read back at a quarter, it is the panel.
            assertPanel(s, "SkillCodexScreen");
            assertTrue(last(s.frames(4), "world vertices").endsWith("world vertices 60"));

            s.run("key escape");
            assertTrue(s.run("config").contains("screen SettingsScreen \"Skill Settings\""));
            s.frames(3);
            assertPanel(s, "SettingsScreen");
            assertEquals(List.of("SkillCodexScreen - staged", "SettingsScreen - staged"), states(s));
        }
    }

    @Test
    void listedScreensAndAllScreensWith3dOffStayFlat(@TempDir Path dir) throws Exception {
        // The stage draws with real GL (a hidden GLFW window): run under xvfb-run.
        assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run)");
        try (Launch s = Launch.start(dir.resolve("listed"), "cinematicFlatScreens = \" ,SkillCodex\"")) {
            s.run("key codex");
            assertTrue(last(s.frames(3), "world vertices").endsWith("gui vertices 0, world vertices 0"));
            s.run("key escape", "key inventory");
            assertTrue(last(s.frames(3), "world vertices").endsWith("world vertices 60"));
            assertEquals(List.of("SkillCodexScreen - flat, listed in cinematicFlatScreens", "InventoryScreen - staged"),
                    states(s));
        }
        try (Launch s = Launch.start(dir.resolve("off"), "cinematicInventory = false")) {
            s.run("key inventory");
            List<String> frames = s.frames(3);
            assertTrue(last(frames, "world vertices").endsWith("gui vertices 0, world vertices 0"));
            assertTrue(last(frames, "camera").startsWith("camera yaw 0.00 pitch 0.00"));
            assertEquals(List.of("InventoryScreen - flat, turned off in the config"), states(s));
        }
    }

    /** The measured box is the open screen's panel, to the 4 window pixels (2 GUI pixels) StageBounds reads at. */
    private static void assertPanel(Launch s, String screenClass) throws Exception {
        Object screen = s.minecraft().getClass().getField("screen").get(s.minecraft());
        assertEquals(MOD + screenClass, screen.getClass().getName());
        double[] box = (double[]) s.field(MOD + "InventoryStage", "measured");
        double[] panel = new double[4];
        String[] names = {"left", "top", "panelWidth", "panelHeight"};
        for (int i = 0; i < 4; i++) {
            var field = screen.getClass().getDeclaredField(names[i]);
            field.setAccessible(true);
            panel[i] = field.getInt(screen);
        }
        double[] size = {screen.getClass().getField("width").getInt(screen),
                screen.getClass().getField("height").getInt(screen)};
        for (int i = 0; i < 4; i++) {
            assertEquals(panel[i], box[i] * size[i % 2], 2.0, screenClass + " box " + i);
        }
    }

    private static List<String> states(Launch s) {
        return s.log("Cinematic inventory: ").stream().map(l -> l.substring(l.lastIndexOf('.') + 1)).toList();
    }
}
