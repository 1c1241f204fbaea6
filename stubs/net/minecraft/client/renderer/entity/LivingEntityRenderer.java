// Stand-in for the host's LivingEntityRenderer (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Base renderer of living entities: fills the render state and works out the overlay. */
public class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState> {
    private final EntityRenderDispatcher dispatcher = new EntityRenderDispatcher();

    public LivingEntityRenderer() {
    }

    /** White flash progress; subclasses (creepers) override it. */
    protected float getWhiteOverlayProgress(S state) {
        return 0F;
    }

    public static int getOverlayCoords(LivingEntityRenderState state, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(state.hasRedOverlay));
    }

    /** A fresh state; subclasses with their own state type override it. */
    @SuppressWarnings("unchecked")
    public S createRenderState() {
        return (S) new LivingEntityRenderState();
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        Vec3 position = entity.getPosition(partialTick);
        state.x = position.x;
        state.y = position.y;
        state.z = position.z;
        state.ageInTicks = entity.tickCount + partialTick;
        state.lightCoords = dispatcher.getPackedLightCoords(entity, partialTick);
        state.entityType = EntityType.getKey(entity.getType());
        state.bodyRot = entity.getPreciseBodyRotation(partialTick);
        state.hasRedOverlay = entity.hurtTime > 0 || entity.deathTime > 0;
        state.isBaby = entity.isBaby();
    }
}
