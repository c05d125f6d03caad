// Stand-in for blaze3d's default vertex formats: the formats the mod's draws use.
package com.mojang.blaze3d.vertex;

import java.util.List;

import com.mojang.blaze3d.vertex.VertexFormat.Element;

public class DefaultVertexFormat {

    public static final VertexFormat POSITION_COLOR = new VertexFormat(List.of(Element.POSITION, Element.COLOR));
    public static final VertexFormat POSITION_TEX = new VertexFormat(List.of(Element.POSITION, Element.UV0));
}
