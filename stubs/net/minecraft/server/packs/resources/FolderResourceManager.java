// Stand-in for the host's resource manager (Minecraft 26.x) over one pack folder: only what Eyelib calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;

/** Reads a pack laid out as {@code assets/<namespace>/<path>}. */
public class FolderResourceManager implements ResourceManager {
    private final Path assets;

    /**
     * Only this one pack folder is read, whereas Minecraft's resource manager merges every enabled
     * pack, and a later pack overrides an earlier one for the same id.
     */
    public FolderResourceManager(Path packRoot) {
        this.assets = packRoot.resolve("assets");
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        Path file = assets.resolve(id.getNamespace()).resolve(id.getPath());
        return Files.isRegularFile(file) ? Optional.of(resource(file)) : Optional.empty();
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>();
        if (!Files.isDirectory(assets)) {
            return found;
        }
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path nsRoot : namespaces.filter(Files::isDirectory).toList()) {
                Path dir = nsRoot.resolve(path);
                if (!Files.isDirectory(dir)) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(dir)) {
                    files.filter(Files::isRegularFile).forEach(file -> {
                        String relative = nsRoot.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                        Identifier id = Identifier.fromNamespaceAndPath(nsRoot.getFileName().toString(), relative);
                        if (filter.test(id)) {
                            found.put(id, resource(file));
                        }
                    });
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    private static Resource resource(Path file) {
        return new Resource(() -> Files.newInputStream(file));
    }
}
