/*
 * Maps a render pass plus a texture to a cached RenderType, building one RenderPipeline per pass
 * the first time it is needed. toRenderType keys its cache on the pair and calls pipeline, which
 * sets culling and blending from the pass and registers the result with IrisPipelineCompat before
 * caching it. name supplies the suffix shared by the pipeline location and the RenderType name.
 * Neither cache is ever cleared.
 */
package io.github.tt432.eyelib.bridge.material;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import io.github.tt432.eyelib.bridge.client.compat.iris.IrisPipelineCompat;
import io.github.tt432.eyelib.material.port.PassTier;
import io.github.tt432.eyelib.material.port.PortRenderPass;
import io.github.tt432.eyelib.material.render.BrRenderState;
import io.github.tt432.eyelib.util.PortResourceLocation;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

/** Turns a render pass and a texture into the host's RenderType. */
public final class MaterialPort {
    /** One pipeline per pass, handed to Iris once when it is built. */
    private static final Map<PortRenderPass, RenderPipeline> PIPELINES = new ConcurrentHashMap<>();
    /**
     * Keyed by the TypeKey record, so equal pass and texture pairs share one RenderType.
     */
    private static final Map<TypeKey, RenderType> RENDER_TYPES = new ConcurrentHashMap<>();

    private record TypeKey(PortRenderPass pass, PortResourceLocation texture) {
    }

    private MaterialPort() {
    }

    /** Cached per pass and texture. */
    public static RenderType toRenderType(PortRenderPass pass, PortResourceLocation texture) {
        return RENDER_TYPES.computeIfAbsent(new TypeKey(pass, texture), key -> RenderType.create(
                "eyelib_" + name(pass) + "[" + texture + "]", pipeline(pass), ResourceLocationBridge.toMc(texture)));
    }

    private static RenderPipeline pipeline(PortRenderPass pass) {
        // On a ConcurrentHashMap, computeIfAbsent applies the builder and the Iris assignment at
        // most once per pass.
        return PIPELINES.computeIfAbsent(pass, key -> {
            // A double-sided pass turns culling off, and only the BLEND tier turns blending on.
            RenderPipeline pipeline = RenderPipeline.builder()
                    .withLocation(Identifier.fromNamespaceAndPath("eyelib", "pipeline/" + name(pass)))
                    .withCull(!pass.doubleSided())
                    .withBlend(pass.tier() == PassTier.BLEND)
                    .build();
            // Done inside the mapping function, so each pipeline is assigned before any caller can
            // get it from the map.
            IrisPipelineCompat.assign(pipeline, BrRenderState.of(pass));
            return pipeline;
        });
    }

    /** e.g. {@code alpha_test_double_sided}. */
    private static String name(PortRenderPass pass) {
        // Lowercasing with Locale.ROOT keeps the name the same whatever the default locale is; a
        // single-sided pass gets no suffix.
        return pass.transparency().name().toLowerCase(Locale.ROOT) + (pass.doubleSided() ? "_double_sided" : "");
    }
}
