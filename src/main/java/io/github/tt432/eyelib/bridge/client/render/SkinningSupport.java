/*
 * Outcomes of a skinning query; DeferredRenderSink returns DISABLED_BY_BATCH itself.
 */
package io.github.tt432.eyelib.bridge.client.render;

/** 蒙皮判定结果，由 {@link RenderSink#skinningSupport} 返回。 */
public enum SkinningSupport {
    AVAILABLE,
    OFF_BY_FLAG,
    NO_ENGINE_PATH,
    SHADER_PACK_ACTIVE,
    OUTSIDE_STAGE_WINDOW,
    PASS_NOT_SKINNABLE,
    DISABLED_BY_BATCH
}
