// Stand-in for the host's CommandEncoder (Blaze3D): only what Eyelib calls.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

/** Opens render passes on its device. */
public class CommandEncoder {
    private final GpuDevice device;

    CommandEncoder(GpuDevice device) {
        this.device = device;
    }

    public RenderPass createRenderPass(Supplier<String> label) {
        return new RenderPass(device, label.get());
    }
}
