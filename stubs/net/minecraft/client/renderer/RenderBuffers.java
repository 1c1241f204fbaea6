// Stand-in for the host's RenderBuffers (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.renderer;

/** Owns the main buffer source. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
