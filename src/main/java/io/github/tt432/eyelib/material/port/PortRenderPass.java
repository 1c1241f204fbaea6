package io.github.tt432.eyelib.material.port;

import java.util.Locale;

/** How a surface blends and whether its back faces are drawn. */
public record PortRenderPass(Transparency transparency, boolean doubleSided) {
    public enum Transparency { OPAQUE, ALPHA_TEST, BLEND, ADDITIVE, EMISSIVE, EMISSIVE_ALPHA, EMISSIVE_BLEND, GLINT }

    public static PortRenderPass of(Transparency transparency, boolean doubleSided) {
        return new PortRenderPass(transparency, doubleSided);
    }

    /** Opaque and cut-out kinds are OPAQUE, the rest BLEND. */
    public PassTier tier() {
        return switch (transparency) {
            case OPAQUE, ALPHA_TEST, EMISSIVE, EMISSIVE_ALPHA -> PassTier.OPAQUE;
            default -> PassTier.BLEND;
        };
    }

    /**
     * Maps a Bedrock material name ({@code entity_alphatest:entity}, parent dropped) by its words. Alpha
     * kinds draw both sides unless one_sided, nocull always; unknown names are opaque and one-sided.
     */
    public static PortRenderPass ofMaterial(String bedrockMaterial) {
        int colon = bedrockMaterial.indexOf(':');
        String name = (colon < 0 ? bedrockMaterial : bedrockMaterial.substring(0, colon)).toLowerCase(Locale.ROOT);
        Transparency transparency = name.contains("glint") ? Transparency.GLINT
                : name.contains("additive") ? Transparency.ADDITIVE
                : name.contains("emissive") ? (name.contains("blend") ? Transparency.EMISSIVE_BLEND
                        : name.contains("alpha") ? Transparency.EMISSIVE_ALPHA : Transparency.EMISSIVE)
                : name.contains("blend") ? Transparency.BLEND
                : name.contains("alphatest") ? Transparency.ALPHA_TEST : Transparency.OPAQUE;
        return new PortRenderPass(transparency,
                name.contains("nocull") || name.contains("alpha") && !name.contains("one_sided"));
    }
}
