// Stand-in for the host's LivingEntityRenderer (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

/** Base renderer of living entities: fills the render state and works out the overlay. */
public class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState> {
    private final EntityRenderDispatcher dispatcher = new EntityRenderDispatcher();

    /** White flash progress; subclasses (creepers) override it. */
    protected float getWhiteOverlayProgress(S state) {
        return 0F;
    }

    public static int getOverlayCoords(LivingEntityRenderState state, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(state.hasRedOverlay));
    }

    @SuppressWarnings("unchecked")
    public S createRenderState() {
        return (S) new LivingEntityRenderState();
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.lightCoords = dispatcher.getPackedLightCoords(entity, partialTick);
        state.hasRedOverlay = entity.hurtTime > 0;
    }
}
