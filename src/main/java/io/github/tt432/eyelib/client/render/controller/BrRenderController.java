package io.github.tt432.eyelib.client.render.controller;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.github.tt432.eyelib.model.Model;
import io.github.tt432.eyelib.molang.MolangScope;
import io.github.tt432.eyelib.molang.MolangValue;

import it.unimi.dsi.fastutil.ints.Int2BooleanOpenHashMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;

/**
 * A Bedrock render controller. Its expressions name client entity entries ({@code "Texture.default"})
 * directly or through an array ({@code "Array.skins[q.variant]"}).
 *
 * @param arrays    keyed by lower-case name
 * @param materials bone-name pattern to material expression, in file order
 * @param partVisibility in file order; the last entry matching a bone wins
 */
public record BrRenderController(String name, Map<String, List<String>> arrays, @Nullable String geometry,
                                 List<String> textures, Map<String, String> materials,
                                 List<PartVisibility> partVisibility) {

    /** A bone-name pattern ({@code *} for any run, case ignored) and whether it is shown. */
    public record PartVisibility(Pattern bone, MolangValue visible) {
    }

    public static Map<String, BrRenderController> readFile(JsonObject root) {
        Map<String, BrRenderController> controllers = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("render_controllers").entrySet()) {
            JsonObject json = entry.getValue().getAsJsonObject();
            Map<String, List<String>> arrays = new LinkedHashMap<>();
            if (json.has("arrays")) {
                for (JsonElement kind : json.getAsJsonObject("arrays").asMap().values()) {
                    for (Map.Entry<String, JsonElement> array : kind.getAsJsonObject().entrySet()) {
                        arrays.put(array.getKey().toLowerCase(Locale.ROOT), strings(array.getValue()));
                    }
                }
            }
            Map<String, String> materials = new LinkedHashMap<>();
            if (json.has("materials")) {
                for (JsonElement material : json.getAsJsonArray("materials")) {
                    material.getAsJsonObject().entrySet().forEach(e -> materials.put(e.getKey(), e.getValue().getAsString()));
                }
            }
            List<PartVisibility> partVisibility = new ArrayList<>();
            if (json.has("part_visibility")) {
                for (JsonElement part : json.getAsJsonArray("part_visibility")) {
                    for (Map.Entry<String, JsonElement> e : part.getAsJsonObject().entrySet()) {
                        Pattern bone = Pattern.compile(("\\Q" + e.getKey() + "\\E").replace("*", "\\E.*\\Q"),
                                Pattern.CASE_INSENSITIVE);
                        partVisibility.add(new PartVisibility(bone, MolangValue.fromJson(e.getValue())));
                    }
                }
            }
            controllers.put(entry.getKey(), new BrRenderController(entry.getKey(), arrays,
                    json.has("geometry") ? json.get("geometry").getAsString() : null,
                    json.has("textures") ? strings(json.get("textures")) : List.of(), materials, partVisibility));
        }
        return controllers;
    }

    /** The client entity's geometry key, e.g. {@code "default"}. */
    public @Nullable String geometryKey(MolangScope scope) {
        return key(geometry, "geometry", scope);
    }

    /** The first texture layer's key. */
    public @Nullable String textureKey(MolangScope scope) {
        return textures.isEmpty() ? null : key(textures.get(0), "texture", scope);
    }

    /** The {@code "*"} material key, else the first. */
    public @Nullable String materialKey(MolangScope scope) {
        String expression = materials.containsKey("*") ? materials.get("*")
                : materials.isEmpty() ? null : materials.values().iterator().next();
        return key(expression, "material", scope);
    }

    /** Bone id to shown: a bone is shown when its parent is and the last entry matching its name is true. */
    public Int2BooleanOpenHashMap partVisibility(Model model, MolangScope scope) {
        Int2BooleanOpenHashMap shown = new Int2BooleanOpenHashMap();
        model.toplevelBones().values().forEach(bone -> partVisibility(bone, true, scope, shown));
        return shown;
    }

    private void partVisibility(Model.Bone bone, boolean parentShown, MolangScope scope, Int2BooleanOpenHashMap shown) {
        MolangValue last = null;
        for (PartVisibility entry : partVisibility) {
            if (entry.bone().matcher(bone.name()).matches()) last = entry.visible();
        }
        boolean visible = parentShown && (last == null || last.eval(scope) != 0);
        shown.put(bone.id(), visible);
        bone.children().values().forEach(child -> partVisibility(child, visible, scope, shown));
    }

    /** Resolves an array reference (index clamped), then strips {@code kind.}; null when either is missing. */
    private @Nullable String key(@Nullable String expression, String kind, MolangScope scope) {
        if (expression == null) return null;
        String ref = expression.trim();
        int open = ref.indexOf('[');
        if (ref.toLowerCase(Locale.ROOT).startsWith("array.") && open > 0 && ref.endsWith("]")) {
            List<String> array = arrays.get(ref.substring(0, open).trim().toLowerCase(Locale.ROOT));
            if (array == null || array.isEmpty()) return null;
            int index = (int) MolangValue.parse(ref.substring(open + 1, ref.length() - 1)).eval(scope);
            ref = array.get(Math.max(0, Math.min(array.size() - 1, index))).trim();
        }
        return ref.toLowerCase(Locale.ROOT).startsWith(kind + ".") ? ref.substring(kind.length() + 1) : null;
    }

    private static List<String> strings(JsonElement json) {
        List<String> values = new ArrayList<>();
        for (JsonElement e : json.getAsJsonArray()) {
            values.add(e.getAsString());
        }
        return values;
    }
}
