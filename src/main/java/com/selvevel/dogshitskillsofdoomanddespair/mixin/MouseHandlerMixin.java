package com.selvevel.dogshitskillsofdoomanddespair.mixin;

import com.selvevel.dogshitskillsofdoomanddespair.client.InventoryStage;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {

    /**
     * The empty body is never run; calls go to the handler's real onMove.
     */
    @Shadow
    private void onMove(long window, double xpos, double ypos) {
    }

    /**
     * A per-handler re-entry guard, true only during the nested move below.
     */
    @Unique
    private boolean tensuranobuenoskills$remapping;

    /**
     * When the inventory stage maps the cursor, the original move is cancelled
     * and handed on again with the mapped position. The flag stops that
     * hand-off from being mapped a second time. Otherwise the move goes
     * through unchanged.
     */
    @Inject(method = "onMove", at = @At("HEAD"), cancellable = true)
    private void tensuranobuenoskills$moveOnPanel(long window, double xpos, double ypos,
                                                  CallbackInfo ci) {
        if (tensuranobuenoskills$remapping) {
            return;
        }
        // Null leaves the move alone; otherwise index 0 is x and index 1 is y.
        double[] ours = InventoryStage.mapCursor(window, xpos, ypos);
        if (ours == null) {
            return;
        }
        ci.cancel();
        tensuranobuenoskills$remapping = true;
        try {
            onMove(window, ours[0], ours[1]);
        } finally {
            // Cleared in finally so a throwing nested move does not stop later moves from being
            // mapped.
            tensuranobuenoskills$remapping = false;
        }
    }

}
