package io.github.tt432.eyelib.bridge.client.render.bake;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

/** A model's cubes as quads per bone id, in model space; bone poses are applied when drawing. */
public record BakedModel(Int2ObjectMap<BakedBone> bones) {
    /** Position and normal take 3 floats a vertex; u and v run 0..1. */
    public record BakedBone(float[] position, float[] normal, float[] u, float[] v, int vertexSize) {
    }
}
