package io.github.tt432.eyelib.bridge.behavior.adapter;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

import org.jspecify.annotations.Nullable;

/** Keeps the spawn state of freshly spawned living entities, weakly. */
public final class BehaviorSpawnApplicator {
    private static final Map<LivingEntity, SpawnState> STATES = new WeakHashMap<>();

    private BehaviorSpawnApplicator() {
    }

    /** @param seed fixed per entity (from its UUID) */
    public record SpawnState(int seed, boolean synced) {
    }

    /** A second call keeps the seed and only adds the sync flag. */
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

    /** Null when never freshly spawned. */
    public static @Nullable SpawnState state(LivingEntity living) {
        synchronized (STATES) {
            return STATES.get(living);
        }
    }

    @EventBusSubscriber(modid = "eyelib")
    static final class JoinHandler {
        private JoinHandler() {
        }

        /** A living entity spawned (not loaded) into a client level. */
        @SubscribeEvent
        public static void onEntityJoin(EntityJoinLevelEvent event) {
            if (event.getEntity() instanceof LivingEntity living && event.getLevel().isClientSide()
                    && !event.loadedFromDisk()) {
                applyFreshSpawn(living, false);
            }
        }
    }
}
