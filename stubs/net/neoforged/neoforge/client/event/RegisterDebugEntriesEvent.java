// Stand-in for the host's RegisterDebugEntriesEvent (NeoForge): only what Eyelib calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.components.debug.DebugScreenEntries;
import net.minecraft.client.gui.components.debug.DebugScreenEntry;
import net.minecraft.client.gui.components.debug.DebugScreenEntryStatus;
import net.minecraft.client.gui.components.debug.DebugScreenProfile;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Both methods forward straight to the static DebugScreenEntries registry, so every registration
 * acts on shared global state.
 */
public class RegisterDebugEntriesEvent extends Event implements IModBusEvent {
    public void register(Identifier id, DebugScreenEntry entry) {
        DebugScreenEntries.register(id, entry);
    }

    public void includeInProfile(Identifier id, DebugScreenProfile profile, DebugScreenEntryStatus status) {
        DebugScreenEntries.includeInProfile(id, profile, status);
    }
}
