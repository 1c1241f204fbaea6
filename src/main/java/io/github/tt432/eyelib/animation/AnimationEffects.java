package io.github.tt432.eyelib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What one animation tick fired besides bone poses: the particle keyframes crossed, in order.
 */
public final class AnimationEffects {
    private final List<RuntimeParticlePlayData> particles = new ArrayList<>();

    public void addParticle(RuntimeParticlePlayData particle) {
        particles.add(particle);
    }

    public List<RuntimeParticlePlayData> particles() {
        return Collections.unmodifiableList(particles);
    }
}
