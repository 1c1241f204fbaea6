// Stand-in for the host's SubmitNodeStorage (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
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
    private static final RenderType LEASH = type("leash"), ITEM = type("item");
    private final List<Node> nodes = new ArrayList<>();
    private final List<Consumer<VertexConsumer>> work = new ArrayList<>();

    private static RenderType type(String name) {
        return RenderType.create(name, RenderPipeline.builder()
                .withLocation(Identifier.withDefaultNamespace("pipeline/" + name)).build(), null);
    }

    private void add(String kind, RenderType type, PoseStack stack, @Nullable String detail, CustomGeometryRenderer r) {
        PoseStack.Pose pose = stack.last().copy();
        nodes.add(new Node(kind, type, pose.pose(), detail, 0));
        work.add(consumer -> r.render(pose, consumer));
    }

    @Override
    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        add("custom", renderType, poseStack, null, renderer);
    }

    /** A ribbon of 24 quads from the anchor (pose origin + offset) to the holder, sagging when slack. */
    @Override
    public void submitLeash(PoseStack poseStack, EntityRenderState.LeashState l) {
        add("leash", LEASH, poseStack, "start=" + l.start + " end=" + l.end + " slack=" + l.slack, (p, c) -> {
            Vec3 d = l.end.subtract(l.start);
            for (int i = 0; i < 96; i++) {
                float t = (i / 4 + i % 4 / 2) / 24F;
                c.addVertex(p, (float) (l.offset.x + d.x * t) + (i % 4 % 3 == 0 ? -0.025F : 0.025F),
                        (float) (l.offset.y + d.y * t + (l.slack ? (t * t - t) * 0.5 : 0)), (float) (l.offset.z + d.z * t))
                        .setColor(0xFF6B4A2B).setUv(0F, t).setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(LightCoordsUtil.pack(l.startBlockLight, l.startSkyLight)).setNormal(p, 0F, 1F, 0F);
            }
        });
    }

    /** A unit quad facing +Z, centred on the pose origin. */
    @Override
    public void submitItem(PoseStack poseStack, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                           int light, int overlay) {
        // Every item here becomes the same unit quad with a white colour. The stack, display
        // context and hand only go into the detail text, while the real storage draws the item's
        // own model.
        add("item", ITEM, poseStack, stack + " " + context + (leftHand ? " left" : " right") + " light=" + light,
                (p, c) -> {
                    for (int i = 0; i < 4; i++) {
                        float u = (i + 1) / 2 % 2, v = 1 - i / 2;
                        c.addVertex(p, u - 0.5F, 0.5F - v, 0F).setColor(-1).setUv(u, v).setOverlay(overlay)
                                .setLight(light).setNormal(p, 0F, 0F, 1F);
                    }
                });
    }

    public List<Node> nodes() {
        return List.copyOf(nodes);
    }

    /** Writes every node into {@code buffers}, noting the vertices each wrote, then ends the batch. */
    public void render(MultiBufferSource.BufferSource buffers) {
        for (int i = 0; i < nodes.size(); i++) {
            Node n = nodes.get(i);
            int before = buffers.vertices(n.renderType);
            work.get(i).accept(buffers.getBuffer(n.renderType));
            nodes.set(i, new Node(n.kind, n.renderType, n.pose, n.detail, buffers.vertices(n.renderType) - before));
        }
        buffers.endBatch();
    }

    public void clear() {
        nodes.clear();
        work.clear();
    }

    /** One recorded node; {@code vertices} is filled in by {@link #render}. */
    public record Node(String kind, RenderType renderType, Matrix4f pose, @Nullable String detail, int vertices) {
        @Override
        public String toString() {
            return "Node[" + kind + ", " + renderType + ", vertices=" + vertices + (detail != null ? ", " + detail : "") + "]";
        }
    }
}
