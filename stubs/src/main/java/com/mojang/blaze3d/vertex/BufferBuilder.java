// Stand-in for blaze3d's buffer builder: takes the vertices of one batch, checking each gives every element of the format, until built into mesh data.
package com.mojang.blaze3d.vertex;

import java.util.EnumSet;
import java.util.Set;

import com.mojang.blaze3d.vertex.VertexFormat.Element;

public class BufferBuilder implements VertexConsumer {

    private final VertexFormat format;
    private boolean building = true;
    private int vertices;

    /** Elements of the format still to be given for the current vertex. */
    private final Set<Element> missing = EnumSet.noneOf(Element.class);

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.format = format;
    }

    private void ensureBuilding() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
    }

    private void endVertex() {
        if (vertices > 0 && !missing.isEmpty()) {
            throw new IllegalStateException("Missing elements in vertex: " + missing);
        }
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        ensureBuilding();
        endVertex();
        vertices++;
        missing.clear();
        for (Element element : format.getElements()) {
            if (element != Element.POSITION) missing.add(element);
        }
        Tesselator.countVertex();
        return this;
    }

    private void give(Element element) {
        ensureBuilding();
        if (vertices == 0) {
            throw new IllegalStateException("Not building a vertex");
        }
        missing.remove(element);
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        give(Element.COLOR);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        give(Element.UV0);
        return this;
    }

    /** Ends the batch: null when no vertex was written, otherwise the mesh. A builder builds once. */
    public MeshData build() {
        ensureBuilding();
        endVertex();
        building = false;
        return vertices == 0 ? null : new MeshData();
    }
}
