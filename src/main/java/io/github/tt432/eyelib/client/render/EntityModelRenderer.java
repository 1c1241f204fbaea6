/*
 * Draws one RenderData through one render host for a frame. It runs the host tick, gates on scope,
 * components, readiness and bake state, submits each ready component's baked geometry to the sink,
 * then runs attachments and, for entity hosts, the leash. A failed gate records a skip reason in
 * RenderDiagnostics and returns a skipped result; only a completed pass records success. Geometry
 * goes through a skinning session when the sink offers one and it accepts the static path, else
 * every baked vertex is transformed on the CPU. The root pose is pushed and popped in a finally,
 * so the caller's pose stack depth is kept even on a throw.
 */
package io.github.tt432.eyelib.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.tt432.eyelib.animation.ModelPoseTransforms;
import io.github.tt432.eyelib.animation.ModelRuntimeData;
import io.github.tt432.eyelib.bridge.client.render.RenderSink;
import io.github.tt432.eyelib.bridge.client.render.bake.BakedModel;
import io.github.tt432.eyelib.bridge.client.render.bake.ModelBakePort;
import io.github.tt432.eyelib.bridge.client.render.skinning.SkinningSession;
import io.github.tt432.eyelib.bridge.client.render.skinning.adapter.SkinningGeometryPacker;
import io.github.tt432.eyelib.bridge.material.ResourceLocationBridge;
import io.github.tt432.eyelib.capability.RenderData;
import io.github.tt432.eyelib.capability.component.ModelComponent;
import io.github.tt432.eyelib.model.Model;
import io.github.tt432.eyelib.util.PortResourceLocation;

import it.unimi.dsi.fastutil.ints.Int2BooleanOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/** Renders one {@link RenderData} on one {@link RenderHost}: tick, checks, submits, attachments, leash. */
public final class EntityModelRenderer {
    /**
     * Root for rest poses so they come out in model space; typed read-only because it is shared.
     */
    private static final Matrix4fc IDENTITY = new Matrix4f();

    private EntityModelRenderer() {
    }

    /** Skips are recorded in {@link RenderDiagnostics}; an exception is an error and a NOT_READY skip. */
    public static RenderResult render(@Nullable RenderHost host, RenderData<?> cap, PoseStack poseStack, RenderSink sink,
                                      MultiBufferSource buffers, float partialTick, int light, int overlay) {
        if (host == null) {
            RenderDiagnostics.recordSkip(RenderSkipReason.MISSING_HOST, "no render host");
            return RenderResult.skipped(RenderSkipReason.MISSING_HOST);
        }
        // Any RuntimeException from the pass is recorded and reported as NOT_READY; renderHost's
        // finally has already popped the pose stack.
        try {
            return renderHost(host, cap, poseStack, sink, buffers, partialTick, light, overlay);
        } catch (RuntimeException e) {
            RenderDiagnostics.recordError(e);
            return RenderResult.skipped(RenderSkipReason.NOT_READY);
        }
    }

    private static RenderResult renderHost(RenderHost host, RenderData<?> cap, PoseStack poseStack, RenderSink sink,
                                           MultiBufferSource buffers, float partialTick, int light, int overlay) {
        // Bound first, so the host's entity, owner and variables refer to this data.
        host.bindOwner(cap);
        Entity entity = host.entity();
        // the host's variables reach this frame's animation
        if (cap.getScope() != null) host.applyTickVariables(cap.getScope(), partialTick);
        // Ticks after the tick variables are written; the flag tells the tick whether the host is
        // an entity host.
        RenderTickResult tick = RenderDataTick.tick(cap, entity, partialTick,
                host instanceof RenderHost.EntityHost, RenderDataTick.immediate());
        // Fails when the tick did not run or the data still has no scope.
        if (!tick.ticked() || cap.getScope() == null) {
            RenderDiagnostics.recordSkip(RenderSkipReason.SCOPE_UNINITIALIZED, "no scope for " + host.owner());
            return RenderResult.skipped(RenderSkipReason.SCOPE_UNINITIALIZED);
        }
        // Per-frame rotations are written after the tick, so part visibility below reads this
        // frame's values.
        host.applySubmitVariables(cap.getScope(), partialTick);

        List<ModelComponent> components = cap.getModelComponents();
        if (components.isEmpty()) {
            RenderDiagnostics.recordSkip(RenderSkipReason.NO_COMPONENTS, "no model components for " + host.owner());
            return RenderResult.skipped(RenderSkipReason.NO_COMPONENTS);
        }
        // Only ready components with a model are kept; models lines up with ready and is handed to
        // the frame.
        List<ModelComponent> ready = new ArrayList<>(components.size());
        List<Model> models = new ArrayList<>(components.size());
        for (ModelComponent component : components) {
            if (component.readyForRendering() && component.getModel() != null) {
                ready.add(component);
                models.add(component.getModel());
            }
        }
        if (ready.isEmpty()) {
            RenderDiagnostics.recordSkip(RenderSkipReason.NOT_READY, "no ready model component for " + host.owner());
            return RenderResult.skipped(RenderSkipReason.NOT_READY);
        }
        // PENDING starts a warm and skips this frame; any state but BAKED is recorded as pending
        // or failed and skips.
        BakeState bake = RenderBake.dataState(entity, cap);
        if (bake == BakeState.PENDING) RenderBake.warmData(entity, cap);
        if (bake != BakeState.BAKED) {
            RenderDiagnostics.recordSkip(RenderSkipReason.NOT_BAKED,
                    (bake == BakeState.PENDING ? "bake pending for " : "bake failed for ") + host.owner());
            return RenderResult.skipped(RenderSkipReason.NOT_BAKED);
        }

        ModelRuntimeData ticked = tick.tickedInfos();
        // Chosen from all components, not just the ready ones; attachments and the leash use it.
        Model primaryModel = ProxyAttachments.attachmentModel(components);
        // Copied before the root pose is applied; rootPose is copied after it. The leash and the
        // result both use the two poses.
        Matrix4f entityPose = new Matrix4f(poseStack.last().pose());
        SimpleRenderAction<Entity> action = new SimpleRenderAction<>(entity, partialTick, poseStack, buffers, sink, overlay);
        Matrix4f rootPose;
        int submits = 0;
        int attachmentDraws;
        poseStack.pushPose();
        try {
            host.applyRootPose(poseStack, cap, partialTick, true);
            rootPose = new Matrix4f(poseStack.last().pose());
            RenderFrame frame = new RenderFrame(host, cap, cap.getClientEntityComponent().getClientEntity(), models,
                    primaryModel, ticked, partialTick, light, overlay, sink, entityPose, rootPose, true);
            for (ModelComponent component : ready) {
                // Resolve gives null unless the component is ready with a texture and pass; a
                // double-sided pass selects the bake with back faces. A component with no peeked
                // bake is skipped without being counted.
                RenderOutputs.Output output = RenderOutputs.resolve(entity, component);
                Model model = component.getModel();
                if (output == null || model == null) continue;
                PortResourceLocation mesh = component.getMeshTexture() != null ? component.getMeshTexture() : output.texture();
                BakedModel baked = ModelBakePort.twoSidePeekBakedModel(model, output.isSolid(),
                        ResourceLocationBridge.toMc(output.texture()), ResourceLocationBridge.toMc(mesh));
                if (baked == null) continue;
                Int2BooleanOpenHashMap partVisible = component.partVisibility(cap.getScope());
                // The callback runs when the sink consumes the submission and captures this
                // component's model, bake and visibility. It writes vertices on the CPU when there
                // is no skinning session or skinning declines.
                sink.submit(output.pass(), output.texture(), poseStack, (submitPose, consumer, skinning) -> {
                    if (skinning == null || !skin(skinning, model, baked, ticked, partVisible, submitPose, light, overlay)) {
                        writeBones(model, baked, ticked, partVisible, submitPose.pose(), consumer, light, overlay);
                    }
                });
                // Counts submissions, not vertices; the same count fills both submit fields of the
                // result.
                submits++;
            }
            // Runs inside the pushed pose, so attachments see the root pose; it returns its draw
            // count.
            attachmentDraws = AttachmentStage.run(action, frame, entity instanceof LivingEntity living ? living : null);
        } finally {
            poseStack.popPose();
        }
        if (host instanceof RenderHost.EntityHost) {
            // Drawn after the pop from the saved poses, and only for entity hosts.
            LeashRenderer.render(action, primaryModel, ticked, entityPose, rootPose);
        }
        RenderDiagnostics.recordSuccess();
        return RenderResult.drawn(entityPose, rootPose, submits, submits, attachmentDraws);
    }

    /** Hands each slot's pose relative to its rest pose to the static skinning path; false when declined. */
    private static boolean skin(SkinningSession session, Model model, BakedModel baked, ModelRuntimeData ticked,
                                Int2BooleanOpenHashMap partVisible, PoseStack.Pose pose, int light, int overlay) {
        // One current pose per slot. A bone whose pose does not resolve gets a zero matrix, whose
        // determinant 0 marks it hidden.
        SkinningGeometryPacker.SlotPlan plan = SkinningGeometryPacker.planSlots(baked);
        Matrix4f[] current = new Matrix4f[plan.slotCount()];
        Int2BooleanOpenHashMap visible = new Int2BooleanOpenHashMap();
        for (int slot = 0; slot < plan.slotCount(); slot++) {
            int boneId = plan.slotBoneIds()[slot];
            current[slot] = ModelPoseTransforms.resolveBonePose(model, ticked, boneId, pose.pose())
                    .orElseGet(() -> new Matrix4f().zero());
            // a bone scaled to zero or hidden by part_visibility is not drawn
            visible.put(boneId, current[slot].determinant() != 0F && partVisible.getOrDefault(boneId, true));
        }
        // The session may decline before any bone is appended; false then sends the caller to
        // writeBones.
        if (!session.beginStatic(baked, model, pose.pose(), pose.normal(), visible, null, overlay, light)) {
            return false;
        }
        for (int slot = 0; slot < plan.slotCount(); slot++) {
            int boneId = plan.slotBoneIds()[slot];
            // Rest pose is the bone posed with empty runtime data from identity, and identity when
            // it does not resolve. relative = current * rest^-1 maps a rest-posed vertex to its
            // current pose. Example: rest translate(0,1,0) and current translate(0,3,0) give
            // translate(0,2,0).
            Matrix4f rest = ModelPoseTransforms.resolveBonePose(model, ModelRuntimeData.EMPTY, boneId, IDENTITY)
                    .orElseGet(Matrix4f::new);
            Matrix4f relative = new Matrix4f(current[slot]).mul(rest.invert());
            // Hidden bones get a zero normal matrix.
            session.appendBone(slot, relative, visible.get(boneId) ? relative.normal(new Matrix3f()) : new Matrix3f());
        }
        // Marked only after every slot's bone is appended.
        for (int boneId : plan.slotBoneIds()) {
            if (visible.get(boneId)) session.markVisible(boneId);
        }
        return true;
    }

    /** Writes every shown baked bone's quads posed from {@code root}, white, with normals. */
    static void writeBones(Model model, BakedModel baked, ModelRuntimeData ticked, Int2BooleanOpenHashMap partVisible,
                           Matrix4fc root, VertexConsumer consumer, int light, int overlay) {
        // Scratch vectors reused for every vertex, so each loop pass overwrites them.
        Vector3f position = new Vector3f();
        Vector3f normal = new Vector3f();
        Matrix3f normalMatrix = new Matrix3f();
        for (Int2ObjectMap.Entry<BakedModel.BakedBone> entry : baked.bones().int2ObjectEntrySet()) {
            // A bone absent from the visibility map is shown.
            if (!partVisible.getOrDefault(entry.getIntKey(), true)) continue;
            Matrix4f pose = ModelPoseTransforms.resolveBonePose(model, ticked, entry.getIntKey(), root).orElse(null);
            // Bones with no resolved pose or scaled to zero are not written.
            if (pose == null || pose.determinant() == 0F) continue;
            // The normal matrix keeps normals perpendicular under non-uniform scale; normalizing
            // each normal after transforming undoes the change in length from scale.
            pose.normal(normalMatrix);
            BakedModel.BakedBone bone = entry.getValue();
            float[] pos = bone.position();
            float[] nrm = bone.normal();
            // Positions and normals are flat xyz triplets, so vertex i uses indices 3i to 3i+2.
            for (int i = 0; i < bone.vertexSize(); i++) {
                pose.transformPosition(pos[i * 3], pos[i * 3 + 1], pos[i * 3 + 2], position);
                normalMatrix.transform(nrm[i * 3], nrm[i * 3 + 1], nrm[i * 3 + 2], normal).normalize();
                // Colour -1 has all bits set, which is opaque white in ARGB.
                consumer.addVertex(position.x, position.y, position.z, -1, bone.u()[i], bone.v()[i],
                        overlay, light, normal.x, normal.y, normal.z);
            }
        }
    }
}
