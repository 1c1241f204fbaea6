/*
 * Builds, for each holder, the draw declarations for its equipment from a fixed list of seven
 * proxies over head, chest, legs, feet and both hands. declarations filters that list by slot,
 * contents and client entity policy, and wraps the renderer of each proxy that passes in an
 * AttachmentDeclaration. audit reports how each proxy's bone chains resolve on a model.
 * attachmentModel picks the bone graph those chains are resolved against, and hasEquipment is a
 * cheap test for any filled slot.
 */
package io.github.tt432.eyelib.client.render;

import io.github.tt432.eyelib.capability.component.ModelComponent;
import io.github.tt432.eyelib.client.entity.AttachablePolicy;
import io.github.tt432.eyelib.importer.entity.BrClientEntity;
import io.github.tt432.eyelib.model.GlobalBoneIdHandler;
import io.github.tt432.eyelib.model.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/**
 * The built-in proxy attachments that draw a holder's equipment (held items, head item, armor) on its
 * model's bones.
 */
public final class ProxyAttachments {
    private ProxyAttachments() {
    }

    /**
     * The proxy attachments with their bind chains: HEAD holds the head item or head armor on
     * {@code head}, CHEST and LEGS bind {@code body}, FEET {@code rightleg}, and the hands bind the
     * left/right item bones.
     */
    private static final List<ProxyAttachable> ALL = List.of(
            new ProxyAttachable("eyelib:head_item", EquipmentSlot.HEAD,
                    ProxyAttachable.Kind.HEAD_ITEM, List.of(List.of("head"))),
            new ProxyAttachable("eyelib:armor_chest", EquipmentSlot.CHEST,
                    ProxyAttachable.Kind.ARMOR_PIECE, List.of(List.of("body"), List.of("head"))),
            new ProxyAttachable("eyelib:armor_legs", EquipmentSlot.LEGS,
                    ProxyAttachable.Kind.ARMOR_PIECE, List.of(List.of("body"))),
            new ProxyAttachable("eyelib:armor_feet", EquipmentSlot.FEET,
                    ProxyAttachable.Kind.ARMOR_PIECE, List.of(List.of("rightleg"))),
            new ProxyAttachable("eyelib:armor_head", EquipmentSlot.HEAD,
                    ProxyAttachable.Kind.ARMOR_PIECE, List.of(List.of("head"))),
            new ProxyAttachable("eyelib:held_item_off", EquipmentSlot.OFFHAND,
                    ProxyAttachable.Kind.HELD_ITEM,
                    List.of(List.of("leftitem", "lefthand", "lefthandlocator"))),
            new ProxyAttachable("eyelib:held_item_main", EquipmentSlot.MAINHAND,
                    ProxyAttachable.Kind.HELD_ITEM,
                    List.of(List.of("rightitem", "righthand", "righthandlocator"))));

    /**
     * Pairs a proxy's equipment slot with the declaration built for it.
     */
    record SlotDeclaration(EquipmentSlot slot, AttachmentDeclaration declaration) {
    }

    static List<SlotDeclaration> declarations(SimpleRenderAction<?> action, RenderFrame frame,
                                              LivingEntity holder, Set<EquipmentSlot> attachableSlots) {
        BrClientEntity holderCe = AttachablePolicy.clientEntityOf(holder);
        List<SlotDeclaration> declarations = new ArrayList<>(ALL.size());
        for (ProxyAttachable proxy : ALL) {
            // A proxy is kept only when its slot is absent from attachableSlots, manages accepts
            // the slot's stack, and the policy allows the kind, with true passed for armor. The
            // two HEAD proxies never both pass: manages accepts a stack for head_item only when it
            // is not armor, and for armor_head only when it is.
            if (!attachableSlots.contains(proxy.slot()) && proxy.manages(holder)
                    && AttachablePolicy.allows(holderCe, proxy.kind() == ProxyAttachable.Kind.ARMOR_PIECE)) {
                // Each lambda ignores pose and anchorName and renders on the frame it receives.
                // The hand and head renderers report a boolean, turned into a count of 1 or 0,
                // while the armor renderer returns its count directly.
                AttachmentDraw draw = switch (proxy.kind()) {
                    case HELD_ITEM ->
                            (fr, pose, anchorName) -> HandItemRenderer.render(action, fr, holder, proxy) ? 1 : 0;
                    case HEAD_ITEM ->
                            (fr, pose, anchorName) -> HeadItemRenderer.render(action, fr, holder, proxy) ? 1 : 0;
                    case ARMOR_PIECE ->
                            (fr, pose, anchorName) -> ArmorAttachmentRenderer.render(action, fr, holder, proxy);
                };
                declarations.add(new SlotDeclaration(proxy.slot(), new AttachmentDeclaration(
                        proxy.identifier(), AttachmentAnchor.selfAnchored(), draw)));
            }
        }
        return declarations;
    }

    /** One line per proxy attachment, showing how each bind chain resolves against the model's bones. */
    public static List<String> audit(Model model) {
        List<String> lines = new ArrayList<>(ALL.size());
        for (ProxyAttachable proxy : ALL) {
            List<String> targets = new ArrayList<>(proxy.bindTargets().size());
            boolean missing = false;
            // Rendering uses only the first chain, but audit checks every chain, so armor_chest
            // also reports its head chain.
            for (List<String> chain : proxy.bindTargets()) {
                int bone = ProxyAttachable.resolveChain(model, chain);
                if (bone < 0) {
                    // One unresolved chain marks the whole line. For a model without rightleg, the
                    // feet line reads eyelib:armor_feet slot=FEET bind=rightleg->MISSING
                    // (MISSING).
                    missing = true;
                    targets.add(String.join("|", chain) + "->MISSING");
                } else {
                    targets.add(String.join("|", chain) + "->" + GlobalBoneIdHandler.get(bone));
                }
            }
            lines.add(proxy.identifier() + " slot=" + proxy.slot() + " bind=" + String.join(", ", targets)
                    + (missing ? " (MISSING)" : ""));
        }
        return lines;
    }

    /**
     * A model usable as an attachment's bone graph: the model of the ready component with the most bones,
     * or null.
     */
    static @Nullable Model attachmentModel(List<ModelComponent> components) {
        Model model = null;
        // Starting at -1 lets a ready model with zero bones still be chosen. The strict comparison
        // keeps the earliest component on a tie, and null is returned when no ready component has
        // a model.
        int best = -1;
        for (ModelComponent component : components) {
            if (!component.readyForRendering()) continue;
            Model candidate = component.getModel();
            if (candidate == null) continue;
            int boneCount = candidate.allBones().size();
            if (boneCount > best) {
                best = boneCount;
                model = candidate;
            }
        }
        return model;
    }

    /**
     * True when any of the six slots the proxies read holds a stack; evaluation stops at the first
     * filled slot.
     */
    static boolean hasEquipment(LivingEntity holder) {
        return !holder.getMainHandItem().isEmpty() || !holder.getOffhandItem().isEmpty()
                || !holder.getItemBySlot(EquipmentSlot.HEAD).isEmpty()
                || !holder.getItemBySlot(EquipmentSlot.CHEST).isEmpty()
                || !holder.getItemBySlot(EquipmentSlot.LEGS).isEmpty()
                || !holder.getItemBySlot(EquipmentSlot.FEET).isEmpty();
    }
}
