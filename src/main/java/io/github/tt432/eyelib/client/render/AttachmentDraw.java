package io.github.tt432.eyelib.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

/**
 * 按标识符实际绘制一份附着物的回调。
 */
@FunctionalInterface
public interface AttachmentDraw {
    /**
     * @param frame       当帧共享上下文
     * @param poseStack   绘制使用的 PoseStack
     * @param identifier  附着物标识符
     * @return 本次 draw 提交的计数
     */
    int draw(RenderFrame frame, PoseStack poseStack, String identifier);
}
