// Stand-in for the host's VertexFormat (Blaze3D): only what Eyelib calls.
package com.mojang.blaze3d.vertex;

import java.util.LinkedHashMap;
import java.util.Map;

/** An ordered list of named elements. */
public final class VertexFormat {
    private final Map<String, VertexFormatElement> elements;

    private VertexFormat(Map<String, VertexFormatElement> elements) {
        this.elements = elements;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final Map<String, VertexFormatElement> elements = new LinkedHashMap<>();

        public Builder add(String name, VertexFormatElement element) {
            elements.put(name, element);
            return this;
        }

        public VertexFormat build() {
            return new VertexFormat(elements);
        }
    }
}
