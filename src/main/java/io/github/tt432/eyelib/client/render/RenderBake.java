package io.github.tt432.eyelib.client.render;

import io.github.tt432.eyelib.bridge.client.render.bake.ModelBakePort;
import io.github.tt432.eyelib.bridge.material.ResourceLocationBridge;
import io.github.tt432.eyelib.capability.RenderData;
import io.github.tt432.eyelib.capability.component.ModelComponent;
import io.github.tt432.eyelib.client.manager.ModelManager;
import io.github.tt432.eyelib.client.render.controller.MeshTextures;
import io.github.tt432.eyelib.importer.entity.BrClientEntity;
import io.github.tt432.eyelib.model.Model;
import io.github.tt432.eyelib.util.PortResourceLocation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * Two-sided bake state queries and warm-up over {@link ModelBakePort}, keyed by model, texture and mesh
 * texture.
 */
final class RenderBake {
    private RenderBake() {
    }

    /**
     * Looks up the two-sided bake for one output.
     *
     * @return {@link BakeState#BAKED} when a baked model exists, {@link BakeState#UNAVAILABLE} when a
     *         prior warm failed, else {@link BakeState#PENDING}.
     */
    static BakeState state(Model model, boolean isSolid, PortResourceLocation texture,
                           PortResourceLocation meshTexture) {
        var mcTexture = ResourceLocationBridge.toMc(texture);
        var mcMesh = ResourceLocationBridge.toMc(meshTexture);
        // A baked model takes precedence over a recorded warm failure. The failure lookup is keyed
        // without solidity.
        if (ModelBakePort.twoSidePeekBakedModel(model, isSolid, mcTexture, mcMesh) != null) {
            return BakeState.BAKED;
        }
        return ModelBakePort.twoSideWarmFailed(model, mcTexture, mcMesh)
                ? BakeState.UNAVAILABLE
                : BakeState.PENDING;
    }

    static void warmAsync(Model model, PortResourceLocation texture, PortResourceLocation meshTexture) {
        var mcTexture = ResourceLocationBridge.toMc(texture);
        var mcMesh = ResourceLocationBridge.toMc(meshTexture);
        ModelBakePort.twoSideWarmAsync(model, mcTexture, mcMesh);
    }

    /** Convenience overload for a {@link BakeTarget}. */
    static void warmAsync(BakeTarget target) {
        warmAsync(target.model(), target.texture(), target.meshTexture());
    }

    /**
     * Enumerates the bake targets of a client entity: for each known geometry, the textures it may be
     * drawn with, paired with its mesh texture (or the texture itself when there is none).
     */
    static List<BakeTarget> enumerate(BrClientEntity clientEntity) {
        List<BakeTarget> targets = new ArrayList<>();
        // Deduplicates texture paths, keeping first-declared order. iterator().next() below is
        // therefore the first declared texture.
        Set<String> distinctTextures = new LinkedHashSet<>(clientEntity.textures().values());
        for (Map.Entry<String, String> geometry : clientEntity.geometry().entrySet()) {
            Model model = ModelManager.INSTANCE.get(geometry.getValue());
            // Geometry not loaded in ModelManager yields no target.
            if (model == null) continue;
            // Resolved per geometry key. A null result makes the texture serve as its own mesh
            // texture.
            PortResourceLocation mesh = MeshTextures.resolve(
                    java.util.Collections.singletonList(model), clientEntity, geometry.getKey());
            // Without controllers, each geometry gets at most one target. With controllers, it
            // gets one target per distinct texture: 2 geometries and 3 textures give 6 targets.
            if (clientEntity.render_controllers().isEmpty()) {
                // without render controllers: the texture under the geometry's key, else the first texture
                String texture = clientEntity.textures().get(geometry.getKey());
                if (texture == null) {
                    // With no textures at all, this geometry is skipped.
                    if (distinctTextures.isEmpty()) continue;
                    texture = distinctTextures.iterator().next();
                }
                var location = PortResourceLocation.parse(texture);
                targets.add(new BakeTarget(model, location, mesh != null ? mesh : location));
            } else {
                for (String texture : distinctTextures) {
                    var location = PortResourceLocation.parse(texture);
                    targets.add(new BakeTarget(model, location, mesh != null ? mesh : location));
                }
            }
        }
        return targets;
    }

    /**
     * Bake state of one RenderData: PENDING if any output is pending, else UNAVAILABLE if any failed,
     * else BAKED.
     */
    static BakeState dataState(@Nullable Entity host, RenderData<?> cap) {
        // Precedence is PENDING, then UNAVAILABLE, then BAKED. No usable components gives BAKED.
        boolean anyPending = false;
        boolean anyUnavailable = false;
        for (ModelComponent modelComponent : cap.getModelComponents()) {
            var model = modelComponent.getModel();
            if (model == null) continue;
            var output = RenderOutputs.resolve(host, modelComponent);
            // Components without a model or a resolved output do not affect the state.
            if (output == null) continue;
            // This is the same mesh fallback targets() uses, so state queries and warm-ups hit the
            // same keys.
            var mesh = modelComponent.getMeshTexture() != null
                    ? modelComponent.getMeshTexture() : output.texture();
            switch (state(model, output.isSolid(), output.texture(), mesh)) {
                case PENDING -> anyPending = true;
                case UNAVAILABLE -> anyUnavailable = true;
                default -> {
                }
            }
        }
        if (anyPending) return BakeState.PENDING;
        return anyUnavailable ? BakeState.UNAVAILABLE : BakeState.BAKED;
    }

    /** Warms every output's bake off-thread; returns the number of targets warmed. */
    static int warmData(@Nullable Entity host, RenderData<?> cap) {
        // Targets that are already baked or have failed are not filtered out. The count includes
        // them.
        List<BakeTarget> targets = targets(host, cap);
        for (BakeTarget target : targets) {
            warmAsync(target);
        }
        return targets.size();
    }

    /**
     * One target per component that has both a model and a resolved output. BakeTarget carries no
     * solidity, since warming takes none.
     */
    static List<BakeTarget> targets(@Nullable Entity host, RenderData<?> cap) {
        List<BakeTarget> targets = new ArrayList<>(cap.getModelComponents().size());
        for (ModelComponent modelComponent : cap.getModelComponents()) {
            var model = modelComponent.getModel();
            if (model == null) continue;
            var output = RenderOutputs.resolve(host, modelComponent);
            if (output == null) continue;
            var mesh = modelComponent.getMeshTexture() != null
                    ? modelComponent.getMeshTexture() : output.texture();
            targets.add(new BakeTarget(model, output.texture(), mesh));
        }
        return targets;
    }
}
