// Stand-in for the host's ShaderKey (Iris): only what Eyelib calls.
package net.irisshaders.iris.pipeline.programs;

/** Iris-internal shader programs. */
public enum ShaderKey {
    ENTITIES_SOLID, ENTITIES_CUTOUT, ENTITIES_TRANSLUCENT, ENTITIES_EYES, ENTITIES_EYES_TRANS, GLINT,
    SHADOW_ENTITIES_CUTOUT
}
