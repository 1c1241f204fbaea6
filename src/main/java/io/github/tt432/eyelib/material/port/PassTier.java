package io.github.tt432.eyelib.material.port;

import org.jspecify.annotations.Nullable;

/**
 * 把 {@link PortRenderPass} 档位分流成渲染排序用的两档：{@link #OPAQUE} 先于 {@link #BLEND}。
 */
public enum PassTier {
    /** 先渲染的不透明档位。 */
    OPAQUE(0),
    /** 后渲染的半透明档位。 */
    BLEND(1);

    private final int order;

    /** 构造一个带比较顺序号的枚举项，外部不直接调用。 */
    PassTier(int order) {
        this.order = order;
    }

    /** 返回渲染排序顺序号；数字大者在后渲染。 */
    public int order() {
        return order;
    }

    /**
     * 把给定的 PortRenderPass 映射到排序档位；null 归 OPAQUE。
     */
    public static PassTier of(@Nullable PortRenderPass pass) {
        // A missing pass counts as opaque, so it sorts before every blend pass.
        return pass == null ? OPAQUE : pass.tier();
    }
}
