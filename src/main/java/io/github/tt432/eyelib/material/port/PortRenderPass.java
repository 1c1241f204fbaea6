package io.github.tt432.eyelib.material.port;

import java.util.Locale;

/**
 * A render pass of the port: how a surface blends and whether its back faces are drawn.
 */
public record PortRenderPass(Transparency transparency, boolean doubleSided) {
    public enum Transparency {
        OPAQUE,
        ALPHA_TEST,
        BLEND,
        ADDITIVE,
        EMISSIVE,
        EMISSIVE_ALPHA,
        EMISSIVE_BLEND,
        GLINT
    }

    public static PortRenderPass of(Transparency transparency, boolean doubleSided) {
        return new PortRenderPass(transparency, doubleSided);
    }

    /** Opaque and cut-out kinds sort into the OPAQUE tier; everything that blends goes after them. */
    public PassTier tier() {
        return switch (transparency) {
            case OPAQUE, ALPHA_TEST, EMISSIVE, EMISSIVE_ALPHA -> PassTier.OPAQUE;
            default -> PassTier.BLEND;
        };
    }

    /**
     * Maps a Bedrock material name such as {@code entity_alphatest} or {@code entity_alphatest:entity}
     * (the parent after ':' is dropped) by the words it contains. Like Bedrock's entity materials,
     * the alphatest, alphablend and emissive_alpha kinds draw both sides unless marked one_sided;
     * nocull always does. An unknown name is opaque and one-sided.
     */
    public static PortRenderPass ofMaterial(String bedrockMaterial) {
        int colon = bedrockMaterial.indexOf(':');
        String name = (colon < 0 ? bedrockMaterial : bedrockMaterial.substring(0, colon)).toLowerCase(Locale.ROOT);
        Transparency transparency;
        if (name.contains("glint")) {
            transparency = Transparency.GLINT;
        } else if (name.contains("additive")) {
            transparency = Transparency.ADDITIVE;
        } else if (name.contains("emissive")) {
            transparency = name.contains("blend") ? Transparency.EMISSIVE_BLEND
                    : name.contains("alpha") ? Transparency.EMISSIVE_ALPHA : Transparency.EMISSIVE;
        } else if (name.contains("blend")) {
            transparency = Transparency.BLEND;
        } else if (name.contains("alphatest")) {
            transparency = Transparency.ALPHA_TEST;
        } else {
            transparency = Transparency.OPAQUE;
        }
        boolean doubleSided = name.contains("nocull")
                || (name.contains("alpha") && !name.contains("one_sided"));
        return new PortRenderPass(transparency, doubleSided);
    }
}
