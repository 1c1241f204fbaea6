// Stand-in for the host's VertexFormat (Blaze3D): only what Eyelib calls.
package com.mojang.blaze3d.vertex;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An ordered list of named elements; the vertex size is the sum of their sizes. */
public final class VertexFormat {
    private final List<VertexFormatElement> elements;
    private final List<String> names;
    private final int vertexSize;

    private VertexFormat(Map<String, VertexFormatElement> elements) {
        this.elements = List.copyOf(elements.values());
        this.names = List.copyOf(elements.keySet());
        this.vertexSize = this.elements.stream().mapToInt(VertexFormatElement::byteSize).sum();
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<VertexFormatElement> getElements() {
        return elements;
    }

    public List<String> getElementAttributeNames() {
        return names;
    }

    public int getVertexSize() {
        return vertexSize;
    }

    @Override
    public String toString() {
        return "VertexFormat" + names;
    }

    public enum Mode { TRIANGLES, QUADS }

    public static final class Builder {
        private final Map<String, VertexFormatElement> elements = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder add(String name, VertexFormatElement element) {
            if (elements.putIfAbsent(name, element) != null) {
                throw new IllegalStateException("Duplicate element name: " + name);
            }
            return this;
        }

        public VertexFormat build() {
            return new VertexFormat(elements);
        }
    }
}
