package io.github.tt432.eyelib.animation;

import io.github.tt432.eyelib.bridge.molang.EntityPort;

import java.util.UUID;

import org.jspecify.annotations.Nullable;

/** One particle an animation keyframe asked for; a null locator is the entity origin. */
public record RuntimeParticlePlayData(UUID particleUUID, String effect, @Nullable String locator,
                                      @Nullable EntityPort host) {
}
