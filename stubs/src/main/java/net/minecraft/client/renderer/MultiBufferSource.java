// Stand-in for Minecraft's multi-buffer source: where batched text is drawn; text is recorded as it is drawn, so ending a batch has nothing left to draw.
package net.minecraft.client.renderer;

public interface MultiBufferSource {

    class BufferSource implements MultiBufferSource {

        /** Draws every pending batch; drawn text is already recorded, so none is pending. */
        public void endBatch() {
        }
    }
}
