package io.github.tt432.eyelib.client.render;

import io.github.tt432.eyelib.capability.component.ModelComponent;
import io.github.tt432.eyelib.material.port.PortRenderPass;
import io.github.tt432.eyelib.util.PortResourceLocation;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/** The texture and render pass one model component is drawn with. */
final class RenderOutputs {
    private RenderOutputs() {
    }

    /** @param isSolid single-sided; a double-sided pass uses the bake with back faces */
    record Output(PortResourceLocation texture, PortRenderPass pass, boolean isSolid) {
    }

    /** Null unless the component is ready; the host is not consulted. */
    static @Nullable Output resolve(@Nullable Entity host, ModelComponent component) {
        PortResourceLocation texture = component.getTexture();
        PortRenderPass pass = component.getRenderPass();
        return !component.readyForRendering() || texture == null || pass == null ? null
                : new Output(texture, pass, !pass.doubleSided());
    }
}
