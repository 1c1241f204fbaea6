// Stand-in for the host's AddClientReloadListenersEvent (NeoForge): only what Eyelib calls.
package net.neoforged.neoforge.client.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddClientReloadListenersEvent extends Event implements IModBusEvent {
    /**
     * Keeps insertion order only, whereas NeoForge also sorts listeners by the dependencies
     * declared between them.
     */
    private final Map<Identifier, ResourceManagerReloadListener> listeners = new LinkedHashMap<>();

    public void addListener(Identifier key, ResourceManagerReloadListener listener) {
        if (listeners.putIfAbsent(key, listener) != null) {
            throw new IllegalArgumentException("Duplicate reload listener " + key);
        }
    }

    /** The listeners in the order they were added. */
    public Map<Identifier, ResourceManagerReloadListener> getListeners() {
        return Collections.unmodifiableMap(listeners);
    }
}
