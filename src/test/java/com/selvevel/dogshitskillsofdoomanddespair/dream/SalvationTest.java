package com.selvevel.dogshitskillsofdoomanddespair.dream;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static com.selvevel.dogshitskillsofdoomanddespair.Launch.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Demon King of Salvation with SalvationEvents, from the launcher. */
class SalvationTest {
    @Test
    void watcherShoulderingAndTheFourModes(@TempDir Path dir) throws Exception {
        try (Launch game = Launch.start(dir).withoutSounds()) {
            game.run("learn demon_king_of_salvation force", "slot 0 demon_king_of_salvation", "effect me tensura:fear 200");
            // The Watcher purges Fear and refuses Insanity.
            assertHas(game.run("toggle demon_king_of_salvation"), "[actionbar] You watch over light and darkness.");
            assertHas(game.run("effect me tensura:insanity 200"), "effect tensura:insanity refused by Dev");
            assertTrue(game.run("status").stream().noneMatch(l -> l.startsWith("effect ")));

            // Unbroken Faith: a bare-handed punch (1, x1.35 while slotted) becomes (1 + 40) x 1.35.
            String zombie = game.spawn("zombie");
            assertHas(game.run("attack " + zombie), "health 18.65/20.00");
            game.run("tick 10", "press demon_king_of_salvation 1");
            assertHas(game.run("attack " + zombie), "health 0.00/20.00");

            // A fatal 12 on the tamed wolf (8 health): it keeps 3, the watcher takes 9.
            String wolf = game.spawn("wolf");
            game.run("tame " + wolf);
            List<String> out = game.run("status");
            float before = health(out);
            out = game.run("hurt " + wolf + " 12");
            assertTrue(line(out, "[actionbar] You shoulder ").endsWith("'s ending."));
            assertHas(out, "health 5.00/8.00");
            assertEquals(before - 9, health(game.run("status")), 0.001);

            // Electrification: flight through the creative-flight modifier, taken away with Slow Falling.
            game.run("press demon_king_of_salvation 0", "tick 1");
            assertHas(game.run("status"), "attribute neoforge.creative_flight=1.0");
            assertEquals(List.of("flying"), game.run("fly"));
            game.run("tick 400");
            out = game.run("status");
            assertHas(out, "effect effect.minecraft.slow_falling");
            assertFalse(String.join("\n", out).contains("creative_flight"), String.join("\n", out));

            // Constellation Bookmark: two of the target's skills lent for 90 s.
            String reader = game.spawn("zombie");
            game.run("learn haki " + reader + " force", "learn telepathy " + reader + " force",
                    "learn seer " + reader + " force", "look " + reader);
            assertTrue(line(game.run("press demon_king_of_salvation 2"), "[chat] Bookmarked ")
                    .endsWith(" for 90s. Slot them to use them."));
            assertEquals(2, game.run("status").stream().filter(l -> l.endsWith("expires in 90s")).count());
            game.run("tick 1800");
            assertTrue(game.run("status").stream().noneMatch(l -> l.contains("expires in")));

            // Salvation's End, 20 ticks after the press: the wolf is saved, the zombie crushed.
            game.run("press demon_king_of_salvation 3", "tick 19");
            assertHas(game.run("status " + wolf), "health 5.00/8.00");
            game.run("tick 1");
            out = game.run("status " + wolf, "status " + reader);
            assertHas(out, "health 8.00/8.00");
            assertHas(out, "attribute attribute.tensura.multilayer_barrier=8.0");
            assertHas(out, " #" + reader + " (minecraft:zombie) dead");
        }
    }

    @Test
    void theStoryRefusesToEndThenNeedsItsRecharge(@TempDir Path dir) throws Exception {
        try (Launch game = Launch.start(dir).withoutSounds()) {
            game.run("learn demon_king_of_salvation force", "toggle demon_king_of_salvation");
            // A 65% roll: a failed one kills, so respawn and try again until it holds.
            boolean saved = false;
            for (int i = 0; i < 40 && !saved; i++) {
                List<String> out = game.run("hurt me 1000");
                saved = out.contains("[actionbar] The story refuses to end here.");
                if (saved) {
                    assertHas(out, "health 1.00/20.00");
                } else {
                    game.run("respawn");
                }
            }
            assertTrue(saved);
            // Within the 90 s recharge the next fatal hit is not rolled for.
            game.run("tick 10");
            assertHas(game.run("hurt me 1000"), "health 0.00/20.00");
        }
    }

    @Test
    void failuresCostNothing(@TempDir Path dir) throws Exception {
        try (Launch game = Launch.start(dir).withoutSounds()) {
            game.run("learn demon_king_of_salvation force", "toggle demon_king_of_salvation");
            // No one to read: no cooldown.
            assertHas(game.run("press demon_king_of_salvation 2"), "[actionbar] Bookmark: no one to read.");
            assertTrue(game.run("status").stream().noneMatch(l -> l.contains("cooldown")));
            // A wolf that is nobody's pet is no ally: its ending is its own.
            String wolf = game.spawn("wolf");
            List<String> out = game.run("hurt " + wolf + " 12", "status");
            assertFalse(String.join("\n", out).contains("shoulder"), String.join("\n", out));
            assertHas(out, "health 20.00/20.00");
        }
    }

    private static float health(List<String> status) {
        String line = line(status, "health ");
        return Float.parseFloat(line.substring(7, line.indexOf('/')));
    }
}
