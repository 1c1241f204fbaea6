package io.github.tt432.eyelib.client.particle;

import io.github.tt432.eyelib.animation.RuntimeParticlePlayData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Holds the particles an animation tick queued until {@link #drain()} hands them to the spawn
 * adapter, so a caller can drop some first or spawn them later.
 */
public final class DeferredAnimationParticleSpawner {
    private final Consumer<RuntimeParticlePlayData> spawnAdapter;
    private final Map<UUID, RuntimeParticlePlayData> queued = new LinkedHashMap<>();

    public DeferredAnimationParticleSpawner(Consumer<RuntimeParticlePlayData> spawnAdapter) {
        this.spawnAdapter = spawnAdapter;
    }

    public synchronized void queue(RuntimeParticlePlayData particle) {
        queued.put(particle.particleUUID(), particle);
    }

    public synchronized void remove(UUID particleUUID) {
        queued.remove(particleUUID);
    }

    public synchronized boolean isEmpty() {
        return queued.isEmpty();
    }

    /** Spawns every queued particle in queue order; each one is spawned once. */
    public void drain() {
        List<RuntimeParticlePlayData> particles;
        synchronized (this) {
            particles = new ArrayList<>(queued.values());
            queued.clear();
        }
        particles.forEach(spawnAdapter);
    }
}
