// Stand-in for the host's DebugScreenEntryStatus (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.gui.components.debug;

/** Where a debug entry shows. */
public enum DebugScreenEntryStatus {
    IN_OVERLAY, NEVER
}
