// Stand-in for the host's SubmitNodeStorage (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/** Records submitted nodes with a copy of their pose and draws them all in {@link #render}. */
public class SubmitNodeStorage implements SubmitNodeCollector {
    public static final RenderType LEASH = fixedType("leash");
    public static final RenderType ITEM = fixedType("item");
    private static final int LEASH_SEGMENTS = 24;
    private static final float LEASH_WIDTH = 0.025F;
    private static final int LEASH_COLOR = 0xFF6B4A2B;

    private final List<Entry> entries = new ArrayList<>();
    private final Map<RenderType, CountingConsumer> counters = new HashMap<>();

    private static RenderType fixedType(String name) {
        return RenderType.create(name,
                RenderPipeline.builder().withLocation(Identifier.withDefaultNamespace("pipeline/" + name)).build(), null);
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        PoseStack.Pose pose = poseStack.last().copy();
        entries.add(new Entry(new Node("custom", renderType, pose.pose(), null), buffers -> {
            CountingConsumer counter = counters.computeIfAbsent(renderType, type -> new CountingConsumer());
            counter.delegate = buffers.getBuffer(renderType);
            counter.count = 0;
            renderer.render(pose, counter);
            return counter.count;
        }));
    }

    @Override
    public void submitLeash(PoseStack poseStack, EntityRenderState.LeashState leash) {
        PoseStack.Pose pose = poseStack.last().copy();
        String detail = "start=" + leash.start + " end=" + leash.end + " slack=" + leash.slack;
        entries.add(new Entry(new Node("leash", LEASH, pose.pose(), detail),
                buffers -> writeLeash(pose, leash, buffers.getBuffer(LEASH))));
    }

    @Override
    public void submitItem(PoseStack poseStack, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                           int light, int overlay) {
        PoseStack.Pose pose = poseStack.last().copy();
        String detail = stack + " " + context + (leftHand ? " left" : " right") + " light=" + light;
        entries.add(new Entry(new Node("item", ITEM, pose.pose(), detail),
                buffers -> writeItem(pose, buffers.getBuffer(ITEM), light, overlay)));
    }

    public List<Node> nodes() {
        return entries.stream().map(Entry::node).toList();
    }

    /** Writes every node into {@code buffers}, noting the vertices each wrote, then ends the batch. */
    public void render(MultiBufferSource.BufferSource buffers) {
        for (Entry entry : entries) {
            entry.node.vertices = entry.work.write(buffers);
        }
        buffers.endBatch();
    }

    public void clear() {
        entries.clear();
    }

    /** A ribbon from the anchor (pose origin + offset) to the holder, sagging when slack. */
    private static int writeLeash(PoseStack.Pose pose, EntityRenderState.LeashState leash, VertexConsumer consumer) {
        Vec3 delta = leash.end.subtract(leash.start);
        for (int i = 0; i < LEASH_SEGMENTS; i++) {
            float t0 = i / (float) LEASH_SEGMENTS;
            float t1 = (i + 1) / (float) LEASH_SEGMENTS;
            leashVertex(pose, leash, delta, t0, -LEASH_WIDTH, consumer);
            leashVertex(pose, leash, delta, t0, LEASH_WIDTH, consumer);
            leashVertex(pose, leash, delta, t1, LEASH_WIDTH, consumer);
            leashVertex(pose, leash, delta, t1, -LEASH_WIDTH, consumer);
        }
        return LEASH_SEGMENTS * 4;
    }

    private static void leashVertex(PoseStack.Pose pose, EntityRenderState.LeashState leash, Vec3 delta, float t,
                                    float side, VertexConsumer consumer) {
        double sag = leash.slack ? (t * t - t) * 0.5 : 0;
        float x = (float) (leash.offset.x + delta.x * t);
        float y = (float) (leash.offset.y + delta.y * t + sag);
        float z = (float) (leash.offset.z + delta.z * t);
        int block = Math.round(leash.startBlockLight + (leash.endBlockLight - leash.startBlockLight) * t);
        int sky = Math.round(leash.startSkyLight + (leash.endSkyLight - leash.startSkyLight) * t);
        consumer.addVertex(pose, x + side, y, z)
                .setColor(LEASH_COLOR)
                .setUv(0F, t)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightCoordsUtil.pack(block, sky))
                .setNormal(pose, 0F, 1F, 0F);
    }

    /** A unit quad facing +Z, centred on the pose origin. */
    private static int writeItem(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay) {
        float[][] corners = {{-0.5F, -0.5F, 0F, 1F}, {0.5F, -0.5F, 1F, 1F}, {0.5F, 0.5F, 1F, 0F}, {-0.5F, 0.5F, 0F, 0F}};
        for (float[] c : corners) {
            consumer.addVertex(pose, c[0], c[1], 0F)
                    .setColor(0xFFFFFFFF)
                    .setUv(c[2], c[3])
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(pose, 0F, 0F, 1F);
        }
        return corners.length;
    }

    /** One recorded node; {@link #vertices()} is filled by {@link #render}. */
    public static final class Node {
        private final String kind;
        private final RenderType renderType;
        private final Matrix4f pose;
        private final @Nullable String detail;
        private int vertices;

        Node(String kind, RenderType renderType, Matrix4f pose, @Nullable String detail) {
            this.kind = kind;
            this.renderType = renderType;
            this.pose = pose;
            this.detail = detail;
        }

        public String kind() {
            return kind;
        }

        public RenderType renderType() {
            return renderType;
        }

        public Matrix4f pose() {
            return pose;
        }

        public @Nullable String detail() {
            return detail;
        }

        /** Vertices written by the last {@link #render}; 0 before that. */
        public int vertices() {
            return vertices;
        }

        @Override
        public String toString() {
            return "Node[" + kind + ", " + renderType + ", vertices=" + vertices
                    + (detail != null ? ", " + detail : "") + "]";
        }
    }

    @FunctionalInterface
    private interface Work {
        int write(MultiBufferSource.BufferSource buffers);
    }

    private record Entry(Node node, Work work) {
    }

    /** Passes everything on and counts the vertices started. */
    private static final class CountingConsumer implements VertexConsumer {
        private VertexConsumer delegate;
        private int count;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            count++;
            delegate.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            delegate.setColor(r, g, b, a);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            delegate.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            delegate.setOverlay(overlay);
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            delegate.setLight(light);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            delegate.setNormal(x, y, z);
            return this;
        }
    }
}
