package io.github.tt432.eyelib.mixin.client;

import com.mojang.blaze3d.vertex.MeshData;

import io.github.tt432.eyelib.debug.rendercount.RenderTypeDrawStats;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Records each {@link RenderType} draw call in {@link RenderTypeDrawStats}, keyed by the name read
 * through {@link RenderTypeNameAccessor26}.
 */
@Mixin(RenderType.class)
public abstract class RenderTypeDrawCounterMixin26 {
    /**
     * Injected at the head, so every draw call is counted, even one that returns early.
     */
    @Inject(method = "draw", at = @At("HEAD"))
    private void eyelib$countRenderTypeDraw(MeshData mesh, CallbackInfo ci) {
        // The cast goes through Object because the compiler does not know RenderType implements
        // the accessor.
        RenderTypeDrawStats.record(((RenderTypeNameAccessor26) (Object) this).eyelib$name());
    }
}
