/*
 * Draws one baked model with per-bone transforms on the GPU. beginStatic fetches or builds the
 * model's shared geometry and fills a direct buffer with one block per slot holding tint, overlay
 * and light. appendBone then writes each slot's pose and normal matrices, and markVisible records
 * which slots to draw. finish uploads the blocks, draws the visible ranges and resets through
 * discard. Calls go beginStatic, then appendBone and markVisible, then finish or discard; begin
 * always declines.
 */
package io.github.tt432.eyelib.bridge.client.render.skinning.adapter;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;

import io.github.tt432.eyelib.bridge.client.render.bake.BakedModel;
import io.github.tt432.eyelib.bridge.client.render.skinning.SkinningSession;
import io.github.tt432.eyelib.model.Model;

import it.unimi.dsi.fastutil.ints.Int2BooleanOpenHashMap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.BitSet;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;

import org.joml.Matrix3f;
import org.joml.Matrix3fc;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;

/**
 * One GPU-skinned static draw: rest-pose vertices stay on the GPU ({@link NgStaticGeometry}), each slot
 * gets a block (tint, overlay, light, pose, normal), and {@link #finish} draws the visible slots.
 */
public final class NgSkinningSession implements SkinningSession {
    /** Uniform | copy-destination usage. */
    private static final int BLOCK_BUFFER_USAGE = 128 | 8;
    /**
     * Weak keys let geometry go once its BakedModel is no longer referenced. When create returns
     * null, computeIfAbsent stores nothing, so the next call tries again.
     */
    private static final Map<BakedModel, NgStaticGeometry> GEOMETRY =
            Collections.synchronizedMap(new WeakHashMap<>());

    private final RenderType renderType;
    private final Identifier texture;
    private @Nullable NgStaticGeometry geometry;
    private @Nullable ByteBuffer blocks;
    private final BitSet visible = new BitSet();
    /**
     * Replaced by the caller's map in beginStatic. Bones missing from it count as visible.
     */
    private Int2BooleanOpenHashMap partVisible = new Int2BooleanOpenHashMap();

    NgSkinningSession(RenderType renderType, Identifier texture) {
        this.renderType = renderType;
        this.texture = texture;
    }

    /** Only the static path is on the GPU. */
    @Override
    public boolean begin(BakedModel baked, float @Nullable [] tintColor, int overlay, int light) {
        return false;
    }

    @Override
    public boolean beginStatic(BakedModel baked, Model model, Matrix4fc entityPose, Matrix3fc entityNormal,
                               Int2BooleanOpenHashMap partVisible,
                               float @Nullable [] tintColor, int overlay, int light) {
        NgStaticGeometry staticGeometry = GEOMETRY.computeIfAbsent(baked, key -> NgStaticGeometry.create(model, key));
        if (staticGeometry == null) {
            return false;
        }
        int slots = staticGeometry.slotCount();
        // Sized at slots × BLOCK_SIZE. All writes are absolute puts, so the position stays 0 for
        // the upload.
        ByteBuffer buffer = ByteBuffer.allocateDirect(slots * NgStaticGeometry.BLOCK_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        for (int slot = 0; slot < slots; slot++) {
            int base = slot * NgStaticGeometry.BLOCK_SIZE;
            for (int i = 0; i < 4; i++) {
                // A null tint gives opaque white (1, 1, 1, 1); a non-null tint must have four
                // entries.
                buffer.putFloat(base + NgStaticGeometry.OFF_TINT + i * 4, tintColor == null ? 1 : tintColor[i]);
            }
            // The packed overlay is split into its low and high 16 bits, e.g. 0x000A0003 becomes 3
            // and 10.
            buffer.putInt(base + NgStaticGeometry.OFF_OVERLAY, overlay & 0xFFFF);
            buffer.putInt(base + NgStaticGeometry.OFF_OVERLAY + 4, overlay >>> 16);
            // The packed light value is split into its block and sky parts.
            buffer.putInt(base + NgStaticGeometry.OFF_LIGHT, LightCoordsUtil.block(light));
            buffer.putInt(base + NgStaticGeometry.OFF_LIGHT + 4, LightCoordsUtil.sky(light));
        }
        geometry = staticGeometry;
        blocks = buffer;
        this.partVisible = partVisible;
        // Cleared so that slots marked during an earlier draw are not carried over.
        visible.clear();
        return true;
    }

    @Override
    public boolean isStatic() {
        return geometry != null;
    }

    /** The pose column-major, the normal matrix as std140 mat3. */
    @Override
    public void appendBone(int slotIndex, Matrix4f pose, Matrix3f normal) {
        // Must follow a successful beginStatic, because blocks is set only there.
        ByteBuffer buffer = blocks;
        int base = slotIndex * NgStaticGeometry.BLOCK_SIZE;
        // JOML writes the matrix in column-major order.
        float[] m = pose.get(new float[16]);
        for (int i = 0; i < 16; i++) {
            buffer.putFloat(base + NgStaticGeometry.OFF_POSE + i * 4, m[i]);
        }
        float[] n = normal.get(new float[9]);
        for (int column = 0; column < 3; column++) {
            for (int row = 0; row < 3; row++) {
                // std140 pads each mat3 column to 16 bytes, so column 1, row 2 lands at OFF_NORMAL
                // + 16 + 8.
                buffer.putFloat(base + NgStaticGeometry.OFF_NORMAL + column * 16 + row * 4, n[column * 3 + row]);
            }
        }
    }

    /** A bone without a slot, or one that {@code partVisible} hides, is ignored. */
    @Override
    public void markVisible(int boneId) {
        // slotOf gives a negative slot for a bone with no slot, which the check filters out.
        int slot = geometry == null ? -1 : geometry.slotOf(boneId);
        if (slot >= 0 && partVisible.getOrDefault(boneId, true)) visible.set(slot);
    }

    /** Draws the visible slots' ranges in one pass, then ends the session. */
    public void finish() {
        NgStaticGeometry staticGeometry = geometry;
        ByteBuffer buffer = blocks;
        if (staticGeometry != null && buffer != null && !visible.isEmpty()) {
            // Flat pairs that draw reads two at a time.
            int[] ranges = staticGeometry.ranges(visible);
            // try-with-resources closes the bone buffer and the pass once the draws are recorded.
            try (GpuBuffer bones = RenderSystem.getDevice().createBuffer(
                    () -> "eyelib ng bones " + texture, BLOCK_BUFFER_USAGE, buffer);
                 RenderPass pass = RenderSystem.getDevice().createCommandEncoder()
                         .createRenderPass(() -> "eyelib ng static")) {
                pass.setPipeline(renderType.pipeline());
                pass.setVertexBuffer(0, staticGeometry.vertexBuffer());
                pass.setUniform("EyelibBones", bones);
                for (int i = 0; i < ranges.length; i += 2) {
                    pass.draw(ranges[i], ranges[i + 1]);
                }
            }
        }
        // Runs even when nothing was drawn, so every finish ends the session.
        discard();
    }

    /** Drops the session without drawing. */
    public void discard() {
        geometry = null;
        blocks = null;
        visible.clear();
    }
}
