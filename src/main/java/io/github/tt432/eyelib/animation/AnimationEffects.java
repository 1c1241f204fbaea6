package io.github.tt432.eyelib.animation;

import java.util.ArrayList;
import java.util.List;

/** The particle keyframes one animation tick crossed, in order. */
public final class AnimationEffects {
    private final List<RuntimeParticlePlayData> particles = new ArrayList<>();

    public void addParticle(RuntimeParticlePlayData particle) {
        particles.add(particle);
    }
}
