/*
 * Copies a PortResourceLocation's namespace and path into a host Identifier; MaterialPort uses it
 * to give each RenderType its texture.
 */
package io.github.tt432.eyelib.bridge.material;

import io.github.tt432.eyelib.util.PortResourceLocation;

import net.minecraft.resources.Identifier;

/** Converts the port's resource ids to the host's. */
public final class ResourceLocationBridge {
    private ResourceLocationBridge() {
    }

    public static Identifier toMc(PortResourceLocation location) {
        return Identifier.fromNamespaceAndPath(location.namespace(), location.path());
    }
}
