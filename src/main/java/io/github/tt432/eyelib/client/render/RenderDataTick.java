package io.github.tt432.eyelib.client.render;

import io.github.tt432.eyelib.animation.AnimationEffects;
import io.github.tt432.eyelib.animation.BrAnimator;
import io.github.tt432.eyelib.animation.ModelRuntimeData;
import io.github.tt432.eyelib.animation.RuntimeParticlePlayData;
import io.github.tt432.eyelib.bridge.client.ClientTickPort;
import io.github.tt432.eyelib.bridge.molang.EntityPort;
import io.github.tt432.eyelib.bridge.particle.ParticlePort;
import io.github.tt432.eyelib.capability.RenderData;
import io.github.tt432.eyelib.capability.component.ClientEntityComponent;
import io.github.tt432.eyelib.client.manager.ClientEntityManager;
import io.github.tt432.eyelib.client.particle.DeferredAnimationParticleSpawner;
import io.github.tt432.eyelib.client.render.pipeline.EntityTickResult;
import io.github.tt432.eyelib.importer.entity.BrClientEntity;
import io.github.tt432.eyelib.molang.MolangScope;
import io.github.tt432.eyelib.molang.mapping.api.HostRoles;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/**
 * The render-state tick pipeline. Stateless: callers choose how side effects are
 * handled through {@link TickSideEffects}.
 */
final class RenderDataTick {

    private RenderDataTick() {
    }

    /**
     * Runs an action immediately (on the calling thread).
     */
    static TickSideEffects immediate() {
        // Each action runs on the calling thread before the call returns, so rebinding and
        // particle spawning finish inside the tick.
        return Runnable::run;
    }

    /**
     * Collects the action into {@code out} for later replay.
     */
    static TickSideEffects collecting(List<Runnable> out) {
        // Nothing runs here; the caller must replay the list later, in the order the actions were
        // added.
        return out::add;
    }

    /**
     * Non-rendering version of {@link #tick} seeded from an entity's {@link RenderData}
     * capability: rebinds the client entity when its generation diverged
     * ({@link ClientEntitySetup#setupClientEntity}), sets up per-frame molang
     * variables, and drives animation playback ({@link BrAnimator#tickAnimation}) —
     * without building the render passes.
     *
     * @param deferred side-effect collector (rebinding / particle spawning)
     * @return evaluation result, or null when the entity is not living, has no capability,
     *         or its scope is not initialized
     */
    static @Nullable EntityTickResult tickEntity(Entity entity, float partialTick, List<Runnable> deferred) {
        RenderData<Object> cap = RenderData.getComponent(entity);
        // A non-living entity returns null even when it carries the capability.
        if (!(entity instanceof LivingEntity livingEntity) || cap == null) {
            return null;
        }
        // The owner is bound before the scope check, so an entity with an uninitialized scope
        // still gets its owner set.
        cap.ensureOwner(entity);

        if (cap.getScope() == null) {
            return null;
        }

        // This path always allows rebinding and collects every side effect into the caller's list.
        RenderTickResult result = tick(cap, livingEntity, partialTick, true, collecting(deferred));
        return new EntityTickResult(livingEntity, result.tickedInfos(), result.effects());
    }

    /**
     * Ticks the animation of {@code cap}, routing rebinding and particle spawning through
     * {@code sideEffects}; client-entity rebinding only happens when {@code entityOwned}.
     */
    static RenderTickResult tick(RenderData<?> cap, @Nullable Entity host,
            float partialTick, boolean entityOwned, TickSideEffects sideEffects) {
        MolangScope scope = cap.getScope();
        if (scope == null) {
            return RenderTickResult.NOT_INITIALIZED;
        }

        // A non-living host is treated as no entity for the behavior context, but it is still
        // published as the entity port below.
        LivingEntity living = host instanceof LivingEntity l ? l : null;
        ClientEntitySetup.applyBehaviorContext(living, scope);
        if (host != null) {
            scope.getHostContext().put(HostRoles.PORT_ENTITY, EntityPort.fromCached(host));
        }

        ClientEntityComponent clientEntityComponent = cap.getClientEntityComponent();
        // Rebinding happens only when the client-entity generation moved since the last bind.
        if (entityOwned && clientEntityComponent.needsRebind(ClientEntityManager.generation())) {
            for (Runnable action : ClientEntitySetup.setupClientEntity(cap)) {
                sideEffects.run(action);
            }
        }

        AnimationEffects effects = new AnimationEffects();
        // With a collecting sink, the actions from setupClientEntity have not run yet at this
        // point.
        ClientEntitySetup.applyTickVariables(host, scope, partialTick);

        var spawner = new DeferredAnimationParticleSpawner(ParticlePort.getSpawnAdapter());
        // The spawner is visible in the scope only while the animation ticks, so particles queued
        // by effects go to this tick's spawner.
        scope.getHostContext().put(HostRoles.ANIMATION_PARTICLE_SPAWNER, spawner);
        ModelRuntimeData tickedInfos;
        try {
            if (cap.getAnimationComponent().getSerializableInfo() != null) {
                // Time in seconds at 20 ticks per second; tick 100 with partialTick 0.5 gives
                // 5.025.
                tickedInfos = BrAnimator.tickAnimation(
                        cap.getAnimationComponent(),
                        scope,
                        effects,
                        (ClientTickPort.getTick() + partialTick) / 20.0f,
                        () -> {
                            // The pre-animation script runs only when a client entity is bound and
                            // declares scripts.
                            if (clientEntityComponent.getClientEntity() != null) {
                                clientEntityComponent.getClientEntity().scripts()
                                        .ifPresent(scripts -> scripts.pre_animation().eval(scope));
                            }
                        },
                        cap.bindBones(),
                        cap.flipAnimation()
                );
            } else {
                // Without serializable info the previous ticked data is replaced by EMPTY rather
                // than kept.
                tickedInfos = ModelRuntimeData.EMPTY;
            }

            cap.getAnimationComponent().tickedInfos = tickedInfos;
            cap.getAnimationComponent().effects = effects;

            // Particles whose play data went orphaned are removed before draining, so they are
            // never spawned.
            for (RuntimeParticlePlayData runtime : cap.getAnimationComponent().pollOrphanedParticles()) {
                spawner.remove(runtime.particleUUID());
            }

            if (!spawner.isEmpty()) {
                // The lambda keeps the spawner alive after it is removed from the scope, so
                // draining can be deferred.
                sideEffects.run(() -> spawner.drain());
            }
        } finally {
            // This runs in finally, so a throwing animation tick does not leave this spawner bound
            // for later evaluations.
            scope.getHostContext().remove(HostRoles.ANIMATION_PARTICLE_SPAWNER);
        }

        if (entityOwned) {
            BrClientEntity ce = clientEntityComponent.getClientEntity();
            if (ce != null && !ce.renderControllerConditions().isEmpty()) {
                int stamp = cap.getRenderControllerComponent().setupFrameStamp();
                // Re-setup runs at most once per frame stamp and only when the condition mask
                // changed; the mask is not evaluated when the stamp matches.
                if (stamp != ClientEntitySetup.frame()
                        && ClientEntitySetup.evalConditionMask(ce, scope) != cap.getRenderControllerComponent().conditionMask()) {
                    for (Runnable action : ClientEntitySetup.setupClientEntity(ce, cap)) {
                        sideEffects.run(action);
                    }
                }
            }
        }

        // This reports ticked as true even when no animation info existed and the data is EMPTY.
        return new RenderTickResult(tickedInfos, effects, true);
    }

    /**
     * Sink for the side effects (client-entity rebinding / particle spawning)
     * produced while ticking.
     */
    interface TickSideEffects {
        void run(Runnable action);
    }
}
