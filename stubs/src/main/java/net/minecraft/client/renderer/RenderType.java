// Stand-in for Minecraft's render type: a named batch kind (vertex format, primitive mode, shader) that buffer sources group draws by.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderType {

    private static final RenderType GUI = new RenderType("gui", DefaultVertexFormat.POSITION_COLOR,
            VertexFormat.Mode.QUADS, GameRenderer::getPositionColorShader);
    private static final RenderType TEXT = new RenderType("text", DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP,
            VertexFormat.Mode.QUADS, GameRenderer::getPositionColorTexLightmapShader);
    private static final RenderType LINES = new RenderType("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL,
            VertexFormat.Mode.LINES, GameRenderer::getRendertypeLinesShader);

    private final String name;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final Supplier<ShaderInstance> shader;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, Supplier<ShaderInstance> shader) {
        this.name = name;
        this.format = format;
        this.mode = mode;
        this.shader = shader;
    }

    public static RenderType gui() {
        return GUI;
    }

    public static RenderType text() {
        return TEXT;
    }

    public static RenderType lines() {
        return LINES;
    }

    public String name() {
        return name;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public void setupRenderState() {
        RenderSystem.setShader(shader);
    }

    public void clearRenderState() {
    }

    @Override
    public String toString() {
        return "RenderType[" + name + "]";
    }
}
