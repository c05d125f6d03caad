/*
 * Checks Genesis's single-vessel rule across two players. The first learner, Dev, becomes owner,
 * and a second player without energy gets a plain refusal. A player with high max EP may instead
 * win a random extra claim. The test also covers the Pure Destruction toggle adding and removing
 * its attributes, and forgetting handing ownership to the claimant. Each failed draw is followed
 * at once by a retry that must be refused silently inside the 20-tick window, then by a 20-tick
 * wait before the next draw.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skills;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertLacks;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenesisTest {
    @Test
    void vesselOwnerChallengerPureDestructionAndRelease(@TempDir Path dir) throws Exception {
        try (Launch play = Launch.start(dir)) {
            List<String> first = play.run("learn genesis", "/tensuranobueno genesis owner check");
            assertHas(first, "learn tensuranobuenoskills:genesis: ok");
            assertHas(first, "Genesis owner: §fDev");

            // Alice's energy is not raised yet, so she gets only the plain "already chosen"
            // refusal, not a draw.
            List<String> weak = play.run("join Alice", "learn genesis Alice");
            assertHas(weak, "[Alice] [chat] The vessel has already been chosen.");
            assertHas(weak, "learn tensuranobuenoskills:genesis: refused");

            // With 500,000,000 max EP a claim wins one draw in five; a retry within 20 ticks draws nothing.
            play.run("energy 250000000 250000000 Alice", "tick 20");
            boolean accepted = false;
            // Eighty draws at one in five leave about (4/5)^80, roughly 1.8e-8, chance that no
            // claim is ever accepted.
            for (int i = 0; i < 80 && !accepted; i++) {
                List<String> claim = play.run("learn genesis Alice");
                accepted = claim.contains("learn tensuranobuenoskills:genesis: ok");
                if (!accepted) {
                    assertHas(claim, "[Alice] [chat] The vessel has already been chosen, and it rejects your claim.");
                    // This retry falls inside the 20-tick window, so its output must be exactly
                    // the bare refusal line, with no chat message.
                    assertEquals(List.of("learn tensuranobuenoskills:genesis: refused"),
                            play.run("learn genesis Alice"));
                    // Waiting 20 ticks reopens the window so the next loop pass gets a real draw.
                    play.run("tick 20");
                } else {
                    assertHas(claim, "[Alice] [chat] Against all odds, the vessel accepts you as well.");
                }
            }
            assertTrue(accepted);
            assertHas(play.run("/tensuranobueno genesis owner check"), "Also holds a claim: §fAlice");

            // Toggling on grants both Tensura attributes; toggling off must leave no entry for
            // either, not merely change their values.
            List<String> on = play.run("toggle genesis", "status");
            assertHas(on, "[actionbar] Pure Destruction — Active [");
            assertHas(on, "attribute attribute.tensura.flame_resist_degradation=100.0");
            assertHas(on, "attribute attribute.tensura.dodge_negate_chance=1000.0");
            List<String> off = play.run("toggle genesis", "status");
            assertHas(off, "[actionbar] Pure Destruction — Off");
            assertLacks(off, "resist_degradation");
            assertLacks(off, "dodge_negate_chance");

            // Forgetting releases Dev's ownership, so Alice becomes owner and is no longer listed
            // as a separate claim.
            List<String> released = play.run("forget genesis", "/tensuranobueno genesis owner check");
            assertHas(released, "Genesis owner: §fAlice");
            assertLacks(released, "Also holds a claim");
        }
    }
}
