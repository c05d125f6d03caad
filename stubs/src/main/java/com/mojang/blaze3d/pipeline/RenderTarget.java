// Stand-in for blaze3d's render target: a framebuffer with a colour texture (and depth), real on a live GL context, ids and state otherwise.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.GlConst;
import com.mojang.blaze3d.platform.GlStateManager;

public abstract class RenderTarget {

    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;
    public final boolean useDepth;
    public int frameBufferId = -1;
    protected int colorTextureId = -1;
    protected int depthBufferId = -1;
    public int filterMode;
    private final float[] clearChannels = {1.0F, 1.0F, 1.0F, 0.0F};

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void resize(int width, int height, boolean clearError) {
        // The game's RenderTarget checks sizes in createBuffers, and also rejects any side above
        // the largest supported texture size; this stub only refuses non-positive sizes, and only
        // here, so calling createBuffers directly accepts any size.
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Render target size must be positive: " + width + "x" + height);
        }
        destroyBuffers();
        createBuffers(width, height, clearError);
    }

    public void destroyBuffers() {
        unbindRead();
        unbindWrite();
        if (depthBufferId > -1) {
            GlStateManager._deleteTexture(depthBufferId);
            depthBufferId = -1;
        }
        if (colorTextureId > -1) {
            GlStateManager._deleteTexture(colorTextureId);
            colorTextureId = -1;
        }
        if (frameBufferId > -1) {
            GlStateManager._glBindFramebuffer(GlConst.GL_FRAMEBUFFER, 0);
            GlStateManager._glDeleteFramebuffers(frameBufferId);
            frameBufferId = -1;
        }
    }

    public void createBuffers(int width, int height, boolean clearError) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.width = width;
        this.height = height;
        frameBufferId = GlStateManager.glGenFramebuffers();
        colorTextureId = GlStateManager._genTexture();
        if (useDepth) {
            depthBufferId = GlStateManager._genTexture();
            GlStateManager._bindTexture(depthBufferId);
            GlStateManager._texParameter(GlConst.GL_TEXTURE_2D, GlConst.GL_TEXTURE_MIN_FILTER, GlConst.GL_NEAREST);
            GlStateManager._texParameter(GlConst.GL_TEXTURE_2D, GlConst.GL_TEXTURE_MAG_FILTER, GlConst.GL_NEAREST);
            GlStateManager._texParameter(GlConst.GL_TEXTURE_2D, GlConst.GL_TEXTURE_COMPARE_MODE, 0);
            GlStateManager._texParameter(GlConst.GL_TEXTURE_2D, GlConst.GL_TEXTURE_WRAP_S, GlConst.GL_CLAMP_TO_EDGE);
            GlStateManager._texParameter(GlConst.GL_TEXTURE_2D, GlConst.GL_TEXTURE_WRAP_T, GlConst.GL_CLAMP_TO_EDGE);
            GlStateManager._texImage2D(GlConst.GL_TEXTURE_2D, 0, GlConst.GL_DEPTH_COMPONENT, width, height, 0,
                    GlConst.GL_DEPTH_COMPONENT, GlConst.GL_FLOAT, null);
        }
        setFilterMode(GlConst.GL_NEAREST, true);
        GlStateManager._bindTexture(colorTextureId);
        GlStateManager._texParameter(GlConst.GL_TEXTURE_2D, GlConst.GL_TEXTURE_WRAP_S, GlConst.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GlConst.GL_TEXTURE_2D, GlConst.GL_TEXTURE_WRAP_T, GlConst.GL_CLAMP_TO_EDGE);
        GlStateManager._texImage2D(GlConst.GL_TEXTURE_2D, 0, GlConst.GL_RGBA8, width, height, 0,
                GlConst.GL_RGBA, GlConst.GL_UNSIGNED_BYTE, null);
        GlStateManager._glBindFramebuffer(GlConst.GL_FRAMEBUFFER, frameBufferId);
        GlStateManager._glFramebufferTexture2D(GlConst.GL_FRAMEBUFFER, GlConst.GL_COLOR_ATTACHMENT0,
                GlConst.GL_TEXTURE_2D, colorTextureId, 0);
        if (useDepth) {
            GlStateManager._glFramebufferTexture2D(GlConst.GL_FRAMEBUFFER, GlConst.GL_DEPTH_ATTACHMENT,
                    GlConst.GL_TEXTURE_2D, depthBufferId, 0);
        }
        checkStatus();
        clear(clearError);
        unbindRead();
    }

    public void checkStatus() {
        int status = GlStateManager.glCheckFramebufferStatus(GlConst.GL_FRAMEBUFFER);
        if (status != GlConst.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer " + frameBufferId + " is not complete: status " + status);
        }
    }

    public void setFilterMode(int filterMode) {
        setFilterMode(filterMode, false);
    }

    private void setFilterMode(int filterMode, boolean force) {
        if (force || filterMode != this.filterMode) {
            this.filterMode = filterMode;
            GlStateManager._bindTexture(colorTextureId);
            GlStateManager._texParameter(GlConst.GL_TEXTURE_2D, GlConst.GL_TEXTURE_MIN_FILTER, filterMode);
            GlStateManager._texParameter(GlConst.GL_TEXTURE_2D, GlConst.GL_TEXTURE_MAG_FILTER, filterMode);
            GlStateManager._bindTexture(0);
        }
    }

    public void setClearColor(float red, float green, float blue, float alpha) {
        clearChannels[0] = red;
        clearChannels[1] = green;
        clearChannels[2] = blue;
        clearChannels[3] = alpha;
    }

    /** Clears colour (and depth) to the clear colour; leaves the default framebuffer bound, as the game does. */
    public void clear(boolean clearError) {
        bindWrite(true);
        GlStateManager._clearColor(clearChannels[0], clearChannels[1], clearChannels[2], clearChannels[3]);
        int mask = GlConst.GL_COLOR_BUFFER_BIT;
        if (useDepth) {
            GlStateManager._clearDepth(1.0);
            mask |= GlConst.GL_DEPTH_BUFFER_BIT;
        }
        GlStateManager._clear(mask, clearError);
        unbindWrite();
    }

    public void unbindRead() {
        GlStateManager._bindTexture(0);
    }

    /**
     * Off the render thread, the game's bindWrite queues the bind with
     * RenderSystem.recordRenderCall; this stub binds the framebuffer and sets the viewport at
     * once, whatever the calling thread.
     */
    public void bindWrite(boolean setViewport) {
        GlStateManager._glBindFramebuffer(GlConst.GL_FRAMEBUFFER, frameBufferId);
        if (setViewport) {
            GlStateManager._viewport(0, 0, viewWidth, viewHeight);
        }
    }

    public void unbindWrite() {
        GlStateManager._glBindFramebuffer(GlConst.GL_FRAMEBUFFER, 0);
    }

    public int getColorTextureId() {
        return colorTextureId;
    }
}
