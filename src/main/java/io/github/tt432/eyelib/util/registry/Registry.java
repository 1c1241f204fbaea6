/*
 * Keeps a string-keyed map guarded by a lock on that map. Each put or full replacement becomes a
 * RegistryChange stamped with the next generation. The change is built inside the lock but
 * delivered outside it, on the caller's thread. Delivery goes first to the listeners in the order
 * they were added, then to the publisher.
 */
package io.github.tt432.eyelib.util.registry;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.jspecify.annotations.Nullable;

/** Named string-keyed store; every change bumps the generation and goes to the listeners, then the publisher. */
public final class Registry<T> {
    private final String name;
    private final Consumer<? super RegistryChange<T>> publisher;
    private final Map<String, T> entries = new LinkedHashMap<>();
    /**
     * A copy-on-write list lets a listener add or close a listener while changes are being
     * delivered without breaking the loop. Each delivery walks the list as it was when delivery
     * began.
     */
    private final CopyOnWriteArrayList<Consumer<RegistryChange<T>>> listeners = new CopyOnWriteArrayList<>();
    private final AtomicLong generation = new AtomicLong();

    public Registry(String name, Consumer<? super RegistryChange<T>> publisher) {
        this.name = name;
        this.publisher = publisher;
    }

    public @Nullable T get(String key) {
        synchronized (entries) {
            return entries.get(key);
        }
    }

    /** A snapshot in insertion order. */
    public Map<String, T> entries() {
        synchronized (entries) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(entries));
        }
    }

    public void put(String key, T value) {
        RegistryChange<T> change;
        synchronized (entries) {
            entries.put(key, value);
            // For example, if the generation is 3, put("a", x) stores x and emits generation 4
            // with put {a=x} and nothing removed. An overwritten key is reported in put, never in
            // removed.
            change = new RegistryChange<>(name, generation.incrementAndGet(), Map.of(key, value), Set.of());
        }
        publish(change);
    }

    /** Swaps the whole contents. */
    public void replaceAll(Map<String, T> contents) {
        RegistryChange<T> change;
        synchronized (entries) {
            // Removed keys are the ones present now but absent from the new contents. For example,
            // replacing {a, b} with {b, c} reports put {b, c} and removed {a}.
            Set<String> removed = new LinkedHashSet<>(entries.keySet());
            removed.removeAll(contents.keySet());
            entries.clear();
            entries.putAll(contents);
            change = new RegistryChange<>(name, generation.incrementAndGet(),
                    Collections.unmodifiableMap(new LinkedHashMap<>(contents)), Collections.unmodifiableSet(removed));
        }
        publish(change);
    }

    public AutoCloseable addListener(Consumer<RegistryChange<T>> listener) {
        listeners.add(listener);
        return () -> listeners.remove(listener);
    }

    public long generation() {
        return generation.get();
    }

    /**
     * Delivery runs outside the lock, so a listener may read or write this registry again. If a
     * listener throws, later listeners and the publisher are not reached.
     */
    private void publish(RegistryChange<T> change) {
        for (Consumer<RegistryChange<T>> listener : listeners) {
            listener.accept(change);
        }
        publisher.accept(change);
    }
}
