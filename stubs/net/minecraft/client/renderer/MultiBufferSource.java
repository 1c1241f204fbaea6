// Stand-in for the host's MultiBufferSource (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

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
        /** Used when the pipeline names no format: position, color, uv, overlay, light, normal. */
        private static final VertexFormat ENTITY_FORMAT = VertexFormat.builder()
                .add("Position", VertexFormatElement.POSITION)
                .add("Color", VertexFormatElement.COLOR)
                .add("UV0", VertexFormatElement.UV0)
                .add("UV1", VertexFormatElement.UV1)
                .add("UV2", VertexFormatElement.UV2)
                .add("Normal", VertexFormatElement.NORMAL)
                .build();

        private final Map<RenderType, Recorder> recorders = new HashMap<>();
        private final Set<RenderType> batch = new LinkedHashSet<>();

        public BufferSource() {
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            batch.add(renderType);
            return recorders.computeIfAbsent(renderType, type -> new Recorder());
        }

        /** Draws each render type that got vertices, in first-use order, then starts over. */
        public void endBatch() {
            List<RenderType> types = List.copyOf(batch);
            batch.clear();
            for (RenderType type : types) {
                Recorder recorder = recorders.get(type);
                if (recorder.vertexCount() == 0) {
                    continue;
                }
                RenderPipeline pipeline = type.pipeline();
                VertexFormat format = pipeline.getVertexFormat() != null ? pipeline.getVertexFormat() : ENTITY_FORMAT;
                MeshData mesh = new MeshData(format, recorder.vertexCount(), recorder.encode(format));
                recorder.clear();
                type.draw(mesh);
            }
        }

        /** Stores each vertex as floats: position, color, uv, overlay, light, normal. */
        private static final class Recorder implements VertexConsumer {
            private static final int STRIDE = 16;
            private static final int COLOR = 3;
            private static final int UV = 7;
            private static final int OVERLAY = 9;
            private static final int LIGHT = 11;
            private static final int NORMAL = 13;

            private final FloatArrayList data = new FloatArrayList();

            int vertexCount() {
                return data.size() / STRIDE;
            }

            void clear() {
                data.clear();
            }

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                data.addElements(data.size(), new float[]{x, y, z, 1F, 1F, 1F, 1F, 0F, 0F, 0F, 10F, 0F, 0F, 0F, 1F, 0F});
                return this;
            }

            @Override
            public VertexConsumer setColor(int r, int g, int b, int a) {
                return set(COLOR, r / 255F, g / 255F, b / 255F, a / 255F);
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                return set(UV, u, v);
            }

            @Override
            public VertexConsumer setOverlay(int overlay) {
                return set(OVERLAY, overlay & 0xFFFF, overlay >>> 16);
            }

            @Override
            public VertexConsumer setLight(int light) {
                return set(LIGHT, light & 0xFFFF, light >>> 16);
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                return set(NORMAL, x, y, z);
            }

            private VertexConsumer set(int offset, float... values) {
                if (data.isEmpty()) {
                    throw new IllegalStateException("Not building a vertex");
                }
                int base = data.size() - STRIDE + offset;
                for (int i = 0; i < values.length; i++) {
                    data.set(base + i, values[i]);
                }
                return this;
            }

            /** Lays the vertices out in {@code format}; elements are matched by their attribute name. */
            ByteBuffer encode(VertexFormat format) {
                ByteBuffer out = ByteBuffer.allocate(vertexCount() * format.getVertexSize()).order(ByteOrder.nativeOrder());
                List<VertexFormatElement> elements = format.getElements();
                List<String> names = format.getElementAttributeNames();
                for (int vertex = 0; vertex < vertexCount(); vertex++) {
                    int base = vertex * STRIDE;
                    for (int e = 0; e < elements.size(); e++) {
                        int offset = switch (names.get(e)) {
                            case "Position" -> 0;
                            case "Color" -> COLOR;
                            case "UV0" -> UV;
                            case "UV1" -> OVERLAY;
                            case "UV2" -> LIGHT;
                            case "Normal" -> NORMAL;
                            default -> -1;
                        };
                        VertexFormatElement element = elements.get(e);
                        for (int c = 0; c < element.count(); c++) {
                            float value = offset < 0 || offset + c >= nextOffset(offset) ? 0F : data.getFloat(base + offset + c);
                            put(out, element, value);
                        }
                    }
                }
                return out.flip();
            }

            private static int nextOffset(int offset) {
                return switch (offset) {
                    case 0 -> COLOR;
                    case COLOR -> UV;
                    case UV -> OVERLAY;
                    case OVERLAY -> LIGHT;
                    case LIGHT -> NORMAL;
                    default -> STRIDE;
                };
            }

            /** Normalised integer elements store the value as a fraction of their range. */
            private static void put(ByteBuffer out, VertexFormatElement element, float value) {
                switch (element.type()) {
                    case FLOAT -> out.putFloat(value);
                    case UBYTE -> out.put((byte) (element.normalized() ? Math.round(value * 255F) : (int) value));
                    case BYTE -> out.put((byte) (element.normalized() ? Math.round(value * 127F) : (int) value));
                    case USHORT -> out.putShort((short) (element.normalized() ? Math.round(value * 65535F) : (int) value));
                    case SHORT -> out.putShort((short) (element.normalized() ? Math.round(value * 32767F) : (int) value));
                    case UINT, INT -> out.putInt((int) value);
                }
            }
        }
    }
}
