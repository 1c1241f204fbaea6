// Stand-in for the host's IrisProgram (Iris): only what Eyelib calls.
package net.irisshaders.iris.api.v0;

/** Iris programs a pipeline can be drawn with. */
public enum IrisProgram {
    ENTITIES, ENTITIES_TRANSLUCENT, EMISSIVE_ENTITIES, ARMOR_GLINT
}
