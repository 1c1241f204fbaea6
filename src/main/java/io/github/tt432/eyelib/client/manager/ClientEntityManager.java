/*
 * Resolves Bedrock client entity definitions, keyed by entity identifier string, from one
 * process-wide registry. Lookups try the exact key first and then fall back, either through a
 * fixed table that maps two Java Edition ids to their Bedrock ids or through a bare path. Listener
 * registration and the generation counter are passed straight through to the registry.
 */
package io.github.tt432.eyelib.client.manager;

import io.github.tt432.eyelib.importer.entity.BrClientEntity;
import io.github.tt432.eyelib.util.manager.ManagerEventPublishBridge;
import io.github.tt432.eyelib.util.registry.Registry;
import io.github.tt432.eyelib.util.registry.RegistryChange;

import java.util.Map;
import java.util.function.Consumer;

import org.jspecify.annotations.Nullable;

/**
 * Process-scoped client entity direct-manager. Keyed by Bedrock entity identifier
 * string ({@code "minecraft:chicken"}). Backed by {@link Registry}.
 */
public final class ClientEntityManager {
    /**
     * The registry is named "ClientEntityManager" and publishes its change events through the
     * shared manager event bridge.
     */
    public static final Registry<BrClientEntity> INSTANCE = new Registry<>("ClientEntityManager", ManagerEventPublishBridge.publisher());
    // Java Edition ids whose Bedrock client entity is registered under a different id
    private static final Map<String, String> JE_TO_BE_ENTITY_ALIAS = Map.of(
            "minecraft:villager", "minecraft:villager_v2",
            "minecraft:zombie_villager", "minecraft:zombie_villager_v2"
    );

    private ClientEntityManager() {
    }

    /**
     * The alias table is read only when the exact id misses. For example, if "minecraft:villager"
     * is not registered, the lookup retries with "minecraft:villager_v2". The result is null when
     * neither key is present.
     */
    public static @Nullable BrClientEntity byId(String entityId) {
        BrClientEntity direct = INSTANCE.get(entityId);
        if (direct != null) {
            return direct;
        }

        String alias = JE_TO_BE_ENTITY_ALIAS.get(entityId);
        return alias == null ? null : INSTANCE.get(alias);
    }

    /**
     * Keys are tried in order: fullId, then the bare path, then byId(fullId), which repeats the
     * fullId lookup and adds the alias fallback. So fullId "minecraft:zombie_villager" with path
     * "zombie_villager" ends at "minecraft:zombie_villager_v2" only if the first two keys miss.
     */
    public static @Nullable BrClientEntity byLocation(String fullId, String path) {
        BrClientEntity exact = INSTANCE.get(fullId);
        if (exact != null) {
            return exact;
        }

        BrClientEntity bare = INSTANCE.get(path);
        return bare != null ? bare : byId(fullId);
    }

    /**
     * Returns the handle the registry gives for this listener.
     */
    public static AutoCloseable addListener(Consumer<RegistryChange<BrClientEntity>> listener) {
        return INSTANCE.addListener(listener);
    }

    public static long generation() {
        return INSTANCE.generation();
    }
}
