/*
 * Drives the entity model renderer end to end over a resource pack written to a temporary folder.
 * Each test loads the pack, builds mobs with held items, armor or a leash, and renders them until
 * the asynchronous bake finishes. The first test checks that the living-entity render hook takes
 * over only entities that have a client entity file, and that it submits the model, the hand items
 * and the leash at positions read from bones and locators. The second covers attachables, armor
 * and registered attachment sources with their diagnostics counters. The third covers
 * pre-animation scripts fed by scoped variables, and render-controller part visibility.
 */
package io.github.tt432.eyelib.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.tt432.eyelib.bridge.client.render.RenderSink;
import io.github.tt432.eyelib.capability.RenderData;
import io.github.tt432.eyelib.client.resource.BedrockResourceReload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.FolderResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class RenderPipelineTest {
    /**
     * One model shared by every entity in the pack. The body bone carries the only cube plus the
     * lead and spot locators, and each arm ends in an item bone whose pivot becomes the hand item
     * position. The third test derives a second model from this text by replacement, so edits here
     * change that model too.
     */
    private static final String GEO = """
            {"format_version":"1.12.0","minecraft:geometry":[{"description":{"identifier":"geometry.m",
            "texture_width":64,"texture_height":64},"bones":[{"name":"body","pivot":[0,24,0],
            "cubes":[{"origin":[-4,12,-2],"size":[8,12,4],"uv":[16,16]}],"locators":{"lead":[0,22,-3],"spot":[2,20,-2]}},
            {"name":"head","parent":"body","pivot":[0,24,0]},{"name":"rightArm","parent":"body","pivot":[-5,22,0]},
            {"name":"rightItem","parent":"rightArm","pivot":[-6,13,0]},{"name":"leftArm","parent":"body","pivot":[5,22,0]},
            {"name":"leftItem","parent":"leftArm","pivot":[6,13,0]}]}]}""";
    /**
     * Template filled, in order, with the top-level kind (client_entity or attachable), the name
     * after minecraft:, the texture name and the body of the toggles object. The doubled percent
     * leaves a literal %toggles key, which the third test replaces whole when the toggles body is
     * empty.
     */
    private static final String ENTITY = """
            {"format_version":"1.10.0","minecraft:%s":{"description":{"identifier":"minecraft:%s",
            "materials":{"default":"entity_alphatest"},"textures":{"default":"textures/%s"},
            "geometry":{"default":"geometry.m"},"%%toggles":{%s}}}}""";
    /**
     * One level shared by every mob the tests create and by the leash holder.
     */
    private static final Level LEVEL = new Level(true);
    /**
     * Texture id of a.png as it reaches the buffer source. The second test waits for it to know
     * that the stick attachable, not the plain item, is being drawn.
     */
    private static final String ATTACHABLE = "minecraft:textures/a";

    /**
     * Writes the pack under assets/minecraft, then loads the folder twice: once as the game's
     * resource manager and once through the Bedrock reload. The png files hold placeholder bytes,
     * and the tests check only their ids.
     */
    private static void loadPack(Path dir) throws Exception {
        Path assets = dir.resolve("assets/minecraft");
        for (String sub : List.of("models", "entity", "attachables", "textures")) Files.createDirectories(assets.resolve(sub));
        Files.writeString(assets.resolve("models/m.geo.json"), GEO);
        Files.writeString(assets.resolve("textures/m.png"), "png");
        Files.writeString(assets.resolve("textures/a.png"), "png");
        // Zombie: attachables on and held items at half scale, which the first test reads back
        // from the item poses.
        Files.writeString(assets.resolve("entity/z.entity.json"), ENTITY.formatted("client_entity", "zombie", "m",
                "\"enable_attachables\":true,\"held_item_scale\":0.5"));
        // Villager: hide_armor set, so the second test expects its helmet to add no draws.
        Files.writeString(assets.resolve("entity/v.entity.json"), ENTITY.formatted("client_entity", "villager", "m",
                "\"enable_attachables\":true,\"hide_armor\":true"));
        // Stick attachable with an empty toggles object.
        Files.writeString(assets.resolve("attachables/stick.json"), ENTITY.formatted("attachable", "stick", "a", ""));
        // its geometry is not loaded: the plain torch is drawn
        Files.writeString(assets.resolve("attachables/torch.json"), ENTITY.formatted("attachable", "torch", "a", "")
                .replace("geometry.m", "geometry.none"));
        new Minecraft(dir.toFile()).setResourceManager(new FolderResourceManager(dir));
        BedrockResourceReload.reload(new FolderResourceManager(dir));
    }

    /**
     * Builds a mob holding the item with the given id in its main hand and wearing an iron
     * equippable piece in each listed slot.
     */
    private static Mob mob(EntityType<?> type, String held, EquipmentSlot... armor) {
        Mob mob = new Mob(type, LEVEL);
        mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Identifier.withDefaultNamespace(held)));
        for (EquipmentSlot slot : armor) {
            Identifier iron = Identifier.withDefaultNamespace("iron");
            mob.setItemSlot(slot, new ItemStack(iron, new Equippable(slot, iron)));
        }
        return mob;
    }

    /** Renders until the bake is done. */
    private static RenderResult render(Mob mob, MultiBufferSource buffers) throws InterruptedException {
        RenderResult result;
        // Renders with a fresh pose stack and sink on each pass, retrying every 10 ms while the
        // skip reason is NOT_BAKED. After 500 tries (about five seconds) it returns the last
        // result, which may still be NOT_BAKED.
        for (int i = 0; (result = EntityModelRenderer.render(RenderHost.of(mob), RenderData.getComponent(mob), new PoseStack(),
                RenderSink.of(new SubmitNodeStorage()), buffers, 0, 0xF000F0, 0)).skipReason() == RenderSkipReason.NOT_BAKED && i < 500; i++) {
            Thread.sleep(10);
        }
        return result;
    }

    @Test
    void hookDrawsMobItemsAndLeashAndLeavesOthersToVanilla(@TempDir Path dir) throws Exception {
        loadPack(dir);
        // Registers the hook's static listeners so that the Pre events posted below reach it.
        NeoForge.EVENT_BUS.register(LivingEntityRenderHook.class);
        Mob zombie = mob(EntityType.ZOMBIE, "torch");
        // The same torch stack in both hands yields two item nodes that differ only in side.
        zombie.setItemSlot(EquipmentSlot.OFFHAND, zombie.getMainHandItem());
        // Leashing the zombie is what makes the fourth node, the leash, appear.
        zombie.setLeashedTo(new Entity(EntityType.PIG, LEVEL), false);
        // Rendered once only to wait out the bake, so the hook below finds a baked model; this
        // output is not checked.
        render(zombie, new MultiBufferSource.BufferSource());

        var renderer = new LivingEntityRenderer<Mob, LivingEntityRenderState>();
        SubmitNodeStorage storage = new SubmitNodeStorage();
        // The pig has no client entity file in this pack, so the hook must leave its event
        // uncanceled and submit nothing for it.
        for (Mob mob : List.of(zombie, mob(EntityType.PIG, "torch"))) {
            LivingEntityRenderState state = renderer.createRenderState();
            renderer.extractRenderState(mob, state, 0);
            // Cancelling Pre is how the hook takes the entity away from the vanilla renderer; the
            // assertion expects true for the zombie alone.
            assertEquals(mob == zombie, NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(mob, state, renderer, 0,
                    new PoseStack(), storage, 0xF000F0)).isCanceled());
        }
        storage.render(new MultiBufferSource.BufferSource());
        var nodes = storage.nodes();
        // Submission order is the model, the off-hand item, the main-hand item, then the leash;
        // the pig adds nothing.
        assertEquals(List.of("custom", "item", "item", "leash"), nodes.stream().map(SubmitNodeStorage.Node::kind).toList());
        // 48 vertices for the body's single cube. The third test's 96 for two cubes matches this
        // count per cube.
        assertEquals(48, nodes.get(0).vertices());
        // off hand then main hand; at body yaw 0 the items sit at the item bones' pivots, at half scale
        for (int i = 1; i < 3; i++) {
            Vector3f at = nodes.get(i).pose().getTranslation(new Vector3f());
            // Node 1 sits at leftItem's pivot (6, 13, 0) / 16 and node 2 at rightItem's pivot (-6,
            // 13, 0) / 16, with the file's x kept.
            assertTrue(at.distance(i == 1 ? 6 / 16F : -6 / 16F, 13 / 16F, 0) < 1e-5F
                    && nodes.get(i).detail().contains(i == 1 ? "LEFT_HAND" : "RIGHT_HAND"), at.toString());
            // The 0.5 comes from the zombie's held_item_scale toggle.
            assertEquals(0.5F, nodes.get(i).pose().getScale(new Vector3f()).x, 1e-5F);
        }
        // the rope starts at the lead locator, in front like vanilla's
        String leash = nodes.get(3).detail();
        // Parses the three numbers between the first seven characters of the detail and ") end" as
        // the rope start. The lead locator (0, 22, -3) becomes (0, 22/16, 3/16), with its z turned
        // round.
        assertArrayEquals(new double[]{0, 22 / 16D, 3 / 16D}, Arrays.stream(leash.substring(7,
                leash.indexOf(") end")).split(", ")).mapToDouble(Double::parseDouble).toArray(), 1e-5, leash);
    }

    @Test
    void equipmentAttachablesAndRegisteredAttachments(@TempDir Path dir) throws Exception {
        loadPack(dir);
        // spots records the translation that each draw of the registered attachment sees. textures
        // records the texture of every render type requested, then forwards the request to a real
        // buffer source.
        List<Vector3f> spots = new ArrayList<>();
        List<String> textures = new ArrayList<>();
        MultiBufferSource.BufferSource target = new MultiBufferSource.BufferSource();
        MultiBufferSource buffers = type -> {
            textures.add(String.valueOf(type.texture()));
            return target.getBuffer(type);
        };
        // List.add returns true, so each draw reports 1, and attachmentDraws below counts these.
        AttachmentDraw draw = (frame, pose, id) -> spots.add(pose.last().pose().getTranslation(new Vector3f())) ? 1 : 0;
        // Three sources, all closed at the end of the block. One declares test:spot at the spot
        // locator. One declares the same id at the model root and is expected to be suppressed as
        // a duplicate. One throws, which is expected to count as a source error rather than fail
        // the render.
        try (var spot = AttachmentRegistry.register(frame -> List.of(
                new AttachmentDeclaration("test:spot", AttachmentAnchor.locator("spot"), draw)));
             var duplicate = AttachmentRegistry.register(frame -> List.of(
                     new AttachmentDeclaration("test:spot", AttachmentAnchor.modelRoot(), draw)));
             var failing = AttachmentRegistry.register(frame -> {
                 throw new IllegalStateException();
             })) {
            Mob zombie = mob(EntityType.ZOMBIE, "stick", EquipmentSlot.HEAD, EquipmentSlot.CHEST);
            // the plain stick is drawn until the attachable's bake is done
            for (int i = 0; i < 300 && !textures.contains(ATTACHABLE); i++, Thread.sleep(10)) {
                // The loop runs at most 300 passes, sleeping 10 ms after each, until the
                // attachable's texture shows up. textures is cleared first so that each pass
                // reports only its own textures.
                textures.clear();
                render(zombie, buffers);
            }
            // Cleared so the counted pass below reports only its own textures. 7 = 1 attachable +
            // 2 helmet parts + 3 chestplate parts + 1 spot; the duplicate and failing sources add
            // nothing.
            textures.clear();
            // attachable + helmet (head, hat) + chestplate (body, both arms) + spot
            assertEquals(7, render(zombie, buffers).attachmentDraws());
            assertTrue(textures.contains(ATTACHABLE)
                    && textures.contains("minecraft:textures/entity/equipment/humanoid/iron.png"), textures.toString());
            spots.clear();
            // The counters are read after the zombie's renders, so only the villager render below
            // can move them.
            int errors = RenderDiagnostics.getAttachmentSourceErrorCount();
            int duplicates = RenderDiagnostics.getDuplicateSuppressedCount();
            // hide_armor: no armor pieces
            assertEquals(2, render(mob(EntityType.VILLAGER, "stick", EquipmentSlot.HEAD), buffers).attachmentDraws());
            // The villager render adds one source error from the throwing source and one
            // suppressed duplicate. Its 2 draws are the attachable and the spot, with none from
            // the helmet.
            assertEquals(errors + 1, RenderDiagnostics.getAttachmentSourceErrorCount());
            assertEquals(duplicates + 1, RenderDiagnostics.getDuplicateSuppressedCount());
        }
        // Checked after the sources are closed. spots was cleared before the villager render, so
        // its one entry is the villager's spot locator (2, 20, -2) / 16, with z turned round to
        // +2/16.
        assertTrue(spots.size() == 1 && spots.get(0).distance(2 / 16F, 20 / 16F, 2 / 16F) < 1e-5F, spots.toString());
    }

    @Test
    void scopedVariablesReachTheTickAndPartVisibilityHidesBonesWithChildren(@TempDir Path dir) throws Exception {
        loadPack(dir);
        Path assets = dir.resolve("assets/minecraft");
        // Derives geometry.p. Every bone whose text ends in 0]} gains a 4x12x4 cube, which covers
        // every bone except body, so there are six cubes in all. leftArm also loses its parent,
        // which makes it top-level.
        Files.writeString(assets.resolve("models/p.geo.json"), GEO.replace("geometry.m", "geometry.p")
                .replace("0]}", "0],\"cubes\":[{\"origin\":[4,12,-2],\"size\":[4,12,4]}]}")
                .replace("\"leftArm\",\"parent\":\"body\"", "\"leftArm\""));
        // Pig entity on geometry.p with one render controller and a pre-animation script that
        // copies v.hide into v.seen. The replace matches because an empty toggles argument leaves
        // exactly "%toggles":{}.
        Files.writeString(assets.resolve("entity/p.entity.json"), ENTITY.formatted("client_entity", "pig", "m", "")
                .replace("geometry.m", "geometry.p").replace("\"%toggles\":{}", """
                        "render_controllers":["controller.render.p"],"scripts":{"pre_animation":["v.seen = v.hide;"]}"""));
        Files.createDirectories(assets.resolve("render_controllers"));
        // a later entry wins; the body hides its children, the top-level left arm and its item stay
        Files.writeString(assets.resolve("render_controllers/p.json"), """
                {"render_controllers":{"controller.render.p":{"geometry":"Geometry.default","textures":["Texture.default"],
                "materials":[{"*":"Material.default"}],"part_visibility":[{"*":false},{"*":true},{"bo*":"!v.seen"}]}}}""");
        // Reloads the Bedrock registries so that the pig files written after loadPack are read.
        BedrockResourceReload.reload(new FolderResourceManager(dir));
        Mob pig = mob(EntityType.PIG, "stick");
        // Waits for the bake with the plain host; its output is discarded.
        render(pig, new MultiBufferSource.BufferSource());
        SubmitNodeStorage storage = new SubmitNodeStorage();
        // Sets variable.hide to 1 in the render's scope. The script then makes v.seen 1, and the
        // bo* entry evaluates to false for body.
        RenderScopeVariables hide = (scope, partialTick) -> scope.set("variable.hide", 1);
        assertTrue(EntityModelRenderer.render(RenderHost.scoped(pig, pig, hide), RenderData.getComponent(pig),
                new PoseStack(), RenderSink.of(storage), new MultiBufferSource.BufferSource(), 0, 0xF000F0, 0).drawn());
        storage.render(new MultiBufferSource.BufferSource());
        // 96 = two cubes at 48 vertices each, from leftArm and leftItem; body takes head, rightArm
        // and rightItem with it.
        assertEquals(96, storage.nodes().get(0).vertices());

        // a skip names the check that skipped
        RenderDiagnostics.reset();
        // The diagnostics are reset first so that the last skip detail comes from this render. A
        // null host is expected to come back as a skip whose detail names the method, not as an
        // exception.
        EntityModelRenderer.render(null, RenderData.getComponent(pig), new PoseStack(), RenderSink.of(storage),
                new MultiBufferSource.BufferSource(), 0, 0, 0);
        assertTrue(RenderDiagnostics.getLastSkipDetail().contains("EntityModelRenderer.render("),
                RenderDiagnostics.getLastSkipDetail());
    }
}
