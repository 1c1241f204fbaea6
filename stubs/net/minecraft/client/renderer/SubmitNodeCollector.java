// Stand-in for the host's SubmitNodeCollector (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Takes render work now and draws it later, at the end of the frame. */
public interface SubmitNodeCollector {
    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer);

    void submitLeash(PoseStack poseStack, EntityRenderState.LeashState leash);

    void submitItem(PoseStack poseStack, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                    int light, int overlay);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }
}
