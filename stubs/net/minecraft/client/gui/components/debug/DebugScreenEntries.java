// Stand-in for the host's DebugScreenEntries (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.gui.components.debug;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

/** The registry of debug entries and the status each profile gives them. */
public final class DebugScreenEntries {
    private static final Map<Identifier, DebugScreenEntry> ENTRIES = new LinkedHashMap<>();
    private static final Map<DebugScreenProfile, Map<Identifier, DebugScreenEntryStatus>> PROFILES =
            new EnumMap<>(DebugScreenProfile.class);

    private DebugScreenEntries() {
    }

    public static synchronized void register(Identifier id, DebugScreenEntry entry) {
        ENTRIES.put(id, entry);
    }

    public static synchronized @Nullable DebugScreenEntry getEntry(Identifier id) {
        return ENTRIES.get(id);
    }

    static synchronized Map<Identifier, DebugScreenEntry> allEntries() {
        return new LinkedHashMap<>(ENTRIES);
    }

    public static synchronized void includeInProfile(Identifier id, DebugScreenProfile profile,
                                                     DebugScreenEntryStatus status) {
        PROFILES.computeIfAbsent(profile, p -> new LinkedHashMap<>()).put(id, status);
    }

    static synchronized Map<Identifier, DebugScreenEntryStatus> profile(DebugScreenProfile profile) {
        return new LinkedHashMap<>(PROFILES.getOrDefault(profile, Map.of()));
    }
}
