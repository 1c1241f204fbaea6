// Stand-in for the host's RenderLivingEvent (NeoForge): only what Eyelib calls.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Carries the render inputs for one living entity: the constructor stores all seven values and
 * each getter returns its value unchanged, so the event holds no logic, and Pre adds only
 * cancellability through ICancellableEvent.
 */
public abstract class RenderLivingEvent<T extends LivingEntity, S extends LivingEntityRenderState> extends Event {
    private final T entity;
    private final S renderState;
    private final LivingEntityRenderer<T, S> renderer;
    private final float partialTick;
    private final PoseStack poseStack;
    private final SubmitNodeCollector submitNodeCollector;
    private final int packedLight;

    protected RenderLivingEvent(T entity, S renderState, LivingEntityRenderer<T, S> renderer, float partialTick,
                                PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int packedLight) {
        this.entity = entity;
        this.renderState = renderState;
        this.renderer = renderer;
        this.partialTick = partialTick;
        this.poseStack = poseStack;
        this.submitNodeCollector = submitNodeCollector;
        this.packedLight = packedLight;
    }

    public T getEntity() {
        return entity;
    }

    public S getRenderState() {
        return renderState;
    }

    public LivingEntityRenderer<T, S> getRenderer() {
        return renderer;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public SubmitNodeCollector getSubmitNodeCollector() {
        return submitNodeCollector;
    }

    public int getPackedLight() {
        return packedLight;
    }

    /** Posted before the entity is drawn; cancelling skips the vanilla drawing. */
    public static class Pre<T extends LivingEntity, S extends LivingEntityRenderState> extends RenderLivingEvent<T, S>
            implements ICancellableEvent {
        public Pre(T entity, S renderState, LivingEntityRenderer<T, S> renderer, float partialTick,
                   PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int packedLight) {
            super(entity, renderState, renderer, partialTick, poseStack, submitNodeCollector, packedLight);
        }
    }
}
