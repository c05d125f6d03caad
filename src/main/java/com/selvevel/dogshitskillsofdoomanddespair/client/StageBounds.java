package com.selvevel.dogshitskillsofdoomanddespair.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Finds what a stage picture actually contains, and where, within its own frame, using the
 * picture's own alpha.
 *
 * The picture is shrunk on the GPU before it is read back, so only a fraction of its pixels
 * has to be scanned.
 */
final class StageBounds {
    /**
     * Each side is divided by 4, so only a sixteenth of the pixels are read. For example,
     * 1920x1080 reads back as 480x270. Bounds are therefore only as fine as 4 source pixels.
     */
    private static final int SHRINK = 4;

    /** Alpha below this is background. */
    private static final int SOLID = 96;

    private static TextureTarget small;
    private static ByteBuffer pixels;

    private StageBounds() {
    }

    /**
     * The picture's content as fractions of its frame, in draw-call space (y down from the top):
     * { x, y, width, height }, or null when nothing is solid.
     */
    static double[] measure(RenderTarget picture) {
        // At least 1 pixel per side, so a picture narrower or shorter than 4 pixels still gets a
        // valid target.
        int width = Math.max(1, picture.width / SHRINK);
        int height = Math.max(1, picture.height / SHRINK);
        // The target and buffer are reused while the size is unchanged, and the old target is
        // freed before it is replaced. These calls issue GL commands and share static state, so
        // they must run on the thread that owns the GL context.
        if (small == null || small.width != width || small.height != height) {
            if (small != null) small.destroyBuffers();
            small = new TextureTarget(width, height, false, Minecraft.ON_OSX);
            // 4 bytes per pixel, with alpha at offset 3 as read in the loop below.
            pixels = BufferUtils.createByteBuffer(width * height * 4);
        }

        // Read from the picture, draw into the small target; blit the colour buffer with linear filtering.
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, picture.frameBufferId);
        GlStateManager._glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, small.frameBufferId);
        GlStateManager._glBlitFrameBuffer(0, 0, picture.width, picture.height,
                0, 0, width, height, GL11.GL_COLOR_BUFFER_BIT, GL11.GL_LINEAR);

        // Pack alignment, row length, skip rows and skip pixels for the read-back.
        GlStateManager._glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, small.frameBufferId);
        GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 4);
        GL11.glPixelStorei(GL11.GL_PACK_ROW_LENGTH, 0);
        GL11.glPixelStorei(GL11.GL_PACK_SKIP_ROWS, 0);
        GL11.glPixelStorei(GL11.GL_PACK_SKIP_PIXELS, 0);
        // Resets the position so the read-back fills the buffer from the start.
        pixels.clear();
        GL11.glReadPixels(0, 0, width, height, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);

        // Starting from impossible extremes means the first solid pixel sets all four edges. A
        // right still at -1 means nothing was solid.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Masked because Java bytes are signed; an alpha of 200 would otherwise read as
                // negative and fall below SOLID.
                if ((pixels.get((y * width + x) * 4 + 3) & 0xFF) >= SOLID) {
                    if (x < left) left = x;
                    if (y < top) top = y;
                    if (x > right) right = x;
                    if (y > bottom) bottom = y;
                }
            }
        }
        // Worked example: a 100x50 read-back with solid pixels in x 10..29 and rows 5..14 gives
        // {0.10, 0.70, 0.20, 0.20}. The y value is (50 - 1 - 14) / 50.
        if (right < 0) return null;

        // Rows come back bottom-up, so flip y to the frame's top-left origin.
        return new double[]{
                left / (double) width,
                (height - 1 - bottom) / (double) height,
                (right - left + 1) / (double) width,
                (bottom - top + 1) / (double) height
        };
    }
}
