// Stand-in for the host's RenderPass (Blaze3D): only what Eyelib calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.HashMap;
import java.util.Map;
import org.jspecify.annotations.Nullable;

/** Holds the bound pipeline and buffers; each draw is recorded on the device. */
public class RenderPass implements AutoCloseable {
    private final GpuDevice device;
    private final String label;
    private final Map<Integer, GpuBuffer> vertexBuffers = new HashMap<>();
    private final Map<String, GpuBuffer> uniforms = new HashMap<>();
    private @Nullable RenderPipeline pipeline;
    private boolean closed;

    RenderPass(GpuDevice device, String label) {
        this.device = device;
        this.label = label;
    }

    public void setPipeline(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public void setVertexBuffer(int slot, GpuBuffer buffer) {
        vertexBuffers.put(slot, buffer);
    }

    public void setUniform(String name, GpuBuffer buffer) {
        uniforms.put(name, buffer);
    }

    public void draw(int firstVertex, int vertexCount) {
        if (closed || pipeline == null) {
            throw new IllegalStateException("Render pass closed or without pipeline: " + label);
        }
        for (GpuBuffer buffer : vertexBuffers.values()) {
            checkOpen(buffer);
        }
        for (GpuBuffer buffer : uniforms.values()) {
            checkOpen(buffer);
        }
        // This stub only records the draw on the device, with the pass label and the buffer
        // counts, while the real render pass submits it to the GPU.
        device.record(new GpuDevice.Draw(label, pipeline.getLocation(), firstVertex, vertexCount,
                vertexBuffers.size(), uniforms.size()));
    }

    private void checkOpen(GpuBuffer buffer) {
        if (buffer.isClosed()) {
            throw new IllegalStateException("Closed buffer bound to render pass " + label + ": " + buffer);
        }
    }

    @Override
    public void close() {
        closed = true;
    }
}
