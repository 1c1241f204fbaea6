/*
 * Gives every bone of a baked model that has at least four vertices its own dense slot index,
 * ordered by ascending bone id, and adds up those bones' vertex counts. planSlots does all the
 * work in one pass and returns the slot count, the vertex total, the slot-to-bone array and the
 * inverse bone-to-slot map together in one SlotPlan.
 */
package io.github.tt432.eyelib.bridge.client.render.skinning.adapter;

import io.github.tt432.eyelib.bridge.client.render.bake.BakedModel;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.Arrays;

/** Plans a baked model's skinning slots: one per bone with a quad. */
public final class SkinningGeometryPacker {
    private SkinningGeometryPacker() {
    }

    /** @param slotBoneIds each slot's bone id, ascending */
    public record SlotPlan(int slotCount, int totalVertices, int[] slotBoneIds, Int2IntMap boneToSlot) {
    }

    public static SlotPlan planSlots(BakedModel baked) {
        // A bone with a vertexSize below 4 cannot hold a single quad, so it gets no slot.
        int[] boneIds = baked.bones().int2ObjectEntrySet().stream()
                .filter(entry -> entry.getValue().vertexSize() >= 4)
                .mapToInt(Int2ObjectMap.Entry::getIntKey)
                .toArray();
        // Sorting makes slot order independent of the map's iteration order; for example, bones 7
        // and 3 become slot 0 (bone 3) and slot 1 (bone 7).
        Arrays.sort(boneIds);
        Int2IntMap boneToSlot = new Int2IntOpenHashMap(boneIds.length);
        int totalVertices = 0;
        for (int slot = 0; slot < boneIds.length; slot++) {
            boneToSlot.put(boneIds[slot], slot);
            // Only the kept bones are counted, so totalVertices matches the slots exactly.
            totalVertices += baked.bones().get(boneIds[slot]).vertexSize();
        }
        return new SlotPlan(boneIds.length, totalVertices, boneIds, boneToSlot);
    }
}
