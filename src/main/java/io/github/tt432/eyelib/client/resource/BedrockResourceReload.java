/*
 * Registers a client reload listener that, on each resource reload, reads Bedrock geometry, client
 * entity, attachable, animation and render controller JSON from all namespaces and puts the
 * results into the matching managers. reload builds five fresh maps by calling each once per
 * folder. each lists that folder's files, parses each file as a JSON object and passes it to a
 * lambda that fills one map. replaceAll runs on a manager only after all five folders have been
 * read.
 */
package io.github.tt432.eyelib.client.resource;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.github.tt432.eyelib.animation.bedrock.BrAnimation;
import io.github.tt432.eyelib.client.manager.AnimationManager;
import io.github.tt432.eyelib.client.manager.AttachableManager;
import io.github.tt432.eyelib.client.manager.ClientEntityManager;
import io.github.tt432.eyelib.client.manager.ModelManager;
import io.github.tt432.eyelib.client.manager.RenderControllerManager;
import io.github.tt432.eyelib.client.render.controller.BrRenderController;
import io.github.tt432.eyelib.importer.entity.BrClientEntity;
import io.github.tt432.eyelib.importer.entity.BrClientEntityImporter;
import io.github.tt432.eyelib.model.GeometryImporter;
import io.github.tt432.eyelib.model.Model;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Client resource reload: imports every namespace's Bedrock files into the managers. */
@EventBusSubscriber(modid = "eyelib")
public final class BedrockResourceReload {
    private static final Logger log = LoggerFactory.getLogger(BedrockResourceReload.class);

    private BedrockResourceReload() {
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddClientReloadListenersEvent event) {
        // The listener is registered under the id eyelib:bedrock_resources, and the method
        // reference makes reload run with the reloaded ResourceManager.
        event.addListener(Identifier.fromNamespaceAndPath("eyelib", "bedrock_resources"), BedrockResourceReload::reload);
    }

    public static void reload(ResourceManager manager) {
        // LinkedHashMap keeps first-seen key order. A later file that has the same model name
        // replaces the value but keeps the original position.
        Map<String, Model> models = new LinkedHashMap<>();
        // Only paths ending in .geo.json count. One file can yield several models, and each is
        // keyed by its name.
        each(manager, "models", ".geo.json", root -> GeometryImporter.read(root).forEach(model -> models.put(model.name(), model)));
        Map<String, BrClientEntity> entities = new LinkedHashMap<>();
        // Entities are keyed by their identifier, so when two files declare the same identifier,
        // only the one read last remains.
        each(manager, "entity", ".json", root -> {
            BrClientEntity entity = BrClientEntityImporter.read(root);
            entities.put(entity.identifier(), entity);
        });
        Map<String, BrClientEntity> attachables = new LinkedHashMap<>();
        // Attachables go through the same importer as client entities but go into their own map
        // and manager.
        each(manager, "attachables", ".json", root -> {
            BrClientEntity attachable = BrClientEntityImporter.read(root);
            attachables.put(attachable.identifier(), attachable);
        });
        Map<String, BrAnimation> animations = new LinkedHashMap<>();
        // Animations and controllers arrive as one map per file. putAll lets a later file's entry
        // replace an earlier entry with the same key.
        each(manager, "animations", ".json", root -> animations.putAll(BrAnimation.readFile(root)));
        Map<String, BrRenderController> controllers = new LinkedHashMap<>();
        each(manager, "render_controllers", ".json", root -> controllers.putAll(BrRenderController.readFile(root)));

        // Replacement starts only after all five folders have been read. Files that failed to read
        // are simply absent from the new maps.
        ModelManager.INSTANCE.replaceAll(models);
        ClientEntityManager.INSTANCE.replaceAll(entities);
        AttachableManager.INSTANCE.replaceAll(attachables);
        AnimationManager.INSTANCE.replaceAll(animations);
        RenderControllerManager.INSTANCE.replaceAll(controllers);
        log.info("Loaded {} geometries, {} client entities, {} attachables, {} animations, {} render controllers",
                models.size(), entities.size(), attachables.size(), animations.size(), controllers.size());
    }

    /** Hands every file under the folder to the reader; a failing file is logged and skipped. */
    private static void each(ResourceManager manager, String folder, String suffix, Consumer<JsonObject> reader) {
        // listResources searches this folder in every namespace, and the predicate keeps only
        // paths ending with the suffix.
        for (Map.Entry<Identifier, Resource> file : manager.listResources(folder, id -> id.getPath().endsWith(suffix)).entrySet()) {
            try (Reader in = file.getValue().openAsReader()) {
                // A root that is not a JSON object throws here, and that exception lands in the
                // catch below just as a parse or reader failure does.
                reader.accept(JsonParser.parseReader(in).getAsJsonObject());
            } catch (Exception e) {
                // Because the catch is per file, one bad file is logged with its id and stack
                // trace while the rest of the folder still loads. A reader that throws before
                // adding anything leaves nothing from that file in the map.
                log.warn("Skipped Bedrock resource {}", file.getKey(), e);
            }
        }
    }
}
