// Stand-in for the host's EntityRenderDispatcher (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Looks up the light an entity is drawn with. */
public class EntityRenderDispatcher {
    /** The level's light at the entity; burning entities get full block light. */
    public int getPackedLightCoords(Entity entity, float partialTick) {
        Level level = entity.level();
        int block = entity.isOnFire() ? 15 : level.getBlockLight();
        return LightCoordsUtil.pack(block, level.getSkyLight());
    }
}
