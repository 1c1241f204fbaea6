/*
 * Exposes the host's entity render operations through RenderSystemPort, implemented once by
 * HostPort. armorPieces reads the equippable component in a slot, builds the humanoid equipment
 * texture path, and returns one Piece per vanilla armor part. Each Piece's emit writes 24 vertices
 * (six faces of four corners) for its inflated box straight into a vertex consumer. Positions come
 * from the Part table and UVs from the box-UV layout of a 64x32 texture. The other methods wrap
 * pose-stack creation and item submission.
 */
package io.github.tt432.eyelib.bridge.client.adapter;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.tt432.eyelib.bridge.client.render.RenderSink;
import io.github.tt432.eyelib.util.PortResourceLocation;

import java.util.List;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

import org.joml.Matrix4f;

/** Entity-side render operations over the host (armor, items, pose stacks). */
public final class EntityRenderPorts {
    private EntityRenderPorts() {
    }

    public interface RenderSystemPort {
        boolean isArmorItem(ItemStack stack, EquipmentSlot slot);

        /** The armor pieces the holder wears in the slot; empty when the slot holds no armor. */
        List<ArmorRenderPiece> armorPieces(LivingEntity holder, EquipmentSlot slot);

        /** A PoseStack posed at the matrix, with its normal matrix. */
        PoseStack createPoseStackFromMatrix(Matrix4f matrix);

        /**
         * Submits the item through the sink's node collector with no overlay.
         */
        void renderItemDirect(LivingEntity holder, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                              PoseStack poseStack, RenderSink sink, int light);

        /** One part of the vanilla humanoid armor model. */
        interface ArmorRenderPiece {
            String part();

            PortResourceLocation texture();

            /** Writes the part's box in vanilla (Y down) part space. */
            void emit(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay);
        }
    }

    /** The port over the host's API. */
    public static RenderSystemPort host() {
        return HostPort.INSTANCE;
    }

    /** A humanoid armor part: 64x32 box UV offset, box origin and size in pixels, extra inflation, mirror. */
    private record Part(String name, int u, int v, float x, float y, float z, float w, float h, float d,
                        float extraGrow, boolean mirror) {
    }

    /**
     * Example: the head box spans x -4..4, y -8..0 and z -4..4 pixels. HAT is the same box,
     * inflated by an extra 0.5, at UV 32,0.
     */
    private static final Part HEAD = new Part("head", 0, 0, -4, -8, -4, 8, 8, 8, 0, false);
    private static final Part HAT = new Part("hat", 32, 0, -4, -8, -4, 8, 8, 8, 0.5F, false);
    private static final Part BODY = new Part("body", 16, 16, -4, 0, -2, 8, 12, 4, 0, false);
    private static final Part RIGHT_ARM = new Part("right_arm", 40, 16, -3, -2, -2, 4, 12, 4, 0, false);
    /**
     * Shares the right arm's UV region at 40,16 but sits at x -1..3 instead of -3..1, and the
     * mirror flag flips its texture.
     */
    private static final Part LEFT_ARM = new Part("left_arm", 40, 16, -1, -2, -2, 4, 12, 4, 0, true);
    private static final Part RIGHT_LEG = new Part("right_leg", 0, 16, -2, 0, -2, 4, 12, 4, 0, false);
    private static final Part LEFT_LEG = new Part("left_leg", 0, 16, -2, 0, -2, 4, 12, 4, 0, true);

    /** Vanilla box faces: corners (bits: max x, y, z), UV step indices (u1, v1, u2, v2), normal. */
    private static final int[][] FACES = {
            {5, 4, 0, 1, 1, 0, 2, 1, 0, -1, 0},  // down
            {3, 2, 6, 7, 2, 1, 3, 0, 0, 1, 0},   // up
            {0, 4, 6, 2, 0, 1, 1, 2, -1, 0, 0},  // west
            {1, 0, 2, 3, 1, 1, 2, 2, 0, 0, -1},  // north
            {5, 1, 3, 7, 2, 1, 4, 2, 1, 0, 0},   // east
            {4, 5, 7, 6, 4, 1, 5, 2, 0, 0, 1}};  // south

    private record Piece(Part p, PortResourceLocation texture, float grow) implements RenderSystemPort.ArmorRenderPiece {
        @Override
        public String part() {
            return p.name();
        }

        @Override
        public void emit(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay) {
            // Adds the armor inflation to the part's own. Example for the hat of a helmet: 1.0 +
            // 0.5 = 1.5, so x0 = (-4 - 1.5) / 16 = -0.34375 and x1 = 0.34375.
            float g = grow + p.extraGrow();
            float x0 = (p.x() - g) / 16F, x1 = (p.x() + p.w() + g) / 16F;
            // Swapping the x ends makes corner bit 0 pick the opposite side, which mirrors the box
            // in x.
            float[] xs = p.mirror() ? new float[]{x1, x0} : new float[]{x0, x1};
            float[] ys = {(p.y() - g) / 16F, (p.y() + p.h() + g) / 16F};
            float[] zs = {(p.z() - g) / 16F, (p.z() + p.d() + g) / 16F};
            // These are the u edges of the box-UV strip. For BODY (u 16, d 4, w 8) they are 16,
            // 20, 28, 36, 32 and 40. The vs are 16, 20 and 32.
            float[] us = {p.u(), p.u() + p.d(), p.u() + p.d() + p.w(), p.u() + p.d() + p.w() + p.w(),
                    p.u() + p.d() + p.w() + p.d(), p.u() + p.d() + p.w() + p.d() + p.w()};
            float[] vs = {p.v(), p.v() + p.d(), p.v() + p.d() + p.h()};
            for (int[] f : FACES) {
                // corners take (u2, v1), (u1, v1), (u1, v2), (u2, v2); mirror reverses them and flips x
                for (int k = 0; k < 4; k++) {
                    // Mirroring also reverses the corner order, so the winding still faces outward
                    // after x is flipped.
                    int i = p.mirror() ? 3 - k : k;
                    int c = f[i];
                    // Example: the up face of BODY has u1 = us[2] = 28, u2 = us[3] = 36, v1 =
                    // vs[1] = 20 and v2 = vs[0] = 16. Corner 0 therefore gets UV (36/64, 20/32).
                    float u = us[i == 0 || i == 3 ? f[6] : f[4]] / 64F;
                    float v = vs[i < 2 ? f[5] : f[7]] / 32F;
                    // Corner 3 has bits x = 1 and y = 1, so it is max x, max y, min z.
                    consumer.addVertex(pose, xs[c & 1], ys[(c >> 1) & 1], zs[(c >> 2) & 1])
                            .setColor(-1)
                            .setUv(u, v)
                            .setOverlay(overlay)
                            .setLight(light)
                            .setNormal(pose, p.mirror() ? -f[8] : f[8], f[9], f[10]);
                }
            }
        }
    }

    private static final class HostPort implements RenderSystemPort {
        private static final HostPort INSTANCE = new HostPort();

        @Override
        public boolean isArmorItem(ItemStack stack, EquipmentSlot slot) {
            // True only when the stack has an equippable component whose slot is exactly this one.
            Equippable equippable = stack.equippable();
            return equippable != null && equippable.slot() == slot;
        }

        @Override
        public List<ArmorRenderPiece> armorPieces(LivingEntity holder, EquipmentSlot slot) {
            ItemStack stack = holder.getItemBySlot(slot);
            Equippable equippable = stack.equippable();
            // A stack with no equippable component, one meant for another slot, or one with no
            // asset id draws nothing.
            if (equippable == null || equippable.slot() != slot || equippable.assetId() == null) {
                return List.of();
            }
            // leggings use the inner layer
            boolean legs = slot == EquipmentSlot.LEGS;
            Identifier asset = equippable.assetId();
            // Example: asset minecraft:iron gives
            // minecraft:textures/entity/equipment/humanoid/iron.png, and in the legs slot
            // humanoid_leggings/iron.png.
            PortResourceLocation texture = PortResourceLocation.of(asset.getNamespace(),
                    "textures/entity/equipment/humanoid" + (legs ? "_leggings/" : "/") + asset.getPath() + ".png");
            // Inflation in pixels. The leggings layer grows 0.5 and the others grow 1.0, so the
            // layers do not overlap.
            float grow = legs ? 0.5F : 1.0F;
            List<Part> parts = switch (slot) {
                case HEAD -> List.of(HEAD, HAT);
                case CHEST -> List.of(BODY, RIGHT_ARM, LEFT_ARM);
                case LEGS -> List.of(BODY, RIGHT_LEG, LEFT_LEG);
                case FEET -> List.of(RIGHT_LEG, LEFT_LEG);
                // Other slots, such as the hands, have no armor parts.
                default -> List.of();
            };
            return parts.stream().<ArmorRenderPiece>map(part -> new Piece(part, texture, grow)).toList();
        }

        @Override
        public PoseStack createPoseStackFromMatrix(Matrix4f matrix) {
            PoseStack poseStack = new PoseStack();
            // Copies the matrix into the top pose. The normal matrix is then computed from the
            // same matrix, so lighting follows its rotation and scale.
            poseStack.last().pose().set(matrix);
            matrix.normal(poseStack.last().normal());
            return poseStack;
        }

        @Override
        public void renderItemDirect(LivingEntity holder, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                                     PoseStack poseStack, RenderSink sink, int light) {
            sink.submitNodeCollector().submitItem(poseStack, stack, context, leftHand, light, OverlayTexture.NO_OVERLAY);
        }
    }
}
