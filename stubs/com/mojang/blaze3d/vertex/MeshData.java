// Stand-in for the host's MeshData (Blaze3D): only what Eyelib calls.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

/** Finished vertices of one batch, laid out in {@code format}. */
public final class MeshData {
    private final VertexFormat format;
    private final int vertexCount;
    private final ByteBuffer vertices;

    public MeshData(VertexFormat format, int vertexCount, ByteBuffer vertices) {
        this.format = format;
        this.vertexCount = vertexCount;
        this.vertices = vertices;
    }

    public VertexFormat format() {
        return format;
    }

    public int vertexCount() {
        return vertexCount;
    }

    public ByteBuffer vertexBuffer() {
        return vertices;
    }
}
