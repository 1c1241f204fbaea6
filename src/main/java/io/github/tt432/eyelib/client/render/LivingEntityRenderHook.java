/*
 * Hooks the pre-render event for living entities and draws those carrying RenderData with
 * EntityModelRenderer. It cancels the vanilla renderer only when that pass reports it drew.
 */
package io.github.tt432.eyelib.client.render;

import io.github.tt432.eyelib.bridge.client.render.RenderSink;
import io.github.tt432.eyelib.capability.RenderData;
import io.github.tt432.eyelib.mixin.LivingEntityRendererAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

/** Draws living entities whose type has a client entity in place of the vanilla renderer. */
@EventBusSubscriber(modid = "eyelib")
public final class LivingEntityRenderHook {
    private LivingEntityRenderHook() {
    }

    @SubscribeEvent
    public static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        RenderData<Object> cap = RenderData.getComponent(entity);
        // Entities without RenderData are left to vanilla rendering.
        if (cap == null) return;
        LivingEntityRenderState state = event.getRenderState();
        // the white flash needs the accessor mixin
        Object renderer = event.getRenderer();
        // Without the accessor on the renderer, progress is 0 and no hurt flash shows.
        float whiteOverlay = renderer instanceof LivingEntityRendererAccessor accessor
                ? accessor.callGetWhiteOverlayProgress(state) : 0F;
        int overlay = LivingEntityRenderer.getOverlayCoords(state, whiteOverlay);
        RenderResult result = EntityModelRenderer.render(RenderHost.of(entity), cap, event.getPoseStack(),
                RenderSink.of(event.getSubmitNodeCollector()), Minecraft.getInstance().renderBuffers().bufferSource(),
                event.getPartialTick(), event.getPackedLight(), overlay);
        // Any skip, such as a pending bake or an unready component, leaves vanilla rendering in
        // place for this frame.
        if (result.drawn()) event.setCanceled(true);
    }
}
