package io.github.tt432.eyelib.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.tt432.eyelib.capability.RenderData;
import io.github.tt432.eyelib.molang.MolangScope;

import java.util.Objects;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

/**
 * The render <b>host</b> — whoever owns the {@link RenderData} capability being drawn
 * (a vanilla {@link Entity} or an entity-less owner). It supplies the host-dependent
 * operations the render core needs, so the core never branches on "is there an Entity".
 *
 * <p>Host dispatch is a <b>sealed family</b>: {@link EntityHost} always carries an
 * {@link Entity}, {@link AnchorHost} never does, and {@link ScopedHost} may.
 */
public sealed interface RenderHost permits RenderHost.EntityHost, RenderHost.AnchorHost, RenderHost.ScopedHost {

    /** Capability owner, bound via {@link RenderData#ensureOwner}. */
    Object owner();

    /** The backing entity; null for entity-less hosts. */
    @Nullable Entity entity();

    /** Bind the capability owner if none is bound yet. */
    default void bindOwner(RenderData<?> cap) {
        // An owner that is already bound is never replaced.
        if (cap.getOwner() == null) {
            cap.ensureOwner(owner());
        }
    }

    /** Per-frame Molang variables for the animation tick phase. */
    void applyTickVariables(MolangScope scope, float partialTick);

    /** Per-model Molang/context variables for the render phase. */
    void applySubmitVariables(MolangScope scope, float partialTick);

    /** Host context written into the scope before a model's script/behavior evaluates. */
    void applyBehaviorContext(MolangScope scope);

    /** Host-specific base world transform onto {@code poseStack}. */
    void applyRootPose(PoseStack poseStack, RenderData<?> cap, float partialTick, boolean applyEntityPose);

    /** Default packed light (full bright). */
    default int defaultPackedLight() {
        // This is the same full-bright value as in anchor(Object), so both entity-less paths light
        // alike.
        return 15728880;
    }

    /** Default overlay (no damage tint). */
    default int defaultOverlay() {
        return OverlayTexture.NO_OVERLAY;
    }

    /** Host over a vanilla entity. */
    static EntityHost of(Entity entity) {
        return new EntityHost(entity);
    }

    /** Entity-less host with the given default light. */
    static AnchorHost anchor(Object owner, int packedLight) {
        return new AnchorHost(owner, packedLight);
    }

    /** Entity-less host with the full-bright default light. */
    static AnchorHost anchor(Object owner) {
        return new AnchorHost(owner, 15_728_880);
    }

    /** Host whose caller supplies extra scope variables. */
    static ScopedHost scoped(Object owner, @Nullable Entity entity, RenderScopeVariables variables) {
        return new ScopedHost(owner, entity, variables);
    }

    /** Entity host. */
    record EntityHost(Entity entity) implements RenderHost {
        public EntityHost {
            // This check is why entity() is never null for this host.
            Objects.requireNonNull(entity, "entity");
        }

        @Override
        public Object owner() {
            // The entity itself is the capability owner.
            return entity;
        }

        @Override
        public void applyTickVariables(MolangScope scope, float partialTick) {
            ClientEntitySetup.applyTickVariables(entity, scope, partialTick);
        }

        @Override
        public void applySubmitVariables(MolangScope scope, float partialTick) {
            ClientEntitySetup.applySubmitVariables(entity, scope, partialTick);
        }

        @Override
        public void applyBehaviorContext(MolangScope scope) {
            ClientEntitySetup.applyBehaviorContext(entity, scope);
        }

        @Override
        public void applyRootPose(PoseStack poseStack, RenderData<?> cap, float partialTick, boolean applyEntityPose) {
            // The entity pose applies only when it is requested and the entity is living;
            // otherwise null is passed.
            ClientEntitySetup.applyRootPose(poseStack, cap,
                    applyEntityPose && entity instanceof LivingEntity living ? living : null, partialTick);
        }
    }

    /** Entity-less host. */
    record AnchorHost(Object owner, int packedLight) implements RenderHost {
        /**
         * The owner is required, so bindOwner always has something to bind.
         */
        public AnchorHost {
            Objects.requireNonNull(owner, "owner");
        }

        @Override
        public @Nullable Entity entity() {
            return null;
        }

        @Override
        public void applyTickVariables(MolangScope scope, float partialTick) {
            ClientEntitySetup.applyTickVariables(null, scope, partialTick);
        }

        @Override
        public void applySubmitVariables(MolangScope scope, float partialTick) {
            ClientEntitySetup.applySubmitVariables(null, scope, partialTick);
        }

        @Override
        public void applyBehaviorContext(MolangScope scope) {
            ClientEntitySetup.applyBehaviorContext(null, scope);
        }

        @Override
        public void applyRootPose(PoseStack poseStack, RenderData<?> cap, float partialTick, boolean applyEntityPose) {
            // applyEntityPose is ignored because there is never an entity to pose.
            ClientEntitySetup.applyRootPose(poseStack, cap, null, partialTick);
        }

        @Override
        public int defaultPackedLight() {
            // This returns the light given at construction instead of the full-bright default.
            return packedLight;
        }
    }

    /**
     * Host whose caller supplies the scope variables. The callback runs after the standard
     * adaptation, so it is free to overwrite any standard-derived value.
     */
    record ScopedHost(Object owner, @Nullable Entity entity, RenderScopeVariables variables) implements RenderHost {
        /**
         * The entity may be null, in which case the standard adaptation runs as if there were no
         * entity.
         */
        public ScopedHost {
            Objects.requireNonNull(owner, "owner");
            Objects.requireNonNull(variables, "variables");
        }

        @Override
        public void applyTickVariables(MolangScope scope, float partialTick) {
            ClientEntitySetup.applyTickVariables(entity, scope, partialTick);
            variables.apply(scope, partialTick);
        }

        @Override
        public void applySubmitVariables(MolangScope scope, float partialTick) {
            ClientEntitySetup.applySubmitVariables(entity, scope, partialTick);
            variables.apply(scope, partialTick);
        }

        @Override
        public void applyBehaviorContext(MolangScope scope) {
            // The caller's variables are not applied in the behavior-context step.
            ClientEntitySetup.applyBehaviorContext(entity, scope);
        }

        @Override
        public void applyRootPose(PoseStack poseStack, RenderData<?> cap, float partialTick, boolean applyEntityPose) {
            ClientEntitySetup.applyRootPose(poseStack, cap,
                    applyEntityPose && entity instanceof LivingEntity living ? living : null, partialTick);
        }
    }
}
