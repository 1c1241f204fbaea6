// Stand-in for the host's ItemDisplayContext (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, HEAD, FIXED
}
