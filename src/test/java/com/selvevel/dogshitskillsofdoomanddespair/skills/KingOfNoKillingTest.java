/*
 * Exercises King of No Killing on one scripted player, stage by stage. First, the Fourth Wall
 * toggle clears and blocks harmful effects and absorbs damage. Then press 1 bookmarks a looked-at
 * mob's skill for 60 s, and press 0 shows its profile and marks it. Finally, press 2 dashes
 * through the mob while sparing it. The pig's health and the borrowed Haki carry over from one
 * stage to the next.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skills;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertLacks;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KingOfNoKillingTest {
    @Test
    void fourthWallProfileBookmarkAndWhiteStar(@TempDir Path dir) throws Exception {
        try (Launch play = Launch.start(dir)) {
            // Blindness and fear applied before the toggle are cleared; nausea and insanity
            // applied after it are refused, while speed still goes on.
            List<String> wall = play.run("learn king_of_no_killing", "slot 0 king_of_no_killing",
                    "effect me blindness 600", "effect me tensura:fear 600", "toggle king_of_no_killing", "status",
                    "effect me nausea 100", "effect me tensura:insanity 100", "effect me speed 100");
            assertHas(wall, "[actionbar] The Fourth Wall rises.");
            assertLacks(wall, "effect effect.minecraft.blindness");
            assertLacks(wall, "effect effect.tensura.fear");
            assertHas(wall, "effect minecraft:nausea refused");
            assertHas(wall, "effect tensura:insanity refused");
            assertHas(wall, "effect minecraft:speed added");
            // 10 damage with 4 absorbed leaves 20 - 6 = 14 health, and 400 magicule is spent, 100
            // per point absorbed here.
            List<String> heavy = play.run("hurt me 10", "status");
            assertHas(heavy, "[actionbar] The Fourth Wall absorbs 4 damage.");
            assertHas(heavy, "health 14.00/20.00");
            assertHas(heavy, "magicule 600/1000");

            String pig = play.spawn("pig");
            // Haki borrowed from the pig hits it for 5 at 70%, 3.5, taking its 10 health to 6.5.
            List<String> bookmark = play.run("learn haki " + pig, "look " + pig, "press king_of_no_killing 1", "status",
                    "hurt " + pig + " 5 magic by me with haki");
            assertHas(bookmark, "[chat] Bookmarked [Haki] for 60s. Slot it to use it.");
            assertHas(bookmark, "skill tensura:haki mastery 0/100 expires in 60s");
            assertHas(bookmark, "hurt Pig #" + pig + ": health 6.50/10.00"); // a borrowed skill deals 70%

            // 2 damage plus 15% is 2.3, taking the pig from 6.50 to 4.20.
            List<String> profile = play.run("tick 11", "press king_of_no_killing 0", "status " + pig,
                    "hurt " + pig + " 2");
            assertHas(profile, "[chat] --- Character Profile: Pig ---");
            assertHas(profile, "[chat] Skills: Haki");
            assertHas(profile, "effect effect.minecraft.glowing");
            assertHas(profile, "health 4.20/10.00"); // +15% while the mark lasts

            // The dash strikes through the marked pig; the spared hit leaves it at 1 despite the mark.
            List<String> star = play.run("tick 11", "press king_of_no_killing 2", "status", "status " + pig);
            // The dash brings Speed IV for 200 ticks, and the spared hit floors the marked pig at
            // 1 health.
            assertHas(star, "effect effect.minecraft.speed x 4, Duration: 200");
            assertHas(star, "position 0.50 0.00 10.50");
            assertHas(star, "health 1.00/10.00");

            // 1200 ticks outlast the 60 s bookmark, so the borrowed Haki is gone.
            List<String> later = play.run("tick 1200", "status");
            assertLacks(later, "skill tensura:haki");
        }
    }
}
