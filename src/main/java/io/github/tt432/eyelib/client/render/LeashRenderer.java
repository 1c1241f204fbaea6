/*
 * Draws the rope of a mob that has a leash holder. render stops unless the entity is a Mob with a
 * holder. It then asks anchorOffset for the rope start relative to the entity, samples packed
 * light at the mob and at the holder, and passes both ends to LeashRenderPort.renderRope. The
 * start comes from the lead locator's pose when a model and root pose are given and the locator
 * resolves, otherwise from the mob's leash offset turned by its body rotation.
 */
package io.github.tt432.eyelib.client.render;

import io.github.tt432.eyelib.animation.ModelPoseTransforms;
import io.github.tt432.eyelib.animation.ModelRuntimeData;
import io.github.tt432.eyelib.bridge.client.render.LeashRenderPort;
import io.github.tt432.eyelib.model.Model;
import io.github.tt432.eyelib.model.locator.LocatorEntry;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Renders a leashed mob's rope. The rope starts at the model's {@code lead} locator when one resolves,
 * otherwise at the vanilla leash offset turned by the body rotation, and ends at the holder's rope-hold
 * position.
 */
final class LeashRenderer {
    /**
     * Locator name matched by hasLead and resolved by anchorOffset; both must use the same name
     * for the locator path to be taken.
     */
    private static final String LEAD_LOCATOR = "lead";

    private LeashRenderer() {
    }

    static boolean hasLead(@Nullable Model model) {
        if (model == null) return false;
        for (Model.Bone bone : model.allBones().values()) {
            List<LocatorEntry> locators = bone.locator().locators();
            // A bone whose locator list is null has no locators and is skipped, so the scan does
            // not fail on it.
            if (locators == null) continue;
            for (LocatorEntry locator : locators) {
                if (LEAD_LOCATOR.equals(locator.name())) return true;
            }
        }
        return false;
    }

    static void render(SimpleRenderAction<?> data, @Nullable Model model, @Nullable ModelRuntimeData infos,
                       Matrix4f basePose, @Nullable Matrix4f rootPose) {
        Entity entity = data.entity();
        if (!(entity instanceof Mob mob)) {
            return;
        }
        Entity holder = mob.getLeashHolder();
        if (holder == null) {
            return;
        }
        float partialTick = data.partialTick();
        // A null runtime data is replaced by the empty one, so pose resolution always receives an
        // instance.
        ModelRuntimeData animation = infos != null ? infos : ModelRuntimeData.EMPTY;
        Vector3f anchor = anchorOffset(mob, model, animation, basePose, rootPose, partialTick);
        Vec3 entityPos = entity.getPosition(partialTick);
        Vec3 holderRope = holder.getRopeHoldPosition(partialTick);
        EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        int startPacked = dispatcher.getPackedLightCoords(entity, partialTick);
        int endPacked = dispatcher.getPackedLightCoords(holder, partialTick);
        LeashRenderPort.renderRope(data.poseStack(), data.sink(), anchor, entityPos, holderRope, startPacked, endPacked);
    }

    private static Vector3f anchorOffset(Mob entity, @Nullable Model model, ModelRuntimeData infos,
                                         Matrix4f basePose, @Nullable Matrix4f rootPose,
                                         float partialTick) {
        // The locator path needs both a model and a root pose. Otherwise the vanilla offset is
        // used.
        if (model != null && rootPose != null) {
            Optional<Matrix4f> locator = ModelPoseTransforms.resolveLocatorPose(model, infos, LEAD_LOCATOR, rootPose);
            if (locator.isPresent()) {
                // The locator matrix's translation lies in the space basePose maps into.
                // Multiplying it by the inverse of a copy of basePose brings it back into
                // basePose's source frame, and the copy leaves the caller's basePose unchanged.
                Vector3f cameraPoint = locator.get().getTranslation(new Vector3f());
                return new Matrix4f(basePose).invert().transformPosition(cameraPoint);
            }
        }
        Vec3 offset = entity.getLeashOffset(partialTick);
        float bodyRot = LeashRenderPort.bodyRotationDegrees(entity, partialTick);
        // The added quarter turn makes a body rotation of zero leave the offset as it is: yaw =
        // π/2 gives rotatedX = offset.x and rotatedZ = offset.z. With bodyRot = 90, yaw = π, so
        // rotatedX = -offset.z and rotatedZ = offset.x.
        double yaw = bodyRot * Mth.DEG_TO_RAD + Math.PI / 2D;
        double rotatedX = Math.cos(yaw) * offset.z + Math.sin(yaw) * offset.x;
        double rotatedZ = Math.sin(yaw) * offset.z - Math.cos(yaw) * offset.x;
        return new Vector3f((float) rotatedX, (float) offset.y, (float) rotatedZ);
    }
}
