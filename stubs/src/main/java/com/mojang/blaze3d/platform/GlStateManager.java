// Stand-in for blaze3d's GL state manager: forwards to real GL only while a context is current, keeping the state the host reads (blend factors, clear colour, viewport, draw framebuffer).
package com.mojang.blaze3d.platform;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;

public class GlStateManager {

    /** Set by the launcher once a GL context is current on the render thread (GL.createCapabilities done). */
    private static volatile boolean contextCurrent;

    private static int srcRgb = GlConst.GL_ONE;
    private static int dstRgb = GlConst.GL_ZERO;
    private static int srcAlpha = GlConst.GL_ONE;
    private static int dstAlpha = GlConst.GL_ZERO;

    private static final float[] CLEAR_COLOR = {0.0F, 0.0F, 0.0F, 0.0F};
    private static final int[] VIEWPORT = new int[4];

    private static int drawFramebuffer;

    /** Ids handed out while no context is current, so targets still have distinct ids. */
    private static int nextFramebufferId = 1;
    private static int nextTextureId = 1;

    // ---- context -------------------------------------------------------------------------

    public static void setContextCurrent(boolean current) {
        contextCurrent = current;
    }

    public static boolean isContextCurrent() {
        return contextCurrent;
    }

    // ---- blending ------------------------------------------------------------------------

    public static void _enableBlend() {
        if (contextCurrent) GL11.glEnable(GL11.GL_BLEND);
    }

    public static void _disableBlend() {
        if (contextCurrent) GL11.glDisable(GL11.GL_BLEND);
    }

    /**
     * The real manager makes no GL call when the factors equal its cached ones, and stores only
     * the rgb pair. This stub always stores all four and calls GL whenever a context is current.
     */
    public static void _blendFunc(int srcFactor, int dstFactor) {
        srcRgb = srcFactor;
        dstRgb = dstFactor;
        srcAlpha = srcFactor;
        dstAlpha = dstFactor;
        if (contextCurrent) GL11.glBlendFunc(srcFactor, dstFactor);
    }

    public static void _blendFuncSeparate(int srcFactorRgb, int dstFactorRgb, int srcFactorAlpha, int dstFactorAlpha) {
        srcRgb = srcFactorRgb;
        dstRgb = dstFactorRgb;
        srcAlpha = srcFactorAlpha;
        dstAlpha = dstFactorAlpha;
        if (contextCurrent) GL14.glBlendFuncSeparate(srcFactorRgb, dstFactorRgb, srcFactorAlpha, dstFactorAlpha);
    }

    /** The current blend factors: source rgb, destination rgb, source alpha, destination alpha. */
    public static int[] blendFactors() {
        return new int[] {srcRgb, dstRgb, srcAlpha, dstAlpha};
    }

    // ---- depth, cull, masks --------------------------------------------------------------

    public static void _enableDepthTest() {
        if (contextCurrent) GL11.glEnable(GL11.GL_DEPTH_TEST);
    }

    public static void _disableDepthTest() {
        if (contextCurrent) GL11.glDisable(GL11.GL_DEPTH_TEST);
    }

    public static void _depthMask(boolean mask) {
        if (contextCurrent) GL11.glDepthMask(mask);
    }

    public static void _depthFunc(int func) {
        if (contextCurrent) GL11.glDepthFunc(func);
    }

    public static void _enableCull() {
        if (contextCurrent) GL11.glEnable(GL11.GL_CULL_FACE);
    }

    public static void _disableCull() {
        if (contextCurrent) GL11.glDisable(GL11.GL_CULL_FACE);
    }

    public static void _colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        if (contextCurrent) GL11.glColorMask(red, green, blue, alpha);
    }

    // ---- clearing and viewport -----------------------------------------------------------

    public static void _clearColor(float red, float green, float blue, float alpha) {
        CLEAR_COLOR[0] = red;
        CLEAR_COLOR[1] = green;
        CLEAR_COLOR[2] = blue;
        CLEAR_COLOR[3] = alpha;
        if (contextCurrent) GL11.glClearColor(red, green, blue, alpha);
    }

    public static float[] clearColor() {
        return CLEAR_COLOR.clone();
    }

    public static void _clearDepth(double depth) {
        if (contextCurrent) GL11.glClearDepth(depth);
    }

    public static void _clear(int mask, boolean checkError) {
        if (contextCurrent) {
            GL11.glClear(mask);
            if (checkError) GL11.glGetError();
        }
    }

    public static void _viewport(int x, int y, int width, int height) {
        VIEWPORT[0] = x;
        VIEWPORT[1] = y;
        VIEWPORT[2] = width;
        VIEWPORT[3] = height;
        if (contextCurrent) GL11.glViewport(x, y, width, height);
    }

    public static int[] viewport() {
        return VIEWPORT.clone();
    }

    // ---- framebuffers --------------------------------------------------------------------

    public static int glGenFramebuffers() {
        // With no context this hands out counter ids starting at 1, where the real method always
        // asks GL.
        return contextCurrent ? GL30.glGenFramebuffers() : nextFramebufferId++;
    }

    public static void _glDeleteFramebuffers(int framebuffer) {
        if (drawFramebuffer == framebuffer) drawFramebuffer = 0;
        if (contextCurrent) GL30.glDeleteFramebuffers(framebuffer);
    }

    public static void _glBindFramebuffer(int target, int framebuffer) {
        if (target == GlConst.GL_FRAMEBUFFER || target == GlConst.GL_DRAW_FRAMEBUFFER) {
            drawFramebuffer = framebuffer;
        } else if (target != GlConst.GL_READ_FRAMEBUFFER) {
            // Throws on an unknown target, where the real method passes any target on to GL.
            throw new IllegalArgumentException("Not a framebuffer target: " + target);
        }
        if (contextCurrent) GL30.glBindFramebuffer(target, framebuffer);
    }

    public static int drawFramebuffer() {
        return drawFramebuffer;
    }

    public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0,
                                          int dstX1, int dstY1, int mask, int filter) {
        if (contextCurrent) {
            GL30.glBlitFramebuffer(srcX0, srcY0, srcX1, srcY1, dstX0, dstY0, dstX1, dstY1, mask, filter);
        }
    }

    public static void _glFramebufferTexture2D(int target, int attachment, int textureTarget, int texture, int level) {
        if (contextCurrent) GL30.glFramebufferTexture2D(target, attachment, textureTarget, texture, level);
    }

    public static int glCheckFramebufferStatus(int target) {
        // Reports complete with no context, where the real method always asks GL.
        return contextCurrent ? GL30.glCheckFramebufferStatus(target) : GlConst.GL_FRAMEBUFFER_COMPLETE;
    }

    // ---- textures ------------------------------------------------------------------------

    public static int _genTexture() {
        // With no context this hands out counter ids starting at 1, where the real method always
        // asks GL.
        return contextCurrent ? GL11.glGenTextures() : nextTextureId++;
    }

    public static void _deleteTexture(int texture) {
        if (contextCurrent) GL11.glDeleteTextures(texture);
    }

    public static void _bindTexture(int texture) {
        if (contextCurrent) GL11.glBindTexture(GlConst.GL_TEXTURE_2D, texture);
    }

    public static void _texParameter(int target, int name, int value) {
        if (contextCurrent) GL11.glTexParameteri(target, name, value);
    }

    public static void _texImage2D(int target, int level, int internalFormat, int width, int height, int border,
                                   int format, int type, ByteBuffer pixels) {
        if (contextCurrent) {
            GL11.glTexImage2D(target, level, internalFormat, width, height, border, format, type, pixels);
        }
    }

    // ---- blend factors by name -----------------------------------------------------------

    public enum SourceFactor {
        ONE(GlConst.GL_ONE),
        SRC_ALPHA(GlConst.GL_SRC_ALPHA),
        ZERO(GlConst.GL_ZERO);

        public final int value;

        SourceFactor(int value) {
            this.value = value;
        }
    }

    public enum DestFactor {
        ONE(GlConst.GL_ONE),
        ONE_MINUS_SRC_ALPHA(GlConst.GL_ONE_MINUS_SRC_ALPHA),
        SRC_ALPHA(GlConst.GL_SRC_ALPHA),
        SRC_COLOR(GlConst.GL_SRC_COLOR),
        ZERO(GlConst.GL_ZERO);

        public final int value;

        DestFactor(int value) {
            this.value = value;
        }
    }
}
