package io.github.tt432.eyelib.client.manager;

import io.github.tt432.eyelib.model.Model;
import io.github.tt432.eyelib.util.manager.ManagerEventPublishBridge;
import io.github.tt432.eyelib.util.registry.Registry;

/** Geometries by identifier ({@code "geometry.pig"}), filled by the resource reload. */
public final class ModelManager {
    public static final Registry<Model> INSTANCE = new Registry<>("ModelManager", ManagerEventPublishBridge.publisher());

    private ModelManager() {
    }
}
