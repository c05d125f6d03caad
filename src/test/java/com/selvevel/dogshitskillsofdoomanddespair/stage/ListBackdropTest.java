package com.selvevel.dogshitskillsofdoomanddespair.stage;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ListBackdropMixin: a staged Mods list is captured without its list sheet and separators; a flat one draws them. */
class ListBackdropTest {
    /** The stand-in list's sheet and separator colours. */
    private static final List<Integer> LIST_COLORS = List.of(0x80000000, 0xFF7F7F7F);

    @Test
    void stagedModsListLeavesOutItsSheetAndSeparators(@TempDir Path dir) throws Exception {
        // The stage draws with real GL (a hidden GLFW window): run under xvfb-run.
        assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run)");
        try (Launch s = Launch.start(dir.resolve("staged"), "skillScan = false")) {
            // Escape on the settings goes back to the Mods list that the Config button opened them from.
            assertEquals(List.of("screen SettingsScreen \"Skill Settings\"", "screen ModListScreen \"Mods\""),
                    s.run("config", "key escape"));
            s.frames(2);
            assertHas(s.frame().lines(), "text tensuranobuenoskills");
            assertEquals(List.of("ModListScreen - staged"), s.log("Cinematic inventory: ").stream()
                    .map(l -> l.substring(l.lastIndexOf('.') + 1)).toList());
            assertEquals(0, listFills(s));
        }
        try (Launch s = Launch.start(dir.resolve("flat"), "skillScan = false",
                "cinematicFlatScreens = \"ModListScreen\"")) {
            s.run("config", "key escape");
            s.frames(2);
            assertHas(s.frame().lines(), "text tensuranobuenoskills");
            assertEquals(3, listFills(s));
            assertEquals(List.of("screen none"), s.run("key escape"));
        }
    }

    /** The fills of the last frame in the list's colours. */
    private static long listFills(Launch s) throws Exception {
        List<?> drawn = (List<?>) s.call("net.minecraft.client.gui.GuiGraphics", "recorded");
        long n = 0;
        for (Object d : drawn) {
            if (s.call(d, "kind").toString().equals("FILL") && LIST_COLORS.contains(s.call(d, "color"))) {
                n++;
            }
        }
        return n;
    }
}
