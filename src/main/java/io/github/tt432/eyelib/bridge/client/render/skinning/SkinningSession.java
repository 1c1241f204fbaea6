package io.github.tt432.eyelib.bridge.client.render.skinning;

import io.github.tt432.eyelib.bridge.client.render.bake.BakedModel;
import io.github.tt432.eyelib.model.Model;

import it.unimi.dsi.fastutil.ints.Int2BooleanOpenHashMap;

import org.joml.Matrix3f;
import org.joml.Matrix3fc;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;

/**
 * 会话接口：Renderer 通过它把骨骼数据交给 skinning 后端。
 */
public interface SkinningSession {
    /** 打开一次 skinning 会话；返回 true 表示可逐骨写入。 */
    boolean begin(BakedModel baked, float @Nullable [] tintColor, int overlay, int light);

    /** 追加一根骨的 pose + normal 到指定槽位。 */
    void appendBone(int slotIndex, Matrix4f pose, Matrix3f normal);

    /** 标记该骨可见。 */
    void markVisible(int boneId);

    /**
     * 静态部件路径入口。
     * 默认返回 false —— 调用方随即走 {@link #begin} per-vertex 路径。
     */
    default boolean beginStatic(BakedModel baked, Model model, Matrix4fc entityPose, Matrix3fc entityNormal,
                                Int2BooleanOpenHashMap partVisible,
                                float @Nullable [] tintColor, int overlay, int light) {
        // Returning false sends the caller to the per-vertex begin path, so an implementation that
        // only supports that path needs no override.
        return false;
    }

    /** 本次 session 是否走静态部件顶点复用路径。 */
    default boolean isStatic() {
        // This should only report true after a beginStatic call has returned true. The default
        // stays false to match that method's default.
        return false;
    }
}
