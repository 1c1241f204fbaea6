/*
 * Turns each submit into one custom-geometry node on a SubmitNodeCollector. The geometry writer
 * runs only later, when the collector invokes the node callback, and a skinning session may be
 * created, written and finished there. Submit count, skinned-submit count and distinct render
 * types feed BatchStats. Batch state is a depth counter plus the policy of the outermost
 * openBatch. While batching under a policy without GPU skinning, submits get no session and
 * skinningSupport reports DISABLED_BY_BATCH. flush does nothing.
 */
package io.github.tt432.eyelib.bridge.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.tt432.eyelib.bridge.client.render.skinning.adapter.NgSkinningManager;
import io.github.tt432.eyelib.bridge.client.render.skinning.adapter.NgSkinningSession;
import io.github.tt432.eyelib.bridge.material.MaterialPort;
import io.github.tt432.eyelib.bridge.material.ResourceLocationBridge;
import io.github.tt432.eyelib.material.port.PortRenderPass;
import io.github.tt432.eyelib.util.PortResourceLocation;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deferred {@link RenderSink} backed by a {@link SubmitNodeCollector}.
 *
 * <p>{@link #submit} emits a single custom-geometry submit node: the allocated skinning session is
 * passed into the writer so writer-emitted quads are skinned and finished inside the node callback
 * that the collector runs for the render type.
 */
final class DeferredRenderSink implements RenderSink {

    private static final Logger BATCH_LOG = LoggerFactory.getLogger(DeferredRenderSink.class);

    private final SubmitNodeCollector collector;
    /** submit 过的 RenderType 去重集合，用于批次统计。 */
    private final Set<RenderType> seenRenderTypes =
            Collections.newSetFromMap(new IdentityHashMap<>());
    private int batchDepth;
    /** 当前最外层批次的策略；nested openBatch 不会改写它。 */
    private BatchPolicy policy = BatchPolicy.DEFER;
    /** nested openBatch 仅警告一次。 */
    private boolean nestedPolicyWarned;
    private int submits;
    private int skinnedSubmits;

    DeferredRenderSink(SubmitNodeCollector collector) {
        this.collector = collector;
    }

    @Override
    public void submit(PortRenderPass renderPass, PortResourceLocation texture, PoseStack pose, GeometryWriter writer) {
        RenderType renderType = MaterialPort.toRenderType(renderPass, texture);
        submits++;
        seenRenderTypes.add(renderType);
        // Decided at submit time and captured by the callback, so the policy in force when submit
        // is called applies even if the batch has closed by the time the collector runs the node.
        boolean allowSkinning = !batching() || policy.allowGpuSkinning();
        // 创建 session → 写几何 → finish 在同一个 submitCustomGeometry 回调内完成。
        collector.submitCustomGeometry(pose, renderType, (submitPose, consumer) -> {
            // The system property is read on every callback; the probe runs only when it is set to
            // true.
            if (Boolean.getBoolean("eyelib.ngRenderProbe")) {
                probeConsumerSwap(renderType, consumer);
            }
            NgSkinningSession skinning = allowSkinning
                    ? NgSkinningManager.createSession(renderType, ResourceLocationBridge.toMc(texture))
                    : null;
            if (skinning != null) {
                // Counted inside the callback, so stats read before the collector runs its nodes
                // do not include these yet.
                skinnedSubmits++;
            }
            try {
                writer.write(submitPose, consumer, skinning);
            } catch (IllegalStateException e) {
                // 几何写入失败：丢弃蒙皮会话，并只记录一次日志。
                if (skinning != null) {
                    skinning.discard();
                }
                logWriterFailure(renderType, consumer, e);
            }
            // Runs after the try/catch, so finish is also called on a session discarded above.
            if (skinning != null) {
                skinning.finish();
            }
        });
    }

    private static final Logger PROBE_LOG =
            LoggerFactory.getLogger(DeferredRenderSink.class);
    /**
     * Static, so the probe state is shared by all sink instances. Keys are render type strings and
     * values are identity hashes of consumers.
     */
    private static final Map<String, Integer> PROBE_SEEN = new ConcurrentHashMap<>();

    /** [logWriterFailure] 用 AtomicBoolean 限制每 JVM 一次完整日志，其余重复事件静默跳过。 */
    private static final AtomicBoolean WRITER_FAILURE_LOGGED = new AtomicBoolean(false);

    /**
     * 几何写入失败的统一日志入口。首次遇到时输出完整 stacktrace；后续 IllegalStateException
     * 静默跳过。
     */
    private static void logWriterFailure(RenderType renderType, VertexConsumer consumer,
                                         IllegalStateException e) {
        // compareAndSet lets exactly one caller, across threads, win the single full log.
        if (WRITER_FAILURE_LOGGED.compareAndSet(false, true)) {
            PROBE_LOG.error("[nodegraph/RenderSink] geometry write dropped: buffer ended mid-write. "
                            + "renderType={} consumer={}@{} — 完整栈见异常（后续同类事件静默跳过）",
                    renderType, consumer.getClass().getSimpleName(),
                    Integer.toHexString(System.identityHashCode(consumer)), e);
        }
    }

    /** 记录 consumer 自第一次见此 renderType 起是否被替换。 */
    private static void probeConsumerSwap(RenderType renderType, VertexConsumer consumer) {
        String key = renderType.toString();
        int hash = System.identityHashCode(consumer);
        // put returns the earlier hash. Example: the first consumer, hash 1a2b, logs "first"; the
        // same hash later logs nothing; a new hash 3c4d logs SWAP 1a2b -> 3c4d. prev != hash
        // unboxes prev, so the values are compared, not the objects.
        Integer prev = PROBE_SEEN.put(key, hash);
        if (prev == null) {
            PROBE_LOG.warn("[renderProbe] first rt={} consumer={}@{}",
                    key, consumer.getClass().getSimpleName(), Integer.toHexString(hash));
        } else if (prev != hash) {
            PROBE_LOG.warn("[renderProbe] SWAP rt={} consumer {}@{} -> {}@{}",
                    key,
                    consumer.getClass().getSimpleName(), Integer.toHexString(prev),
                    consumer.getClass().getSimpleName(), Integer.toHexString(hash));
        }
    }

    @Override
    public void flush() {
        // 节点由 collector 持有，此处为空操作。
    }

    @Override
    public FlushMode flushMode() {
        // Each submit is already its own collector node, so there is no batch-level flush.
        return FlushMode.PER_SUBMIT;
    }

    @Override
    public SkinningSupport skinningSupport(PortRenderPass pass, PortResourceLocation texture) {
        // 批内策略不允许 GPU 蒙皮时直接否决；否则走 NgSkinningManager 的判定。
        if (batching() && !policy.allowGpuSkinning()) {
            return SkinningSupport.DISABLED_BY_BATCH;
        }
        return NgSkinningManager.support();
    }

    @Override
    public int submitCount() {
        return submits;
    }

    @Override
    public BatchScope openBatch(BatchPolicy policy) {
        // A nested open only deepens the count. The outer policy stays, and the warning is logged
        // once per sink.
        if (batchDepth > 0) {
            if (!nestedPolicyWarned) {
                nestedPolicyWarned = true;
                BATCH_LOG.warn("[renderBatch] 嵌套 openBatch 的策略 {} 被忽略：批次策略由最外层 openBatch 决定", policy);
            }
            batchDepth++;
            return new Scope(false);
        }
        // An outermost open replaces the policy and resets the depth to 1.
        this.policy = policy;
        batchDepth = 1;
        return new Scope(true);
    }

    private boolean batching() {
        return batchDepth > 0;
    }

    private BatchStats stats() {
        // draws / vanillaEndBatches 不由本 sink 统计，固定为 0。
        return new BatchStats(submits, skinnedSubmits, seenRenderTypes.size(), 0, 0);
    }

    /**
     * Only the scope returned by an outermost openBatch restores the sink to the non-batching
     * DEFER state when closed.
     */
    private final class Scope implements BatchScope {
        private final boolean outermost;
        private boolean closed;

        Scope(boolean outermost) {
            this.outermost = outermost;
        }

        @Override
        public void close() {
            // Closing again does nothing, so a scope decrements the depth at most once.
            if (closed) {
                return;
            }
            closed = true;
            // The guard keeps the depth from going below zero when an outermost close has already
            // cleared it.
            if (batchDepth > 0) {
                batchDepth--;
            }
            if (outermost) {
                // Forces the depth to zero even if inner scopes are still open. Example: outer
                // opens (1), inner opens (2), outer closes (0); the inner scope then reports
                // isOpen false, and closing it leaves the depth at 0.
                batchDepth = 0;
                policy = BatchPolicy.DEFER;
            }
        }

        @Override
        public BatchStats stats() {
            return DeferredRenderSink.this.stats();
        }

        @Override
        public boolean isOpen() {
            // False once this scope is closed, or once an outermost close has ended batching.
            return !closed && batchDepth > 0;
        }
    }

    @Override
    public SubmitNodeCollector submitNodeCollector() {
        return collector;
    }
}
