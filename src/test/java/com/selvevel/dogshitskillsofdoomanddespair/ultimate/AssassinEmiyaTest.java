/*
 * Drives one player through the assassin_emiya ultimate in a single launched world, asserting on
 * the chat, actionbar and status lines that each batch of launcher commands returns. All steps
 * share one clock, so their order and tick counts carry the timing: the Avalon upkeep failure,
 * then the wait that readies Stealth, then two weapon summons 600 ticks apart whose expiries are
 * read at set offsets.
 */
package com.selvevel.dogshitskillsofdoomanddespair.ultimate;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertLacks;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AssassinEmiyaTest {
    @Test
    void avalonTimeAlterOriginRoundMurderAndWeapons(@TempDir Path dir) throws Exception {
        try (Launch play = Launch.start(dir)) {
            List<String> avalon = play.run("learn assassin_emiya me force", "slot 0 assassin_emiya",
                    "toggle assassin_emiya", "status");
            assertHas(avalon, "[actionbar] Avalon — Resistance III active.");
            assertHas(avalon, "effect effect.minecraft.resistance x 3, Duration: infinite");
            // 1000 magicule pay the first second's upkeep (a third of a regeneration), not the second.
            List<String> unpaid = play.run("tick 40", "toggle assassin_emiya");
            assertHas(unpaid, "[actionbar] Avalon — Not enough MP, toggled off. Cooldown: 60s");
            assertHas(unpaid, "[actionbar] Avalon — On cooldown (");
            // The toggle was switched on and then off within this batch, so the upkeep turned it
            // off; the second toggle is the one refused by the cooldown.
            assertHas(unpaid, "toggle tensuranobuenoskills:assassin_emiya: on, then off");

            List<String> stacks = play.run("press assassin_emiya 0", "press assassin_emiya 0",
                    "press assassin_emiya 0 crouch");
            assertHas(stacks, "[actionbar] Time Alter — Stacks: 2/10");
            // The first two plain presses print 1/10 and then 2/10, so a 1/10 found anywhere would
            // prove nothing; searching only the last three lines ties it to the crouched press,
            // which takes the count from 2 back down to 1.
            assertHas(stacks.subList(stacks.size() - 3, stacks.size()), "[actionbar] Time Alter — Stacks: 1/10");

            // Stealth waits 200 ticks after its last use, which reads as game time 0.
            play.run("tick 160");
            String pig = play.spawn("pig");
            List<String> round = play.run("look " + pig, "press assassin_emiya 1", "status " + pig);
            assertHas(round, "[actionbar] Origin Round — Hit: Pig");
            // The hit pig is left at 0.00 health with its maximum cut to 8.50, against the 10.00
            // of the untouched pig below, and its movement speed halved from a pig's 0.25.
            assertHas(round, "health 0.00/8.50");
            assertHas(round, "movement_speed=0.125");
            // The undo runs while Origin Round cools down.
            assertHas(play.run("press assassin_emiya 1 crouch"), "[actionbar] Origin Round — No target to undo.");
            play.run("tick 20");
            pig = play.spawn("pig");
            List<String> murder = play.run("look " + pig, "press assassin_emiya 2", "attack " + pig);
            assertHas(murder, "[actionbar] Stealth — Engaged");
            assertHas(murder, "[actionbar] Stealth — Murder executed.");
            assertHas(murder, "attacked Pig #" + pig + ": health 0.00/10.00");

            // Two summoned weapons: the first stays in hand, the second is dropped.
            List<String> first = play.run("press assassin_emiya 3", "tick 600", "press assassin_emiya 3", "status");
            assertHas(first, " summoned! (60s)");
            assertHas(first, "attribute attribute.name.generic.attack_speed");
            Object player = play.player("Dev");
            // Inventory.removeItem(slot, count) takes one item out of slot 1, which holds the
            // second weapon, and returns it; Player.drop turns that stack into an item entity
            // whose id is tracked below.
            Object second = play.call(play.call(player, "getInventory"), "removeItem", 1, 1);
            String dropped = String.valueOf(play.call(play.call(player, "drop", second, false), "getId"));
            // Every 20 ticks expired weapons leave the inventory; a dropped one is discarded where it lies.
            List<String> gone = play.run("tick 620", "status", "status " + dropped);
            assertLacks(gone, "attack_speed");
            assertHas(gone, "(minecraft:item)");
            // Another 620 ticks makes the dropped weapon 1240 ticks old, so it is discarded and
            // its entity no longer exists.
            List<String> faded = play.run("tick 620", "status " + dropped);
            assertHas(faded, "[actionbar] Weapon Master — Weapon has faded.");
            assertHas(faded, "no entity " + dropped);
        }
    }
}
