package io.github.tt432.eyelib.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.tt432.eyelib.animation.ModelPoseTransforms;
import io.github.tt432.eyelib.animation.ModelRuntimeData;
import io.github.tt432.eyelib.bridge.client.render.RenderSink;
import io.github.tt432.eyelib.bridge.client.render.adapter.RenderPorts;
import io.github.tt432.eyelib.capability.RenderData;
import io.github.tt432.eyelib.importer.entity.BrClientEntity;
import io.github.tt432.eyelib.model.GlobalBoneIdHandler;
import io.github.tt432.eyelib.model.Model;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Per-host, per-frame rendering context: owner, entity, models, timing, targets and a
 * {@link RenderSink}.
 *
 * <p>Locator / bone lookups check every model in order; the first model that has the
 * name wins.
 */
public final class RenderFrame {

    private final RenderHost host;
    private final RenderData<?> renderData;
    private final @Nullable BrClientEntity clientEntity;
    private final List<Model> models;
    private final @Nullable Model primaryModel;
    private final ModelRuntimeData tickedInfos;
    private final float partialTick;
    private final int light;
    private final int overlay;
    private final RenderSink sink;
    private final Matrix4f entityPose;
    private final Matrix4f rootPose;
    private final boolean renderable;
    /**
     * The armor slots already rendered as item equipment this frame, so later equipment
     * rendering can skip them.
     */
    private Set<EquipmentSlot> handledSlots = Set.of();

    /**
     * The pose matrices are kept by reference; a caller that mutates them afterwards changes this
     * frame.
     */
    RenderFrame(RenderHost host, RenderData<?> renderData, @Nullable BrClientEntity clientEntity,
                List<Model> models, @Nullable Model primaryModel, @Nullable ModelRuntimeData tickedInfos,
                float partialTick, int light, int overlay, RenderSink sink,
                Matrix4f entityPose, Matrix4f rootPose, boolean renderable) {
        this.host = host;
        this.renderData = renderData;
        this.clientEntity = clientEntity;
        this.models = models;
        this.primaryModel = primaryModel;
        // A null argument becomes EMPTY, so pose lookups never see null ticked data.
        this.tickedInfos = tickedInfos != null ? tickedInfos : ModelRuntimeData.EMPTY;
        this.partialTick = partialTick;
        this.light = light;
        this.overlay = overlay;
        this.sink = sink;
        this.entityPose = entityPose;
        this.rootPose = rootPose;
        this.renderable = renderable;
    }

    public RenderHost host() {
        return host;
    }

    public @Nullable Entity hostEntity() {
        return host.entity();
    }

    public RenderData<?> renderData() {
        return renderData;
    }

    public @Nullable BrClientEntity clientEntity() {
        return clientEntity;
    }

    public List<Model> models() {
        return models;
    }

    /** Primary model, or null when there is none. */
    public @Nullable Model primaryModel() {
        return primaryModel;
    }

    public ModelRuntimeData tickedInfos() {
        return tickedInfos;
    }

    public float partialTick() {
        return partialTick;
    }

    public int light() {
        return light;
    }

    public int overlay() {
        return overlay;
    }

    public RenderSink sink() {
        return sink;
    }

    /** Copy of the entity world pose. */
    public Matrix4f entityPose() {
        // A copy is returned, so callers may transform it without altering the frame's pose.
        return new Matrix4f(entityPose);
    }

    /** Copy of the root pose. */
    public Matrix4f rootPose() {
        return new Matrix4f(rootPose);
    }

    /** True when the frame was built with a renderable component. */
    public boolean hasRenderableComponent() {
        return renderable;
    }

    /**
     * The armor slots already rendered as item equipment. Returned directly: the stored set
     * is always immutable ({@link Set#of()} or the copy made by {@link #setHandledSlots}).
     */
    public Set<EquipmentSlot> handledSlots() {
        return handledSlots;
    }

    void setHandledSlots(Set<EquipmentSlot> handledSlots) {
        // copyOf takes an immutable snapshot, so later changes to the argument do not show; null
        // elements throw.
        this.handledSlots = Set.copyOf(handledSlots);
    }

    /**
     * Resolve a locator's world pose by name, checking every model on this host
     * (the first model that has the locator wins).
     */
    public Optional<Matrix4f> locator(String name) {
        for (Model model : models) {
            // Model order decides which model wins when two of them declare the same locator name.
            Optional<Matrix4f> pose = ModelPoseTransforms.resolveLocatorPose(model, tickedInfos, name, rootPose);
            if (pose.isPresent()) {
                return pose;
            }
        }
        return Optional.empty();
    }

    /** Resolve a bone's pose by name from this frame's ticked data, checking every model on this host. */
    public Optional<Matrix4f> bonePose(String boneName) {
        // The name is mapped to its global id once and reused for every model.
        int boneId = GlobalBoneIdHandler.get(boneName);
        for (Model model : models) {
            Optional<Matrix4f> pose = ModelPoseTransforms.resolveBonePose(model, tickedInfos, boneId, rootPose);
            if (pose.isPresent()) {
                return pose;
            }
        }
        return Optional.empty();
    }

    /** Locator names across every model on this host. */
    public List<String> locatorNames() {
        return AttachmentStage.locatorNames(models);
    }

    /** Fresh {@link PoseStack} seeded with {@code frame}. */
    public PoseStack newPose(Matrix4f frame) {
        // Each call builds a separate stack, so poses pushed on one never leak into another.
        return RenderPorts.get().renderSystemPort().createPoseStackFromMatrix(frame);
    }
}
