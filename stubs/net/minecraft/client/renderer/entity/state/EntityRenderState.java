// Stand-in for the host's EntityRenderState (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.phys.Vec3;

/** What a renderer needs of an entity for one frame. */
public class EntityRenderState {
    public int lightCoords;

    /** One rope: offset from the entity, both ends in world space and the light at each end. */
    public static class LeashState {
        public Vec3 offset = Vec3.ZERO;
        public Vec3 start = Vec3.ZERO;
        public Vec3 end = Vec3.ZERO;
        public int startBlockLight;
        public int endBlockLight;
        public int startSkyLight = 15;
        public int endSkyLight = 15;
        public boolean slack = true;
    }
}
