/*
 * Plays the evolution chain through launcher commands. A death watched by the player's tamed pet
 * marks a King of No Killing holder. A marked holder who meets the mastery and energy needs
 * evolves into the Demon King of Salvation on the next 20-tick check. Salvation evolves in turn
 * into the Oldest Dream once its own needs are met, and each evolution drops the skill it came
 * from. The second test shows that an untamed wolf leaves no mark, so the same needs then bring no
 * evolution.
 */
package com.selvevel.dogshitskillsofdoomanddespair.dream;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** King of No Killing -> Demon King of Salvation -> Oldest Dream through TerminusEvents' evolution check. */
class AcquisitionTest {
    /**
     * Every Salvation need except the watched death, shared so that the two tests differ only in
     * whether a pet saw the player die.
     */
    private static final String[] SALVATION_NEEDS = {"master king_of_no_killing", "learn thought_acceleration force",
            "master thought_acceleration", "learn demon_lord_haki force", "master demon_lord_haki", "energy 3000000 0"};

    @Test
    void aDeathWatchedByAPetLeadsToSalvationAndThenTheOldestDream(@TempDir Path dir) throws Exception {
        try (Launch game = Launch.start(dir).withoutSounds()) {
            game.run("learn king_of_no_killing");
            String wolf = game.spawn("wolf");
            // Taming makes the wolf the player's pet, and only a pet's watch leaves the "story
            // remembers" mark.
            game.run("tame " + wolf);
            assertHas(game.run("hurt me 1000"),
                    "Someone you could not leave behind watched you die. The story remembers.");
            game.run("respawn");
            game.run(SALVATION_NEEDS);
            // The evolution is checked on ticks, so 20 ticks must pass before status shows the new
            // skill.
            List<String> out = game.run("tick 20", "status");
            assertHas(out, "[Skill Acquired] §rThe Demon King of Salvation");
            assertHas(out, "magicule 500000/3000000");
            assertHas(out, "skill tensuranobuenoskills:demon_king_of_salvation");
            // The whole output is joined so that no line anywhere may still list King of No
            // Killing's mastery: evolving replaces the skill.
            assertFalse(String.join("\n", out).contains("king_of_no_killing mastery"), "King of No Killing forgotten");

            game.run("master demon_king_of_salvation", "learn seer force", "master seer",
                    "learn universal_perception force", "master universal_perception", "learn telepathy force",
                    "master telepathy", "energy 50000000 0");
            out = game.run("tick 20", "status");
            assertHas(out, "[Skill Acquired] §rThe Oldest Dream");
            assertHas(out, "skill tensuranobuenoskills:oldest_dream");
            assertFalse(String.join("\n", out).contains("demon_king_of_salvation"), "Salvation forgotten");
        }
    }

    @Test
    void aDeathNobodyWatchedLeavesNoMarkAndNoSalvation(@TempDir Path dir) throws Exception {
        try (Launch game = Launch.start(dir).withoutSounds()) {
            game.run("learn king_of_no_killing");
            game.spawn("wolf"); // not tamed: no one's pet
            List<String> out = game.run("hurt me 1000", "respawn");
            // The joined output doubles as the failure message, so a failing run prints everything
            // the commands returned.
            assertFalse(String.join("\n", out).contains("The story remembers"), String.join("\n", out));
            game.run(SALVATION_NEEDS);
            out = game.run("tick 20", "status");
            // Without the mark, meeting every other need gives no Salvation line at all.
            assertTrue(out.stream().noneMatch(l -> l.contains("demon_king_of_salvation")), String.join("\n", out));
        }
    }
}
