package com.selvevel.dogshitskillsofdoomanddespair.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.selvevel.dogshitskillsofdoomanddespair.client.InventoryStage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RenderTarget.class)
public abstract class CaptureTargetMixin {

    /**
     * Lets the inventory stage take over a bind of this target; when it does,
     * the original bind is skipped.
     *
     * require = 0: a missing target method does not stop the mixin from loading.
     */
    @Inject(method = "bindWrite", at = @At("HEAD"), cancellable = true, require = 0)
    private void tensuranobuenoskills$stayOnPanel(boolean setViewport, CallbackInfo ci) {
        // True means the stage handled this bind, so the game's own bind must not also run; false
        // leaves it untouched.
        if (InventoryStage.redirect((RenderTarget) (Object) this, setViewport)) {
            ci.cancel();
        }
    }
}
