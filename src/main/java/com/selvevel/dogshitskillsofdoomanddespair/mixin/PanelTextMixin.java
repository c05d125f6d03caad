package com.selvevel.dogshitskillsofdoomanddespair.mixin;

import com.selvevel.dogshitskillsofdoomanddespair.client.InventoryStage;

import net.minecraft.client.gui.Font;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Font.class)
public abstract class PanelTextMixin {

    /**
     * On a dark panel, the standard dark label colour (0x404040) would be
     * near-invisible, so it is swapped for a light one at draw time. Any
     * other colour is left untouched.
     *
     * require = 0: a missing target method does not stop the mixin from loading.
     */
    @Inject(method = "adjustColor", at = @At("HEAD"), cancellable = true, require = 0)
    private static void tensuranobuenoskills$lightLabels(int color, CallbackInfoReturnable<Integer> cir) {
        // The mask ignores the alpha byte, so 0xFF404040 and 0x80404040 both match; the
        // replacement is always fully opaque.
        if (InventoryStage.darkPanel() && (color & 0xFFFFFF) == 0x404040) {
            // -1776910 = 0xFFE4E2F2, an opaque near-white.
            cir.setReturnValue(-1776910);
        }
    }
}
