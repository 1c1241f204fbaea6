/*
 * Holds one process-wide RenderPorts, built at class load around the port returned by
 * EntityRenderPorts.host(). get() therefore always hands back the same instance and the same
 * render system port.
 */
package io.github.tt432.eyelib.bridge.client.render.adapter;

import io.github.tt432.eyelib.bridge.client.adapter.EntityRenderPorts;

/** Entry point to the host render ports the render core calls. */
public final class RenderPorts {
    private static final RenderPorts INSTANCE = new RenderPorts(EntityRenderPorts.host());

    private final EntityRenderPorts.RenderSystemPort renderSystemPort;

    private RenderPorts(EntityRenderPorts.RenderSystemPort renderSystemPort) {
        this.renderSystemPort = renderSystemPort;
    }

    public static RenderPorts get() {
        return INSTANCE;
    }

    public EntityRenderPorts.RenderSystemPort renderSystemPort() {
        return renderSystemPort;
    }
}
