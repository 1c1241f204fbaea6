package io.github.tt432.eyelib.capability.component;

import io.github.tt432.eyelib.material.port.PortRenderPass;
import io.github.tt432.eyelib.model.Model;
import io.github.tt432.eyelib.util.PortResourceLocation;

import org.jspecify.annotations.Nullable;

/**
 * One model to draw with its texture, mesh texture (the one its UVs are laid out for, null when it
 * is the texture) and render pass.
 */
public final class ModelComponent {
    private final @Nullable Model model;
    private final @Nullable PortResourceLocation texture;
    private final @Nullable PortResourceLocation meshTexture;
    private final @Nullable PortRenderPass renderPass;

    public ModelComponent(@Nullable Model model, @Nullable PortResourceLocation texture,
                          @Nullable PortResourceLocation meshTexture, @Nullable PortRenderPass renderPass) {
        this.model = model;
        this.texture = texture;
        this.meshTexture = meshTexture;
        this.renderPass = renderPass;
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

    /** Model, texture and pass are all known. */
    public boolean readyForRendering() {
        return model != null && texture != null && renderPass != null;
    }
}
