package io.github.tt432.eyelib.model.locator;

import org.joml.Vector3fc;

/** A named point of a bone: model-space offset in blocks, pose-order radians. */
public record LocatorEntry(String name, Vector3fc offset, Vector3fc rotation) {
}
