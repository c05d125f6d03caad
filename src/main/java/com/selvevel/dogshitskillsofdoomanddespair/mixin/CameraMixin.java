package com.selvevel.dogshitskillsofdoomanddespair.mixin;

import com.selvevel.dogshitskillsofdoomanddespair.client.InventoryStage;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow
    private boolean detached;

    @Shadow
    protected abstract void setPosition(Vec3 pos);

    /**
     * After the game has set the camera up, moves it to the position the
     * inventory stage asks for, if any. The position goes through the private
     * setPosition so the camera's own state follows it.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void tensuranobuenoskills$overShoulder(BlockGetter level, Entity entity,
                                                   boolean thirdPerson, boolean inverseView,
                                                   float partialTicks, CallbackInfo ci) {
        // The mixin class is not a Camera at compile time, so the instance is reached through an
        // Object cast.
        var camera = (Camera) (Object) this;
        var pos = InventoryStage.cameraPosition(camera, partialTicks);
        // Null leaves the camera exactly where the game's setup put it.
        if (pos == null) {
            return;
        }
        setPosition(pos);
        // Once the camera has left the entity's eyes, report it as detached.
        if (pos.distanceToSqr(entity.getEyePosition(partialTicks)) > 0.25) {
            // The distance is squared, so 0.25 means more than 0.5 blocks from the eyes.
            detached = true;
        }
    }
}
