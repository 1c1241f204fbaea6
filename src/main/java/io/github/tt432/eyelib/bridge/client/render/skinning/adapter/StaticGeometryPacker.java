package io.github.tt432.eyelib.bridge.client.render.skinning.adapter;

import io.github.tt432.eyelib.animation.ModelPoseTransforms;
import io.github.tt432.eyelib.animation.ModelRuntimeData;
import io.github.tt432.eyelib.bridge.client.render.bake.BakedModel;
import io.github.tt432.eyelib.model.Model;

import it.unimi.dsi.fastutil.ints.Int2IntMap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Packs the per-part rest-pose static vertex buffer: for each slot enumerated by
 * {@link SkinningGeometryPacker#planSlots} the quads of its baked bone are
 * triangulated (0-1-2, 2-3-0) and baked with that part's bind pose — position
 * via the part's transform chain, normal via its normal matrix, uv verbatim.
 *
 * <p>Vertex layout is fixed at 32 bytes: {@code (pos3f, uv2f, normal3f)} —
 * matching {@code NgStaticGeometry.FORMAT}.
 */
final class StaticGeometryPacker {
    static final int VERTEX_STRIDE = 32;
    private static final float MODEL_Y_ROTATION = (float) Math.PI;

    private StaticGeometryPacker() {
    }

    /** A packed static VB: slot metadata + per-slot vertex ranges + direct byte buffer. */
    record Packed(int[] boneIds, Int2IntMap boneToSlot, int[] firstVertex, int[] vertexCount, ByteBuffer vertices) {
    }

    /** Pack {@code model} + {@code baked} into a static VB, or null when there are no slots. */
    static @Nullable Packed pack(Model model, BakedModel baked) {
        SkinningGeometryPacker.SlotPlan plan = SkinningGeometryPacker.planSlots(baked);
        int slotCount = plan.slotCount();
        if (slotCount == 0) {
            return null;
        }
        // Every quad of 4 vertices is drawn as two triangles of 6 vertices. For example, 8 quad
        // vertices become 12. Any remainder that does not fill a quad is dropped.
        int totalVertices = (plan.totalVertices() / 4) * 6;
        ByteBuffer vertices = ByteBuffer.allocateDirect(totalVertices * VERTEX_STRIDE)
                .order(ByteOrder.LITTLE_ENDIAN);
        int[] firstVertex = new int[slotCount];
        int[] vertexCount = new int[slotCount];
        // Several slots can share ancestors, but the cache is keyed by the slot's own bone id.
        Map<Integer, BindPose> poses = new HashMap<>(slotCount * 2);
        int vertexBase = 0;
        for (int slot = 0; slot < slotCount; slot++) {
            int boneId = plan.slotBoneIds()[slot];
            BakedModel.BakedBone bone = baked.bones().get(boneId);
            // A slot with no baked bone keeps firstVertex and vertexCount at 0 and writes no
            // bytes.
            if (bone == null) continue;
            BindPose pose = bindPose(model, boneId, poses);
            float[] pos = bone.position(), nrm = bone.normal(), u = bone.u(), v = bone.v();
            // Vertices beyond the last whole group of 4 are ignored, matching the sizing above.
            int quads = bone.vertexSize() / 4;
            firstVertex[slot] = vertexBase;
            vertexCount[slot] = quads * 6;
            for (int q = 0; q < quads; q++) {
                int b = q * 4;
                emit(vertices, pose, pos, nrm, u, v, b);
                emit(vertices, pose, pos, nrm, u, v, b + 1);
                emit(vertices, pose, pos, nrm, u, v, b + 2);
                emit(vertices, pose, pos, nrm, u, v, b + 2);
                emit(vertices, pose, pos, nrm, u, v, b + 3);
                emit(vertices, pose, pos, nrm, u, v, b);
            }
            // Slots are laid out back to back in slot order. coalesceVisible relies on this to
            // merge neighbouring visible slots.
            vertexBase += vertexCount[slot];
        }
        // After the flip, position is 0 and limit is the byte count written.
        vertices.flip();
        return new Packed(Arrays.copyOf(plan.slotBoneIds(), slotCount), plan.boneToSlot(),
                firstVertex, vertexCount, vertices);
    }

    /**
     * The bind pose of a bone: the ancestor chain applied root-first after the
     * model Y-flip, with each bone's rest rotation/scale. Cached per bone.
     */
    private static BindPose bindPose(Model model, int boneId, Map<Integer, BindPose> cache) {
        BindPose cached = cache.get(boneId);
        if (cached != null) return cached;
        List<Model.Bone> chain = new ArrayList<>(6);
        // The walk goes from the leaf toward the root. It stops at a negative parent or a bone
        // that names itself as parent, so a self-link cannot loop forever.
        for (Model.Bone current = model.allBones().get(boneId); current != null;
             current = current.parent() >= 0 && current.parent() != current.id()
                     ? model.allBones().get(current.parent()) : null) {
            chain.add(current);
        }
        // A half-turn about Y is applied before any bone, to both the position matrix and the
        // normal matrix.
        Matrix4f pose = new Matrix4f().rotateY(MODEL_Y_ROTATION);
        Matrix3f normal = new Matrix3f().rotateY(MODEL_Y_ROTATION);
        // The chain was collected leaf-first, so it is iterated backwards to apply the root first.
        for (int i = chain.size() - 1; i >= 0; i--) {
            Model.Bone bone = chain.get(i);
            // EMPTY runtime data gives the rest pose. The normal matrix takes only the rotations,
            // and emit renormalizes the result.
            ModelPoseTransforms.applyBone(pose, bone, ModelRuntimeData.EMPTY,
                    (rotation, scale) -> {
                        normal.rotateZYX(rotation.z(), rotation.y(), rotation.x());
                        pose.scale(scale.x(), scale.y(), scale.z());
                    });
        }
        // The matrices are copied so the cached pose owns its own matrices.
        BindPose result = new BindPose(new Matrix4f(pose), new Matrix3f(normal));
        cache.put(boneId, result);
        return result;
    }

    private static void emit(ByteBuffer out, BindPose pose, float[] pos, float[] nrm, float[] u, float[] v, int i) {
        Matrix4f m = pose.pose;
        float x = pos[i * 3], y = pos[i * 3 + 1], z = pos[i * 3 + 2];
        // This computes pose * (x, y, z, 1) with JOML column-major elements, where m30..m32 are
        // the translation.
        out.putFloat(m.m00() * x + (m.m10() * y + (m.m20() * z + m.m30())));
        out.putFloat(m.m01() * x + (m.m11() * y + (m.m21() * z + m.m31())));
        out.putFloat(m.m02() * x + (m.m12() * y + (m.m22() * z + m.m32())));
        out.putFloat(u[i]).putFloat(v[i]);
        Matrix3f n = pose.normal;
        float nx = n.m00() * nrm[i * 3] + (n.m10() * nrm[i * 3 + 1] + n.m20() * nrm[i * 3 + 2]);
        float ny = n.m01() * nrm[i * 3] + (n.m11() * nrm[i * 3 + 1] + n.m21() * nrm[i * 3 + 2]);
        float nz = n.m02() * nrm[i * 3] + (n.m12() * nrm[i * 3 + 1] + n.m22() * nrm[i * 3 + 2]);
        float lenSq = nx * nx + ny * ny + nz * nz;
        // Near-zero normals (length below 1e-4) are written unscaled, which avoids dividing by
        // zero.
        if (lenSq > 1e-8f) {
            float inv = 1.0f / (float)Math.sqrt(lenSq);
            nx *= inv;
            ny *= inv;
            nz *= inv;
        }
        out.putFloat(nx).putFloat(ny).putFloat(nz);
    }

    /**
     * 把 visible-slot 集合折成 static-VB draw range 数组 {@code [first0,count0, first1,count1, …]}。
     * 每个 visible slot i 贡献 [firstVertex[i], vertexCount[i])；首尾相接的 range 合并为一段。
     * 返回 {@code int[]} 长度为 {@code 2 * rangeCount}；空集 → 空数组。
     */
    static int[] coalesceVisible(BitSet visible, int[] firstVertex, int[] vertexCount, int slotCount) {
        // The worst case is one (first, count) pair per slot.
        int[] ranges = new int[slotCount * 2];
        int n = 0;
        for (int slot = visible.nextSetBit(0); slot >= 0; ) {
            int start = firstVertex[slot];
            int count = vertexCount[slot];
            int next = visible.nextSetBit(slot + 1);
            // Ranges merge only when the next visible slot starts exactly where the current one
            // ends. With firstVertex {0,6,12} and counts {6,6,6}, visible {0,1} gives [0,12] and
            // visible {0,2} gives [0,6,12,6].
            while (next >= 0 && firstVertex[next] == start + count) {
                count += vertexCount[next];
                next = visible.nextSetBit(next + 1);
            }
            ranges[n++] = start;
            ranges[n++] = count;
            slot = next;
        }
        // The result is trimmed to the pairs actually written, so an empty set gives a length-0
        // array.
        return Arrays.copyOf(ranges, n);
    }

    private record BindPose(Matrix4f pose, Matrix3f normal) {
    }
}
