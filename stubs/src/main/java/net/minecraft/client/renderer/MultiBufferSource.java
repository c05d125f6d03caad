// Stand-in for Minecraft's multi-buffer source: hands out one vertex batch per render type and draws them when a batch ends.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {

    VertexConsumer getBuffer(RenderType renderType);

    static BufferSource immediate() {
        return new BufferSource();
    }

    class BufferSource implements MultiBufferSource {

        private final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();

        public BufferSource() {
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            return pending.computeIfAbsent(renderType, type -> new BufferBuilder(type.mode(), type.format()));
        }

        /** Draws every pending batch, in the order their types were first asked for. */
        public void endBatch() {
            for (RenderType type : pending.keySet().toArray(new RenderType[0])) {
                endBatch(type);
            }
        }

        public void endBatch(RenderType renderType) {
            BufferBuilder builder = pending.remove(renderType);
            if (builder == null) {
                return;
            }
            MeshData mesh = builder.build();
            if (mesh != null) {
                renderType.setupRenderState();
                BufferUploader.drawWithShader(mesh);
                renderType.clearRenderState();
            }
        }

        public void endLastBatch() {
            endBatch();
        }

        /** Whether any batch is waiting to be drawn. */
        public boolean hasPending() {
            return !pending.isEmpty();
        }
    }
}
