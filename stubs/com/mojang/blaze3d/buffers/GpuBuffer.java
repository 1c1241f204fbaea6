// Stand-in for the host's GpuBuffer (Blaze3D): only what Eyelib calls.
package com.mojang.blaze3d.buffers;

import java.nio.ByteBuffer;

/** A device buffer: holds a copy of the bytes it was made with until closed. */
public class GpuBuffer implements AutoCloseable {
    private final String label;
    private final int usage;
    private final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(String label, int usage, ByteBuffer data) {
        this.label = label;
        this.usage = usage;
        ByteBuffer source = data.duplicate();
        this.data = ByteBuffer.allocate(source.remaining()).order(data.order());
        this.data.put(source).flip();
    }

    public String label() {
        return label;
    }

    public int usage() {
        return usage;
    }

    public int size() {
        return data.capacity();
    }

    /** A copy of the contents, read from the start. */
    public ByteBuffer data() {
        if (closed) {
            throw new IllegalStateException("Buffer already closed: " + label);
        }
        ByteBuffer copy = ByteBuffer.allocate(data.capacity()).order(data.order());
        copy.put(data.duplicate()).flip();
        return copy;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public String toString() {
        return "GpuBuffer[" + label + ", " + size() + " bytes" + (closed ? ", closed]" : "]");
    }
}
