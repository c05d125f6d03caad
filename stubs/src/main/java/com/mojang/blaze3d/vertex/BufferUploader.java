// Stand-in for blaze3d's buffer uploader: a draw is recorded (shader, target, blend, vertex count), not rasterised.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.ShaderInstance;

public class BufferUploader {

    private static final int KEPT = 4096;
    private static final Deque<Draw> DRAWS = new ArrayDeque<>();
    private static long drawCount;
    private static long verticesDrawn;

    private BufferUploader() {
    }

    public static void reset() {
    }

    /** Draws with the shader, texture and colour RenderSystem holds now. */
    public static void drawWithShader(MeshData mesh) {
        ShaderInstance shader = RenderSystem.getShader();
        if (shader == null) {
            mesh.close();
            throw new IllegalStateException("No shader set before drawing");
        }
        record(mesh, shader.getName());
    }

    public static void draw(MeshData mesh) {
        ShaderInstance shader = RenderSystem.getShader();
        record(mesh, shader == null ? null : shader.getName());
    }

    private static void record(MeshData mesh, String shader) {
        if (mesh.isClosed()) {
            throw new IllegalStateException("Mesh data already drawn or closed");
        }
        MeshData.DrawState state = mesh.drawState();
        Draw draw = new Draw(shader, state.mode(), state.format().getName(), state.vertexCount(),
                GlStateManager.drawFramebuffer(), RenderSystem.getShaderTexture(0),
                GlStateManager.blendEnabled(), GlStateManager.blendFactors(), GlStateManager.depthTestEnabled(),
                GlStateManager.depthMaskEnabled(), RenderSystem.getShaderColor());
        synchronized (DRAWS) {
            DRAWS.addLast(draw);
            if (DRAWS.size() > KEPT) DRAWS.removeFirst();
            drawCount++;
            verticesDrawn += state.vertexCount();
        }
        mesh.close();
    }

    /** The draws recorded since the last {@link #clearDraws()} (the latest few thousand). */
    public static List<Draw> draws() {
        synchronized (DRAWS) {
            return new ArrayList<>(DRAWS);
        }
    }

    public static void clearDraws() {
        synchronized (DRAWS) {
            DRAWS.clear();
        }
    }

    public static long drawCount() {
        synchronized (DRAWS) {
            return drawCount;
        }
    }

    public static long verticesDrawn() {
        synchronized (DRAWS) {
            return verticesDrawn;
        }
    }

    /** One recorded draw call and the state it was made under. */
    public record Draw(String shader, VertexFormat.Mode mode, String format, int vertexCount, int framebuffer,
                       int texture, boolean blend, int[] blendFactors, boolean depthTest, boolean depthMask,
                       float[] shaderColor) {
    }
}
