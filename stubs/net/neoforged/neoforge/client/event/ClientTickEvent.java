// Stand-in for the host's ClientTickEvent (NeoForge): only what Eyelib calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** Posted after the client ticks. */
    public static class Post extends ClientTickEvent {
    }
}
