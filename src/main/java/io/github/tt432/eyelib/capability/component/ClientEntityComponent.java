package io.github.tt432.eyelib.capability.component;

import io.github.tt432.eyelib.importer.entity.BrClientEntity;

import org.jspecify.annotations.Nullable;

/**
 * The client entity a RenderData is bound to, and the registry generation it was bound at.
 */
public final class ClientEntityComponent {
    private volatile @Nullable BrClientEntity clientEntity;
    // No generation has been bound yet, so the first tick always binds.
    private volatile long generation = Long.MIN_VALUE;

    public @Nullable BrClientEntity getClientEntity() {
        return clientEntity;
    }

    /** Binds the entity (null when none is registered) as of the given registry generation. */
    public void setClientEntity(@Nullable BrClientEntity clientEntity, long generation) {
        this.clientEntity = clientEntity;
        this.generation = generation;
    }

    /** True when the registry moved since the last bind. */
    public boolean needsRebind(long generation) {
        return this.generation != generation;
    }
}
