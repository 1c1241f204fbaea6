/*
 * Checks the Bedrock client-entity pipeline at three levels. First, a reload of a pack folder with
 * toggle defaults, a normalizer and a listener registered for its duration. Second, the JSON
 * importer's decoding of render controllers, scripts and description toggles. Third, the generic
 * Registry's replaceAll, listener removal and generation counting.
 */
package io.github.tt432.eyelib.importer;

import com.google.gson.JsonParser;
import io.github.tt432.eyelib.client.manager.ClientEntityManager;
import io.github.tt432.eyelib.client.resource.BedrockResourceReload;
import io.github.tt432.eyelib.importer.entity.BrClientEntity;
import io.github.tt432.eyelib.importer.entity.BrClientEntityImporter;
import io.github.tt432.eyelib.importer.entity.BrClientEntityNormalizations;
import io.github.tt432.eyelib.importer.entity.ClientEntityTogglesDefaults;
import io.github.tt432.eyelib.molang.MolangScope;
import io.github.tt432.eyelib.util.registry.Registry;
import io.github.tt432.eyelib.util.registry.RegistryChange;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.packs.resources.FolderResourceManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class BedrockResourceReloadTest {
    /**
     * Builds a client_entity file whose texture path is the identifier without its 10-character
     * minecraft: prefix; for example, minecraft:pig gives textures/entity/pig. extra is spliced
     * into the description after the textures object, so it must start with a comma.
     */
    private static String entity(String id, String extra) {
        return "{\"format_version\":\"1.10.0\",\"minecraft:client_entity\":{\"description\":{\"identifier\":\"" + id
                + "\",\"textures\":{\"default\":\"textures/entity/" + id.substring(10) + "\"}" + extra + "}}}";
    }

    @Test
    void reloadLoadsPackFolder(@TempDir Path dir) throws Exception {
        Path folder = Files.createDirectories(dir.resolve("assets/minecraft/entity"));
        Files.writeString(folder.resolve("pig.entity.json"), entity("minecraft:pig", ",\"%toggles\":{\"hide_armor\":false}"));
        Files.writeString(folder.resolve("villager_v2.entity.json"), entity("minecraft:villager_v2", ""));
        // Malformed JSON; the reload is expected to skip it and still load the other two files.
        Files.writeString(folder.resolve("broken.entity.json"), "{\"minecraft:client_entity\": {");
        List<RegistryChange<BrClientEntity>> changes = new ArrayList<>();
        // Three registrations are scoped to the reload: the HIDE_ARMOR default, a normalizer that
        // rebuilds every entity with its geometry map replaced, and a listener collecting registry
        // changes. All are closed before the assertions.
        try (var hideArmor = ClientEntityTogglesDefaults.register(ClientEntityTogglesDefaults.HIDE_ARMOR, true);
             var normalizer = BrClientEntityNormalizations.register(e -> new BrClientEntity(e.identifier(), e.materials(),
                     e.textures(), Map.of("default", "geometry.normalized"), e.animations(), e.render_controllers(),
                     e.renderControllerConditions(), e.scripts(), e.toggles()));
             var listener = ClientEntityManager.addListener(changes::add)) {
            BedrockResourceReload.reload(new FolderResourceManager(dir));
        }
        // Looked up by the plain villager id, yet backed by the villager_v2 file.
        BrClientEntity villager = ClientEntityManager.byId("minecraft:villager");
        assertEquals("minecraft:villager_v2", villager.identifier());
        // true comes from the registered default, since the villager file sets no toggles; the
        // pig's explicit false overrides that default.
        assertTrue(villager.hide_armor());
        assertFalse(ClientEntityManager.byId("minecraft:pig").hide_armor());
        assertEquals(Map.of("default", "geometry.normalized"), villager.geometry());
        // One reload publishes one change holding both entities; the broken file adds no key.
        assertEquals(1, changes.size());
        assertEquals(Set.of("minecraft:pig", "minecraft:villager_v2"), changes.get(0).put().keySet());
        // The change carries the generation that the manager reports after the reload.
        assertEquals(ClientEntityManager.generation(), changes.get(0).generation());
    }

    @Test
    void importerDecodesControllersAndScripts() {
        // A cow with a plain controller, a conditional controller given as an object, two
        // pre-animation statements, two animate entries, and enable_attachables written straight
        // into the description.
        BrClientEntity e = BrClientEntityImporter.read(JsonParser.parseString(entity("minecraft:cow",
                ",\"render_controllers\":[\"controller.render.a\",{\"controller.render.b\":\"q.is_baby\"}],"
                        + "\"scripts\":{\"pre_animation\":[\"v.a = 2;\",\"v.b = v.a * 3;\"],"
                        + "\"animate\":[\"walk\",{\"look\":\"v.b > 1\"}]},\"enable_attachables\":true")).getAsJsonObject());
        assertEquals(List.of("controller.render.a", "controller.render.b"), e.render_controllers());
        // Only the object form produces a condition.
        assertEquals(Set.of("controller.render.b"), e.renderControllerConditions().keySet());
        BrClientEntity.Scripts scripts = e.scripts().orElseThrow();
        MolangScope scope = new MolangScope();
        scripts.pre_animation().eval(scope);
        // v.a = 2 runs before v.b = v.a * 3, leaving 6.
        assertEquals(6F, scope.get("variable.b"));
        assertEquals("walk", scripts.animate().get(0).name());
        assertNull(scripts.animate().get(0).condition());
        // look's condition v.b > 1 reads the 6 the script left in the same scope, giving 1.
        assertEquals(1F, scripts.animate().get(1).condition().eval(scope));
        // a toggle written in the description itself, as Bedrock files do
        assertTrue(e.enable_attachables());
    }

    @Test
    void replaceAllRemovesKeysAndMovesGeneration() throws Exception {
        List<RegistryChange<?>> published = new ArrayList<>();
        // The second argument receives every change the registry publishes, whether or not
        // listeners are attached.
        Registry<String> registry = new Registry<>("test", published::add);
        registry.put("a", "1");
        registry.put("b", "2");
        List<RegistryChange<String>> seen = new ArrayList<>();
        AutoCloseable handle = registry.addListener(seen::add);
        // replaceAll swaps the whole map: b is updated, c is added, and a, which is absent from
        // the new map, is removed.
        registry.replaceAll(Map.of("b", "3", "c", "4"));
        assertEquals(Map.of("b", "3", "c", "4"), registry.entries());
        assertEquals(Set.of("a"), seen.get(0).removed());
        handle.close();
        registry.put("d", "5");
        // Closing the handle stops delivery, so the later put never reaches seen.
        assertEquals(1, seen.size());
        // 4 changes = two puts, the replaceAll and the put after close. The generation moves once
        // with each, ending at 4.
        assertEquals(4, published.size());
        assertEquals(4, registry.generation());
        assertNull(registry.get("a"));
    }
}
