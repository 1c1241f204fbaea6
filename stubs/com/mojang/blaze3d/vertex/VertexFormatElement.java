// Stand-in for the host's VertexFormatElement (Blaze3D): only what Eyelib calls.
package com.mojang.blaze3d.vertex;

/** One element of a vertex: {@code count} components of {@code type}; ids are unique across the registry. */
public record VertexFormatElement(int id, int index, Type type, boolean normalized, int count) {
    private static final int MAX_COUNT = 32;
    private static final VertexFormatElement[] BY_ID = new VertexFormatElement[MAX_COUNT];

    public static final VertexFormatElement POSITION = register(0, 0, Type.FLOAT, false, 3);
    public static final VertexFormatElement COLOR = register(1, 0, Type.UBYTE, true, 4);
    public static final VertexFormatElement UV0 = register(2, 0, Type.FLOAT, false, 2);
    public static final VertexFormatElement UV1 = register(3, 1, Type.SHORT, false, 2);
    public static final VertexFormatElement UV2 = register(4, 2, Type.SHORT, false, 2);
    public static final VertexFormatElement NORMAL = register(5, 0, Type.BYTE, true, 3);

    public static synchronized VertexFormatElement register(int id, int index, Type type, boolean normalized, int count) {
        if (id < 0 || id >= MAX_COUNT) {
            throw new IllegalArgumentException("Element id out of range: " + id);
        }
        if (BY_ID[id] != null) {
            throw new IllegalArgumentException("Duplicate element id: " + id);
        }
        VertexFormatElement element = new VertexFormatElement(id, index, type, normalized, count);
        BY_ID[id] = element;
        return element;
    }

    /** The lowest id not registered yet. */
    public static synchronized int findNextId() {
        for (int id = 0; id < MAX_COUNT; id++) {
            if (BY_ID[id] == null) {
                return id;
            }
        }
        throw new IllegalStateException("VertexFormatElement ids exhausted");
    }

    public int byteSize() {
        return type.size() * count;
    }

    public enum Type {
        FLOAT(4), UBYTE(1), BYTE(1), USHORT(2), SHORT(2), UINT(4), INT(4);

        private final int size;

        Type(int size) {
            this.size = size;
        }

        public int size() {
            return size;
        }
    }
}
