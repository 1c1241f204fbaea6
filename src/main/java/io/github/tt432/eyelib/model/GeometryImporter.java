/*
 * Turns each geometry in a geometry JSON file into a Model. Bedrock pixel units become blocks, X
 * is negated for positions, pivots and locator offsets, and rotations go through
 * Model.poseRotation. Bone names become game-wide ids from GlobalBoneIdHandler. The first pass
 * over a model's bones collects every id so that the second pass can check each parent reference.
 * The bone maps and locator tree are then handed to IndexInitializer.fillIndices before the Model
 * is built.
 */
package io.github.tt432.eyelib.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.github.tt432.eyelib.model.locator.GroupLocator;
import io.github.tt432.eyelib.model.locator.LocatorEntry;
import io.github.tt432.eyelib.model.locator.ModelLocator;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.joml.Vector2f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Reads the models of a {@code *.geo.json}: 1.12+ {@code minecraft:geometry} or 1.8 {@code geometry.*} keys.
 * Model space is the file's mirrored in X.
 */
public final class GeometryImporter {
    /**
     * Sizes and positions in the file are pixels, 16 per block, so 8 becomes 0.5.
     */
    private static final float PIXEL = 1 / 16F;

    private GeometryImporter() {
    }

    public static List<Model> read(JsonObject root) {
        List<Model> models = new ArrayList<>();
        // getAsJsonArray returns null for a missing key, so a file without minecraft:geometry only
        // goes through the legacy loop below.
        JsonArray geometries = root.getAsJsonArray("minecraft:geometry");
        if (geometries != null) {
            for (JsonElement element : geometries) {
                JsonObject geometry = element.getAsJsonObject();
                JsonObject description = geometry.getAsJsonObject("description");
                models.add(model(description.get("identifier").getAsString(),
                        textureSize(description, "texture_width"), textureSize(description, "texture_height"),
                        geometry.getAsJsonArray("bones")));
            }
        }
        // Both formats may sit in one file. New-format models come first in the returned list,
        // followed by the legacy keys in object order.
        for (Entry<String, JsonElement> entry : root.entrySet()) {
            // a parent geometry after ':' is dropped
            if (entry.getKey().startsWith("geometry.") && entry.getValue().isJsonObject()) {
                JsonObject geometry = entry.getValue().getAsJsonObject();
                // For example, the key geometry.zombie:geometry.humanoid yields a model named
                // geometry.zombie.
                models.add(model(entry.getKey().split(":", 2)[0], textureSize(geometry, "texturewidth"),
                        textureSize(geometry, "textureheight"), geometry.getAsJsonArray("bones")));
            }
        }
        return models;
    }

    /**
     * A geometry without a bones array gives a model with empty bone maps.
     */
    private static Model model(String name, int textureWidth, int textureHeight, @Nullable JsonArray bonesJson) {
        Int2ObjectMap<Model.Bone> allBones = new Int2ObjectLinkedOpenHashMap<>();
        if (bonesJson != null) {
            // All ids are gathered first so that a parent listed after its child is still accepted
            // in the second pass.
            IntSet ids = new IntOpenHashSet();
            for (JsonElement bone : bonesJson) {
                ids.add(GlobalBoneIdHandler.get(bone.getAsJsonObject().get("name").getAsString()));
            }
            for (JsonElement element : bonesJson) {
                Model.Bone bone = bone(element.getAsJsonObject(), ids);
                // Bones are keyed by global id, so two bones whose names differ only in case share
                // one id and the later bone overwrites the earlier one.
                allBones.put(bone.id(), bone);
            }
        }
        // The top-level map and locator start empty, and IndexInitializer.fillIndices receives
        // them together with allBones.
        Int2ObjectMap<Model.Bone> toplevelBones = new Int2ObjectLinkedOpenHashMap<>();
        ModelLocator locator = new ModelLocator(new Int2ObjectLinkedOpenHashMap<>());
        IndexInitializer.fillIndices(allBones, toplevelBones, locator);
        return new Model(name, textureWidth, textureHeight, allBones, toplevelBones, locator);
    }

    private static Model.Bone bone(JsonObject json, IntSet ids) {
        String name = json.get("name").getAsString();
        int id = GlobalBoneIdHandler.get(name);
        // Resolving the parent's name registers it with GlobalBoneIdHandler even when no bone in
        // this model has that name. The check below still demotes such a bone to top level.
        int parent = json.has("parent") ? GlobalBoneIdHandler.get(json.get("parent").getAsString()) : -1;
        // a missing or self parent leaves the bone at top level
        if (parent == id || !ids.contains(parent)) parent = -1;
        // mirror and inflate default to false and 0. They serve as defaults for every cube of the
        // bone.
        boolean mirror = json.has("mirror") && json.get("mirror").getAsBoolean();
        float inflate = json.has("inflate") ? json.get("inflate").getAsFloat() : 0;
        List<Model.Cube> cubes = new ArrayList<>();
        JsonArray cubesJson = json.getAsJsonArray("cubes");
        if (cubesJson != null) {
            for (JsonElement cube : cubesJson) {
                cubes.add(cube(cube.getAsJsonObject(), mirror, inflate));
            }
        }
        // The pivot is negated in X and then scaled. Cubes are copied into an immutable list, and
        // children and the locator group's own children start empty.
        return new Model.Bone(id, parent, name, mirror(vec(json.get("pivot"))).mul(PIXEL), rotation(json), List.copyOf(cubes),
                new Int2ObjectLinkedOpenHashMap<>(),
                new GroupLocator(new Int2ObjectLinkedOpenHashMap<>(), locators(json.getAsJsonObject("locators"))));
    }

    private static Model.Cube cube(JsonObject json, boolean boneMirror, float boneInflate) {
        Vector3f size = vec(json.get("size")).mul(PIXEL);
        // The corner is negated in X and then moved by the width, so the cube covers the mirror
        // image of the file's extent. For origin x 2 and size x 4, it runs from -0.375 to -0.125
        // blocks instead of 0.125 to 0.375.
        Vector3f origin = mirror(vec(json.get("origin")).mul(PIXEL)).sub(size.x, 0, 0);
        // Without its own pivot, a cube turns about its centre: origin plus half the size, written
        // into a new vector so that size is not changed.
        Vector3f pivot = json.has("pivot") ? mirror(vec(json.get("pivot"))).mul(PIXEL) : size.mulAdd(0.5F, origin, new Vector3f());
        JsonElement uv = json.get("uv");
        Vector2f boxUv = null;
        Map<String, Model.Face> faces = Map.of();
        // Per-face uv is keyed by the file's face name. uv and uv_size are read through vec, so
        // their third component is ignored.
        if (uv != null && uv.isJsonObject()) {
            faces = new LinkedHashMap<>();
            for (Entry<String, JsonElement> face : uv.getAsJsonObject().entrySet()) {
                JsonObject faceJson = face.getValue().getAsJsonObject();
                Vector3f at = vec(faceJson.get("uv"));
                Vector3f uvSize = vec(faceJson.get("uv_size"));
                faces.put(face.getKey(), new Model.Face(at.x, at.y, uvSize.x, uvSize.y));
            }
        } else {
            // Any other uv form becomes box uv. A missing uv reads as 0, 0 rather than null.
            Vector3f at = vec(uv);
            boxUv = new Vector2f(at.x, at.y);
        }
        // A cube's own inflate and mirror override the bone's values.
        float inflate = json.has("inflate") ? json.get("inflate").getAsFloat() : boneInflate;
        boolean mirror = json.has("mirror") ? json.get("mirror").getAsBoolean() : boneMirror;
        // Inflate is scaled once here, because the bone's value is passed down in pixels.
        return new Model.Cube(origin, size, pivot, rotation(json), inflate * PIXEL, mirror, boxUv, faces);
    }

    /** {@code name: [x, y, z]} or {@code name: {offset, rotation}}. */
    private static @Nullable List<LocatorEntry> locators(@Nullable JsonObject json) {
        // Returns null rather than an empty list for a missing or empty object, matching
        // GroupLocator's null when a bone has none.
        if (json == null || json.isEmpty()) return null;
        List<LocatorEntry> locators = new ArrayList<>(json.size());
        for (Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            // The array form has no rotation, so it gets a zero vector.
            boolean full = value.isJsonObject();
            locators.add(new LocatorEntry(entry.getKey(),
                    mirror(vec(full ? value.getAsJsonObject().get("offset") : value)).mul(PIXEL),
                    full ? rotation(value.getAsJsonObject()) : new Vector3f()));
        }
        return List.copyOf(locators);
    }

    private static Vector3f rotation(JsonObject json) {
        Vector3f degrees = vec(json.get("rotation"));
        return Model.poseRotation(degrees.x, degrees.y, degrees.z);
    }

    private static Vector3f mirror(Vector3f v) {
        // Negates X in place and returns the same vector, so it is only ever called on freshly
        // made vectors.
        return v.mul(-1, 1, 1);
    }

    /** Up to three numbers; missing ones are zero. */
    private static Vector3f vec(@Nullable JsonElement element) {
        Vector3f out = new Vector3f();
        // A missing or non-array element gives the zero vector. Elements beyond the third are
        // ignored.
        if (element == null || !element.isJsonArray()) return out;
        JsonArray array = element.getAsJsonArray();
        for (int i = 0; i < Math.min(3, array.size()); i++) {
            out.setComponent(i, array.get(i).getAsFloat());
        }
        return out;
    }

    private static int textureSize(JsonObject json, String key) {
        // A missing texture size falls back to 64.
        return json.has(key) ? json.get(key).getAsInt() : 64;
    }
}
