package io.github.tt432.eyelib.client.render;

import io.github.tt432.eyelib.bridge.client.render.adapter.RenderPorts;
import io.github.tt432.eyelib.model.GlobalBoneIdHandler;
import io.github.tt432.eyelib.model.Model;

import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * One proxy attachment: the {@link EquipmentSlot} it reads, the kind of content it draws, and the
 * bind-target bone-name chains, each resolved to its first candidate present in the model.
 */
record ProxyAttachable(String identifier, EquipmentSlot slot, Kind kind,
                       List<List<String>> bindTargets) {

    /** Draw content: held item, head item, or armor piece. */
    enum Kind {HELD_ITEM, HEAD_ITEM, ARMOR_PIECE}

    /**
     * This proxy draws something for the holder: the slot is occupied and its contents match the kind
     * (held proxies always; head-item proxies non-armor stacks only; armor proxies armor stacks only).
     */
    boolean manages(LivingEntity holder) {
        // Every kind reads its own slot. HELD proxies bind to MAINHAND or OFFHAND.
        ItemStack stack = holder.getItemBySlot(slot);
        if (stack.isEmpty()) return false;
        // Armor-ness is tested for every kind, but HELD_ITEM ignores it. This check is what keeps
        // the two HEAD proxies exclusive.
        boolean armor = RenderPorts.get()
                .renderSystemPort().isArmorItem(stack, slot);
        return switch (kind) {
            case HELD_ITEM -> true;
            case HEAD_ITEM -> !armor;
            case ARMOR_PIECE -> armor;
        };
    }

    /** The bone resolved from the first bind-target chain; {@code -1} when none resolves. */
    int resolveBindTarget(Model model) {
        // Only the first chain is used for rendering. Any later chains are resolved only by the
        // audit.
        if (bindTargets.isEmpty()) return -1;
        return resolveChain(model, bindTargets.get(0));
    }

    /** First candidate bone present in the model, in list order; {@code -1} when none. */
    static int resolveChain(Model model, List<String> candidates) {
        for (String candidate : candidates) {
            // Names become global ids, and presence is tested by id in the model's bone map.
            int id = GlobalBoneIdHandler.get(candidate);
            if (model.allBones().containsKey(id)) return id;
        }
        return -1;
    }
}
