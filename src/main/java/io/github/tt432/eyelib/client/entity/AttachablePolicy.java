package io.github.tt432.eyelib.client.entity;

import io.github.tt432.eyelib.bridge.client.render.adapter.RenderPorts;
import io.github.tt432.eyelib.capability.RenderData;
import io.github.tt432.eyelib.importer.entity.BrClientEntity;
import io.github.tt432.eyelib.molang.MolangScope;
import io.github.tt432.eyelib.molang.MolangValue;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Centralizes the BR attachable / armor visibility and lighting knobs so that
 * render hooks read them from one place.
 */
public final class AttachablePolicy {
    private AttachablePolicy() {
    }

    /**
     * Resolves the active BrClientEntity for the supplied entity, or null when
     * none is attached.
     */
    public static @Nullable BrClientEntity clientEntityOf(@Nullable Entity holder) {
        if (holder == null) {
            return null;
        }
        RenderData<?> rd = RenderData.peekComponent(holder);
        if (rd == null) {
            return null;
        }
        return rd.getClientEntityComponent().getClientEntity();
    }

    /**
     * @return whether attachables of any stack should be rendered for this entity.
     */
    public static boolean allowsAttachables(@Nullable BrClientEntity clientEntity) {
        // With no client entity, attachables render by default.
        return clientEntity == null || clientEntity.enable_attachables();
    }

    /**
     * @return whether armor should be rendered. Honors the stricter
     * {@code hide_armor} override on top of {@link #allowsAttachables(BrClientEntity)}.
     */
    public static boolean allowsArmor(@Nullable BrClientEntity clientEntity) {
        // A missing client entity allows armor; otherwise armor needs attachables enabled and
        // hide_armor off.
        return allowsAttachables(clientEntity) && (clientEntity == null || !clientEntity.hide_armor());
    }

    /**
     * Convenience: whether a stack, armor or not, is allowed to render.
     * Places that already know they are dealing with armor can call
     * {@link #allowsArmor} directly.
     */
    public static boolean allows(@Nullable BrClientEntity clientEntity, boolean armorStack) {
        return armorStack ? allowsArmor(clientEntity) : allowsAttachables(clientEntity);
    }

    /**
     * @return whether the supplied stack is an armor item for the given slot.
     */
    public static boolean isArmorStack(@Nullable LivingEntity holder, @Nullable EquipmentSlot slot, ItemStack stack) {
        // A null holder or slot, or an empty stack, is never armor, and the port lookup is
        // skipped.
        if (holder == null || slot == null || stack.isEmpty()) {
            return false;
        }

        return RenderPorts.get().renderSystemPort().isArmorItem(stack, slot);
    }

    /**
     * Applies the {@code held_item_ignores_lighting} override on top of the
     * vanilla packed light. Returns the full-bright sentinel when the client
     * entity opts in, otherwise returns the input packed light.
     */
    public static int heldItemLight(@Nullable BrClientEntity clientEntity, int packedLight) {
        if (clientEntity != null && clientEntity.held_item_ignores_lighting()) {
            // Packed light holds block light in the low 16 bits and sky light in the high 16; 0xF0
            // in each half is level 15, full bright.
            return 0xF000_F0;
        }
        return packedLight;
    }

    /**
     * Evaluates {@code held_item_scale} for the supplied entity, returning a
     * usable positive multiplier. Missing values default to 1.0; zero or
     * negative values, NaN/Infinity, and molang evaluation errors
     * fall back to 1.0 rather than scaling.
     */
    public static float heldItemScale(@Nullable BrClientEntity clientEntity, @Nullable MolangScope scope) {
        if (clientEntity == null) {
            return 1F;
        }

        MolangValue value = clientEntity.held_item_scale();
        // Without a scope the expression cannot be evaluated, so it counts as missing.
        if (value == null || scope == null) {
            return 1F;
        }

        double raw;
        try {
            raw = value.eval(scope);
        } catch (RuntimeException e) {
            return 1F;
        }

        return sanitizeHeldItemScale(raw);
    }

    /**
     * Validates a raw evaluated held_item_scale value. Returns the float
     * multiplier to apply, or 1.0 when the value is unusable (<= 0, NaN, Infinity).
     */
    public static float sanitizeHeldItemScale(double raw) {
        // The negated comparison also rejects NaN, since every comparison with NaN is false;
        // isFinite then rejects positive infinity. Example: 0.5 gives 0.5F, while 0, -2 and NaN
        // give 1F.
        if (!(raw > 0D) || !Double.isFinite(raw)) {
            return 1F;
        }
        return (float) raw;
    }
}
