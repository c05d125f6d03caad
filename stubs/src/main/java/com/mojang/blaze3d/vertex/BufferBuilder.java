// Stand-in for blaze3d's buffer builder: collects the vertices of one batch (positions, colours, uvs) until built into mesh data.
package com.mojang.blaze3d.vertex;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import com.mojang.blaze3d.vertex.VertexFormat.Element;

public class BufferBuilder implements VertexConsumer {

    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private boolean building = true;
    private int vertices;

    private float[] positions = new float[3 * 16];
    private int[] colors = new int[16];
    private float[] uvs = new float[2 * 16];
    private int[] uv1 = new int[16];
    private int[] uv2 = new int[16];
    private float[] normals = new float[3 * 16];

    /** Elements of the format still to be given for the current vertex. */
    private final Set<Element> missing = EnumSet.noneOf(Element.class);

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public VertexFormat format() {
        return format;
    }

    public int vertexCount() {
        return vertices;
    }

    public boolean isBuilding() {
        return building;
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

    private void grow() {
        if (vertices < colors.length) return;
        int size = colors.length * 2;
        positions = Arrays.copyOf(positions, size * 3);
        colors = Arrays.copyOf(colors, size);
        uvs = Arrays.copyOf(uvs, size * 2);
        uv1 = Arrays.copyOf(uv1, size);
        uv2 = Arrays.copyOf(uv2, size);
        normals = Arrays.copyOf(normals, size * 3);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        ensureBuilding();
        endVertex();
        grow();
        int i = vertices++;
        positions[i * 3] = x;
        positions[i * 3 + 1] = y;
        positions[i * 3 + 2] = z;
        colors[i] = 0xFFFFFFFF;
        missing.clear();
        for (Element element : format.getElements()) {
            if (element != Element.POSITION && element != Element.PADDING) missing.add(element);
        }
        Tesselator.countVertex();
        return this;
    }

    private int current(Element element) {
        ensureBuilding();
        if (vertices == 0) {
            throw new IllegalStateException("Not building a vertex");
        }
        missing.remove(element);
        return vertices - 1;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        int i = current(Element.COLOR);
        colors[i] = (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        int i = current(Element.UV0);
        uvs[i * 2] = u;
        uvs[i * 2 + 1] = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        int i = current(Element.UV1);
        uv1[i] = (u & 0xFFFF) | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        int i = current(Element.UV2);
        uv2[i] = (u & 0xFFFF) | (v & 0xFFFF) << 16;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        int i = current(Element.NORMAL);
        normals[i * 3] = x;
        normals[i * 3 + 1] = y;
        normals[i * 3 + 2] = z;
        return this;
    }

    /** Ends the batch: null when no vertex was written, otherwise the mesh. A builder builds once. */
    public MeshData build() {
        ensureBuilding();
        endVertex();
        building = false;
        if (vertices == 0) {
            return null;
        }
        return new MeshData(mode, format, vertices,
                Arrays.copyOf(positions, vertices * 3),
                Arrays.copyOf(colors, vertices),
                Arrays.copyOf(uvs, vertices * 2),
                Arrays.copyOf(uv2, vertices),
                Arrays.copyOf(normals, vertices * 3));
    }

    public MeshData buildOrThrow() {
        MeshData data = build();
        if (data == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return data;
    }
}
