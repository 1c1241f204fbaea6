package io.github.tt432.eyelib.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.tt432.eyelib.bridge.client.render.bake.BakedModel;
import io.github.tt432.eyelib.bridge.client.render.bake.ModelBakePort;
import io.github.tt432.eyelib.bridge.material.MaterialPort;
import io.github.tt432.eyelib.bridge.material.ResourceLocationBridge;
import io.github.tt432.eyelib.capability.RenderData;
import io.github.tt432.eyelib.capability.component.ModelComponent;
import io.github.tt432.eyelib.client.entity.AttachablePolicy;
import io.github.tt432.eyelib.client.manager.AttachableManager;
import io.github.tt432.eyelib.importer.entity.BrClientEntity;
import io.github.tt432.eyelib.model.Model;
import io.github.tt432.eyelib.util.PortResourceLocation;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/** Prepares and renders the Bedrock attachable of a held stack, with one {@link RenderData} per stack. */
final class AttachableItemRenderSetup {
    /** By stack identity; render thread only. */
    private static final Map<ItemStack, RenderData<ItemStack>> PREPARED = new WeakHashMap<>();

    private AttachableItemRenderSetup() {
    }

    /**
     * The prepared attachable in the hand, or null, also when none of its models is loaded; unless
     * {@code evenIfNotBaked}, also null until baked.
     */
    static @Nullable RenderData<ItemStack> getOrPrepare(LivingEntity holder, InteractionHand hand,
                                                        boolean evenIfNotBaked) {
        ItemStack stack = holder.getItemInHand(hand);
        if (stack.isEmpty() || !AttachablePolicy.allowsAttachables(AttachablePolicy.clientEntityOf(holder))) {
            return null;
        }
        BrClientEntity attachable = AttachableManager.INSTANCE.get(stack.itemId().toString());
        if (attachable == null) return null;
        RenderData<ItemStack> data = PREPARED.computeIfAbsent(stack, s -> new RenderData<>());
        data.ensureOwner(stack);
        // a reload makes new attachable instances
        if (data.getClientEntityComponent().getClientEntity() != attachable) {
            ClientEntitySetup.setupClientEntity(attachable, data).forEach(Runnable::run);
        }
        // with no geometry loaded the plain item is drawn instead
        if (data.getModelComponents().stream().noneMatch(ModelComponent::readyForRendering)) return null;
        if (!evenIfNotBaked) {
            BakeState state = RenderBake.dataState(holder, data);
            if (state == BakeState.PENDING) RenderBake.warmData(holder, data);
            if (state != BakeState.BAKED) return null;
        }
        return data;
    }

    /** Ticks the attachable and writes its ready components' baked bones. */
    static void renderAttachable(RenderData<ItemStack> data, PoseStack poseStack, MultiBufferSource bufferSource,
                                 LivingEntity holder, int light, int overlay) {
        RenderDataTick.tick(data, holder, 0, false, RenderDataTick.immediate());
        for (ModelComponent component : data.getModelComponents()) {
            RenderOutputs.Output output = RenderOutputs.resolve(holder, component);
            Model model = component.getModel();
            if (output == null || model == null) continue;
            PortResourceLocation mesh = component.getMeshTexture() != null ? component.getMeshTexture() : output.texture();
            BakedModel baked = ModelBakePort.twoSidePeekBakedModel(model, output.isSolid(),
                    ResourceLocationBridge.toMc(output.texture()), ResourceLocationBridge.toMc(mesh));
            if (baked == null) {
                RenderBake.warmAsync(model, output.texture(), mesh);
                continue;
            }
            // the hand frame already holds the holder's half turn: undo the one writeBones adds
            EntityModelRenderer.writeBones(model, baked, data.getAnimationComponent().tickedInfos,
                    component.partVisibility(data.getScope()), new Matrix4f(poseStack.last().pose()).rotateY((float) Math.PI),
                    bufferSource.getBuffer(MaterialPort.toRenderType(output.pass(), output.texture())), light, overlay);
        }
    }
}
