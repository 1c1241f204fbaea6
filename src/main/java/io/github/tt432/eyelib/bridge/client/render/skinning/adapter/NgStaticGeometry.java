package io.github.tt432.eyelib.bridge.client.render.skinning.adapter;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import io.github.tt432.eyelib.bridge.client.render.bake.BakedModel;
import io.github.tt432.eyelib.model.Model;

import it.unimi.dsi.fastutil.ints.Int2IntMap;

import java.util.BitSet;

import org.jspecify.annotations.Nullable;

/**
 * 静态侧的 per-bone 预烘焙顶点 GPU 句柄：每个可绘"槽位"（由 {@link StaticGeometryPacker} 决定）
 * 一份 rest-pose 顶点。
 *
 * <p>顶点格式 {@link #FORMAT} 为 {@code (pos3f, uv2f, normal3f)} = 32B/vertex。
 */
public final class NgStaticGeometry implements AutoCloseable {
    /** Normal as 3x float (12 bytes) instead of the stock 3x BYTE normal element. */
    private static final VertexFormatElement NORMAL_FLOAT = VertexFormatElement.register(
            VertexFormatElement.findNextId(), 0,
            VertexFormatElement.Type.FLOAT, false, 3);

    /**
     * The layout is 12 + 8 + 12 = 32 bytes per vertex. It must match
     * StaticGeometryPacker.VERTEX_STRIDE and the write order in its emit method (position, uv,
     * normal).
     */
    public static final VertexFormat FORMAT = VertexFormat.builder()
            .add("Position", VertexFormatElement.POSITION)
            .add("UV0", VertexFormatElement.UV0)
            .add("Normal", NORMAL_FLOAT)
            .build();

    /**
     * Each offset below must stay inside this 160-byte block.
     */
    static final int BLOCK_SIZE = 160;
    static final int OFF_TINT = 0;
    static final int OFF_OVERLAY = 16;
    static final int OFF_LIGHT = 24;
    static final int OFF_POSE = 32;
    /**
     * The pose matrix is 16 floats, so this works out to 32 + 4 * 16 = 96.
     */
    static final int OFF_NORMAL = OFF_POSE + 4 * 16;

    private final Int2IntMap boneToSlot;
    private final int[] boneIds;
    private final int[] firstVertex;
    private final int[] vertexCount;
    private final int slotCount;
    private final GpuBuffer vertexBuffer;

    private NgStaticGeometry(StaticGeometryPacker.Packed packed) {
        this.boneToSlot = packed.boneToSlot();
        this.boneIds = packed.boneIds();
        this.firstVertex = packed.firstVertex();
        this.vertexCount = packed.vertexCount();
        // boneIds is copied to exactly the slot count, so its length is the number of slots.
        this.slotCount = packed.boneIds().length;
        // packed.vertices() has already been flipped, so the buffer gets exactly the bytes that
        // were written.
        this.vertexBuffer = RenderSystem.getDevice().createBuffer(
                () -> "eyelib-static-vertices", 40, packed.vertices());
    }

    /** Pack the model/baked-bone data into a fresh VB. Returns null when there are no slots. */
    static @Nullable NgStaticGeometry create(Model model, BakedModel baked) {
        StaticGeometryPacker.Packed packed = StaticGeometryPacker.pack(model, baked);
        // This is null when the planner finds no slots, so callers must handle null.
        return packed == null ? null : new NgStaticGeometry(packed);
    }

    /** baked-bone id → 槽位索引；不在表里 → -1（部件无预烘焙几何体）。 */
    int slotOf(int boneId) {
        // The -1 default is the "no slot" sentinel and is never a valid slot index.
        return boneToSlot.getOrDefault(boneId, -1);
    }

    int slotCount() {
        return slotCount;
    }

    int boneId(int slot) {
        return boneIds[slot];
    }

    /** 顶点缓冲句柄。 */
    GpuBuffer vertexBuffer() {
        return vertexBuffer;
    }

    /** per-part visible-slot 列表 coalesce 成 {@code (first, count)} 对；见 {@link StaticGeometryPacker#coalesceVisible}。 */
    int[] ranges(BitSet visible) {
        return StaticGeometryPacker.coalesceVisible(visible, firstVertex, vertexCount, slotCount);
    }

    @Override
    public void close() {
        // This releases the GPU vertex buffer. vertexBuffer() must not be used afterwards.
        vertexBuffer.close();
    }
}
