// Stand-in for the host's EntityRenderDispatcher (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Entity;

/** Looks up the light an entity is drawn with. */
public class EntityRenderDispatcher {
    /** Full sky light everywhere; burning entities also get full block light. */
    public int getPackedLightCoords(Entity entity, float partialTick) {
        return LightCoordsUtil.pack(entity.isOnFire() ? 15 : 0, 15);
    }
}
