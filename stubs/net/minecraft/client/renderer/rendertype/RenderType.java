// Stand-in for the host's RenderType (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

/** A named pipeline + texture pair; {@link #draw(MeshData)} sends one batch to the device. */
public class RenderType {
    private final String name;
    private final RenderPipeline pipeline;
    private final @Nullable Identifier texture;

    protected RenderType(String name, RenderPipeline pipeline, @Nullable Identifier texture) {
        this.name = name;
        this.pipeline = pipeline;
        this.texture = texture;
    }

    public static RenderType create(String name, RenderPipeline pipeline, @Nullable Identifier texture) {
        return new RenderType(name, pipeline, texture);
    }

    public RenderPipeline pipeline() {
        return pipeline;
    }

    public @Nullable Identifier texture() {
        return texture;
    }

    /** Uploads the mesh and draws all its vertices in a render pass named after this type. */
    public void draw(MeshData mesh) {
        GpuDevice device = RenderSystem.getDevice();
        try (GpuBuffer vertices = device.createBuffer(() -> name + " vertices", 32, mesh.vertexBuffer());
             RenderPass pass = device.createCommandEncoder().createRenderPass(() -> name)) {
            pass.setPipeline(pipeline);
            pass.setVertexBuffer(0, vertices);
            pass.draw(0, mesh.vertexCount());
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
