/*
 * Helpers for the vanilla leash. renderRope copies an anchor offset, entity and holder positions
 * and two packed light values into a fresh LeashState and submits it through the sink's
 * SubmitNodeCollector.
 */
package io.github.tt432.eyelib.bridge.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Bridge for vanilla leash rendering.
 *
 * <p>Copies the given values into a leash render state and submits it through
 * {@link SubmitNodeCollector}.</p>
 */
public interface LeashRenderPort {
    int LEASH_RENDER_STEPS = 24;
    float LEASH_WIDTH = 0.025F;

    static float bodyRotationDegrees(LivingEntity entity, float partialTick) {
        return entity.getPreciseBodyRotation(partialTick);
    }

    static void renderRope(
            PoseStack poseStack,
            RenderSink sink,
            Vector3f anchorOffset,
            Vec3 entityPosition,
            Vec3 holderRopePosition,
            int startPackedLight,
            int endPackedLight
    ) {
        SubmitNodeCollector collector = sink.submitNodeCollector();
        EntityRenderState.LeashState leash = new EntityRenderState.LeashState();
        leash.offset = new Vec3(anchorOffset.x, anchorOffset.y, anchorOffset.z);
        // The rope starts at the entity position moved by the anchor offset, and the offset itself
        // is kept on the state as well.
        leash.start = entityPosition.add(leash.offset);
        leash.end = holderRopePosition;
        // Each packed light value is split into its block part and sky part for the two rope ends.
        leash.startBlockLight = LightCoordsUtil.block(startPackedLight);
        leash.endBlockLight = LightCoordsUtil.block(endPackedLight);
        leash.startSkyLight = LightCoordsUtil.sky(startPackedLight);
        leash.endSkyLight = LightCoordsUtil.sky(endPackedLight);
        // Always drawn without slack.
        leash.slack = false;
        collector.submitLeash(poseStack, leash);
    }
}
