package io.github.tt432.eyelib.bridge.behavior;

import io.github.tt432.eyelib.bridge.behavior.adapter.BehaviorSpawnApplicator;

import net.minecraft.world.entity.LivingEntity;

/**
 * Seam for spawn-time behavior handling; reaches adapters only through these static delegations.
 */
public interface BehaviorSpawnPort {
    /** Fresh-spawn behavior application. */
    static void applyFreshSpawn(LivingEntity living, boolean syncToClient) {
        // Pure delegation; syncToClient reaches the applicator unchanged.
        BehaviorSpawnApplicator.applyFreshSpawn(living, syncToClient);
    }

    /** Whether this entity already has synced state. */
    static boolean hasSyncedState(LivingEntity living) {
        // The answer comes entirely from the applicator; this port adds no checks.
        return BehaviorSpawnApplicator.hasSyncedState(living);
    }
}
