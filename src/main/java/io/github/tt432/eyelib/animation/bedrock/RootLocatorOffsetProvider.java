package io.github.tt432.eyelib.animation.bedrock;

import io.github.tt432.eyelib.molang.MolangScope;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Turns a root-locator reference into an offset in Bedrock/model units.
 *
 * <p>Returns null while the referenced locator has no resolved position.
 */
@FunctionalInterface
public interface RootLocatorOffsetProvider {
    /**
     * One block spans 16 Bedrock units, so an offset of 0.5 blocks becomes 8 units.
     */
    float BLOCKS_TO_BEDROCK_UNITS = 16.0F;

    /**
     * The named root locator's position offset, in Bedrock/model units, or null if it cannot be resolved.
     */
    @Nullable Vector3f resolve(MolangScope scope, String locatorReference);
}
