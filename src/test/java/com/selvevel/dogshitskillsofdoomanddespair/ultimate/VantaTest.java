/*
 * Masters Vanta, teaches a pig the seer skill, and lets the pig hit the player until Ace-Eater
 * copies seer. It then follows that copy through Remembrance, a respawn and Destroy. Later blocks
 * reuse the same pig for the auras and the Hakai-Ball, turn Origin Shatter on a second player,
 * Bob, and end with a charged hold against a warden that halves its health.
 */
package com.selvevel.dogshitskillsofdoomanddespair.ultimate;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertLacks;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VantaTest {
    @Test
    void copyRememberAurasChargedModesAndOriginShatter(@TempDir Path dir) throws Exception {
        try (Launch play = Launch.start(dir)) {
            play.run("learn vanta me force", "master vanta");
            String pig = play.spawn("pig");
            play.run("learn seer " + pig + " force");
            // Ace-Eater: 5% of the hits taken (mastered) copy a skill of the attacker.
            boolean copied = false;
            // At a 5% chance per hit, the odds of no copy in 400 hits are 0.95 to the power 400,
            // about one in a billion; the 0 damage keeps the player alive through the loop.
            for (int i = 0; i < 400 && !copied; i++) {
                copied = play.run("hurt me 0 generic by " + pig, "tick 10").contains("[actionbar] Ace-Eater — Copied: seer");
            }
            assertTrue(copied, "no copy in 400 hits");

            List<String> granted = play.run("press vanta 3", "status");
            assertHas(granted, "[chat] Remembrance — Granted: seer");
            // The granted seer starts at mastery 0 of 100, with a 500s cooldown on its slot 0.
            assertHas(granted, "skill tensura:seer mastery 0/100 cooldown[0]=500s");
            // The granted skills are forgotten on respawn; the copy stays for another Remembrance.
            List<String> respawned = play.run("hurt me 100", "respawn", "status");
            assertHas(respawned, "respawned Dev");
            assertLacks(respawned, "tensura:seer");
            // The first press grants seer again and Destroy then removes it; afterwards neither
            // the copy that Remembrance draws on nor the granted skill remains.
            List<String> destroyed = play.run("press vanta 3", "press vanta 4", "press vanta 3", "status");
            assertHas(destroyed, "[chat] Destroy — Removed: seer");
            assertHas(destroyed, "[actionbar] Remembrance — No copied skills available.");
            assertLacks(destroyed, "tensura:seer");

            List<String> auras = play.run("toggle vanta", "press vanta 1", "tick 100", "status " + pig);
            assertHas(auras, "[actionbar] Unapproachable — Active");
            assertHas(auras, "[actionbar] Ratched Intimidation — Active");
            assertHas(auras, "effect effect.tensura.paralysis x 10");
            // The pig's health is below its full 10.00, so the auras have damaged it.
            assertLacks(auras, "health 10.00/10.00");

            // The Hakai-Ball charges for 60 ticks (charge 30), flies and strikes the pig in its path.
            String alive = "Pig #" + pig + " (minecraft:pig)";
            // The hold lasts 60 ticks on slot 2; right after release the pig is still alive and
            // the 30s cooldown has begun.
            List<String> ball = play.run("look " + pig, "hold vanta 60 2", "status " + pig, "status");
            assertHas(ball, "release tensuranobuenoskills:vanta: ok");
            assertTrue(ball.contains(alive), ball.toString());
            assertHas(ball, "cooldown[2]=30s");
            ball = play.run("tick 20", "status " + pig);
            // Within 20 ticks of flight the ball has reached the pig, so the pig's alive line is
            // gone.
            assertTrue(!ball.contains(alive), ball.toString());

            List<String> shatter = play.run("join Bob", "learn haki Bob force", "look Bob", "press vanta 5",
                    "status Bob");
            assertHas(shatter, "[chat] Origin Shatter — Target destroyed. Skills sealed for 2000s.");
            assertHas(shatter, "Bob #");
            assertHas(shatter, "cooldown[5]=2000s");

            play.run("toggle vanta", "press vanta 1");
            String warden = play.spawn("warden");
            List<String> collapse = play.run("look " + warden, "hold vanta 100 0", "tick 5", "status " + warden);
            // The 100-tick hold on slot 0 takes the warden from 500.00 down to 250.00.
            assertHas(collapse, "health 250.00/500.00");
            assertHas(collapse, "effect effect.tensura.disintegrating x 3");
        }
    }
}
