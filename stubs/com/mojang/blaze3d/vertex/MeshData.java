// Stand-in for the host's MeshData (Blaze3D): only what Eyelib calls.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

/** Finished vertices of one batch. */
public record MeshData(int vertexCount, ByteBuffer vertexBuffer) {
}
