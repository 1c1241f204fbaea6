package io.github.tt432.eyelib.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.tt432.eyelib.animation.ModelPoseTransforms;
import io.github.tt432.eyelib.animation.ModelRuntimeData;
import io.github.tt432.eyelib.bridge.client.render.adapter.RenderPorts;
import io.github.tt432.eyelib.capability.RenderData;
import io.github.tt432.eyelib.client.entity.AttachablePolicy;
import io.github.tt432.eyelib.importer.entity.BrClientEntity;
import io.github.tt432.eyelib.model.Model;
import io.github.tt432.eyelib.molang.MolangScope;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

/**
 * Renders an equip-slot proxy's held item at its bound hand bone, on the shared per-entity {@link
 * RenderFrame}.
 *
 * <ul>
 *   <li>The item frame is the bone pose from {@link ModelPoseTransforms#resolveBonePose}, moved to the
 *       bone pivot and scaled by the holder's held-item scale.
 *   <li>An attachable prepared for the held stack is rendered instead of the plain item.
 *   <li>A plain item is rotated {@code -90°} about X before it is drawn with the third-person hand
 *       display context.
 * </ul>
 */
final class HandItemRenderer {
    private HandItemRenderer() {
    }

    /** @return true when something was rendered. */
    static boolean render(SimpleRenderAction<?> action, RenderFrame frame, LivingEntity holder,
                          ProxyAttachable proxy) {
        // Without a primary model there are no bones to bind to, so nothing is drawn.
        Model model = frame.primaryModel();
        if (model == null) return false;
        ModelRuntimeData tickedInfos = frame.tickedInfos();
        Matrix4f modelRoot = frame.rootPose();
        int light = frame.light();

        // Only the OFFHAND slot selects the off hand and left-hand display context. Every other
        // slot reads the main hand.
        boolean offhand = proxy.slot() == EquipmentSlot.OFFHAND;
        InteractionHand hand = offhand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemDisplayContext displayContext = offhand
                ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
        ItemStack item = holder.getItemInHand(hand);
        // The stack is read from the hand, not the slot. An empty hand draws nothing and reports
        // false.
        if (item.isEmpty()) return false;

        // Held-item brightness and scale come from the holder's client entity policy.
        BrClientEntity holderCe = AttachablePolicy.clientEntityOf(holder);
        int itemLight = AttachablePolicy.heldItemLight(holderCe, light);
        // The scope is null when the holder has no render data. The scale policy receives that
        // null as is.
        float itemScale = AttachablePolicy.heldItemScale(holderCe, holderScope(holder));

        int boneId = proxy.resolveBindTarget(model);
        // -1 means no candidate in the first bind chain exists in this model.
        if (boneId < 0) return false;
        Model.Bone bindBone = model.allBones().get(boneId);
        if (bindBone == null) return false;

        var boneFrame = ModelPoseTransforms.resolveBonePose(model, tickedInfos, boneId, modelRoot);
        // A bone with no resolvable pose is skipped rather than drawn at the root.
        if (boneFrame.isEmpty()) return false;
        PoseStack poseStack = RenderPorts.get().renderSystemPort().createPoseStackFromMatrix(boneFrame.get());
        Vector3fc pivot = bindBone.pivot();
        // The pivot offset is applied before scaling, so it stays in unscaled bone units and the
        // scale acts about the pivot.
        poseStack.translate(pivot.x(), pivot.y(), pivot.z());
        if (itemScale != 1F) poseStack.scale(itemScale, itemScale, itemScale);

        // A prepared attachable wins and returns early. The -90° turn and the display context
        // below apply only to the plain item.
        RenderData<ItemStack> attachable = AttachableItemRenderSetup.getOrPrepare(holder, hand, false);
        if (attachable != null) {
            AttachableItemRenderSetup.renderAttachable(attachable, poseStack, action.multiBufferSource(),
                    holder, itemLight, OverlayTexture.NO_OVERLAY);
            return true;
        }

        // fixed X -90 rotation on the plain held item
        poseStack.mulPose(Axis.XP.rotationDegrees(-90F));

        // Uses the policy's item light, not the frame light.
        RenderPorts.get().renderSystemPort().renderItemDirect(holder, item, displayContext, offhand,
                poseStack, action.sink(), itemLight);
        return true;
    }

    /** The holder's molang scope, or null when the holder has no render data. */
    private static @Nullable MolangScope holderScope(LivingEntity holder) {
        RenderData<?> rd = RenderData.peekComponent(holder);
        return rd == null ? null : rd.getScope();
    }
}
