/*
 * Exercises the Oldest Dream in a launched game. Each test starts a fresh game in a temp folder
 * with sounds off. It spawns mobs by the ids that spawn returns and drives them with hurt, look,
 * press, tick and status commands. It then reads positions, health values and chat or action-bar
 * lines. The tests cover the dreamscape toggle, which makes weaker mobs drop the dreamer, and the
 * Casting Call roles chosen by crouch-presses. They also cover Cliffhanger, the Last Train and the
 * last mode, the slotted dream's handling of repeated blows and delayed hits, and the Last Train
 * refusing to run without a track.
 */
package com.selvevel.dogshitskillsofdoomanddespair.dream;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Oldest Dream with DreamEvents and LastTrain, from the launcher. */
class OldestDreamTest {
    @Test
    void underTheDreamscapeWeakerMobsForgetTheDreamer(@TempDir Path dir) throws Exception {
        try (Launch game = Launch.start(dir).withoutSounds()) {
            String weak = game.spawn("zombie");
            // The number sets this zombie's EP, making it the strong one, while the plain spawn is
            // the weak one.
            String strong = game.spawn("zombie 100000");
            // Both zombies are struck by the player before the skill is learned, so both begin
            // with the player as their target.
            game.run("hurt " + weak + " 1 by me", "hurt " + strong + " 1 by me", "learn oldest_dream force");
            assertHas(game.run("toggle oldest_dream"), "[actionbar] The child keeps dreaming.");
            game.run("tick 20");
            // The weaker one dropped its target and stands still; the stronger one came on.
            assertHas(game.run("status " + weak), "position 0.50 0.00 3.50");
            assertTrue(game.run("status " + strong).stream().noneMatch(l -> l.equals("position 0.50 0.00 3.50")));
            // The weak zombie's mob attack is refused outright, while the strong zombie's attack
            // lands.
            assertHas(game.run("hurt me 3 mob_attack by " + weak), "not hurt Dev");
            assertTrue(game.run("hurt me 3 mob_attack by " + strong).get(0).startsWith("hurt Dev"));
            // One the dreamer struck under the dream remembers them.
            game.run("hurt " + strong + " 1000", "tick 20");
            String struck = game.spawn("zombie");
            game.run("hurt " + struck + " 1 by me");
            // The new zombie was struck while the dream was on, so its attack still hurts the
            // dreamer.
            assertTrue(game.run("hurt me 3 mob_attack by " + struck).get(0).startsWith("hurt Dev"));
        }
    }

    @Test
    void castingCallCyclesRolesAndTheVillainDrawsMobs(@TempDir Path dir) throws Exception {
        try (Launch game = Launch.start(dir).withoutSounds()) {
            game.run("learn oldest_dream force");
            // Each crouch-press advances the role Extra, Companion, Villain. Only bracketed lines
            // are kept, which drops the press output that is not an action-bar message.
            assertEquals(List.of("[actionbar] Casting Call: Extra", "[actionbar] Casting Call: Companion",
                    "[actionbar] Casting Call: Villain"), game.run("press oldest_dream 0 crouch",
                    "press oldest_dream 0 crouch", "press oldest_dream 0 crouch").stream()
                    .filter(l -> l.startsWith("[")).toList());
            String villain = game.spawn("zombie");
            game.spawn("wolf");
            // Look aims at the zombie so that the plain press casts it in the current Villain
            // role.
            assertHas(game.run("look " + villain, "press oldest_dream 0"), "is cast as the Villain.");
            game.run("tick 30");
            // The villain is below its full 20 health after 30 ticks, so something attacked it.
            assertTrue(game.run("status " + villain).stream().noneMatch(l -> l.startsWith("health 20.00")));
        }
    }

    @Test
    void aCompanionFightsForItsOwnerThenKeepsATruce(@TempDir Path dir) throws Exception {
        try (Launch game = Launch.start(dir).withoutSounds()) {
            // Two crouch-presses leave the role on Companion (Extra, then Companion).
            game.run("learn oldest_dream force", "press oldest_dream 0 crouch", "press oldest_dream 0 crouch");
            String strong = game.spawn("wolf 5000");
            // The wolf with EP 5000 is refused as too strong. It is then killed with 100 damage so
            // it plays no part later.
            assertHas(game.run("look " + strong, "press oldest_dream 0"),
                    "Only a weaker, unclaimed creature that is no boss can be your companion.");
            game.run("hurt " + strong + " 100");
            String wolf = game.spawn("wolf");
            assertHas(game.run("look " + wolf, "press oldest_dream 0"), "is cast as the Companion.");
            // It fights whatever hurt its owner.
            String zombie = game.spawn("zombie");
            // The zombie hurts the owner for 2, and within 20 ticks the companion has damaged it.
            // The zombie is then removed with 100 damage.
            game.run("hurt me 2 mob_attack by " + zombie, "tick 20");
            assertTrue(game.run("status " + zombie).stream().noneMatch(l -> l.startsWith("health 20.00")));
            game.run("hurt " + zombie + " 100");
            // Struck by its owner, it does not turn on them.
            game.run("hurt " + wolf + " 1 by me", "tick 40");
            // The player's health stays at 18.00 (20 minus the zombie's 2), so the struck
            // companion did not hit back.
            assertHas(game.run("status"), "health 18.00/20.00");
            // The role ends after 30 s; for 10 s more it keeps a truce with its former owner.
            game.run("tick 600", "hurt " + wolf + " 1 by me", "tick 40");
            assertHas(game.run("status"), "health 18.00/20.00");
            // Another 200 ticks run past the truce, so the wolf now answers a strike and health
            // drops below 18.
            game.run("tick 200", "hurt " + wolf + " 1 by me", "tick 40");
            assertTrue(game.run("status").stream().noneMatch(l -> l.startsWith("health 18.00")));
        }
    }

    @Test
    void cliffhangerLastTrainAndTheApocalypse(@TempDir Path dir) throws Exception {
        try (Launch game = Launch.start(dir).withoutSounds()) {
            game.run("learn oldest_dream force");
            String hanging = game.spawn("zombie");
            // Mode 1 is used on the zombie the player looks at.
            game.run("look " + hanging, "press oldest_dream 1");
            // A hit of 10 leaves the hanging zombie at full health, so the damage is held back at
            // first.
            assertHas(game.run("hurt " + hanging + " 10"), "health 20.00/20.00");
            game.run("tick 120");
            // After 120 ticks it is at 7.50: it has lost 12.5, more than the 10 that was dealt.
            assertHas(game.run("status " + hanging), "health 7.50/20.00");

            // The train boards the zombie in its path, carries it 40 blocks and hurts it on arrival.
            game.run("press oldest_dream 2", "tick 30");
            List<String> out = game.run("status " + hanging);
            assertHas(out, "(minecraft:zombie) dead");
            // The zombie's z has gone from 3.50 to 40.40, so it was carried along the track.
            assertHas(out, "position 0.50 0.10 40.40");

            String strong = game.spawn("zombie 100000");
            game.run("press oldest_dream 3");
            // Mode 3 gives the player speed with amplifier 6.
            assertHas(game.run("status"), "effect effect.minecraft.speed x 6");
            game.run("tick 20");
            out = game.run("status " + strong);
            assertHas(out, "(minecraft:zombie) dead");
            // The strong zombie is dead within 20 ticks, and its own status shows magicule
            // 49500/50000.
            assertHas(out, "magicule 49500/50000");
        }
    }

    @Test
    void aSlottedDreamReadsRepeatedBlowsAndForeshadowsItsHits(@TempDir Path dir) throws Exception {
        try (Launch game = Launch.start(dir).withoutSounds()) {
            // Slotting makes the dream's passive effects active.
            game.run("learn oldest_dream force", "slot 0 oldest_dream");
            String strong = game.spawn("zombie 100000");
            // Four mob attacks of 4 from one zombie, ten ticks apart, then a generic hit of 4.
            List<String> health = game.run("hurt me 4 mob_attack by " + strong, "tick 10",
                    "hurt me 4 mob_attack by " + strong, "tick 10", "hurt me 4 mob_attack by " + strong, "tick 10",
                    "hurt me 4 mob_attack by " + strong, "tick 10", "hurt me 4 generic by " + strong);
            // The health trace is 20 to 16 (4 taken), 13.20 (2.8), 11.60 (1.6) and 11.20 (0.4).
            // Each repeated mob attack is cut further, but the generic hit takes the full 4, down
            // to 7.20.
            assertEquals(List.of("hurt Dev #1: health 16.00/20.00", "hurt Dev #1: health 13.20/20.00",
                    "hurt Dev #1: health 11.60/20.00", "hurt Dev #1: health 11.20/20.00",
                    "hurt Dev #1: health 7.20/20.00"), health.stream().filter(l -> l.startsWith("hurt")).toList());

            String zombie = game.spawn("zombie");
            // A player hit of 10 shows as 10.00 health through tick 99. On tick 100 a foreshadowed
            // extra 3 lands, leaving 7.00.
            game.run("hurt " + zombie + " 10 by me", "tick 99");
            assertHas(game.run("status " + zombie), "health 10.00/20.00");
            game.run("tick 1");
            assertHas(game.run("status " + zombie), "health 7.00/20.00");
        }
    }

    @Test
    void theLastTrainNeedsATrack(@TempDir Path dir) throws Exception {
        try (Launch game = Launch.start(dir).withoutSounds()) {
            // At y -3 there is no track ahead, so the Last Train cannot run.
            game.run("learn oldest_dream force", "tp 0.5 -3 0.5");
            assertHas(game.run("press oldest_dream 2"), "[actionbar] The Last Train: there is no track that way.");
            // A failed Last Train sets no cooldown.
            assertTrue(game.run("status").stream().noneMatch(l -> l.contains("cooldown")));
        }
    }
}
