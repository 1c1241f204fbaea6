// Stand-in for the host's RenderPipeline (Blaze3D): only what Eyelib calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Fixed draw state: location, culling, blending and vertex format. */
public final class RenderPipeline {
    private final Identifier location;
    private final boolean cull;
    private final boolean blend;
    private final @Nullable VertexFormat vertexFormat;
    private final VertexFormat.Mode vertexFormatMode;

    private RenderPipeline(Builder builder) {
        this.location = builder.location;
        this.cull = builder.cull;
        this.blend = builder.blend;
        this.vertexFormat = builder.vertexFormat;
        this.vertexFormatMode = builder.mode;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Identifier getLocation() {
        return location;
    }

    public boolean wantsCull() {
        return cull;
    }

    public boolean hasBlend() {
        return blend;
    }

    public @Nullable VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    public VertexFormat.Mode getVertexFormatMode() {
        return vertexFormatMode;
    }

    @Override
    public String toString() {
        return location.toString();
    }

    public static final class Builder {
        private @Nullable Identifier location;
        private boolean cull = true;
        private boolean blend;
        private @Nullable VertexFormat vertexFormat;
        private VertexFormat.Mode mode = VertexFormat.Mode.QUADS;

        private Builder() {
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withBlend(boolean blend) {
            this.blend = blend;
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) {
            this.vertexFormat = format;
            this.mode = mode;
            return this;
        }

        public RenderPipeline build() {
            if (location == null) {
                throw new IllegalStateException("Pipeline needs a location");
            }
            return new RenderPipeline(this);
        }
    }
}
