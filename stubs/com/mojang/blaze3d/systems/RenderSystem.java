// Stand-in for the host's RenderSystem (Blaze3D): only what Eyelib calls.
package com.mojang.blaze3d.systems;

import java.util.Set;

/** Holds the current device; a device with no extensions until the host sets one. */
public final class RenderSystem {
    private static volatile GpuDevice device = new GpuDevice(Set.of());

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return device;
    }

    public static void initRenderer(GpuDevice newDevice) {
        device = newDevice;
    }
}
