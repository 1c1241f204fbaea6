/*
 * Decodes the description block of a client entity or attachable file into a BrClientEntity. Every
 * map and list in the result keeps file order and is wrapped unmodifiable. render_controllers
 * entries and scripts.animate entries may each be a bare string or an object of name-to-condition
 * pairs, and each pair becomes one entry. pre_animation arrays are joined into one Molang
 * statement list. Toggles are read from %toggles or from the description itself, with defaults
 * filling the gaps. The decoded record is passed through BrClientEntityNormalizations.apply before
 * it is returned.
 */
package io.github.tt432.eyelib.importer.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import io.github.tt432.eyelib.molang.MolangValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/** Decodes a client entity or attachable file and normalises it. */
public final class BrClientEntityImporter {
    private BrClientEntityImporter() {
    }

    public static BrClientEntity read(JsonObject root) {
        // When both keys are present, minecraft:client_entity wins. getAsJsonObject returns null
        // for an absent key, so a file with neither key gets a null body.
        JsonObject body = root.has("minecraft:client_entity")
                ? root.getAsJsonObject("minecraft:client_entity")
                : root.getAsJsonObject("minecraft:attachable");
        if (body == null) throw new JsonParseException("neither minecraft:client_entity nor minecraft:attachable");
        JsonObject description = body.getAsJsonObject("description");

        // Controllers keep their listed order, while conditions hold only the names that came with
        // one. A name listed twice appears twice in the list, but the map keeps its last
        // condition.
        List<String> controllers = new ArrayList<>();
        Map<String, MolangValue> conditions = new LinkedHashMap<>();
        if (description.has("render_controllers")) {
            for (JsonElement element : description.getAsJsonArray("render_controllers")) {
                if (element.isJsonObject()) {
                    // An object entry may carry several keys, and each key becomes its own
                    // controller with that value as its condition.
                    for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                        controllers.add(entry.getKey());
                        conditions.put(entry.getKey(), MolangValue.fromJson(entry.getValue()));
                    }
                } else {
                    // A bare string controller has no entry in conditions.
                    controllers.add(element.getAsString());
                }
            }
        }

        // identifier is the only description field read without a presence check.
        BrClientEntity decoded = new BrClientEntity(
                description.get("identifier").getAsString(),
                strings(description, "materials"),
                strings(description, "textures"),
                strings(description, "geometry"),
                strings(description, "animations"),
                Collections.unmodifiableList(controllers),
                Collections.unmodifiableMap(conditions),
                description.has("scripts") ? Optional.of(scripts(description.getAsJsonObject("scripts"))) : Optional.empty(),
                toggles(description));
        // Callers receive the normalised record, not the raw decoded one.
        return BrClientEntityNormalizations.apply(decoded);
    }

    /**
     * An absent key gives an empty map. Each value is read through getAsString, so a later
     * duplicate key in the JSON object does not arise because Gson keeps one value per key.
     */
    private static Map<String, String> strings(JsonObject description, String key) {
        Map<String, String> map = new LinkedHashMap<>();
        if (description.has(key)) {
            for (Map.Entry<String, JsonElement> entry : description.getAsJsonObject(key).entrySet()) {
                map.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Without pre_animation the script is MolangValue.ZERO.
     */
    private static BrClientEntity.Scripts scripts(JsonObject scripts) {
        MolangValue preAnimation = MolangValue.ZERO;
        JsonElement pre = scripts.get("pre_animation");
        // For example, an array of "v.a = 1;;", " " and "v.b = 2" becomes "v.a = 1; v.b = 2;".
        // Trailing semicolons are stripped repeatedly and blank statements are dropped. If the
        // array is empty or holds only blanks, the value stays ZERO.
        if (pre != null && pre.isJsonArray()) {
            // the array's statements run as one expression
            List<String> statements = new ArrayList<>();
            for (JsonElement statement : pre.getAsJsonArray()) {
                String source = statement.getAsString().strip();
                while (source.endsWith(";")) {
                    source = source.substring(0, source.length() - 1).strip();
                }
                if (!source.isEmpty()) statements.add(source);
            }
            // The appended ';' makes the parser treat even a single statement as a statement list,
            // so the script evaluates to 0 unless it has a return.
            if (!statements.isEmpty()) preAnimation = MolangValue.parse(String.join("; ", statements) + ";");
        } else if (pre != null) {
            // A non-array value goes through fromJson, so a string is parsed, a number becomes a
            // constant and a boolean becomes 1 or 0.
            preAnimation = MolangValue.fromJson(pre);
        }

        List<BrClientEntity.Animate> animate = new ArrayList<>();
        if (scripts.has("animate")) {
            for (JsonElement element : scripts.getAsJsonArray("animate")) {
                if (element.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                        animate.add(new BrClientEntity.Animate(entry.getKey(), MolangValue.fromJson(entry.getValue())));
                    }
                } else {
                    // A bare name animates unconditionally, which is recorded as a null condition.
                    animate.add(new BrClientEntity.Animate(element.getAsString(), null));
                }
            }
        }
        return new BrClientEntity.Scripts(preAnimation, Collections.unmodifiableList(animate));
    }

    /** A missing toggle takes the registered default. */
    private static BrClientEntity.Toggles toggles(JsonObject description) {
        // held_item_scale is the only toggle kept as Molang. The other three are read as JSON
        // booleans.
        JsonElement scale = toggle(description, ClientEntityTogglesDefaults.HELD_ITEM_SCALE);
        return new BrClientEntity.Toggles(
                flag(description, ClientEntityTogglesDefaults.ENABLE_ATTACHABLES),
                flag(description, ClientEntityTogglesDefaults.HIDE_ARMOR),
                flag(description, ClientEntityTogglesDefaults.HELD_ITEM_IGNORES_LIGHTING),
                scale != null ? MolangValue.fromJson(scale) : ClientEntityTogglesDefaults.of(ClientEntityTogglesDefaults.HELD_ITEM_SCALE));
    }

    private static boolean flag(JsonObject description, ClientEntityTogglesDefaults.Field<Boolean> field) {
        JsonElement value = toggle(description, field);
        // getAsBoolean is called only on a value that is present. An absent value takes
        // ClientEntityTogglesDefaults.of for that field.
        return value != null ? value.getAsBoolean() : ClientEntityTogglesDefaults.of(field);
    }

    /** A toggle in the description's {@code %toggles} object, else in the description itself. */
    private static @Nullable JsonElement toggle(JsonObject description, ClientEntityTogglesDefaults.Field<?> field) {
        // getAsJsonObject is null without %toggles. A %toggles object that lacks the field also
        // falls back to the description's own key, which may itself be null.
        JsonObject toggles = description.getAsJsonObject("%toggles");
        return toggles != null && toggles.has(field.jsonName()) ? toggles.get(field.jsonName()) : description.get(field.jsonName());
    }
}
