/*
 * Holds the global registry of attachable client entities, keyed by item id string and wired to
 * the shared manager event publisher; the class itself cannot be instantiated.
 */
package io.github.tt432.eyelib.client.manager;

import io.github.tt432.eyelib.importer.entity.BrClientEntity;
import io.github.tt432.eyelib.util.manager.ManagerEventPublishBridge;
import io.github.tt432.eyelib.util.registry.Registry;

/** Attachables by item id, filled by the resource reload. */
public final class AttachableManager {
    public static final Registry<BrClientEntity> INSTANCE = new Registry<>("AttachableManager", ManagerEventPublishBridge.publisher());

    private AttachableManager() {
    }
}
