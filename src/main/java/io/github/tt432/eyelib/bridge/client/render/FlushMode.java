package io.github.tt432.eyelib.bridge.client.render;

/**
 * 批内/换层 flush 语义。
 *
 * <ul>
 * <li>{@link #PER_SUBMIT}：每条 submit 各自提交。</li>
 * <li>{@link #PER_BATCH}：仅在批边界提交。</li>
 * </ul>
 */
public enum FlushMode {
    /**
     * The mode DeferredRenderSink reports and the RenderSink default.
     */
    PER_SUBMIT,
    PER_BATCH
}
