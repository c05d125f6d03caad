// Stand-in for blaze3d's main target: the game's main framebuffer (with depth) that the world and GUI draw into.
package com.mojang.blaze3d.pipeline;

public class MainTarget extends RenderTarget {

    public MainTarget(int width, int height) {
        super(true);
        resize(width, height, false);
    }
}
