/*
 * Holds the global registry of render controllers, keyed by name and wired to the shared manager
 * event publisher under the name RenderControllerManager; the private constructor leaves only the
 * static field.
 */
package io.github.tt432.eyelib.client.manager;

import io.github.tt432.eyelib.client.render.controller.BrRenderController;
import io.github.tt432.eyelib.util.manager.ManagerEventPublishBridge;
import io.github.tt432.eyelib.util.registry.Registry;

/** Render controllers by name, filled by the resource reload. */
public final class RenderControllerManager {
    public static final Registry<BrRenderController> INSTANCE = new Registry<>("RenderControllerManager", ManagerEventPublishBridge.publisher());

    private RenderControllerManager() {
    }
}
