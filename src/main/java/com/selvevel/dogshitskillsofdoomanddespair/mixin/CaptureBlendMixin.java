package com.selvevel.dogshitskillsofdoomanddespair.mixin;

import com.mojang.blaze3d.platform.GlConst;
import com.mojang.blaze3d.platform.GlStateManager;
import com.selvevel.dogshitskillsofdoomanddespair.client.InventoryStage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GlStateManager.class)
public abstract class CaptureBlendMixin {

    /**
     * While the panel is being captured, a blend that discards the buffer's
     * alpha (ONE, ZERO) would leave a transparent capture buffer at zero alpha.
     * Keep the colour blend but accumulate the incoming alpha instead.
     */
    @Inject(method = "_blendFuncSeparate", at = @At("HEAD"), cancellable = true)
    private static void tensuranobuenoskills$stackAlpha(int srcRgb, int dstRgb, int srcAlpha,
                                                        int dstAlpha, CallbackInfo ci) {
        // Only the exact (ONE, ZERO) alpha pair is rewritten; every other pair, and every call
        // outside capture, reaches GL unchanged.
        if (!InventoryStage.capturing() || srcAlpha != GlConst.GL_ONE || dstAlpha != GlConst.GL_ZERO) {
            return;
        }
        // The call below re-enters this injector, but its alpha factors no longer match, so it
        // cannot recurse.
        ci.cancel();
        GlStateManager._blendFuncSeparate(srcRgb, dstRgb, GlConst.GL_ONE, GlConst.GL_ONE_MINUS_SRC_ALPHA);
    }

    /**
     * The same for plain alpha blending: while capturing, the colour factors
     * stay and the alpha write accumulates.
     */
    @Inject(method = "_blendFunc", at = @At("HEAD"), cancellable = true)
    private static void tensuranobuenoskills$stackPlainAlpha(int srcFactor, int dstFactor,
                                                             CallbackInfo ci) {
        // Only standard alpha blending is rewritten; other factor pairs pass through.
        if (!InventoryStage.capturing()
                || srcFactor != GlConst.GL_SRC_ALPHA
                || dstFactor != GlConst.GL_ONE_MINUS_SRC_ALPHA) {
            return;
        }
        ci.cancel();
        // Alpha becomes src + dst*(1-srcA): 0.5 over 0.5 gives 0.75, where standard blending would
        // give 0.5.
        GlStateManager._blendFuncSeparate(srcFactor, dstFactor, GlConst.GL_ONE,
                GlConst.GL_ONE_MINUS_SRC_ALPHA);
    }
}
