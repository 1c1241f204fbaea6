// Stand-in for the host's ResourceManager (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.Identifier;

public interface ResourceManager {
    ResourceManager EMPTY = new ResourceManager() {
        @Override
        public Optional<Resource> getResource(Identifier id) {
            return Optional.empty();
        }

        @Override
        public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
            return Map.of();
        }
    };

    Optional<Resource> getResource(Identifier id);

    /** Every resource under {@code path} (in any namespace) whose id passes {@code filter}, sorted by id. */
    Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);
}
