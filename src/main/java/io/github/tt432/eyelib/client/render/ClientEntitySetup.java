/*
 * Resolves which Bedrock client entity describes an entity or item, then turns it into model
 * components, playing animations and a render-controller condition mask stored on the RenderData.
 * It returns bake warm-ups as runnables for the caller to run. Separately, it writes a host's
 * query and variable values into a Molang scope: a tick set, which ends by also writing the
 * per-frame rotation set. A static frame counter, bumped on every render frame, stamps each
 * recorded condition mask. Mask bits follow the iteration order of renderControllerConditions, and
 * setup finds each controller's bit by indexing that same map's key set.
 */
package io.github.tt432.eyelib.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.tt432.eyelib.animation.bedrock.BrAnimation;
import io.github.tt432.eyelib.bridge.behavior.adapter.BehaviorSpawnApplicator;
import io.github.tt432.eyelib.bridge.client.render.bake.ModelBakePort;
import io.github.tt432.eyelib.bridge.material.ResourceLocationBridge;
import io.github.tt432.eyelib.capability.RenderData;
import io.github.tt432.eyelib.capability.component.AnimationComponent;
import io.github.tt432.eyelib.capability.component.ModelComponent;
import io.github.tt432.eyelib.client.manager.AnimationManager;
import io.github.tt432.eyelib.client.manager.AttachableManager;
import io.github.tt432.eyelib.client.manager.ClientEntityManager;
import io.github.tt432.eyelib.client.manager.ModelManager;
import io.github.tt432.eyelib.client.manager.RenderControllerManager;
import io.github.tt432.eyelib.client.render.controller.BrRenderController;
import io.github.tt432.eyelib.client.render.controller.MeshTextures;
import io.github.tt432.eyelib.importer.entity.BrClientEntity;
import io.github.tt432.eyelib.material.port.PortRenderPass;
import io.github.tt432.eyelib.mixin.WolfAccessor;
import io.github.tt432.eyelib.model.Model;
import io.github.tt432.eyelib.molang.MolangScope;
import io.github.tt432.eyelib.molang.MolangValue;
import io.github.tt432.eyelib.util.PortResourceLocation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

import org.jspecify.annotations.Nullable;

/** Binds a {@link RenderData} to its client entity and writes its host's Molang variables. */
public final class ClientEntitySetup {
    /**
     * Written only by FrameCounter and read through frame(); volatile, so a read on another thread
     * sees the latest increment. It is an int, so it wraps after 2^31 increments.
     */
    private static volatile int frame;

    private ClientEntitySetup() {
    }

    /** Sets up the owner's client entity (by entity type or item id); returns the effects to run. */
    public static List<Runnable> setupClientEntity(RenderData<?> data) {
        // An Entity owner is looked up by its entity type id, passing both the full id and its
        // path; an ItemStack owner is looked up among attachables by item id. Any other owner
        // leaves ce null.
        BrClientEntity ce = null;
        if (data.getOwner() instanceof Entity entity) {
            Identifier key = EntityType.getKey(entity.getType());
            ce = ClientEntityManager.byLocation(key.toString(), key.getPath());
        } else if (data.getOwner() instanceof ItemStack stack) {
            ce = AttachableManager.INSTANCE.get(stack.itemId().toString());
        }
        // With no client entity, the binding, components and animation info are cleared, so
        // nothing from an earlier setup stays on the data; no warm-ups are returned.
        if (ce == null) {
            data.getClientEntityComponent().setClientEntity(null, ClientEntityManager.generation());
            data.setModelComponents(List.of());
            data.getAnimationComponent().setSerializableInfo(null);
            return List.of();
        }
        return setupClientEntity(ce, data);
    }

    /** Binds {@code ce}'s components, animations and condition mask; returns the bake warm-ups. */
    public static List<Runnable> setupClientEntity(BrClientEntity ce, RenderData<?> data) {
        data.getClientEntityComponent().setClientEntity(ce, ClientEntityManager.generation());
        // Without a scope on the data, a fresh scope is used for conditions and controller keys;
        // it is not stored back on the data.
        MolangScope scope = data.getScope() != null ? data.getScope() : new MolangScope();
        // Computed once, both to filter controllers below and to be recorded with the frame
        // number.
        int mask = evalConditionMask(ce, scope);

        List<ModelComponent> components = new ArrayList<>();
        // Without controllers, each geometry key becomes one component with no controller. Texture
        // and material are matched by the same key, else the first texture in map order and the
        // "default" material. Example: geometry {default, armor}, textures {default: a} gives
        // armor texture a.
        if (ce.render_controllers().isEmpty()) {
            String firstTexture = ce.textures().isEmpty() ? null : ce.textures().values().iterator().next();
            for (String key : ce.geometry().keySet()) {
                String texture = ce.textures().getOrDefault(key, firstTexture);
                String material = ce.materials().getOrDefault(key, ce.materials().get("default"));
                components.add(component(ce, key, texture, material, null));
            }
        } else {
            // A conditioned controller's bit is its position in this key list, which matches the
            // order evalConditionMask walks the values.
            List<String> conditioned = new ArrayList<>(ce.renderControllerConditions().keySet());
            for (String name : ce.render_controllers()) {
                int bit = conditioned.indexOf(name);
                // A controller without a condition (index -1) always passes. Example: bit 2 with
                // mask 0b011 is skipped.
                if (bit >= 0 && (mask >>> bit & 1) == 0) continue;
                BrRenderController controller = RenderControllerManager.INSTANCE.get(name);
                // An unknown controller, or one whose geometry expression does not resolve, adds
                // nothing. Texture and material keys that resolve are looked up in ce's maps and
                // become null when absent.
                String geometry = controller == null ? null : controller.geometryKey(scope);
                if (geometry == null) continue;
                String texture = controller.textureKey(scope), material = controller.materialKey(scope);
                components.add(component(ce, geometry, texture == null ? null : ce.textures().get(texture),
                        material == null ? null : ce.materials().get(material), controller));
            }
        }
        data.setModelComponents(components);

        // Stays null when ce has no scripts, so the animation info gets null rather than an empty
        // list. Animate entries whose name has no animation id, or whose id is not loaded, are
        // dropped.
        List<AnimationComponent.Playing> playing = null;
        if (ce.scripts().isPresent()) {
            playing = new ArrayList<>();
            for (BrClientEntity.Animate animate : ce.scripts().get().animate()) {
                String id = ce.animations().get(animate.name());
                BrAnimation animation = id == null ? null : AnimationManager.INSTANCE.get(id);
                if (animation != null) playing.add(new AnimationComponent.Playing(animate.name(), animation, animate.condition()));
            }
        }
        data.getAnimationComponent().setSerializableInfo(playing);
        data.getRenderControllerComponent().record(frame(), mask);

        // The warm-ups are returned, not run. Each component with both a model and a texture
        // yields one async two-sided warm, and the mesh texture falls back to the main texture.
        List<Runnable> effects = new ArrayList<>();
        for (ModelComponent component : components) {
            Model model = component.getModel();
            PortResourceLocation texture = component.getTexture();
            if (model == null || texture == null) continue;
            PortResourceLocation mesh = component.getMeshTexture() != null ? component.getMeshTexture() : texture;
            effects.add(() -> ModelBakePort.twoSideWarmAsync(model, ResourceLocationBridge.toMc(texture),
                    ResourceLocationBridge.toMc(mesh)));
        }
        return effects;
    }

    /** A missing material draws as plain {@code entity}. */
    private static ModelComponent component(BrClientEntity ce, String geometryKey, @Nullable String texture,
                                            @Nullable String material, @Nullable BrRenderController controller) {
        // The geometry key maps to a geometry id in ce, then to a model. A missing model passes an
        // empty list to mesh-texture resolution and leaves the component's model null.
        String geometry = ce.geometry().get(geometryKey);
        Model model = geometry == null ? null : ModelManager.INSTANCE.get(geometry);
        return new ModelComponent(model, texture == null ? null : PortResourceLocation.parse(texture),
                MeshTextures.resolve(model == null ? List.of() : List.of(model), ce, geometryKey),
                PortRenderPass.ofMaterial(material == null ? "entity" : material), controller);
    }

    public static int frame() {
        return frame;
    }

    /** Bit i is set when the i-th conditioned render controller's condition is true. */
    public static int evalConditionMask(BrClientEntity ce, MolangScope scope) {
        // Conditions past the 32nd are evaluated no further but still advance the bit count.
        // Example: conditions true, false, true give 0b101 = 5.
        int mask = 0;
        int bit = 0;
        for (MolangValue condition : ce.renderControllerConditions().values()) {
            if (bit < 32 && condition.eval(scope) != 0) mask |= 1 << bit;
            bit++;
        }
        return mask;
    }

    /** The entity's {@code query.*} values for the animation tick. */
    public static void applyTickVariables(@Nullable Entity entity, MolangScope scope, float partialTick) {
        // A null entity leaves the scope unchanged.
        if (entity == null) return;
        // Seconds alive, counting the partial tick. Example: tickCount 40, partialTick 0.5 gives
        // 40.5 / 20 = 2.025.
        scope.set("query.life_time", (entity.tickCount + partialTick) / 20F);
        scope.set("query.is_on_ground", flag(entity.onGround()));
        scope.set("query.is_in_water", flag(entity.isInWater()));
        scope.set("query.is_on_fire", flag(entity.isOnFire()));
        scope.set("query.is_invisible", flag(entity.isInvisible()));
        scope.set("query.is_sneaking", flag(entity.isShiftKeyDown()));
        scope.set("query.is_sprinting", flag(entity.isSprinting()));
        Vec3 motion = entity.getDeltaMovement();
        // Delta movement is per tick, so multiplying by 20 gives blocks per second. Example: a
        // horizontal move of 0.1 per tick gives 2.0.
        scope.set("query.ground_speed", (float) motion.horizontalDistance() * 20F);
        scope.set("query.vertical_speed", (float) motion.y * 20F);
        // Wrapping keeps the turn across the 0/360 seam small. Example: yRotO 359 and yRot 1 give
        // -358, which wraps to 2, so 40 degrees per second.
        scope.set("query.yaw_speed", Mth.wrapDegrees(entity.getYRot() - entity.yRotO) * 20F);
        if (entity instanceof LivingEntity living) {
            scope.set("query.is_baby", flag(living.isBaby()));
            scope.set("query.is_alive", flag(living.isAlive()));
            scope.set("query.health", living.getHealth());
            scope.set("query.max_health", living.getMaxHealth());
            scope.set("query.hurt_time", living.hurtTime);
            scope.set("query.modified_distance_moved", living.walkAnimation.position(partialTick));
            scope.set("query.modified_move_speed", living.walkAnimation.speed(partialTick));
        }
        // Only entities that implement the wolf accessor report is_shaking; other entities keep
        // whatever value the scope already held.
        if ((Object) entity instanceof WolfAccessor wolf) {
            scope.set("query.is_shaking", flag(wolf.eyelib$isShaking()));
        }
        // The tick set ends with the per-frame set, so one tick update also refreshes the
        // rotations.
        applySubmitVariables(entity, scope, partialTick);
    }

    /** The per-frame subset: interpolated rotations in degrees. */
    public static void applySubmitVariables(@Nullable Entity entity, MolangScope scope, float partialTick) {
        if (entity == null) return;
        // Pitch is interpolated between the previous and current tick and serves as both target
        // and head x rotation.
        float xRot = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        scope.set("query.target_x_rotation", xRot);
        scope.set("query.head_x_rotation", xRot);
        if (entity instanceof LivingEntity living) {
            float body = living.getPreciseBodyRotation(partialTick);
            scope.set("query.body_y_rotation", body);
            // Head yaw is taken relative to body yaw and wrapped. Example: body 90 and head 100
            // give 10; target_y_rotation gets the same value.
            float head = Mth.wrapDegrees(Mth.rotLerp(partialTick, living.yHeadRotO, living.yHeadRot) - body);
            scope.set("query.head_y_rotation", head);
            scope.set("query.target_y_rotation", head);
        } else {
            // A non-living entity only gets its interpolated yaw as body rotation; head and target
            // y rotations are not written.
            scope.set("query.body_y_rotation", Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot()));
        }
    }

    /** A living entity's spawn state: whether it spawned fresh, and its seed. */
    public static void applyBehaviorContext(@Nullable Entity entity, MolangScope scope) {
        // A non-living entity returns at once and leaves both variables as they were.
        if (!(entity instanceof LivingEntity living)) return;
        var state = BehaviorSpawnApplicator.state(living);
        scope.set("variable.is_fresh_spawn", flag(state != null));
        // The seed is written only when spawn state exists, so otherwise any earlier seed stays in
        // the scope.
        if (state != null) scope.set("variable.spawn_seed", state.seed());
    }

    /** Turns a living entity's model by its body yaw. */
    public static void applyRootPose(PoseStack poseStack, RenderData<?> data, @Nullable LivingEntity living,
                                     float partialTick) {
        // The data argument is unused; a null living entity leaves the pose untouched, and the
        // body yaw is applied negated about the Y axis.
        if (living != null) {
            poseStack.mulPose(Axis.YP.rotationDegrees(-living.getPreciseBodyRotation(partialTick)));
        }
    }

    private static float flag(boolean value) {
        return value ? 1F : 0F;
    }

    /**
     * Registered on the event bus by annotation; it increments the shared frame count before each
     * rendered frame.
     */
    @EventBusSubscriber(modid = "eyelib")
    static final class FrameCounter {
        private FrameCounter() {
        }

        @SubscribeEvent
        public static void onRenderFrame(RenderFrameEvent.Pre event) {
            frame++;
        }
    }
}
