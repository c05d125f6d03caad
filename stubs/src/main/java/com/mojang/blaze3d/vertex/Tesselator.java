// Stand-in for blaze3d's tesselator: starts vertex batches and counts every vertex written, for the host to read.
package com.mojang.blaze3d.vertex;

import java.util.concurrent.atomic.AtomicLong;

public class Tesselator {

    private static Tesselator instance;
    private static final AtomicLong VERTICES = new AtomicLong();

    private BufferBuilder current;

    public Tesselator() {
    }

    public static void init() {
        if (instance == null) {
            instance = new Tesselator();
        }
    }

    public static Tesselator getInstance() {
        init();
        return instance;
    }

    /** Starts a fresh batch; an unfinished previous batch is dropped, as its memory is reused. */
    public BufferBuilder begin(VertexFormat.Mode mode, VertexFormat format) {
        current = new BufferBuilder(mode, format);
        return current;
    }

    public void clear() {
        current = null;
    }

    static void countVertex() {
        VERTICES.incrementAndGet();
    }

    /** Every vertex written through any buffer builder since the start (or the last reset). */
    public static long verticesWritten() {
        return VERTICES.get();
    }

    public static void resetVertexCount() {
        VERTICES.set(0);
    }
}
