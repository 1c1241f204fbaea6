// Stand-in for the host's GpuDevice (Blaze3D): only what Eyelib calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

/** A device that records every draw made through its render passes. */
public class GpuDevice {
    private final Set<String> enabledExtensions;
    private final List<Draw> draws = new ArrayList<>();

    public GpuDevice(Set<String> enabledExtensions) {
        this.enabledExtensions = Set.copyOf(enabledExtensions);
    }

    public Set<String> getEnabledExtensions() {
        return enabledExtensions;
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        return new GpuBuffer(label.get());
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder(this);
    }

    public synchronized List<Draw> draws() {
        return List.copyOf(draws);
    }

    public synchronized void clearDraws() {
        draws.clear();
    }

    synchronized void record(Draw draw) {
        draws.add(draw);
    }

    /** One draw call: pass label, pipeline location, vertex range and how many buffers were bound. */
    public record Draw(String pass, @Nullable Identifier pipeline, int firstVertex, int vertexCount,
                       int vertexBuffers, int uniformBuffers) {
    }
}
