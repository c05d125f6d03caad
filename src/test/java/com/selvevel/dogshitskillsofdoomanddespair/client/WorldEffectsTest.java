package com.selvevel.dogshitskillsofdoomanddespair.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** World effects drawn at AFTER_PARTICLES, expiring, dropped beyond range or when off. */
class WorldEffectsTest {

    @Test
    void showNearThePlayerDrawsUntilItExpires(@TempDir Path dir) throws Exception {
        try (Launch client = Launch.start(dir)) {
            // Absolute Denial: a shockwave at the player's feet, 14 ticks stretched to 22.
            assertTrue(client.frame("learn liminality", "press liminality", "tick 1").worldVertices() > 0);
            assertEquals(0, client.frame("tick 40").worldVertices());
        }
    }

    @Test
    void droppedWhenWorldEffectsAreOff(@TempDir Path dir) throws Exception {
        try (Launch client = Launch.start(dir, "solidWorldEffects = false")) {
            assertEquals(0, client.frame("learn liminality", "press liminality", "tick 1").worldVertices());
        }
    }

    @Test
    void droppedBeyondTheEffectDistance(@TempDir Path dir) throws Exception {
        try (Launch client = Launch.start(dir, "effectDistance = 16")) {
            // A cliffhanger marker follows a zombie held in place; it is drawn with its label.
            Launch.Frame near = client.frame("learn oldest_dream force", "learn terminus force", "spawn zombie",
                    "effect 3 slowness 400 6", "look 3", "press oldest_dream 1", "tick 1");
            assertTrue(near.texts().contains("TO BE CONTINUED") && near.worldVertices() > 0, "" + near);
            // Three Spatial Domination jumps put the player 45 blocks away; their own effects have ended by then.
            Launch.Frame far = client.frame("press terminus 2", "press terminus 2", "press terminus 2", "tick 20");
            assertFalse(far.texts().contains("TO BE CONTINUED"), "" + far);
            assertEquals(0, far.worldVertices());
        }
    }
}
