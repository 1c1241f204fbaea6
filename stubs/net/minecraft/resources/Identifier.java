// Stand-in for the host's Identifier (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.resources;

/** A namespaced id, "namespace:path". */
public final class Identifier implements Comparable<Identifier> {
    private final String namespace;
    private final String path;

    /**
     * Neither the namespace nor the path is checked here, unlike Minecraft's Identifier, which
     * throws on characters it does not allow.
     */
    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** "ns:path", or "path" in the minecraft namespace. */
    public static Identifier parse(String id) {
        int colon = id.indexOf(':');
        String ns = colon < 0 ? "" : id.substring(0, colon);
        return new Identifier(ns.isEmpty() ? "minecraft" : ns, id.substring(colon + 1));
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    public Identifier withPath(String newPath) {
        return new Identifier(namespace, newPath);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(Identifier o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
