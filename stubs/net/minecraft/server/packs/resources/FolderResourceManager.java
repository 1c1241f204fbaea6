// Stand-in for the host's resource manager (Minecraft 26.x) over one pack folder: only what Eyelib calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;

/** Reads a pack laid out as {@code assets/<namespace>/<path>}. */
public class FolderResourceManager implements ResourceManager {
    private final Path assets;

    public FolderResourceManager(Path packRoot) {
        this.assets = packRoot.resolve("assets");
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> namespaces = new TreeSet<>();
        if (Files.isDirectory(assets)) {
            try (Stream<Path> dirs = Files.list(assets)) {
                dirs.filter(Files::isDirectory).forEach(dir -> namespaces.add(dir.getFileName().toString()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return namespaces;
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        Path file = assets.resolve(id.getNamespace()).resolve(id.getPath());
        return Files.isRegularFile(file) ? Optional.of(resource(file)) : Optional.empty();
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>();
        for (String namespace : getNamespaces()) {
            Path nsRoot = assets.resolve(namespace);
            Path dir = nsRoot.resolve(path);
            if (!Files.isDirectory(dir)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(dir)) {
                files.filter(Files::isRegularFile).forEach(file -> {
                    String relative = nsRoot.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                    Identifier id = Identifier.fromNamespaceAndPath(namespace, relative);
                    if (filter.test(id)) {
                        found.put(id, resource(file));
                    }
                });
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return found;
    }

    private static Resource resource(Path file) {
        return new Resource(() -> Files.newInputStream(file));
    }
}
