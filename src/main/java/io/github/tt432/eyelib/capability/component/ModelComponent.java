package io.github.tt432.eyelib.capability.component;

import io.github.tt432.eyelib.client.render.controller.BrRenderController;
import io.github.tt432.eyelib.material.port.PortRenderPass;
import io.github.tt432.eyelib.model.Model;
import io.github.tt432.eyelib.molang.MolangScope;
import io.github.tt432.eyelib.util.PortResourceLocation;

import it.unimi.dsi.fastutil.ints.Int2BooleanOpenHashMap;

import org.jspecify.annotations.Nullable;

/**
 * One model to draw with its texture, mesh texture (the one its UVs are laid out for, null when it
 * is the texture), render pass and the render controller that chose it (null without one).
 */
public final class ModelComponent {
    private final @Nullable Model model;
    private final @Nullable PortResourceLocation texture;
    private final @Nullable PortResourceLocation meshTexture;
    private final @Nullable PortRenderPass renderPass;
    private final @Nullable BrRenderController renderController;

    public ModelComponent(@Nullable Model model, @Nullable PortResourceLocation texture,
                          @Nullable PortResourceLocation meshTexture, @Nullable PortRenderPass renderPass,
                          @Nullable BrRenderController renderController) {
        this.model = model;
        this.texture = texture;
        this.meshTexture = meshTexture;
        this.renderPass = renderPass;
        this.renderController = renderController;
    }

    public @Nullable Model getModel() {
        return model;
    }

    public @Nullable PortResourceLocation getTexture() {
        return texture;
    }

    public @Nullable PortResourceLocation getMeshTexture() {
        return meshTexture;
    }

    public @Nullable PortRenderPass getRenderPass() {
        return renderPass;
    }

    /** The controller's part_visibility for this frame; empty (every bone shown) without a controller or model. */
    public Int2BooleanOpenHashMap partVisibility(MolangScope scope) {
        return renderController == null || model == null ? new Int2BooleanOpenHashMap()
                : renderController.partVisibility(model, scope);
    }

    /** Model, texture and pass are all known. */
    public boolean readyForRendering() {
        return model != null && texture != null && renderPass != null;
    }
}
