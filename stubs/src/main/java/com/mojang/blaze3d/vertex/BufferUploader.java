// Stand-in for blaze3d's buffer uploader: a draw needs a shader and a mesh not yet drawn, and uses the mesh up; nothing is rasterised.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

public class BufferUploader {

    /** Draws with the shader RenderSystem holds now. */
    public static void drawWithShader(MeshData mesh) {
        if (RenderSystem.getShader() == null) {
            mesh.close();
            throw new IllegalStateException("No shader set before drawing");
        }
        if (mesh.isClosed()) {
            throw new IllegalStateException("Mesh data already drawn or closed");
        }
        mesh.close();
    }
}
