// Stand-in for blaze3d's tesselator: starts vertex batches and counts every vertex written, for the host to read.
package com.mojang.blaze3d.vertex;

import java.util.concurrent.atomic.AtomicLong;

public class Tesselator {

    private static final Tesselator INSTANCE = new Tesselator();
    private static final AtomicLong VERTICES = new AtomicLong();

    private Tesselator() {
    }

    public static Tesselator getInstance() {
        return INSTANCE;
    }

    /** Starts a fresh batch. */
    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        return new BufferBuilder(mode, format);
    }

    static void countVertex() {
        VERTICES.incrementAndGet();
    }

    /** Every vertex written through any buffer builder since the start. */
    public static long verticesWritten() {
        return VERTICES.get();
    }
}
