/*
 * Walks through Kiritsugu's abilities in order on one player: the Avalon toggle and its upkeep,
 * Time Alter stacks and backlash, Origin Round on a zombie, then the stealth strike that kills it.
 * Dev's 1,000 magicule covers exactly one second of Avalon upkeep, so the next second goes unpaid.
 * The zombie keeps its Origin Round damage into the strike stage.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skills;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KiritsuguTest {
    @Test
    void avalonTimeAlterOriginRoundAndMurderStrike(@TempDir Path dir) throws Exception {
        try (Launch play = Launch.start(dir)) {
            List<String> avalon = play.run("learn kiritsugu", "slot 0 kiritsugu", "toggle kiritsugu", "status");
            assertHas(avalon, "[actionbar] Avalon — Resistance II active.");
            assertHas(avalon, "effect effect.minecraft.resistance x 2");
            // The upkeep (1,000 magicule) is paid every second; unpaid, Avalon turns off with a cooldown.
            assertHas(play.run("tick 20", "status"), "magicule 0/1000");
            // The second upkeep finds 0 magicule, so Avalon switches off with a 60 s cooldown, and
            // the toggle that follows is reported as on, then off.
            List<String> unpaid = play.run("tick 20", "status", "toggle kiritsugu");
            assertHas(unpaid, "[actionbar] Avalon — Not enough MP, toggled off. Cooldown: 60s");
            assertHas(unpaid, "[actionbar] Avalon — On cooldown (");
            assertHas(unpaid, "toggle tensuranobuenoskills:kiritsugu: on, then off");

            // Two plain presses bring the stacks to 2, and the crouched press takes one back, so
            // the last three lines show 1/5.
            List<String> stacks = play.run("press kiritsugu 0", "press kiritsugu 0", "press kiritsugu 0 crouch");
            assertHas(stacks, "[actionbar] Time Alter — Stacks: 2/5");
            assertHas(stacks.subList(stacks.size() - 3, stacks.size()), "[actionbar] Time Alter — Stacks: 1/5");
            // Three hits, 11 ticks apart, set off the backlash, after which status shows
            // cooldown[0] at 60s.
            List<String> hits = play.run("hurt me 1", "tick 11", "hurt me 1", "tick 11", "hurt me 1", "status");
            assertHas(hits, "[actionbar] Time Alter — Backlash! Stacks reset.");
            assertHas(hits, "cooldown[0]=60s");

            // Origin Round also waits out its own 180 s stamp, counted from game time 0 in a new world.
            String zombie = play.spawn("zombie");
            // 3600 ticks is 180 s at 20 ticks a second, enough to pass the stamp counted from game
            // time 0.
            play.run("tick 3600");
            List<String> round = play.run("look " + zombie, "press kiritsugu 1", "status " + zombie, "status");
            assertHas(round, "[actionbar] Origin Round — Hit: Zombie");
            // Origin Round takes the zombie from 20 to 11, 9 damage, and leaves Slowness II for
            // 3600 ticks.
            assertHas(round, "health 11.00/20.00");
            assertHas(round, "effect effect.minecraft.slowness x 2, Duration: 3600");
            assertHas(round, "cooldown[1]=180s");

            // Stealth engages first; 11 ticks later the plain attack counts as the murder strike
            // and kills the zombie from 11 health.
            List<String> strike = play.run("press kiritsugu 2", "tick 11", "attack " + zombie, "status " + zombie);
            assertHas(strike, "[actionbar] Stealth — Engaged");
            assertHas(strike, "[actionbar] Stealth — Murder executed.");
            assertHas(strike, "Zombie #" + zombie + " (minecraft:zombie) dead");
        }
    }
}
