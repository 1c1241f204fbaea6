/*
 * Gathers one frame's attachment declarations, first the holder's proxy declarations tagged with
 * their equipment slot and then those of every registry source, and draws each one at every pose
 * its anchor resolves to. Null lists or entries and throwing sources are counted in
 * RenderDiagnostics and skipped, and a repeated identifier is drawn only the first time. run
 * returns the summed draw counts and tells the frame which slots drew at least once. locatorNames
 * separately collects distinct locator names across models.
 */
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

/** Draws the holder's proxy attachments and every {@link AttachmentRegistry} source at each anchor pose. */
final class AttachmentStage {
    private AttachmentStage() {
    }

    /** Every locator name of every bone, models in order, each name once. */
    static List<String> locatorNames(List<Model> models) {
        // A LinkedHashSet drops duplicates but keeps first-seen order; for example, models
        // declaring [a, b] and [b, c] give [a, b, c].
        Set<String> names = new LinkedHashSet<>();
        for (Model model : models) {
            for (Model.Bone bone : model.allBones().values()) {
                List<LocatorEntry> locators = bone.locator().locators();
                // A bone with no locator list contributes nothing.
                if (locators == null) continue;
                for (LocatorEntry locator : locators) {
                    names.add(locator.name());
                }
            }
        }
        return List.copyOf(names);
    }

    /** The slot is null for a registry source's declaration. */
    private record Entry(@Nullable EquipmentSlot slot, AttachmentDeclaration declaration) {
    }

    /** Returns the total draw count. */
    static int run(SimpleRenderAction<?> action, RenderFrame frame, @Nullable LivingEntity holder) {
        List<Entry> entries = new ArrayList<>();
        if (holder != null) {
            // held attachables are drawn by HandItemRenderer, so every proxy stays in
            for (ProxyAttachments.SlotDeclaration proxy : ProxyAttachments.declarations(action, frame, holder, Set.of())) {
                entries.add(new Entry(proxy.slot(), proxy.declaration()));
            }
        }
        for (AttachmentSource source : AttachmentRegistry.snapshot()) {
            List<AttachmentDeclaration> declared;
            // A source that throws while declaring is counted and skipped, and the other sources
            // still draw.
            try {
                declared = source.declare(frame);
            } catch (RuntimeException e) {
                RenderDiagnostics.recordAttachmentSourceError();
                continue;
            }
            // A null list, or a null entry inside one, is counted as dropped instead of failing
            // the frame.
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
        // This only records the condition; the declarations are still drawn.
        if (frame.primaryModel() == null && !entries.isEmpty()) {
            RenderDiagnostics.recordAttachmentWithoutBody();
        }

        // the first declaration of an identifier wins
        Set<String> seen = new HashSet<>();
        // Holds the slots whose proxy drew at least once; registry entries, having a null slot,
        // never add to it.
        Set<EquipmentSlot> handled = EnumSet.noneOf(EquipmentSlot.class);
        int total = 0;
        for (Entry entry : entries) {
            AttachmentDeclaration declaration = entry.declaration();
            // Set.add returns false for an identifier already seen, so the repeat is counted and
            // not drawn, even when the first one drew nothing.
            if (!seen.add(declaration.identifier())) {
                RenderDiagnostics.recordDuplicateSuppressed();
                continue;
            }
            int draws = 0;
            try {
                // One declaration can resolve to several anchors; two resolved poses mean two draw
                // calls whose counts add up.
                for (AttachmentAnchor.Resolved anchor : declaration.anchor().resolve(frame)) {
                    draws += declaration.draw().draw(frame, frame.newPose(anchor.pose()), declaration.identifier());
                }
            } catch (RuntimeException e) {
                // only a registry source's failure is contained
                if (entry.slot() != null) throw e;
                // Reaching this line means a registry declaration threw; the draws it made before
                // the exception still count toward the total.
                RenderDiagnostics.recordAttachmentSourceError();
            }
            // A proxy's slot counts as handled only if it actually drew something.
            if (entry.slot() != null && draws > 0) handled.add(entry.slot());
            total += draws;
        }
        // Set on every run, even when no slot was handled.
        frame.setHandledSlots(handled);
        return total;
    }
}
