/*
 * Checks three bridge paths. The first bakes geometry into per-bone quad arrays, the second is the
 * skinned submit that draws only the ranges of visible bones, and the third is the Iris shader
 * keys that each transparency gets. The bake tests write a one-byte texture into a temp folder,
 * point a new Minecraft at a folder resource manager over it, import inline geometry JSON and poll
 * the asynchronous bake.
 */
package io.github.tt432.eyelib.bridge;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import io.github.tt432.eyelib.bridge.client.compat.iris.IrisPipelineCompat;
import io.github.tt432.eyelib.bridge.client.render.BatchPolicy;
import io.github.tt432.eyelib.bridge.client.render.RenderSink;
import io.github.tt432.eyelib.bridge.client.render.SkinningSupport;
import io.github.tt432.eyelib.bridge.client.render.bake.BakedModel;
import io.github.tt432.eyelib.bridge.client.render.bake.ModelBakePort;
import io.github.tt432.eyelib.bridge.client.render.skinning.adapter.SkinningGeometryPacker;
import io.github.tt432.eyelib.bridge.material.MaterialPort;
import io.github.tt432.eyelib.material.render.BrRenderState;
import io.github.tt432.eyelib.material.port.PortRenderPass;
import io.github.tt432.eyelib.material.port.PortRenderPass.Transparency;
import io.github.tt432.eyelib.model.GeometryImporter;
import io.github.tt432.eyelib.model.Model;
import io.github.tt432.eyelib.util.PortResourceLocation;
import it.unimi.dsi.fastutil.ints.Int2BooleanOpenHashMap;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import net.irisshaders.iris.api.v0.IrisApi;
import net.irisshaders.iris.pipeline.IrisPipelines;
import net.irisshaders.iris.pipeline.programs.ShaderKey;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.FolderResourceManager;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static net.irisshaders.iris.pipeline.programs.ShaderKey.*;
import static org.junit.jupiter.api.Assertions.*;

class BakeAndSkinningTest {
    private static final Identifier TEX = Identifier.fromNamespaceAndPath("test", "textures/box");
    private static final PortResourceLocation PT = PortResourceLocation.of("test", "textures/box");

    /**
     * The bones JSON is spliced into a 32x16 geometry, and the first model read is returned.
     */
    private static Model model(Path dir, String bones) throws Exception {
        Files.createDirectories(dir.resolve("assets/test/textures"));
        Files.write(dir.resolve("assets/test/textures/box.png"), new byte[]{1});
        new Minecraft(dir.toFile()).setResourceManager(new FolderResourceManager(dir));
        return GeometryImporter.read(JsonParser.parseString("""
                {"format_version":"1.12.0","minecraft:geometry":[{"description":{"identifier":"geometry.t",
                "texture_width":32,"texture_height":16},"bones":[%s]}]}""".formatted(bones)).getAsJsonObject()).get(0);
    }

    /**
     * Starts the bake, then polls every 10 ms for at most 500 rounds, about 5 s, until the bake
     * fails or a model appears. It returns null on failure or timeout.
     */
    private static BakedModel bake(Model model, Identifier tex) throws InterruptedException {
        ModelBakePort.twoSideWarmAsync(model, tex, tex);
        for (int i = 0; i < 500 && !ModelBakePort.twoSideWarmFailed(model, tex, tex)
                && ModelBakePort.twoSidePeekBakedModel(model, true, tex, tex) == null; i++) {
            Thread.sleep(10);
        }
        return ModelBakePort.twoSidePeekBakedModel(model, true, tex, tex);
    }

    /**
     * Reads the i-th xyz triple of a flat float array.
     */
    private static Vector3f at(float[] a, int i) {
        return new Vector3f(a[i * 3], a[i * 3 + 1], a[i * 3 + 2]);
    }

    @Test
    void bakesBoxQuadsOrFailsOnUnreadableTexture(@TempDir Path dir) throws Exception {
        Model model = model(dir, """
                {"name":"body","cubes":[{"origin":[-4,0,-4],"size":[8,8,8]}]}""");
        assertNull(ModelBakePort.twoSidePeekBakedModel(model, true, TEX, TEX));
        BakedModel.BakedBone bone = bake(model, TEX).bones().values().iterator().next();
        // A box has 6 faces of 4 vertices, which gives 24.
        assertEquals(24, bone.vertexSize());
        float[] p = bone.position();
        for (int q = 0; q < 24; q += 4) {
            Vector3f normal = at(bone.normal(), q);
            // wound counter-clockwise seen from outside
            assertTrue(at(p, q + 1).sub(at(p, q)).cross(at(p, q + 2).sub(at(p, q))).dot(normal) > 0);
            if (normal.z < -0.5F) { // north: at z -4 px, box uv rectangle (8, 8)-(16, 16) of 32x16, u from +x
                // The cube spans -4..4 px and positions are in blocks, so 4 / 16 puts the north
                // face at z = -0.25 with x at plus or minus 0.25.
                assertEquals(-0.25F, p[q * 3 + 2], 1e-6F);
                // The vertex at u = 0.25 (8 px) sits at x = +0.25, because u grows from +x.
                assertEquals(bone.u()[q] == 0.25F ? 0.25F : -0.25F, p[q * 3], 1e-6F);
                // Opposite corners q and q+2 span the rectangle: u is 8/32 + 16/32 = 0.75 and v is
                // 8/16 + 16/16 = 1.5.
                assertEquals(0.75F, bone.u()[q] + bone.u()[q + 2], 1e-6F);
                assertEquals(1.5F, bone.v()[q] + bone.v()[q + 2], 1e-6F);
            }
        }
        Identifier missing = TEX.withPath("textures/missing");
        // With an unreadable texture the bake ends as failed instead of timing out, and the
        // failure stays recorded for that model and texture pair.
        assertNull(bake(model, missing));
        assertTrue(ModelBakePort.twoSideWarmFailed(model, missing, missing));
    }

    @Test
    void skinnedSubmitDrawsVisibleStaticRangesOnly(@TempDir Path dir) throws Exception {
        Model model = model(dir, """
                {"name":"a","cubes":[{"origin":[0,0,0],"size":[1,1,1]}]},
                {"name":"b","cubes":[{"origin":[0,1,0],"size":[1,1,1]}]},
                {"name":"c","cubes":[{"origin":[0,2,0],"size":[1,1,1]}]}""");
        BakedModel baked = bake(model, TEX);
        int[] bones = SkinningGeometryPacker.planSlots(baked).slotBoneIds();
        PortRenderPass pass = PortRenderPass.of(Transparency.OPAQUE, false);
        // The device is given the shader storage buffer extension and collects the draws checked
        // below.
        GpuDevice device = new GpuDevice(Set.of("GL_ARB_shader_storage_buffer_object"));
        RenderSystem.initRenderer(device);
        SubmitNodeStorage storage = new SubmitNodeStorage();
        RenderSink sink = RenderSink.of(storage);
        sink.submit(pass, PT, new PoseStack(), (pose, consumer, skinning) -> {
            Int2BooleanOpenHashMap partVisible = new Int2BooleanOpenHashMap();
            partVisible.put(bones[1], false);
            // beginStatic must return true before bones are appended. partVisible hides bones[1],
            // even though the loop marks every slot visible.
            assertTrue(skinning.beginStatic(baked, model, pose.pose(), pose.normal(), partVisible, null, 0, 0xF000F0));
            for (int slot = 0; slot < bones.length; slot++) {
                skinning.appendBone(slot, new Matrix4f(), new Matrix3f());
                skinning.markVisible(bones[slot]);
            }
        });
        // Submitting only stores the work; the draws reach the device when the storage renders.
        storage.render(new MultiBufferSource.BufferSource());
        // 36 vertices a cube; hidden b splits the range
        Identifier pipe = Identifier.parse("eyelib:pipeline/opaque");
        // The first draw covers a at vertices 0..35, the hidden range 36..71 is skipped, and the
        // second draw starts at 72.
        assertEquals(List.of(new GpuDevice.Draw("eyelib ng static", pipe, 0, 36, 1, 1),
                new GpuDevice.Draw("eyelib ng static", pipe, 72, 36, 1, 1)), device.draws());

        // Once a merging batch is open, the same pass and texture report skinning as disabled.
        sink.openBatch(BatchPolicy.MERGE);
        assertEquals(SkinningSupport.DISABLED_BY_BATCH, sink.skinningSupport(pass, PT));
        // Resets RenderSystem to a device without extensions, so later tests start from a fresh
        // device.
        RenderSystem.initRenderer(new GpuDevice(Set.of()));
    }

    @Test
    void materialsRegisterTheirSurfaceKeyWithIris() {
        // The array is indexed by Transparency ordinal, so it must follow the enum's declaration
        // order.
        ShaderKey[] expected = {ENTITIES_SOLID, ENTITIES_CUTOUT, ENTITIES_TRANSLUCENT, ENTITIES_TRANSLUCENT,
                ENTITIES_EYES, ENTITIES_EYES_TRANS, ENTITIES_EYES_TRANS, GLINT};
        for (Transparency transparency : Transparency.values()) {
            var pipeline = MaterialPort.toRenderType(PortRenderPass.of(transparency, true), PT).pipeline();
            assertEquals(expected[transparency.ordinal()], IrisPipelines.getMain(pipeline));
            assertEquals(SHADOW_ENTITIES_CUTOUT, IrisPipelines.getShadow(pipeline));
            // a key already held counts as done: no v0 fallback on a second hand-over
            IrisPipelineCompat.assign(pipeline, BrRenderState.of(PortRenderPass.of(transparency, true)));
            assertNull(IrisApi.getProgram(pipeline));
        }
        // The name entity_alphatest:entity maps to ALPHA_TEST with the flag set to true.
        assertEquals(PortRenderPass.of(Transparency.ALPHA_TEST, true), PortRenderPass.ofMaterial("entity_alphatest:entity"));
    }
}
