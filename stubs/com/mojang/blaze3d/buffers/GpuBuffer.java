// Stand-in for the host's GpuBuffer (Blaze3D): only what Eyelib calls.
package com.mojang.blaze3d.buffers;

/** A device buffer; binding it after {@link #close()} is an error. */
public class GpuBuffer implements AutoCloseable {
    private final String label;
    private boolean closed;

    public GpuBuffer(String label) {
        this.label = label;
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
        return label;
    }
}
