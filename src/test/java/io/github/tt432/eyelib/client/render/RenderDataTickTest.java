/*
 * Drives the client render-data tick from Bedrock files written to a temp pack. Geometry, a client
 * entity, an animation and a render controller are reloaded, tick and frame handlers are
 * registered, and a pig's capability is ticked directly. The checks cover the bone angle after
 * given tick counts, a sneak-driven Molang variable, a timed particle at a locator, the controller
 * condition taking effect on the next frame, and rebinding after the client entity is replaced.
 */
package io.github.tt432.eyelib.client.render;

import io.github.tt432.eyelib.animation.ModelRuntimeData;
import io.github.tt432.eyelib.capability.RenderData;
import io.github.tt432.eyelib.client.manager.ClientEntityManager;
import io.github.tt432.eyelib.client.resource.BedrockResourceReload;
import io.github.tt432.eyelib.importer.entity.BrClientEntity;
import io.github.tt432.eyelib.model.GlobalBoneIdHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.FolderResourceManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class RenderDataTickTest {
    private static final String GEO = """
            {"format_version":"1.12.0","minecraft:geometry":[{"description":{"identifier":"geometry.box",
            "texture_width":16,"texture_height":16},"bones":[{"name":"body","pivot":[0,0,0],
            "cubes":[{"origin":[-4,0,-4],"size":[8,8,8],"uv":[0,0]}],"locators":{"tip":[2,0,0]}}]}]}""";
    /**
     * pre_animation sets v.amount to 2 while sneaking and to 1 otherwise, and the controller
     * applies only while q.is_baby == 0.
     */
    private static final String ENTITY = """
            {"format_version":"1.10.0","minecraft:client_entity":{"description":{"identifier":"minecraft:pig",
            "materials":{"default":"entity"},"textures":{"default":"test:textures/box"},
            "geometry":{"default":"geometry.box"},"animations":{"spin":"animation.box.spin"},
            "scripts":{"pre_animation":["v.amount = q.is_sneaking ? 2 : 1;"],"animate":["spin"]},
            "render_controllers":[{"controller.render.box":"q.is_baby == 0"}]}}}""";
    // rotates body about x by amount * 90 degrees a second, a puff at the tip at 0.5 s
    private static final String ANIMATION = """
            {"format_version":"1.8.0","animations":{"animation.box.spin":{"loop":true,"animation_length":1,
            "bones":{"body":{"rotation":{"0.0":[0,0,0],"1.0":["v.amount * 90",0,0]}}},
            "particle_effects":{"0.5":{"effect":"test:puff","locator":"tip"}}}}}""";
    /**
     * Sneaking makes the texture index 5, past the end of the single-entry array.
     */
    private static final String CONTROLLER = """
            {"format_version":"1.8.0","render_controllers":{"controller.render.box":{
            "arrays":{"textures":{"Array.skins":["Texture.default"]}},"geometry":"Geometry.default",
            "textures":["Array.skins[q.is_sneaking * 5]"],"materials":[{"*":"Material.default"}]}}}""";

    private static void ticks(int count) {
        for (int i = 0; i < count; i++) NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * Runs one tick with RenderDataTick.immediate() and returns body's x rotation in degrees,
     * negated.
     */
    private static float bodyDegrees(RenderData<?> cap, LivingEntity pig) {
        ModelRuntimeData data = RenderDataTick.tick(cap, pig, 0, true, RenderDataTick.immediate()).tickedInfos();
        return (float) Math.toDegrees(-data.rotation(GlobalBoneIdHandler.get("body")).x());
    }

    @Test
    void tickAnimatesSpawnsParticlesAndRebinds(@TempDir Path dir) throws Exception {
        Path assets = dir.resolve("assets/test");
        for (String[] file : new String[][]{{"models/box.geo.json", GEO}, {"entity/pig.entity.json", ENTITY},
                {"animations/box.animation.json", ANIMATION}, {"render_controllers/box.json", CONTROLLER}}) {
            Files.createDirectories(assets.resolve(file[0]).getParent());
            Files.writeString(assets.resolve(file[0]), file[1]);
        }
        BedrockResourceReload.reload(new FolderResourceManager(dir));
        // The nested handlers are registered by binary name, so the ClientTickEvent and
        // RenderFrameEvent posts below reach them.
        NeoForge.EVENT_BUS.register(Class.forName("io.github.tt432.eyelib.bridge.client.ClientTickPort$Ticker"));
        NeoForge.EVENT_BUS.register(Class.forName("io.github.tt432.eyelib.client.render.ClientEntitySetup$FrameCounter"));
        Level level = new Level(true);
        new Minecraft(dir.toFile()).level = level;
        LivingEntity pig = new LivingEntity(EntityType.PIG, level);
        pig.setPos(1, 2, 3);
        RenderData<Object> cap = RenderData.getComponent(pig);
        cap.ensureOwner(pig);

        // No client tick has passed yet, so the animation time and the angle are both 0.
        assertEquals(0F, bodyDegrees(cap, pig), 1e-3F);
        var component = cap.getModelComponents().get(0);
        assertTrue(component.readyForRendering());
        assertEquals("test:textures/box", component.getTexture().toString());
        ticks(5);
        // Five ticks make 0.25 s, and amount 1 gives 0.25 * 90 = 22.5 degrees.
        assertEquals(22.5F, bodyDegrees(cap, pig), 1e-3F);
        // pre_animation reads the sneak state; the clamped array index keeps the texture
        pig.setShiftKeyDown(true);
        // At the same time, amount 2 gives 0.25 * 180 = 45 degrees.
        assertEquals(45F, bodyDegrees(cap, pig), 1e-3F);
        // At 0.25 s the 0.5 s particle key has not been reached.
        assertTrue(level.spawnedParticles().isEmpty());
        ticks(5);
        bodyDegrees(cap, pig);
        ticks(1);
        // After 11 ticks the time is 0.55 s, so 0.55 * 180 = 99 degrees, and the 0.5 s particle
        // has been spawned once.
        assertEquals(99F, bodyDegrees(cap, pig), 1e-3F);
        assertEquals(1, level.spawnedParticles().size());
        assertEquals(Identifier.parse("test:puff"), level.spawnedParticles().get(0).effect());
        Vec3 puff = level.spawnedParticles().get(0).position();
        // The tip locator at 2 px is 0.125 blocks on x, added to the pig at (1, 2, 3). A rotation
        // about x leaves that offset unchanged.
        assertArrayEquals(new double[]{1.125, 2, 3}, new double[]{puff.x, puff.y, puff.z}, 1e-6);

        // the controller condition turns it off, once the next frame starts
        pig.setBaby(true);
        bodyDegrees(cap, pig);
        // The component survives the tick in which the pig became a baby.
        assertEquals(1, cap.getModelComponents().size());
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(0));
        bodyDegrees(cap, pig);
        assertTrue(cap.getModelComponents().isEmpty());

        // re-registering rebinds on the next tick: without scripts nothing plays
        BrClientEntity old = ClientEntityManager.byId("minecraft:pig");
        BrClientEntity replaced = new BrClientEntity(old.identifier(), old.materials(), old.textures(), old.geometry(),
                old.animations(), old.render_controllers(), old.renderControllerConditions(), Optional.empty(),
                old.toggles());
        ClientEntityManager.INSTANCE.put("minecraft:pig", replaced);
        // The replacement has no scripts, so the tick returns the shared EMPTY data.
        assertSame(ModelRuntimeData.EMPTY, RenderDataTick.tick(cap, pig, 0, true, RenderDataTick.immediate()).tickedInfos());
        assertSame(replaced, cap.getClientEntityComponent().getClientEntity());
    }
}
