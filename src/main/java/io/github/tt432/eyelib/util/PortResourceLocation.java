package io.github.tt432.eyelib.util;

/** Host-free resource id ({@code namespace:path}). */
public record PortResourceLocation(String namespace, String path) {
    /** Splits at the first ':'; the default namespace is {@code minecraft}. */
    public static PortResourceLocation parse(String location) {
        int colon = location.indexOf(':');
        return colon < 0
                ? new PortResourceLocation("minecraft", location)
                : new PortResourceLocation(location.substring(0, colon), location.substring(colon + 1));
    }

    public static PortResourceLocation of(String namespace, String path) {
        return new PortResourceLocation(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
