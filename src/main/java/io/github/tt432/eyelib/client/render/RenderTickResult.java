package io.github.tt432.eyelib.client.render;

import io.github.tt432.eyelib.animation.AnimationEffects;
import io.github.tt432.eyelib.animation.ModelRuntimeData;

/**
 * Non-rendering tick result: the animation poses and playback effects one
 * {@link RenderDataTick#tick} invocation left behind.
 */
public record RenderTickResult(
        ModelRuntimeData tickedInfos,
        AnimationEffects effects,
        /** Whether a scope was initialized and the tick ran at all. */
        boolean ticked
) {
    /**
     * This is a single shared instance, so every uninitialized caller receives the same
     * AnimationEffects object.
     */
    public static final RenderTickResult NOT_INITIALIZED =
            new RenderTickResult(ModelRuntimeData.EMPTY, new AnimationEffects(), false);
}
