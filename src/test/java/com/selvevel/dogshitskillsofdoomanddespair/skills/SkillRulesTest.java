package com.selvevel.dogshitskillsofdoomanddespair.skills;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertLacks;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The refusals and clean-ups the skills rest on. */
class SkillRulesTest {
    @Test
    void refusalsAndForgettingCleansUp(@TempDir Path dir) throws Exception {
        try (Launch play = Launch.start(dir)) {
            assertEquals(List.of("unknown skill nosuch"), play.run("learn nosuch"));
            assertEquals(List.of("press tensuranobuenoskills:liminality: not learned"), play.run("press liminality"));
            // Terminus asks for mastered prerequisites; an operator grant does not.
            assertEquals(List.of("learn tensuranobuenoskills:terminus: refused"), play.run("learn terminus"));
            assertHas(play.run("learn terminus force"), "learn tensuranobuenoskills:terminus: ok");

            // Forgotten in liminal space, Liminality restores the game mode and leaves its slot.
            List<String> limbo = play.run("learn liminality", "slot 2 liminality", "toggle liminality",
                    "forget liminality", "learn liminality", "status");
            assertHas(limbo, "[actionbar] Exited Liminal Space.");
            assertHas(limbo, "game mode survival");
            assertEquals("skill tensuranobuenoskills:liminality mastery 0/500", limbo.get(limbo.size() - 1));

            // Forgotten while stealthed, Kiritsugu takes its attack bonus and concealment with it.
            List<String> stealth = play.run("learn kiritsugu", "tick 200", "press kiritsugu 2", "status");
            assertHas(stealth, "attribute attribute.name.generic.attack_damage=4.0");
            List<String> forgotten = play.run("forget kiritsugu", "status");
            assertLacks(forgotten, "attack_damage");
            assertLacks(forgotten, "presence_concealment");
        }
    }
}
