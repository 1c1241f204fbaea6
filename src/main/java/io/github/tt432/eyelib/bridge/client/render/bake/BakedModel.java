package io.github.tt432.eyelib.bridge.client.render.bake;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

/**
 * A model's cubes as quads, per bone id. Positions are in model space (blocks) with only the cubes'
 * own rotations applied; bone poses are applied when drawing.
 */
public record BakedModel(Int2ObjectMap<BakedBone> bones) {
    /**
     * @param position   3 floats a vertex
     * @param normal     3 floats a vertex
     * @param u          0..1 over the texture width
     * @param v          0..1 over the texture height
     * @param vertexSize vertex count, 4 a quad
     */
    public record BakedBone(float[] position, float[] normal, float[] u, float[] v, int vertexSize) {
    }
}
