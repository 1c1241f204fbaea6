package io.github.tt432.eyelib.bridge.molang;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

/** The entity as Molang and animation effects see it, held weakly. */
public record EntityPort(WeakReference<Entity> ref) {
    private static final Map<Entity, EntityPort> CACHE = new WeakHashMap<>();

    public static EntityPort fromCached(Entity entity) {
        synchronized (CACHE) {
            return CACHE.computeIfAbsent(entity, e -> new EntityPort(new WeakReference<>(e)));
        }
    }

    /** Null once collected. */
    public @Nullable Entity entity() {
        return ref.get();
    }
}
