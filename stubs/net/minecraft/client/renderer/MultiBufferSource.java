// Stand-in for the host's MultiBufferSource (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;
import it.unimi.dsi.fastutil.floats.FloatArrayList;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.renderer.rendertype.RenderType;

/** Hands out one vertex consumer per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** Buffers vertices per render type and draws every batch at {@link #endBatch()}. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, Recorder> recorders = new HashMap<>();
        private final Set<RenderType> batch = new LinkedHashSet<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            batch.add(renderType);
            return recorders.computeIfAbsent(renderType, type -> new Recorder());
        }

        int vertices(RenderType type) {
            Recorder r = recorders.get(type);
            return r == null ? 0 : r.data.size() / 16;
        }

        /** Draws each render type that got vertices, in first-use order, then starts over. */
        public void endBatch() {
            List<RenderType> types = List.copyOf(batch);
            batch.clear();
            for (RenderType type : types) {
                Recorder r = recorders.get(type);
                if (r.data.isEmpty()) {
                    continue;
                }
                ByteBuffer bytes = ByteBuffer.allocate(r.data.size() * 4).order(ByteOrder.nativeOrder());
                bytes.asFloatBuffer().put(r.data.elements(), 0, r.data.size());
                MeshData mesh = new MeshData(vertices(type), bytes);
                r.data.clear();
                type.draw(mesh);
            }
        }

        /** Each vertex as 16 floats: position, color, uv, overlay, light, normal. */
        private static final class Recorder implements VertexConsumer {
            private final FloatArrayList data = new FloatArrayList();

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                // Each vertex here uses the same 16-float layout whatever the render type, and
                // elements never set keep these defaults (white colour, overlay 0 and 10, upward
                // normal). The real builder lays vertices out by the render type's format and
                // rejects a vertex with missing elements.
                data.addElements(data.size(), new float[]{x, y, z, 1F, 1F, 1F, 1F, 0F, 0F, 0F, 10F, 0F, 0F, 0F, 1F, 0F});
                return this;
            }

            @Override
            public VertexConsumer setColor(int r, int g, int b, int a) {
                return put(3, r / 255F, g / 255F, b / 255F, a / 255F);
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                return put(7, u, v);
            }

            @Override
            public VertexConsumer setOverlay(int overlay) {
                return put(9, overlay & 0xFFFF, overlay >>> 16);
            }

            @Override
            public VertexConsumer setLight(int light) {
                return put(11, light & 0xFFFF, light >>> 16);
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                return put(13, x, y, z);
            }

            private VertexConsumer put(int offset, float... values) {
                if (data.isEmpty()) {
                    throw new IllegalStateException("Not building a vertex");
                }
                data.setElements(data.size() - 16 + offset, values);
                return this;
            }
        }
    }
}
