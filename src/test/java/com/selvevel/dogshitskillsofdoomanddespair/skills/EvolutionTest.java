/*
 * Drives one scripted session through Launch to check that mastering Liminality, Law Manipulation,
 * Thought Acceleration and Kiritsugu turns Liminality into Terminus only once 500,000 magicule can
 * be paid. It also checks that paying for Terminus holds back Assassin Emiya until a later refill.
 * Each run call returns the output lines of its commands, and the three checks follow the pool:
 * short of cost, paid, then refilled.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skills;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertLacks;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EvolutionTest {
    @Test
    void terminusReplacesLiminalityWhenPaidAndStarvesALaterUnlock(@TempDir Path dir) throws Exception {
        try (Launch play = Launch.start(dir)) {
            play.run("learn liminality", "learn law_manipulation", "learn thought_acceleration", "learn kiritsugu",
                    "master liminality", "master law_manipulation", "master thought_acceleration",
                    "master kiritsugu");
            // 499,999 is just under the 500,000 Terminus takes, so nothing evolves and Liminality
            // is still held.
            List<String> shortOfCost = play.run("energy 499999 1000", "tick 40", "status");
            assertLacks(shortOfCost, "[Skill Acquired]");
            assertHas(shortOfCost, "skill tensuranobuenoskills:liminality");

            // 1,200,000 passes both checks, but Terminus takes 500,000 first and Assassin Emiya waits.
            List<String> paid = play.run("energy 1200000 1000", "tick 20", "status");
            assertHas(paid, "[chat] §6[Skill Acquired] §rTerminus, Lord of the Threshold");
            // 1,200,000 minus Terminus's 500,000 leaves 700,000, and Assassin Emiya does not
            // evolve from that remainder in the same tick.
            assertHas(paid, "magicule 700000/1200000");
            assertHas(paid, "skill tensuranobuenoskills:terminus");
            assertLacks(paid, "skill tensuranobuenoskills:liminality");
            assertLacks(paid, "skill tensuranobuenoskills:assassin_emiya");

            // A fresh 1,000,000 pool lets Kiritsugu become Assassin Emiya, and the pool ends at 0,
            // so the whole 1,000,000 is taken.
            List<String> later = play.run("energy 1000000 1000", "tick 20", "status");
            assertHas(later, "[Skill Acquired]");
            assertHas(later, "skill tensuranobuenoskills:assassin_emiya");
            assertLacks(later, "skill tensuranobuenoskills:kiritsugu");
            assertHas(later, "magicule 0/1000000");
        }
    }
}
