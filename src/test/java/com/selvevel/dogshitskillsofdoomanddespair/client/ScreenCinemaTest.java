package com.selvevel.dogshitskillsofdoomanddespair.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Impact frames and screen warps (kinds 41-50) in the skill_cinema layer. */
class ScreenCinemaTest {

    @Test
    void cueWithinRadiusDrawsAndOneBeyondIsDropped(@TempDir Path dir) throws Exception {
        try (Launch client = Launch.start(dir)) {
            // A zombie held in place is left hanging; its fall (an impact frame at the zombie) comes 120 ticks later.
            client.run("learn oldest_dream force", "learn terminus force", "spawn zombie", "effect 3 slowness 400 6",
                    "look 3", "press oldest_dream 1", "attack 3");
            // Five Spatial Domination jumps: 75 blocks away, beyond the cinema's 56.
            client.run("press terminus 2", "press terminus 2", "press terminus 2", "press terminus 2",
                    "press terminus 2", "tick 1");
            // Boundary Severance on a zombie next to the player: slash, impact frame, split.
            client.run("spawn zombie", "effect 4 slowness 400 6", "look 4", "press terminus 0");
            assertTrue(client.frame("tick 5").guiVertices() > 0);
            assertEquals(0, client.frame("tick 60").guiVertices());
            // The hanging zombie falls at tick 120; its impact frame would still be on screen at 124.
            Launch.Frame fall = client.frame("tick 58");
            assertEquals(0, fall.guiVertices());
            assertFalse(client.run("status 3").contains("health 20.00/20.00"), "the fall landed");
        }
    }

    @Test
    void impactFlashesArePaced(@TempDir Path dir) throws Exception {
        try (Launch client = Launch.start(dir)) {
            String cinema = "com.selvevel.dogshitskillsofdoomanddespair.client.ScreenCinema";
            Object at = client.construct("net.minecraft.world.phys.Vec3", 0.5, 0.0, 0.5);
            Object none = client.construct("net.minecraft.world.phys.Vec3", 0.0, 0.0, 0.0);
            // Flashes due at 0, 8 and 24 are taken; one at 16 has every gap at 8 or more but makes a fourth
            // within 20 ticks, and one at 4 sits closer than 8 to another.
            for (int delay : new int[] {0, 8, 24, 16, 4}) {
                client.call(cinema, "accept", client.construct(
                        "com.selvevel.dogshitskillsofdoomanddespair.network.VfxPayload",
                        41, at, none, 16.0f, 0xFFFFFF, 0, 6, delay, -1, 0, ""));
            }
            assertEquals(3, ((java.util.List<?>) client.field(cinema, "CUES")).size());
        }
    }
}
