package io.github.tt432.eyelib.client.render.pipeline;

import io.github.tt432.eyelib.animation.AnimationEffects;
import io.github.tt432.eyelib.animation.ModelRuntimeData;

import net.minecraft.world.entity.LivingEntity;

/**
 * The animation state one non-rendering entity tick produced.
 */
public record EntityTickResult(LivingEntity entity, ModelRuntimeData tickedInfos, AnimationEffects effects) {
}
