/*
 * Draws the armor pieces worn in one equipment slot onto the bones of an entity's primary model.
 * For each piece the render-system port reports, the piece's part name is mapped to a model bone
 * through a fixed candidate table. The bone's pose is then resolved against the frame's root pose,
 * the texture is turned into a render type, and the geometry is emitted at the bone pivot. A piece
 * is skipped when its part, bone, pose or render type cannot be resolved. The return value counts
 * only the pieces actually drawn.
 */
package io.github.tt432.eyelib.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.tt432.eyelib.animation.ModelPoseTransforms;
import io.github.tt432.eyelib.animation.ModelRuntimeData;
import io.github.tt432.eyelib.bridge.client.adapter.EntityRenderPorts;
import io.github.tt432.eyelib.bridge.client.render.adapter.RenderPorts;
import io.github.tt432.eyelib.bridge.material.MaterialPort;
import io.github.tt432.eyelib.material.port.PortRenderPass;
import io.github.tt432.eyelib.model.GlobalBoneIdHandler;
import io.github.tt432.eyelib.model.Model;

import java.util.Map;
import java.util.Optional;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

final class ArmorAttachmentRenderer {
    /**
     * One alpha-tested pass is shared by every armor piece, so all textures go through the same
     * material conversion.
     */
    private static final PortRenderPass PASS =
            PortRenderPass.of(PortRenderPass.Transparency.ALPHA_TEST, true);

    // armor part name -> candidate bone names, tried in order
    private static final Map<String, String[]> PART_BONES = Map.of(
            "head", new String[]{"head"},
            "hat", new String[]{"head"},
            "body", new String[]{"body"},
            "right_arm", new String[]{"rightarm", "right_arm"},
            "left_arm", new String[]{"leftarm", "left_arm"},
            "right_leg", new String[]{"rightleg", "right_leg"},
            "left_leg", new String[]{"leftleg", "left_leg"}
    );

    /**
     * Holds the global bone id, used for pose lookup, together with that bone's pivot taken from
     * the model.
     */
    private record RenderBone(int boneId, Vector3fc pivot) {
    }

    private ArmorAttachmentRenderer() {
    }

    /**
     * Returns 0 immediately when the frame has no primary model. Otherwise it returns the number
     * of pieces emitted, which can be lower than the number of pieces worn.
     */
    static int render(
            SimpleRenderAction<?> action,
            RenderFrame frame,
            LivingEntity holder,
            ProxyAttachable proxy) {
        Model model = frame.primaryModel();
        if (model == null) {
            return 0;
        }
        ModelRuntimeData tickedInfos = frame.tickedInfos();
        Matrix4fc modelRoot = frame.rootPose();
        int light = frame.light();
        EntityRenderPorts.RenderSystemPort port = RenderPorts.get().renderSystemPort();
        int emitted = 0;
        EquipmentSlot slot = proxy.slot();
        MultiBufferSource bufferSource = action.multiBufferSource();
        int overlay = action.overlay();

        for (var piece : port.armorPieces(holder, slot)) {
            ArmorAttachmentRenderer.RenderBone bone = resolveBone(model, piece.part());
            if (bone == null) {
                continue;
            }

            Optional<Matrix4f> boneFrame = ModelPoseTransforms
                    .resolveBonePose(model, tickedInfos, bone.boneId(), modelRoot);
            if (boneFrame.isEmpty()) {
                continue;
            }

            RenderType renderType = MaterialPort.toRenderType(PASS, piece.texture());
            if (renderType == null) {
                continue;
            }

            // The pose stack starts from the resolved bone matrix, so the translate and scale
            // below are applied in bone space.
            PoseStack poseStack = port.createPoseStackFromMatrix(boneFrame.get());
            // body armor is anchored at the neck (head pivot) when a head bone exists
            Vector3fc pivot = "body".equals(piece.part())
                    ? neckPivot(model, bone)
                    : bone.pivot();
            poseStack.translate(pivot.x(), pivot.y(), pivot.z());
            // Translating before flipping makes the X and Y mirror happen about the pivot rather
            // than about the bone origin.
            poseStack.scale(-1.0f, -1.0f, 1.0f);

            // The counter is incremented only after a successful emit, so skipped pieces never
            // count.
            piece.emit(poseStack.last(), bufferSource.getBuffer(renderType), light, overlay);
            emitted++;
        }
        return emitted;
    }

    /**
     * When the model has no head bone, this uses the body bone's own pivot.
     */
    private static Vector3fc neckPivot(Model model, RenderBone body) {
        ArmorAttachmentRenderer.RenderBone head = resolveBone(model, "head");
        return head != null ? head.pivot() : body.pivot();
    }

    /**
     * Returns null for any part name missing from PART_BONES and when no candidate bone exists in
     * the model. For example, "right_arm" first tries the id of "rightarm", then the id of
     * "right_arm".
     */
    private static @Nullable RenderBone resolveBone(Model model, String part) {
        String[] candidates = PART_BONES.get(part);
        if (candidates == null) {
            return null;
        }
        for (String candidate : candidates) {
            int id = GlobalBoneIdHandler.get(candidate);
            Model.Bone bone = model.allBones().get(id);
            if (bone != null) {
                return new RenderBone(id, bone.pivot());
            }
        }
        return null;
    }
}
