package io.github.tt432.eyelib.model.locator;

import org.joml.Vector3fc;

/**
 * A named point of a bone.
 *
 * @param offset   model-space position in blocks, as in the file
 * @param rotation radians in pose order, zero when the file gives none
 */
public record LocatorEntry(String name, Vector3fc offset, Vector3fc rotation) {
}
