package com.selvevel.dogshitskillsofdoomanddespair.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Camera shake (kind 33) and FOV punch (kind 50) on the next frames, then settling back. */
class CameraShakeTest {

    @Test
    void severanceShakesAndPunchesThenSettles(@TempDir Path dir) throws Exception {
        try (Launch client = Launch.start(dir)) {
            String still = client.frame("learn terminus force", "spawn zombie", "look 3", "tick 2").camera();
            assertTrue(still.endsWith("roll 0.00 fov 70.00"), still);
            // Shakes and the punch start 4 ticks after the cut.
            String shaken = client.frame("press terminus 0", "tick 5").camera();
            String[] w = shaken.split(" ");
            assertTrue(Double.parseDouble(w[6]) != 0.0 && Double.parseDouble(w[8]) < 70.0, shaken);
            assertEquals(still, client.frame("tick 50").camera());
        }
    }
}
