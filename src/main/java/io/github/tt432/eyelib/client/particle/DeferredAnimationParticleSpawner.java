/*
 * Buffers particles keyed by their UUID until drain passes them, in queue order, to the spawn
 * adapter given at construction. queue, remove, isEmpty and drain's copy step all lock on the
 * instance, so remove can cancel a particle any time before the drain that would spawn it.
 */
package io.github.tt432.eyelib.client.particle;

import io.github.tt432.eyelib.animation.RuntimeParticlePlayData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/** Holds an animation tick's particles until {@link #drain()} spawns them, so some can be dropped first. */
public final class DeferredAnimationParticleSpawner {
    private final Consumer<RuntimeParticlePlayData> spawnAdapter;
    /**
     * A LinkedHashMap keeps first-queue order; queuing the same UUID again replaces the particle
     * but keeps its original position.
     */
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

    public void drain() {
        List<RuntimeParticlePlayData> particles;
        // The queue is copied and cleared under the lock and then spawned outside it, so the
        // adapter never runs while the lock is held; particles queued during spawning wait for the
        // next drain.
        synchronized (this) {
            particles = new ArrayList<>(queued.values());
            queued.clear();
        }
        particles.forEach(spawnAdapter);
    }
}
