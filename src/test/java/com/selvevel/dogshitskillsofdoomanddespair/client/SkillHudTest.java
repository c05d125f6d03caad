package com.selvevel.dogshitskillsofdoomanddespair.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The skill HUD card drawn from the HudPayload the server sends. */
class SkillHudTest {

    @Test
    void cardShowsTitleAbilityCooldownAndMeters(@TempDir Path dir) throws Exception {
        try (Launch client = Launch.start(dir)) {
            // Learned and slotted, but no card has come yet.
            assertFalse(client.frame("learn liminality", "slot 0 liminality").texts().contains("Liminality"));

            List<String> texts = client.frame("press liminality", "tick 5").texts();
            // Title, the ability row named from the lang file with its 30 s cooldown, the denial timer, the slot flag.
            assertTrue(texts.containsAll(List.of("Liminality", "Absolute Denial", "30s", "10s", "DODGE 50%")), "" + texts);
            assertTrue(client.frame("tick 20").texts().contains("29s"));
        }
    }

    @Test
    void nothingWhenTheHudIsOff(@TempDir Path dir) throws Exception {
        try (Launch client = Launch.start(dir, "hudEnabled = false")) {
            List<String> texts = client.frame("learn liminality", "slot 0 liminality", "press liminality", "tick 5")
                    .texts();
            assertFalse(texts.contains("Liminality"), "" + texts);
            assertTrue(texts.contains("ABSOLUTE DENIAL"), "the banner still draws: " + texts);
        }
    }
}
