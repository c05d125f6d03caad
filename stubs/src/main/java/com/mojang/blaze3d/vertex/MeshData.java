// Stand-in for blaze3d's mesh data: one finished batch (its vertices were counted as written), drawn once.
package com.mojang.blaze3d.vertex;

public class MeshData implements AutoCloseable {

    private boolean closed;

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }
}
