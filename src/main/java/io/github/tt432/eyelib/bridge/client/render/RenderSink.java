package io.github.tt432.eyelib.bridge.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.tt432.eyelib.bridge.client.render.skinning.SkinningSession;
import io.github.tt432.eyelib.material.port.PortRenderPass;
import io.github.tt432.eyelib.util.PortResourceLocation;

import net.minecraft.client.renderer.SubmitNodeCollector;

import org.jspecify.annotations.Nullable;

/**
 * Eyelib 渲染提交 + 批次边界仲裁点。
 *
 * <p>渲染管线调用者只拿 {@link #submit} 写几何；批次策略通过 {@link #openBatch(BatchPolicy)}
 * 由调用者显式声明，蒙皮可用性通过 {@link #skinningSupport} 查询。
 */
public interface RenderSink {

    /** PoseStack.Pose + VertexConsumer + 可选蒙皮会话。 */
    @FunctionalInterface
    interface GeometryWriter {
        /**
         * skinning is null when the sink disallows or cannot create a session; the writer must
         * then write unskinned geometry.
         */
        void write(PoseStack.Pose pose, VertexConsumer buffer, @Nullable SkinningSession skinning);
    }

    void submit(PortRenderPass renderPass, PortResourceLocation texture, PoseStack pose, GeometryWriter writer);

    /** 刷新挂起的提交。 */
    void flush();

    /** 以 {@link BatchPolicy#DEFER} 开启批次；返回的作用域决定批结束时机。 */
    default BatchScope openBatch() {
        return openBatch(BatchPolicy.DEFER);
    }

    /**
     * 以指定策略开启批次。
     * 默认实现先 flush，再返回空操作作用域，供未实现合批的 sink 兜底。
     */
    default BatchScope openBatch(BatchPolicy policy) {
        // Flushes first so earlier pending submits are not counted as part of a batch this sink
        // does not track.
        flush();
        // The returned scope reports isOpen false immediately.
        return BatchScope.NOOP;
    }

    /** 批内/换层 flush 语义；默认 {@link FlushMode#PER_SUBMIT}。 */
    default FlushMode flushMode() {
        return FlushMode.PER_SUBMIT;
    }

    /** 查询指定 pass/texture 组合的蒙皮支持度；默认 {@link SkinningSupport#NO_ENGINE_PATH}。 */
    default SkinningSupport skinningSupport(PortRenderPass pass, PortResourceLocation texture) {
        return SkinningSupport.NO_ENGINE_PATH;
    }

    /** 累计 submit 数；无法统计的实现返回 0。 */
    default int submitCount() {
        return 0;
    }

    /**
     * Raw collector for submissions outside submit, such as the leash.
     */
    SubmitNodeCollector submitNodeCollector();

    static RenderSink of(SubmitNodeCollector collector) {
        // A fresh sink per call; batch state and counters are not shared between sinks.
        return new DeferredRenderSink(collector);
    }
}
