/*
 * Gives the caster 200000 energy and Nihil, brings in a second player Bob who holds Liminality,
 * and then exercises Nihil's aura, its hit defences and its five pressed modes in sequence. One
 * warden is reused throughout. Order matters: Nihilism has to be on before the warden's blow for
 * that blow to be reflected, and Absolute Collapse halves the warden's health before Boundary
 * Consumption kills it, just before Nihil is toggled off.
 */
package com.selvevel.dogshitskillsofdoomanddespair.ultimate;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NihilTest {
    private static final String HOST = "io.github.manasmods.manascore.skill.impl.SkillHost";

    @Test
    void auraDefencesAndTheFiveModes(@TempDir Path dir) throws Exception {
        try (Launch play = Launch.start(dir)) {
            List<String> on = play.run("energy 200000 200000", "learn nihil me force", "toggle nihil",
                    "join Bob", "learn liminality Bob force");
            assertHas(on, "[actionbar] Nihil Active: The Unbounded Awakens.");
            // Bob slots Liminality (no launcher command slots another player's skill).
            play.call(HOST, "setSlot", play.player("Bob"), 0, play.call(HOST, "findSkill", "liminality"), 0);
            // Bob's EP is under 29% of the caster's: the aura reaches him once a second.
            assertHas(play.run("tick 20", "status Bob"), "effect effect.minecraft.slowness x 4");

            String warden = play.spawn("warden 5000");
            // Three blows, 11 ticks apart; either message is accepted, so the assertion holds
            // whichever of the two defences answers a given blow.
            List<String> hits = play.repeat(3, "hurt me 5 generic by " + warden, "tick 11");
            assertTrue(hits.stream().anyMatch(l -> l.contains("Misfortune Redirected to Bob")
                    || l.contains("[actionbar] Attack nullified.")), hits.toString());

            List<String> erosion = play.run("look Bob", "press nihil 3", "status Bob");
            assertHas(erosion, "forced on cooldown.");
            // The status is Bob's, so this cooldown sits on his slot 0, where Liminality was
            // placed.
            assertHas(erosion, "cooldown[0]=1500s");

            List<String> god = play.run("press nihil 4", "status", "press nihil 4", "status");
            assertHas(god, "[actionbar] View of a God: Spectator form enabled.");
            assertHas(god, "game mode spectator");
            assertHas(god, "[actionbar] View of a God: Returned to survival.");
            assertHas(god, "game mode survival");

            List<String> nihilism = play.run("press nihil 1", "hurt me 5 generic by " + warden, "status " + warden);
            assertHas(nihilism, "[actionbar] Nihilism: Damage Reflected!");
            // Dev takes no damage from the 5-point blow, while the warden's health drops 25, from
            // 500.00 to 475.00.
            assertHas(nihilism, "not hurt Dev");
            assertHas(nihilism, "health 475.00/500.00");

            // The 34 ticks give the collapse time to detonate before the warden's status is read.
            List<String> collapse = play.run("look " + warden, "press nihil 0", "tick 34", "status " + warden);
            assertHas(collapse, "[actionbar] Absolute Collapse detonated.");
            // Half the warden's health is gone (it also ate its own reflected blows meanwhile).
            assertTrue(collapse.stream().anyMatch(l -> l.matches("health (\\d|\\d\\d|1\\d\\d|2[0-3]\\d)\\.\\d\\d/500.00")),
                    collapse.toString());

            List<String> boundary = play.run("look " + warden, "press nihil 2", "tick 18", "status " + warden,
                    "toggle nihil");
            // The message names a 24 by 24 area; the status line that follows shows the warden
            // dead.
            assertHas(boundary, "[actionbar] Boundary Consumption [24x24]: Executed ");
            assertHas(boundary, "(minecraft:warden) dead");
            assertHas(boundary, "[actionbar] Nihil Dormant.");
        }
    }
}
