/*
 * Mixin invoker that lets callers cast a renderer to this interface to reach its white-overlay
 * progress method.
 */
package io.github.tt432.eyelib.mixin;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * 使 {@link LivingEntityRenderer#getWhiteOverlayProgress(LivingEntityRenderState)} 可通过 mixin 调用。
 */
@Mixin(LivingEntityRenderer.class)
public interface LivingEntityRendererAccessor {
    /**
     * The generated body forwards the render state to the target method and returns its float.
     */
    @Invoker
    float callGetWhiteOverlayProgress(LivingEntityRenderState state);
}
