// Stand-in for the host's VertexFormatElement (Blaze3D): only what Eyelib calls.
package com.mojang.blaze3d.vertex;

/** One element of a vertex: {@code count} components of {@code type}; ids are unique across the registry. */
public record VertexFormatElement(int id, int index, Type type, boolean normalized, int count) {
    private static final VertexFormatElement[] BY_ID = new VertexFormatElement[32];

    public static final VertexFormatElement POSITION = register(0, 0, Type.FLOAT, false, 3);
    public static final VertexFormatElement UV0 = register(2, 0, Type.FLOAT, false, 2);

    public static synchronized VertexFormatElement register(int id, int index, Type type, boolean normalized, int count) {
        if (BY_ID[id] != null) {
            throw new IllegalArgumentException("Duplicate element id: " + id);
        }
        return BY_ID[id] = new VertexFormatElement(id, index, type, normalized, count);
    }

    /** The lowest id not registered yet. */
    public static synchronized int findNextId() {
        int id = 0;
        while (BY_ID[id] != null) {
            id++;
        }
        return id;
    }

    public enum Type { FLOAT }
}
