/*
 * Spawns animation particles into the client level through one shared Consumer that
 * getSpawnAdapter hands out. spawn starts from the host entity's position and shifts it by the
 * translation of the first model component whose model resolves the particle's locator, using the
 * entity's root pose and last ticked animation state. Particles are added with zero velocity, and
 * nothing spawns while no level is loaded.
 */
package io.github.tt432.eyelib.bridge.particle;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.tt432.eyelib.animation.ModelPoseTransforms;
import io.github.tt432.eyelib.animation.RuntimeParticlePlayData;
import io.github.tt432.eyelib.capability.RenderData;
import io.github.tt432.eyelib.capability.component.ModelComponent;
import io.github.tt432.eyelib.client.render.ClientEntitySetup;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Where animation particles leave Eyelib: the client level. */
public final class ParticlePort {
    private static final Consumer<RuntimeParticlePlayData> SPAWN_ADAPTER = ParticlePort::spawn;

    private ParticlePort() {
    }

    public static Consumer<RuntimeParticlePlayData> getSpawnAdapter() {
        return SPAWN_ADAPTER;
    }

    /** At the locator of the host entity's model when it has it, else at the host's position, else the origin. */
    private static void spawn(RuntimeParticlePlayData particle) {
        Level level = Minecraft.getInstance().level;
        // With no client level there is nowhere to add the particle, so it is dropped.
        if (level == null) return;
        Entity entity = particle.host() != null ? particle.host().entity() : null;
        Vec3 at = entity != null ? entity.position() : Vec3.ZERO;
        // peekComponent never creates RenderData, so an entity Eyelib has not prepared keeps its
        // plain position; a particle without a locator also skips the lookup.
        RenderData<Object> data = entity != null && particle.locator() != null ? RenderData.peekComponent(entity) : null;
        if (data != null) {
            PoseStack root = new PoseStack();
            // The root pose is built at partial tick 1, and a non-living host passes null.
            ClientEntitySetup.applyRootPose(root, data, entity instanceof LivingEntity living ? living : null, 1);
            for (ModelComponent component : data.getModelComponents()) {
                Optional<Matrix4f> pose = component.getModel() == null ? Optional.empty()
                        : ModelPoseTransforms.resolveLocatorPose(component.getModel(),
                        data.getAnimationComponent().tickedInfos, particle.locator(), root.last().pose());
                // A component whose model lacks the locator is skipped; the loop stops at the
                // first component that resolves it.
                if (pose.isEmpty()) continue;
                // Only the matrix translation is used, added to the entity position; for example,
                // an entity at (10, 64, 5) with an offset of (0, 1.5, 0.3) spawns at (10, 65.5,
                // 5.3).
                Vector3f offset = pose.get().getTranslation(new Vector3f());
                at = at.add(new Vec3(offset.x, offset.y, offset.z));
                break;
            }
        }
        // The effect string is parsed with Identifier.parse, and the velocity is zero on all three
        // axes.
        level.addParticle(Identifier.parse(particle.effect()), at.x, at.y, at.z, 0, 0, 0);
    }
}
