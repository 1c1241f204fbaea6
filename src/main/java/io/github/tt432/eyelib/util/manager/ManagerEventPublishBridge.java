/*
 * Wraps each registry change it receives in a RegistryChangedEvent and posts that event on the
 * NeoForge game bus. Its consumer's type fits the publisher parameter of a Registry of any element
 * type.
 */
package io.github.tt432.eyelib.util.manager;

import io.github.tt432.eyelib.util.registry.RegistryChange;

import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;

/** Posts registry changes on the game bus. */
public final class ManagerEventPublishBridge {
    /**
     * This is a single stateless lambda, so every call to publisher() returns the same instance.
     */
    private static final Consumer<RegistryChange<?>> PUBLISHER =
            change -> NeoForge.EVENT_BUS.post(new RegistryChangedEvent(change));

    private ManagerEventPublishBridge() {
    }

    public static Consumer<RegistryChange<?>> publisher() {
        return PUBLISHER;
    }

    public static final class RegistryChangedEvent extends Event {
        private final RegistryChange<?> change;

        public RegistryChangedEvent(RegistryChange<?> change) {
            this.change = change;
        }

        public RegistryChange<?> change() {
            return change;
        }
    }
}
