package io.github.tt432.eyelib.capability.component;

import io.github.tt432.eyelib.importer.entity.BrClientEntity;

import org.jspecify.annotations.Nullable;

/** The client entity a RenderData is bound to, and the registry generation of the bind. */
public final class ClientEntityComponent {
    private volatile @Nullable BrClientEntity clientEntity;
    private volatile long generation = Long.MIN_VALUE;

    public @Nullable BrClientEntity getClientEntity() {
        return clientEntity;
    }

    public void setClientEntity(@Nullable BrClientEntity clientEntity, long generation) {
        this.clientEntity = clientEntity;
        this.generation = generation;
    }

    public boolean needsRebind(long generation) {
        return this.generation != generation;
    }
}
