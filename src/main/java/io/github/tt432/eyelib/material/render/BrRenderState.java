package io.github.tt432.eyelib.material.render;

import io.github.tt432.eyelib.material.port.PortRenderPass;

/** How a pass is shaded: the surface class picks the program, the lighting model the light. */
public record BrRenderState(SurfaceClass surfaceClass, LightingModel lighting) {
    public enum SurfaceClass {
        SOLID, CUTOUT, TRANSLUCENT, ADDITIVE, EMISSIVE, TRANSLUCENT_EMISSIVE, EMISSIVE_CUTOUT, GLINT
    }

    /** NONE is full bright. */
    public enum LightingModel { DIFFUSE, AMBIENT, NONE }

    /** Only a fully emissive pass is unlit. */
    public static BrRenderState of(PortRenderPass pass) {
        SurfaceClass surfaceClass = switch (pass.transparency()) {
            case OPAQUE -> SurfaceClass.SOLID;
            case ALPHA_TEST -> SurfaceClass.CUTOUT;
            case BLEND -> SurfaceClass.TRANSLUCENT;
            case ADDITIVE -> SurfaceClass.ADDITIVE;
            case EMISSIVE -> SurfaceClass.EMISSIVE;
            case EMISSIVE_ALPHA -> SurfaceClass.EMISSIVE_CUTOUT;
            case EMISSIVE_BLEND -> SurfaceClass.TRANSLUCENT_EMISSIVE;
            case GLINT -> SurfaceClass.GLINT;
        };
        return new BrRenderState(surfaceClass,
                surfaceClass == SurfaceClass.EMISSIVE ? LightingModel.NONE : LightingModel.DIFFUSE);
    }
}
