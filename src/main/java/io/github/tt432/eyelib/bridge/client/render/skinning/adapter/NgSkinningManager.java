/*
 * Gates GPU skinning. support checks the eyelib.ngSkinning system property first, then whether the
 * render device has the shader storage buffer extension enabled. createSession returns a session
 * only when both checks pass and null otherwise.
 */
package io.github.tt432.eyelib.bridge.client.render.skinning.adapter;

import com.mojang.blaze3d.systems.RenderSystem;

import io.github.tt432.eyelib.bridge.client.render.SkinningSupport;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Decides whether GPU skinning can run and opens its sessions. */
public final class NgSkinningManager {
    private static final String ENGINE_EXTENSION = "GL_ARB_shader_storage_buffer_object";

    private NgSkinningManager() {
    }

    /** {@code -Deyelib.ngSkinning=false} turns it off. */
    public static SkinningSupport support() {
        // Only the exact string "false" turns it off; "FALSE" or any other value leaves it on.
        if ("false".equals(System.getProperty("eyelib.ngSkinning", "true"))) return SkinningSupport.OFF_BY_FLAG;
        return RenderSystem.getDevice().getEnabledExtensions().contains(ENGINE_EXTENSION)
                ? SkinningSupport.AVAILABLE
                : SkinningSupport.NO_ENGINE_PATH;
    }

    public static @Nullable NgSkinningSession createSession(RenderType renderType, Identifier texture) {
        return support() == SkinningSupport.AVAILABLE ? new NgSkinningSession(renderType, texture) : null;
    }
}
