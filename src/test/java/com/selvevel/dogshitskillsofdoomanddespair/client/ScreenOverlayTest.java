package com.selvevel.dogshitskillsofdoomanddespair.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The edge tint and the banner (kinds 34 and 35). */
class ScreenOverlayTest {

    @Test
    void bannerDrawsOverTheHudThenFadesAndGoes(@TempDir Path dir) throws Exception {
        try (Launch client = Launch.start(dir)) {
            List<String> texts = client.frame("learn liminality", "slot 0 liminality", "press liminality", "tick 5")
                    .texts();
            assertTrue(texts.lastIndexOf("ABSOLUTE DENIAL") > texts.indexOf("Liminality"), "" + texts);
            // 44 ticks: still there (fading) at 40, gone at 45.
            assertTrue(client.frame("tick 35").texts().contains("ABSOLUTE DENIAL"));
            assertFalse(client.frame("tick 5").texts().contains("ABSOLUTE DENIAL"));
        }
    }

    @Test
    void tintFillsTheEdgesUntilItEnds(@TempDir Path dir) throws Exception {
        try (Launch client = Launch.start(dir, "hudEnabled = false", "abilityBanners = false")) {
            // Only the 24-tick tint is left to draw: ten bands on each of the four edges.
            assertTrue(client.frame("learn liminality", "press liminality", "tick 5").fills() >= 40);
            assertTrue(client.frame("tick 25").fills() == 0);
        }
    }
}
