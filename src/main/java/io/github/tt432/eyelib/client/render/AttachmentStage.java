package io.github.tt432.eyelib.client.render;

import io.github.tt432.eyelib.model.Model;
import io.github.tt432.eyelib.model.locator.LocatorEntry;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/**
 * The attachment stage of one frame: the holder's proxy attachments (equipment) and every
 * {@link AttachmentRegistry} source, each declaration drawn once per resolved anchor pose.
 */
final class AttachmentStage {
    private AttachmentStage() {
    }

    /** Every locator name of every bone, models in order, each name once. */
    static List<String> locatorNames(List<Model> models) {
        Set<String> names = new LinkedHashSet<>();
        for (Model model : models) {
            for (Model.Bone bone : model.allBones().values()) {
                List<LocatorEntry> locators = bone.locator().cubes();
                if (locators == null) continue;
                for (LocatorEntry locator : locators) {
                    names.add(locator.name());
                }
            }
        }
        return List.copyOf(names);
    }

    /** A declaration with the equipment slot it draws; the slot is null for a registry source's. */
    private record Entry(@Nullable EquipmentSlot slot, AttachmentDeclaration declaration) {
    }

    /** Runs the stage and returns the total draw count. */
    static int run(SimpleRenderAction<?> action, RenderFrame frame, @Nullable LivingEntity holder) {
        List<Entry> entries = new ArrayList<>();
        if (holder != null) {
            // Held attachables are drawn by HandItemRenderer itself, so no slot is covered by
            // another path and every proxy stays in.
            for (ProxyAttachments.SlotDeclaration proxy : ProxyAttachments.declarations(action, frame, holder, Set.of())) {
                entries.add(new Entry(proxy.slot(), proxy.declaration()));
            }
        }
        for (AttachmentSource source : AttachmentRegistry.snapshot()) {
            List<AttachmentDeclaration> declared;
            try {
                declared = source.declare(frame);
            } catch (RuntimeException e) {
                // A failing source is counted and skipped; the others still draw.
                RenderDiagnostics.recordAttachmentSourceError();
                continue;
            }
            if (declared == null) {
                RenderDiagnostics.recordAttachmentDeclarationDropped();
                continue;
            }
            for (AttachmentDeclaration declaration : declared) {
                if (declaration == null) {
                    RenderDiagnostics.recordAttachmentDeclarationDropped();
                } else {
                    entries.add(new Entry(null, declaration));
                }
            }
        }
        if (frame.primaryModel() == null && !entries.isEmpty()) {
            RenderDiagnostics.recordAttachmentWithoutBody();
        }

        // The first declaration of an identifier wins; proxies come before registry sources.
        Set<String> seen = new HashSet<>();
        Set<EquipmentSlot> handled = EnumSet.noneOf(EquipmentSlot.class);
        int total = 0;
        for (Entry entry : entries) {
            AttachmentDeclaration declaration = entry.declaration();
            if (!seen.add(declaration.identifier())) {
                RenderDiagnostics.recordDuplicateSuppressed();
                continue;
            }
            int draws = 0;
            try {
                for (AttachmentAnchor.Resolved anchor : declaration.anchor().resolve(frame)) {
                    draws += declaration.draw().draw(frame, frame.newPose(anchor.pose()), declaration.identifier());
                }
            } catch (RuntimeException e) {
                // Only a registry source's failure is contained; a proxy's is a render error.
                if (entry.slot() != null) throw e;
                RenderDiagnostics.recordAttachmentSourceError();
            }
            if (entry.slot() != null && draws > 0) {
                handled.add(entry.slot());
            }
            total += draws;
        }
        frame.setHandledSlots(handled);
        return total;
    }
}
