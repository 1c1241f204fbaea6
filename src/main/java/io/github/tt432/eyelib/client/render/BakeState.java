package io.github.tt432.eyelib.client.render;

/** Bake state of one output or of a whole RenderData (see {@link RenderBake}). */
enum BakeState {
    BAKED,
    PENDING,
    UNAVAILABLE
}
