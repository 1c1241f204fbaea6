// Stand-in for the host's RenderFrameEvent (NeoForge): only what Eyelib calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {
    /** Posted before a frame is drawn. */
    public static class Pre extends RenderFrameEvent {
        public Pre(float partialTick) {
        }
    }
}
