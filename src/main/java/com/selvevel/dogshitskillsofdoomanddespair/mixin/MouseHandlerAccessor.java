package com.selvevel.dogshitskillsofdoomanddespair.mixin;

import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(MouseHandler.class)
public interface MouseHandlerAccessor {

    /**
     * Moves the cursor as far as the game is concerned.
     */
    @Accessor("xpos")
    void tensuranobuenoskills$setXpos(double xpos);

    /**
     * The vertical counterpart; set both to place the cursor at a point.
     */
    @Accessor("ypos")
    void tensuranobuenoskills$setYpos(double ypos);
}
