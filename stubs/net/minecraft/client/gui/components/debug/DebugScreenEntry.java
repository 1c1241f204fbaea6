// Stand-in for the host's DebugScreenEntry (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.gui.components.debug;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import org.jspecify.annotations.Nullable;

/** One entry of the debug overlay. */
public interface DebugScreenEntry {
    void display(DebugScreenDisplayer displayer, @Nullable Level level, @Nullable LevelChunk clientChunk,
                 @Nullable LevelChunk serverChunk);

    default boolean isAllowed(boolean reducedDebugInfo) {
        return true;
    }
}
