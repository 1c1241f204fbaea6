// Stand-in for the host's IrisShadowProgram (Iris): only what Eyelib calls.
package net.irisshaders.iris.api.v0;

/** Iris programs for the shadow pass. */
public enum IrisShadowProgram {
    SHADOW_ENTITIES
}
