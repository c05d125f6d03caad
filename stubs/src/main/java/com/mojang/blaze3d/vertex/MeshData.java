// Stand-in for blaze3d's mesh data: the finished vertices of one batch, ready to be drawn once.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

public class MeshData implements AutoCloseable {

    private final DrawState drawState;
    private final float[] positions;
    private final int[] colors;
    private final float[] uvs;
    private final int[] lights;
    private final float[] normals;
    private boolean closed;

    public MeshData(VertexFormat.Mode mode, VertexFormat format, int vertexCount, float[] positions, int[] colors,
                    float[] uvs, int[] lights, float[] normals) {
        this.drawState = new DrawState(format, vertexCount, mode.indexCount(vertexCount), mode);
        this.positions = positions;
        this.colors = colors;
        this.uvs = uvs;
        this.lights = lights;
        this.normals = normals;
    }

    public DrawState drawState() {
        return drawState;
    }

    public int vertexCount() {
        return drawState.vertexCount();
    }

    public Vector3f position(int vertex) {
        check(vertex);
        return new Vector3f(positions[vertex * 3], positions[vertex * 3 + 1], positions[vertex * 3 + 2]);
    }

    /** ARGB colour of a vertex (white when the format has none). */
    public int color(int vertex) {
        check(vertex);
        return colors[vertex];
    }

    public float u(int vertex) {
        check(vertex);
        return uvs[vertex * 2];
    }

    public float v(int vertex) {
        check(vertex);
        return uvs[vertex * 2 + 1];
    }

    public int light(int vertex) {
        check(vertex);
        return lights[vertex];
    }

    public Vector3f normal(int vertex) {
        check(vertex);
        return new Vector3f(normals[vertex * 3], normals[vertex * 3 + 1], normals[vertex * 3 + 2]);
    }

    /** Centre of each primitive (quad or triangle), as sorting for translucency uses. */
    public Vector3f[] centroids() {
        int per = drawState.mode().primitiveLength;
        int count = vertexCount() / per;
        Vector3f[] result = new Vector3f[count];
        for (int p = 0; p < count; p++) {
            Vector3f sum = new Vector3f();
            for (int k = 0; k < per; k++) {
                sum.add(position(p * per + k));
            }
            result[p] = sum.div(per);
        }
        return result;
    }

    private void check(int vertex) {
        if (closed) throw new IllegalStateException("Mesh data already closed");
        if (vertex < 0 || vertex >= vertexCount()) throw new IndexOutOfBoundsException(vertex);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    public record DrawState(VertexFormat format, int vertexCount, int indexCount, VertexFormat.Mode mode) {
    }
}
