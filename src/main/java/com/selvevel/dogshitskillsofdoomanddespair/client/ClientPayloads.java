package com.selvevel.dogshitskillsofdoomanddespair.client;

import com.selvevel.dogshitskillsofdoomanddespair.client.vfx.ClientVfx;
import com.selvevel.dogshitskillsofdoomanddespair.network.HudPayload;
import com.selvevel.dogshitskillsofdoomanddespair.network.VfxPayload;

/** Client handlers for the mod's HUD and VFX packets. */
public final class ClientPayloads {

    private ClientPayloads() {
    }

    public static void hud(HudPayload payload) {
        SkillHud.accept(payload);
    }

    // kinds 34 and 35 go to the screen overlay, 41 to 50 to the cinema, the rest to world effects
    public static void vfx(VfxPayload payload) {
        // The checks run in order. Any kind other than 34, 35 or 41 to 50 falls through to
        // ClientVfx.
        if (payload.kind() == 34 || payload.kind() == 35) {
            ScreenOverlay.accept(payload);
        } else if (payload.kind() >= 41 && payload.kind() <= 50) {
            ScreenCinema.accept(payload);
        } else {
            ClientVfx.add(payload);
        }
    }
}
