package com.selvevel.dogshitskillsofdoomanddespair.mixin;

import com.selvevel.dogshitskillsofdoomanddespair.client.InventoryStage;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractSelectionList.class)
public abstract class ListBackdropMixin {

    /**
     * While the panel is being captured, selection lists skip their own
     * background and separators so they don't cover the panel's backdrop.
     *
     * require = 0: a missing target method does not stop the mixin from loading.
     */
    @Inject(method = "renderListBackground", at = @At("HEAD"), cancellable = true, require = 0)
    private void tensuranobuenoskills$noListSheet(GuiGraphics graphics, CallbackInfo ci) {
        // Checked on every call, so lists drawn after capture ends get their background back.
        if (InventoryStage.capturing()) {
            ci.cancel();
        }
    }

    /**
     * Separators follow the same rule as the background; outside capture both draw normally.
     */
    @Inject(method = "renderListSeparators", at = @At("HEAD"), cancellable = true, require = 0)
    private void tensuranobuenoskills$noListLines(GuiGraphics graphics, CallbackInfo ci) {
        if (InventoryStage.capturing()) {
            ci.cancel();
        }
    }
}
