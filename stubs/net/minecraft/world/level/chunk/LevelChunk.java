// Stand-in for the host's LevelChunk (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.world.level.chunk;

public class LevelChunk {
}
