package io.github.tt432.eyelib.bridge.client.render.skinning.adapter;

import io.github.tt432.eyelib.bridge.client.render.bake.BakedModel;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.Arrays;

/**
 * Plans the skinning slots of a baked model: one slot per bone that has at least one quad.
 */
public final class SkinningGeometryPacker {
    private SkinningGeometryPacker() {
    }

    /**
     * @param totalVertices vertices of all slot bones together
     * @param slotBoneIds   bone id of each slot, ascending
     * @param boneToSlot    bone id to slot index
     */
    public record SlotPlan(int slotCount, int totalVertices, int[] slotBoneIds, Int2IntMap boneToSlot) {
    }

    /** Slots in ascending bone id, so the same baked model always gives the same plan. */
    public static SlotPlan planSlots(BakedModel baked) {
        int[] boneIds = baked.bones().int2ObjectEntrySet().stream()
                .filter(entry -> entry.getValue().vertexSize() >= 4)
                .mapToInt(Int2ObjectMap.Entry::getIntKey)
                .toArray();
        Arrays.sort(boneIds);
        Int2IntMap boneToSlot = new Int2IntOpenHashMap(boneIds.length);
        int totalVertices = 0;
        for (int slot = 0; slot < boneIds.length; slot++) {
            boneToSlot.put(boneIds[slot], slot);
            totalVertices += baked.bones().get(boneIds[slot]).vertexSize();
        }
        return new SlotPlan(boneIds.length, totalVertices, boneIds, boneToSlot);
    }
}
