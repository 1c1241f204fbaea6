package io.github.tt432.eyelib.client.render;

import io.github.tt432.eyelib.molang.MolangScope;

/**
 * Caller-supplied hook that writes host-specific variables into the render scope.
 * {@link RenderHost.ScopedHost} runs it after the host's standard adaptation, so the
 * callback may overwrite any standard-derived value.
 */
@FunctionalInterface
public interface RenderScopeVariables {
    /**
     * ScopedHost calls this in both the tick and the submit phase.
     */
    void apply(MolangScope scope, float partialTick);
}
