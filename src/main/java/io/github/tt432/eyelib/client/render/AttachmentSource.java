package io.github.tt432.eyelib.client.render;

import java.util.List;

/**
 * 附着物 SPI：按帧声明需要绘制的附着物，通过 {@link AttachmentRegistry#register} 登记。
 *
 * <p>附着物可以：
 * <ul>
 *   <li>跟随某个 bone（{@link AttachmentAnchor#bone(String)}）</li>
 *   <li>跟随某个 locator（{@link AttachmentAnchor#locator(String)}）</li>
 *   <li>跟随一族 locator（{@link AttachmentAnchor#locatorFamily(String)}）</li>
 *   <li>跟随模型根（{@link AttachmentAnchor#modelRoot()}）</li>
 * </ul>
 */
@FunctionalInterface
public interface AttachmentSource {
    /**
     * @param frame 当前帧的共享上下文
     * @return 本帧应绘制的附着物
     */
    List<AttachmentDeclaration> declare(RenderFrame frame);
}
