package io.github.tt432.eyelib.animation;

import io.github.tt432.eyelib.bridge.molang.EntityPort;

import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * One particle an animation keyframe asked for.
 *
 * @param effect  the particle effect id, e.g. {@code "minecraft:basic_flame_particle"}
 * @param locator the locator the effect is bound to, null for the entity origin
 * @param host    the entity the animation ran on, null for an entity-less host
 */
public record RuntimeParticlePlayData(UUID particleUUID, String effect, @Nullable String locator,
                                      @Nullable EntityPort host) {
}
