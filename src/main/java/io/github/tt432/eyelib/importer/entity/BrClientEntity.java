package io.github.tt432.eyelib.importer.entity;

import io.github.tt432.eyelib.molang.MolangValue;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/** A decoded client entity or attachable; maps keep file order, only conditioned controllers have conditions. */
public record BrClientEntity(
        String identifier,
        Map<String, String> materials,
        Map<String, String> textures,
        Map<String, String> geometry,
        Map<String, String> animations,
        List<String> render_controllers,
        Map<String, MolangValue> renderControllerConditions,
        Optional<Scripts> scripts,
        Toggles toggles
) {
    public boolean enable_attachables() {
        return toggles.enable_attachables();
    }

    public boolean hide_armor() {
        return toggles.hide_armor();
    }

    public boolean held_item_ignores_lighting() {
        return toggles.held_item_ignores_lighting();
    }

    public @Nullable MolangValue held_item_scale() {
        return toggles.held_item_scale();
    }

    public record Toggles(boolean enable_attachables, boolean hide_armor, boolean held_item_ignores_lighting,
                          @Nullable MolangValue held_item_scale) {
    }

    /** {@code pre_animation} is ZERO when absent. */
    public record Scripts(MolangValue pre_animation, List<Animate> animate) {
    }

    /** The condition is null for a bare name. */
    public record Animate(String name, @Nullable MolangValue condition) {
    }
}
