package io.github.tt432.eyelib.model;

import io.github.tt432.eyelib.model.locator.GroupLocator;
import io.github.tt432.eyelib.model.locator.ModelLocator;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

final class IndexInitializer {
    private IndexInitializer() {
    }

    /**
     * Links each bone into its parent's children map and collects top-level bones, then copies
     * that tree onto the locators. Every non-top-level bone's parent id must be a key of allBones.
     */
    static void fillIndices(Int2ObjectMap<Model.Bone> allBones, Int2ObjectMap<Model.Bone> topLevelOutput, ModelLocator locatorOutput) {
        allBones.forEach((key, bone) -> {
            // a parent id of -1 marks a top-level bone
            if (bone.parent() == -1) {
                topLevelOutput.put(key, bone);
            } else {
                var parent = allBones.get(bone.parent());
                parent.children().put(bone.id(), bone);
            }
        });

        // Runs only after every bone is attached, so each children map is complete before its
        // locators are copied.
        for (Int2ObjectMap.Entry<Model.Bone> entry : topLevelOutput.int2ObjectEntrySet()) {
            locatorOutput.groupLocatorMap().put(entry.getIntKey(), entry.getValue().locator());
            initLocator(entry.getValue());
        }
    }

    /**
     * Depth-first: nested locators mirror nested bones.
     */
    private static void initLocator(Model.Bone bone) {
        GroupLocator locator = bone.locator();

        for (Int2ObjectMap.Entry<Model.Bone> entry : bone.children().int2ObjectEntrySet()) {
            locator.children().put(entry.getIntKey(), entry.getValue().locator());
            initLocator(entry.getValue());
        }
    }
}
