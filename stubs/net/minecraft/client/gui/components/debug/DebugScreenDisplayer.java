// Stand-in for the host's DebugScreenDisplayer (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.gui.components.debug;

/** Receives the lines a debug entry shows. */
public interface DebugScreenDisplayer {
    void addLine(String line);
}
