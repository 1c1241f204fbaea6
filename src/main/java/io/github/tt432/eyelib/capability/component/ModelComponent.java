package io.github.tt432.eyelib.capability.component;

import io.github.tt432.eyelib.material.port.PortRenderPass;
import io.github.tt432.eyelib.model.Model;
import io.github.tt432.eyelib.util.PortResourceLocation;

import org.jspecify.annotations.Nullable;

/**
 * One model to draw: the geometry an active render controller picked, with its texture, mesh texture
 * and render pass.
 */
public final class ModelComponent {
    private final String geometryKey;
    private final @Nullable Model model;
    private final @Nullable PortResourceLocation texture;
    private final @Nullable PortResourceLocation meshTexture;
    private final @Nullable PortRenderPass renderPass;

    /**
     * @param geometryKey the client entity's geometry key, e.g. {@code "default"}
     * @param meshTexture the texture the UVs are laid out for, null when it is the texture itself
     */
    public ModelComponent(String geometryKey, @Nullable Model model, @Nullable PortResourceLocation texture,
                          @Nullable PortResourceLocation meshTexture, @Nullable PortRenderPass renderPass) {
        this.geometryKey = geometryKey;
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

    public String geometryKey() {
        return geometryKey;
    }

    /** Model, texture and pass are all known. */
    public boolean readyForRendering() {
        return model != null && texture != null && renderPass != null;
    }
}
