package io.github.tt432.eyelib.client.manager;

import io.github.tt432.eyelib.model.Model;
import io.github.tt432.eyelib.util.manager.ManagerEventPublishBridge;
import io.github.tt432.eyelib.util.registry.Registry;

/**
 * Process-scoped geometry manager. Keyed by geometry identifier ({@code "geometry.pig"}).
 * Filled by the resource reload.
 */
public final class ModelManager {
    public static final Registry<Model> INSTANCE = new Registry<>("ModelManager", ManagerEventPublishBridge.publisher());

    private ModelManager() {
    }
}
