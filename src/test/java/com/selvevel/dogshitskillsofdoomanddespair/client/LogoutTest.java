package com.selvevel.dogshitskillsofdoomanddespair.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Leaving the world clears the HUD and every effect. */
class LogoutTest {

    @Test
    void logoutClearsHudAndEffects(@TempDir Path dir) throws Exception {
        try (Launch client = Launch.start(dir)) {
            Launch.Frame busy = client.frame("learn liminality", "slot 0 liminality", "press liminality", "tick 5");
            assertTrue(!busy.texts().isEmpty() && busy.worldVertices() > 0, "" + busy);
            // restart: the player logs out (LoggingOut) and joins again; the first frame comes before any payload.
            Launch.Frame after = client.frame("restart");
            assertEquals(0, after.texts().size() + after.fills() + after.guiVertices() + after.worldVertices(),
                    "" + after);
            assertTrue(after.camera().endsWith("roll 0.00 fov 70.00"), after.camera());
        }
    }
}
