package io.github.tt432.eyelib.bridge.molang;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/**
 * The entity as Molang and animation effects see it. Holds the entity weakly, so the cache below
 * never keeps a removed entity alive.
 */
public record EntityPort(WeakReference<Entity> ref) {
    private static final Map<Entity, EntityPort> CACHE = new WeakHashMap<>();

    /** One port per entity, created on first use. */
    public static EntityPort fromCached(Entity entity) {
        synchronized (CACHE) {
            return CACHE.computeIfAbsent(entity, e -> new EntityPort(new WeakReference<>(e)));
        }
    }

    /** The entity, or null once it has been collected. */
    public @Nullable Entity entity() {
        return ref.get();
    }
}
