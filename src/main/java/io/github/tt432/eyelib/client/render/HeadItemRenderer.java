package io.github.tt432.eyelib.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.tt432.eyelib.animation.ModelPoseTransforms;
import io.github.tt432.eyelib.animation.ModelRuntimeData;
import io.github.tt432.eyelib.bridge.client.render.adapter.RenderPorts;
import io.github.tt432.eyelib.model.Model;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3fc;

/**
 * Renders an equip-slot proxy's item at its bound head bone, on the shared per-entity {@link RenderFrame},
 * using the {@code HEAD} display context.
 */
final class HeadItemRenderer {
    private HeadItemRenderer() {
    }

    /** @return true when something was rendered. */
    static boolean render(SimpleRenderAction<?> action, RenderFrame frame, LivingEntity holder,
                          ProxyAttachable proxy) {
        Model model = frame.primaryModel();
        if (model == null) return false;
        ModelRuntimeData tickedInfos = frame.tickedInfos();
        Matrix4f modelRoot = frame.rootPose();
        int light = frame.light();

        // Read the slot's stack directly.
        ItemStack stack = holder.getItemBySlot(proxy.slot());
        // An empty head slot draws nothing and reports false.
        if (stack.isEmpty()) return false;
        int boneId = proxy.resolveBindTarget(model);
        // -1 means no candidate in the first bind chain exists in this model.
        if (boneId < 0) return false;
        Model.Bone bindBone = model.allBones().get(boneId);
        if (bindBone == null) return false;

        var boneFrame = ModelPoseTransforms.resolveBonePose(model, tickedInfos, boneId, modelRoot);
        if (boneFrame.isEmpty()) return false;
        PoseStack poseStack = RenderPorts.get().renderSystemPort().createPoseStackFromMatrix(boneFrame.get());
        Vector3fc pivot = bindBone.pivot();
        poseStack.translate(pivot.x(), pivot.y(), pivot.z());
        // flip X and Y, then the head item offset, turn and scale
        poseStack.scale(-1F, -1F, 1F);
        // This offset comes after the X/Y flip. -0.25 here moves the item +0.25 along the bone's
        // original Y.
        poseStack.translate(0F, -0.25F, 0F);
        poseStack.mulPose(Axis.YP.rotationDegrees(180F));
        // The magnitude is a uniform 0.625. Y and Z are negated again after the 180° turn.
        poseStack.scale(0.625F, -0.625F, -0.625F);

        // Head items use the frame light directly, with no held-item light policy.
        RenderPorts.get().renderSystemPort().renderItemDirect(holder, stack,
                ItemDisplayContext.HEAD, false, poseStack, action.sink(), light);
        return true;
    }
}
