/*
 * Checks that the HUD draws the most recently pressed or toggled skill card first. It also checks
 * that Alice's Boundary Severance seals Dev's skills for 5 s, cancelling his presses without
 * moving that focus. firstCard reads a fresh frame 10 ticks after each action.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skills;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertLacks;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SealTest {
    @Test
    void sealRefusesPressesAndKeysSetTheHudFocus(@TempDir Path dir) throws Exception {
        try (Launch play = Launch.start(dir)) {
            play.run("learn liminality", "learn kiritsugu", "slot 0 liminality", "slot 1 kiritsugu");
            // With nothing pressed yet, Kiritsugu's card is drawn first.
            assertEquals("text Emiya Kiritsugu", firstCard(play));
            play.run("press liminality");
            assertEquals("text Liminality", firstCard(play));
            play.run("toggle kiritsugu");
            assertEquals("text Emiya Kiritsugu", firstCard(play));

            // Alice cuts Dev with Boundary Severance (Absolute Denial takes the damage): 5 s of silence.
            play.run("join Alice", "learn terminus Alice force", "tp 2.5 0 3.5");
            assertHas(play.run("press terminus 0 Alice", "tick 5"), "[Alice] [actionbar] Boundary Severance Applied!");
            List<String> sealed = play.run("press liminality");
            assertHas(sealed, "[actionbar] Your skills have been sealed!");
            assertHas(sealed, "press tensuranobuenoskills:liminality: cancelled");
            assertEquals("text Emiya Kiritsugu", firstCard(play));

            // 100 ticks is the 5 s seal, so the press goes through again and refocuses Liminality.
            List<String> free = play.run("tick 100", "press liminality");
            assertLacks(free, "sealed");
            assertHas(free, "press tensuranobuenoskills:liminality: ok");
            assertEquals("text Liminality", firstCard(play));
        }
    }

    /** The first skill name the HUD draws (the focused card comes first). */
    private static String firstCard(Launch play) {
        List<String> frame = play.run("tick 10", "frame");
        // If neither card is drawn, the whole frame is returned instead, so a failing assertEquals
        // shows what was drawn.
        return frame.stream().filter(l -> l.equals("text Liminality") || l.equals("text Emiya Kiritsugu"))
                .findFirst().orElse(frame.toString());
    }
}
