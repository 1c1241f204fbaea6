// Stand-in for the host's DebugScreenProfile (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.gui.components.debug;

/** A preset of debug entry statuses. */
public enum DebugScreenProfile {
    DEFAULT
}
