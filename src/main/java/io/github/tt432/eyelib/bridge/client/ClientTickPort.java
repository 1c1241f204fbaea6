/*
 * Counts client ticks in one shared atomic counter: the Ticker subscriber adds one after each
 * client tick, and getTick reads the count from any thread.
 */
package io.github.tt432.eyelib.bridge.client;

import java.util.concurrent.atomic.AtomicInteger;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** The client tick count animations measure time by. */
public final class ClientTickPort {
    /**
     * Starts at 0 when the class loads and is never reset.
     */
    private static final AtomicInteger TICK = new AtomicInteger();

    private ClientTickPort() {
    }

    public static int getTick() {
        return TICK.get();
    }

    @EventBusSubscriber(modid = "eyelib")
    static final class Ticker {
        private Ticker() {
        }

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            TICK.incrementAndGet();
        }
    }
}
