// Stand-in for the host's InteractionHand (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
