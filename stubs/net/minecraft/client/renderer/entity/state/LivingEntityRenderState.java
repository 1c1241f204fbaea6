// Stand-in for the host's LivingEntityRenderState (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.renderer.entity.state;

/** Render state of a living entity. */
public class LivingEntityRenderState extends EntityRenderState {
    public boolean hasRedOverlay;
}
