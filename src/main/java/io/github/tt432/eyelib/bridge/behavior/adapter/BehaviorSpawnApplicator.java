package io.github.tt432.eyelib.bridge.behavior.adapter;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.jspecify.annotations.Nullable;

/**
 * Keeps the spawn-time state of freshly spawned living entities (held weakly, per entity).
 */
public final class BehaviorSpawnApplicator {
    private static final Map<LivingEntity, SpawnState> STATES = new WeakHashMap<>();

    private BehaviorSpawnApplicator() {
    }

    /**
     * The state one fresh spawn leaves behind.
     *
     * @param seed   a value fixed per entity (from its UUID), for spawn-time variants
     * @param synced whether the state was sent on to the client
     */
    public record SpawnState(int seed, boolean synced) {
    }

    /** Records the fresh spawn; a second call keeps the seed and only adds the sync flag. */
    public static void applyFreshSpawn(LivingEntity living, boolean syncToClient) {
        SpawnState fresh = new SpawnState(living.getUUID().hashCode() & 0xFFFF, syncToClient);
        synchronized (STATES) {
            STATES.merge(living, fresh, (old, now) -> new SpawnState(old.seed(), old.synced() || now.synced()));
        }
    }

    public static boolean hasSyncedState(LivingEntity living) {
        SpawnState state = state(living);
        return state != null && state.synced();
    }

    /** The entity's spawn state, or null when it was never freshly spawned. */
    public static @Nullable SpawnState state(LivingEntity living) {
        synchronized (STATES) {
            return STATES.get(living);
        }
    }

    @EventBusSubscriber(modid = "eyelib")
    static final class JoinHandler {
        private JoinHandler() {
        }

        /** A living entity spawned into a client level (not loaded from disk) gets its spawn state. */
        @SubscribeEvent
        public static void onEntityJoin(EntityJoinLevelEvent event) {
            if (event.getEntity() instanceof LivingEntity living && event.getLevel().isClientSide()
                    && !event.loadedFromDisk()) {
                applyFreshSpawn(living, false);
            }
        }
    }
}
