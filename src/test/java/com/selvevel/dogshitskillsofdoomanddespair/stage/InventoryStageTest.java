package com.selvevel.dogshitskillsofdoomanddespair.stage;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.last;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The player's inventory staged as a slab over the blurred world, and closed again. Needs Xvfb. */
class InventoryStageTest {
    static final String STAGE = "com.selvevel.dogshitskillsofdoomanddespair.client.InventoryStage";

    @Test
    void inventoryIsStagedAndClosesThroughTheAnimation(@TempDir Path dir) throws Exception {
        // The stage draws with real GL (a hidden GLFW window): run under xvfb-run.
        assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run)");
        try (Launch s = Launch.start(dir)) {
            String flat = last(s.run("frame"), "world vertices");
            assertTrue(flat.endsWith("gui vertices 0, world vertices 0"), flat);
            Object minecraft = s.field("net.minecraft.client.Minecraft", "instance");
            Object renderer = minecraft.getClass().getField("gameRenderer").get(minecraft);
            assertEquals(2, s.call(renderer, "handsDrawn"));

            assertTrue(s.run("key inventory").contains("screen InventoryScreen \"Crafting\""));
            List<String> open = s.frames(8);
            assertEquals(List.of("Cinematic inventory: net.minecraft.client.gui.screens.inventory.InventoryScreen"
                    + " - staged"), s.log("Cinematic").stream().map(l -> l.substring(l.indexOf("Cinematic"))).toList());
            // The camera looks down over the shoulder (9 degrees), the slab, vignette, HUD snapshot and dark tint are
            // drawn (8 layers of 48x28 quads = 64512 vertices, 480, 6, 6), the world is blurred (10 quads).
            String staged = last(open, "world vertices");
            // 9 degrees, give or take the idle drift of 0.25
            assertEquals(9.0, Double.parseDouble(last(open, "camera").split(" ")[4]), 0.3, last(open, "camera"));
            assertTrue(staged.endsWith("gui vertices 65004, world vertices 60"), staged);
            assertEquals(0, s.call(renderer, "handsDrawn"));
            Object camera = s.call(renderer, "getMainCamera");
            assertEquals(true, s.call(camera, "isDetached"));
            Object player = s.minecraft().getClass().getField("player").get(s.minecraft());
            double away = (double) s.call(s.call(camera, "getPosition"), "distanceTo", s.call(player, "getEyePosition"));
            assertTrue(away > 2.0, "camera " + away + " blocks from the eyes");
            // The dark label is drawn light on the dark panel (PanelTextMixin).
            assertTrue(s.run("frame").contains("text Crafting"));
            assertEquals(0xFFE4E2F2, textColor(s, "Crafting"));

            // The cursor is mapped onto the slab: projecting the mapped point gives back where the mouse is.
            s.run("move 300 100");
            Object mouse = s.minecraft().getClass().getField("mouseHandler").get(s.minecraft());
            double x = (double) s.call(mouse, "xpos") / 2;
            double y = (double) s.call(mouse, "ypos") / 2;
            assertNotEquals(300.0, x);
            double[] shown = (double[]) s.call(s.field(STAGE, "POSE"), "project", x, y, 0.0);
            assertEquals(300.0, shown[0], 0.05);
            assertEquals(100.0, shown[1], 0.05);

            assertTrue(s.run("key escape").contains("screen none"));
            List<String> closing = s.frames(6);
            // The last picture flies out for a few frames, then the world and camera are plain again.
            assertTrue(closing.get(closing.size() - 5).contains("gui vertices 64998"), closing.toString());
            assertTrue(last(closing, "world vertices").endsWith("gui vertices 0, world vertices 0"));
            assertTrue(last(closing, "camera").startsWith("camera yaw 0.00 pitch 0.00"));
            s.run("frame");
            assertEquals(2, s.call(renderer, "handsDrawn"));
            assertFalse((boolean) s.call(camera, "isDetached"));
        }
    }

    /** The colour the last frame drew a text with. */
    static int textColor(Launch s, String text) throws Exception {
        for (Object drawn : (List<?>) s.call("net.minecraft.client.gui.GuiGraphics", "recorded")) {
            if (text.equals(s.call(drawn, "text"))) {
                return (int) s.call(drawn, "color");
            }
        }
        throw new AssertionError("no text " + text);
    }
}
