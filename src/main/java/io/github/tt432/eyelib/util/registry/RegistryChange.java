package io.github.tt432.eyelib.util.registry;

import java.util.Map;
import java.util.Set;

/** One change of a {@link Registry}, stamped with the generation after it. */
public record RegistryChange<T>(String registry, long generation, Map<String, T> put, Set<String> removed) {
}
