package io.github.tt432.eyelib.bridge.client.render;

/** 批次统计快照。 */
public record BatchStats(int submits, int skinnedSubmits, int renderTypes, int draws, int vanillaEndBatches) {
}
