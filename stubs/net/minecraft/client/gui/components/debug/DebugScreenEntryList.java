// Stand-in for the host's DebugScreenEntryList (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.gui.components.debug;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.Identifier;

/** The status of each debug entry for this client; unknown entries are NEVER shown. */
public class DebugScreenEntryList {
    private final Map<Identifier, DebugScreenEntryStatus> statuses = new HashMap<>();

    public DebugScreenEntryStatus getStatus(Identifier id) {
        return statuses.getOrDefault(id, DebugScreenEntryStatus.NEVER);
    }

    /** Replaces every status with the profile's. */
    public void loadProfile(DebugScreenProfile profile) {
        statuses.clear();
        statuses.putAll(DebugScreenEntries.profile(profile));
    }

    /** Registered entries that are not NEVER, in registration order. */
    public List<Identifier> currentlyShown() {
        return DebugScreenEntries.allEntries().keySet().stream()
                .filter(id -> getStatus(id) != DebugScreenEntryStatus.NEVER)
                .toList();
    }
}
