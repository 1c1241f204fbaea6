/*
 * Resolves the rest of a dotted Molang name within a scope, and returns null when nothing matches.
 */
package io.github.tt432.eyelib.molang.mapping.api;

import io.github.tt432.eyelib.molang.MolangScope;
import io.github.tt432.eyelib.molang.type.MolangObject;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface MolangNamespace {
    @Nullable
    MolangObject resolve(MolangScope scope, String path);
}
