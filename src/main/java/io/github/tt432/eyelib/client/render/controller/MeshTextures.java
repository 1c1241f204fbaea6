package io.github.tt432.eyelib.client.render.controller;

import io.github.tt432.eyelib.importer.entity.BrClientEntity;
import io.github.tt432.eyelib.model.Model;
import io.github.tt432.eyelib.util.PortResourceLocation;

import java.util.List;

import org.jspecify.annotations.Nullable;

/** Finds the texture a geometry's UVs are laid out for. */
public final class MeshTextures {
    private MeshTextures() {
    }

    /** The texture under the geometry's own key; null without one or without a model. */
    public static @Nullable PortResourceLocation resolve(List<Model> models, BrClientEntity entity, String geometryKey) {
        if (models.isEmpty()) return null;
        String texture = entity.textures().get(geometryKey);
        return texture == null ? null : PortResourceLocation.parse(texture);
    }
}
