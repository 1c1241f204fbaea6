// Stand-in for the host's RenderPipeline (Blaze3D): only what Eyelib calls.
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

/** Fixed draw state; only the location is kept. */
public final class RenderPipeline {
    private final Identifier location;

    private RenderPipeline(Identifier location) {
        this.location = location;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Identifier getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return location.toString();
    }

    public static final class Builder {
        private @Nullable Identifier location;

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        /**
         * The cull flag is ignored in this stub, while the real builder stores it in the pipeline.
         */
        public Builder withCull(boolean cull) {
            return this;
        }

        public Builder withBlend(boolean blend) {
            return this;
        }

        public RenderPipeline build() {
            if (location == null) {
                throw new IllegalStateException("Pipeline needs a location");
            }
            return new RenderPipeline(location);
        }
    }
}
