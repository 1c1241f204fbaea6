package io.github.tt432.eyelib.bridge.client.render;

/** 渲染批次的批合并策略。由 {@link RenderSink#openBatch(BatchPolicy)} 指定。 */
public record BatchPolicy(boolean mergeDraws, boolean allowGpuSkinning) {

    /** 默认策略：不合并 draw，允许 GPU 蒙皮。 */
    public static final BatchPolicy DEFER = new BatchPolicy(false, true);

    /** 合并 draw，批内不做 GPU 蒙皮。 */
    public static final BatchPolicy MERGE = new BatchPolicy(true, false);

    /** 合并 draw，同时允许 GPU 蒙皮。 */
    public static final BatchPolicy MERGE_KEEP_SKINNING = new BatchPolicy(true, true);
}
