package io.github.tt432.eyelib.util.registry;

import java.util.Map;
import java.util.Set;

/**
 * One change of a {@link Registry}: the entries put (insertion order) and the keys removed, stamped
 * with the registry's generation after the change.
 */
public record RegistryChange<T>(String registry, long generation, Map<String, T> put, Set<String> removed) {
}
