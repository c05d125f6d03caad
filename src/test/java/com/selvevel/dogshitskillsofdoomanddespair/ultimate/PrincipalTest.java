/*
 * Toggles Principal on and reads its Rampant Beast effect and attributes after 100 ticks, then
 * checks the extra damage that its holder takes. Its three pressed abilities are then fired in
 * turn at one warden, and finally the toggle is switched off to confirm that the effect ends.
 */
package com.selvevel.dogshitskillsofdoomanddespair.ultimate;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertHas;
import static com.selvevel.dogshitskillsofdoomanddespair.Launch.assertLacks;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrincipalTest {
    @Test
    void rampantBeastPassivesOrbIntimidationAndTruePower(@TempDir Path dir) throws Exception {
        try (Launch play = Launch.start(dir)) {
            List<String> on = play.run("learn principal me force", "slot 0 principal", "toggle principal",
                    "tick 100", "status");
            assertHas(on, "[actionbar] Rampant Beast — RAMPAGE active!");
            assertHas(on, "effect effect.tensura.rampage");
            assertHas(on, "attribute attribute.tensura.dodge_negate_chance=1000.0");
            assertHas(on, "attribute attribute.tensura.magicule_regeneration_multiplier=1.5");

            // Slotted, Principal makes its holder take half again as much.
            assertHas(play.run("hurt me 4"), "hurt Dev #1: health 14.00/20.00");
            String warden = play.spawn("warden");
            List<String> orb = play.run("look " + warden, "press principal 0", "tick 6");
            assertHas(orb, "[actionbar] Totality Orb — Hit 1 target(s).");
            List<String> aura = play.run("press principal 1", "tick 11", "press principal 2", "status " + warden);
            assertHas(aura, "[actionbar] Intimidation Factor — Aura active!");
            assertHas(aura, "[actionbar] True-Power — Warden condemned.");
            // The warden has lost 200 of its 500 health.
            assertHas(aura, "health 300.00/500.00");
            assertHas(aura, "effect effect.tensura.infinite_imprisonment");

            List<String> off = play.run("toggle principal", "status");
            assertHas(off, "[actionbar] Rampant Beast — RAMPAGE off.");
            assertLacks(off, "effect.tensura.rampage");
        }
    }
}
