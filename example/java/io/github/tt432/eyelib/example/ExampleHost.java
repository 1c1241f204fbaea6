/*
 * Runs a headless client session of the mod and prints what it produces. It constructs the `@Mod`
 * class and puts its subscribers on the mod bus or the game bus. It posts the registration and
 * reload events, then equips a zombie, leashes it to a pig, and renders `FRAMES` frames by posting
 * render events for each entity. For each frame it prints which entities eyelib claimed, the
 * submitted nodes, the device draws and the particle count. Subscribers must be registered before
 * any event is posted, and the resource manager and level must exist before the reload listeners
 * run. `main` expects to be called inside `MixinLauncher`'s transforming loader.
 */
package io.github.tt432.eyelib.example;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.tt432.eyelib.Eyelib;
import io.github.tt432.eyelib.client.render.AttachmentAnchor;
import io.github.tt432.eyelib.client.render.AttachmentDeclaration;
import io.github.tt432.eyelib.client.manager.ClientEntityManager;
import io.github.tt432.eyelib.client.render.AttachmentRegistry;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.debug.DebugScreenEntries;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.FolderResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterDebugEntriesEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3f;

/**
 * The host's part of a game session, and no more: buses, mod construction, registration and reload
 * events, a few entities, and a few rendered frames. Runs inside {@link MixinLauncher}'s loader.
 */
public final class ExampleHost {
    /**
     * With 8 frames, `FRAMES / 2` is 4, so frames 0 to 3 use GPU skinning and frames 4 to 7 use
     * the CPU path.
     */
    private static final int FRAMES = 8;

    private ExampleHost() {
    }

    public static void main(String[] args) throws Exception {
        // The pack folder is the first argument; without one, the relative path resolves against
        // the working directory.
        Path pack = Path.of(args.length > 0 ? args[0] : "example/pack");
        IEventBus modBus = BusBuilder.builder().build();
        Class<?> modClass = Eyelib.class;
        System.out.println("constructing @Mod(\"" + modClass.getAnnotation(Mod.class).value() + "\")");
        // The mod is built through its no-argument constructor, as the loader would build it.
        modClass.getDeclaredConstructor().newInstance();
        // This must run before the first `post`, or the registration and reload events would reach
        // no listener.
        registerSubscribers(modClass, modBus);

        // Each run gets a fresh temporary game directory.
        Minecraft minecraft = new Minecraft(Files.createTempDirectory("eyelib-example").toFile());
        // The reload listeners below read resources through this folder-backed manager.
        minecraft.setResourceManager(new FolderResourceManager(pack));
        minecraft.level = new Level(true);
        RenderSystem.initRenderer(new GpuDevice(Set.of("GL_ARB_shader_storage_buffer_object")));

        modBus.post(new RegisterDebugEntriesEvent());
        // `post` returns the event, so the listeners the mod added can be read from it afterwards.
        AddClientReloadListenersEvent reload = modBus.post(new AddClientReloadListenersEvent());
        // Each collected listener runs once, right away, against the pack's manager, as a resource
        // reload would run it.
        reload.getListeners().values().forEach(l -> l.onResourceManagerReload(minecraft.getResourceManager()));

        // another mod's attachment: a badge at the model's "badge" locator
        AttachmentRegistry.register(frame -> List.of(new AttachmentDeclaration("example:badge",
                AttachmentAnchor.locator("badge"), (fr, pose, id) -> {
                    // Submits an emerald item at the pose the locator resolved to, using the
                    // frame's light and overlay.
                    fr.sink().submitNodeCollector().submitItem(pose, new ItemStack(Identifier.parse("emerald")),
                            ItemDisplayContext.FIXED, false, fr.light(), fr.overlay());
                    return 1;
                })));

        Level level = minecraft.level;
        Mob zombie = new Mob(EntityType.ZOMBIE, level);
        zombie.setPos(0, 64, 0);
        zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Identifier.parse("iron_sword")));
        zombie.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Identifier.parse("torch")));
        // The helmet and chestplate carry an `Equippable` component naming their slot and the
        // `iron` asset.
        zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Identifier.parse("iron_helmet"),
                new Equippable(EquipmentSlot.HEAD, Identifier.parse("iron"))));
        zombie.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Identifier.parse("iron_chestplate"),
                new Equippable(EquipmentSlot.CHEST, Identifier.parse("iron"))));
        Mob pig = new Mob(EntityType.PIG, level);
        pig.setPos(2, 64, 1);
        // The zombie is leashed to the pig, so the leash holder is the other entity in this same
        // list.
        zombie.setLeashedTo(pig, true);
        List<LivingEntity> entities = List.of(zombie, pig);

        // One collector serves every entity and every frame; it is cleared after each frame's
        // nodes are printed, so no frame sees another frame's nodes.
        SubmitNodeStorage collector = new SubmitNodeStorage();
        LivingEntityRenderer<LivingEntity, LivingEntityRenderState> renderer = new LivingEntityRenderer<>();
        for (int frame = 0; frame < FRAMES; frame++) {
            // The partial tick stays at 0.5 for every frame and is passed to each event and to
            // `extractRenderState`.
            float partialTick = 0.5F;
            // Subscribers see the frame-start event and then the tick event, both before any
            // entity ticks.
            NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(partialTick));
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            entities.forEach(LivingEntity::tick);
            zombie.walkAnimation.update(0.6F, 0.4F);
            // The body turns 15 degrees each frame, so after 8 frames it sits at 120 degrees plus
            // its start.
            zombie.yBodyRot += 15F;
            // With `FRAMES` = 8 this branch runs once, at frame 4, before that frame is extracted,
            // so frame 4 already draws and prints as CPU path.
            if (frame == FRAMES / 2) {
                // the second half draws on the CPU path, and the client entity is re-registered
                System.setProperty("eyelib.ngSkinning", "false");
                ClientEntityManager.INSTANCE.put("minecraft:zombie", ClientEntityManager.byId("minecraft:zombie"));
            }
            System.out.println("== frame " + frame + (frame < FRAMES / 2 ? " (GPU skinning)" : " (CPU path)"));
            for (LivingEntity entity : entities) {
                // A fresh state is made for each entity in each frame and filled from the entity
                // at the partial tick.
                LivingEntityRenderState state = renderer.createRenderState();
                renderer.extractRenderState(entity, state, partialTick);
                PoseStack poseStack = new PoseStack();
                // The pose moves 64 down and 4 forward: the zombie at (0, 64, 0) lands at (0, 0,
                // 4), and the pig at (2, 64, 1) lands at (2, 0, 5).
                poseStack.translate(entity.getX(), entity.getY() - 64, entity.getZ() + 4);
                // A cancelled event means a subscriber drew the entity itself into the collector;
                // otherwise the entity stays with the vanilla renderer.
                var event = NeoForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, state, renderer,
                        partialTick, poseStack, collector, state.lightCoords));
                System.out.println("  " + EntityType.getKey(entity.getType()) + ": "
                        + (event.isCanceled() ? "drawn by eyelib" : "left to the vanilla renderer"));
            }
            // The buffer source is flushed before the nodes are listed; each node's position is
            // the translation part of its pose.
            collector.render(minecraft.renderBuffers().bufferSource());
            for (SubmitNodeStorage.Node node : collector.nodes()) {
                Vector3f at = node.pose().getTranslation(new Vector3f());
                System.out.printf("    %s at (%.3f, %.3f, %.3f)%n", node, at.x, at.y, at.z);
            }
            collector.clear();
            // The device records each draw as a pass and a vertex range; the range is printed from
            // first to first plus count. Clearing afterwards keeps each frame's list to its own
            // draws.
            for (GpuDevice.Draw draw : RenderSystem.getDevice().draws()) {
                System.out.println("    device draw: " + draw.pass() + " vertices " + draw.firstVertex()
                        + ".." + (draw.firstVertex() + draw.vertexCount()));
            }
            RenderSystem.getDevice().clearDraws();
            System.out.println("  particles in level: " + level.spawnedParticles());
            // 100 ms per frame makes the loop take at least 800 ms.
            Thread.sleep(100);
        }
        // One more frame-start event runs, at partial tick 0, before the overlay entries are read.
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(0F));
        System.out.println("== F3 overlay (" + minecraft.debugEntries.currentlyShown() + ")");
        for (Identifier id : minecraft.debugEntries.currentlyShown()) {
            // Each shown F3 entry prints its lines through the consumer; the level is passed and
            // the last two arguments are null.
            DebugScreenEntries.getEntry(id).display(line -> System.out.println("  " + line), level, null, null);
        }
        System.out.println("held in main hand: " + zombie.getItemInHand(InteractionHand.MAIN_HAND));
    }

    /** As the loader does: each @EventBusSubscriber class goes on the bus its events belong to. */
    private static void registerSubscribers(Class<?> modClass, IEventBus modBus) throws Exception {
        // For example, `io/github/tt432/eyelib/Eyelib.class`, the resource path of the mod class.
        String self = modClass.getName().replace('.', '/') + ".class";
        String url = modClass.getClassLoader().getResource(self).toString();
        // Cutting that suffix off the class's URL leaves the root folder of the compiled classes,
        // so the classes must sit in a directory on disk.
        Path root = Path.of(java.net.URI.create(url.substring(0, url.length() - self.length())));
        List<Class<?>> subscribers = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            // The cast to `Iterable` lets a for-each loop consume the stream, while
            // try-with-resources still closes the directory walk.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                // Turns a relative path into a binary name, e.g.
                // `io/github/tt432/eyelib/Eyelib.class` into `io.github.tt432.eyelib.Eyelib` once
                // the suffix is cut.
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                name = name.substring(0, name.length() - ".class".length());
                // Mixin classes must not be loaded as ordinary classes, so any name containing
                // `.mixin.` is skipped along with classes outside the eyelib package.
                if (!name.startsWith("io.github.tt432.eyelib.") || name.contains(".mixin.")) continue;
                // With `initialize` false, scanning runs no static initializers. ExampleHost's
                // loader is the transforming loader when started through `MixinLauncher`, so these
                // classes get their mixins applied.
                Class<?> type = Class.forName(name, false, ExampleHost.class.getClassLoader());
                if (type.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(type);
            }
        }
        for (Class<?> type : subscribers) {
            boolean mod = false;
            boolean game = false;
            // A class goes on the mod bus if any `@SubscribeEvent` method's first parameter is an
            // `IModBusEvent`, and on the game bus if any other such method exists, so one class
            // can be on both. Each annotated method is expected to take at least one parameter.
            for (Method method : type.getDeclaredMethods()) {
                if (!method.isAnnotationPresent(SubscribeEvent.class)) continue;
                if (IModBusEvent.class.isAssignableFrom(method.getParameterTypes()[0])) mod = true;
                else game = true;
            }
            // `register` is given the class, not an instance.
            if (mod) modBus.register(type);
            if (game) NeoForge.EVENT_BUS.register(type);
            System.out.println("subscriber " + type.getName() + (mod ? " [mod bus]" : "") + (game ? " [game bus]" : ""));
        }
    }
}
