package io.github.tt432.eyelib.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.tt432.eyelib.bridge.client.render.RenderSink;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/** What the equipment, attachment and leash renderers draw with for one host in one frame. */
public record SimpleRenderAction<T extends Entity>(
        @Nullable T entity,
        float partialTick,
        PoseStack poseStack,
        MultiBufferSource multiBufferSource,
        RenderSink sink,
        int overlay
) {
}
