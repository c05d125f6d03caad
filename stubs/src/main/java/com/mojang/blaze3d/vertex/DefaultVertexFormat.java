// Stand-in for blaze3d's default vertex formats: the formats the game's shaders read.
package com.mojang.blaze3d.vertex;

import java.util.List;

import com.mojang.blaze3d.vertex.VertexFormat.Element;

public class DefaultVertexFormat {

    public static final VertexFormat POSITION = new VertexFormat("position", List.of(Element.POSITION));
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color",
            List.of(Element.POSITION, Element.COLOR));
    public static final VertexFormat POSITION_TEX = new VertexFormat("position_tex",
            List.of(Element.POSITION, Element.UV0));
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color",
            List.of(Element.POSITION, Element.UV0, Element.COLOR));
    public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = new VertexFormat("position_color_tex_lightmap",
            List.of(Element.POSITION, Element.COLOR, Element.UV0, Element.UV2));
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal",
            List.of(Element.POSITION, Element.COLOR, Element.NORMAL, Element.PADDING));

    private DefaultVertexFormat() {
    }
}
