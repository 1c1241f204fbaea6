/*
 * Parses the "animations" object of a Bedrock animation JSON into immutable records. readFile
 * walks each named animation and read builds it: channel turns a bone's rotation, position or
 * scale entry into a time-sorted map of keyframes, keyframe splits a value into its pre and post
 * sides, and value turns an array or scalar into three Molang values. Particle effects are grouped
 * by their key time in a sorted map as well. The length comes from animation_length, or else from
 * the latest keyframe or particle time found while parsing.
 */
package io.github.tt432.eyelib.animation.bedrock;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.github.tt432.eyelib.molang.MolangScope;
import io.github.tt432.eyelib.molang.MolangValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * One Bedrock animation from an {@code *.animation.json} file.
 *
 * @param length seconds: {@code animation_length}, else the last keyframe time
 */
public record BrAnimation(String name, Loop loop, float length, Map<String, BoneAnimation> bones,
                          NavigableMap<Float, List<ParticleEffect>> particleEffects) {

    /**
     * A missing loop, false, or any string other than hold_on_last_frame gives ONCE.
     */
    public enum Loop { ONCE, LOOP, HOLD_ON_LAST_FRAME }

    /** Absent channels are null. Rotation in degrees, position in pixels. */
    public record BoneAnimation(@Nullable Channel rotation, @Nullable Channel position, @Nullable Channel scale) {
    }

    /** Keyframes by time in seconds; a plain value is one keyframe at 0. */
    public record Channel(NavigableMap<Float, Keyframe> keyframes) {
    }

    /** The value reached from the left and the one leaving to the right. */
    public record Keyframe(Value3 pre, Value3 post) {
    }

    public record Value3(MolangValue x, MolangValue y, MolangValue z) {
        /**
         * Each axis is evaluated separately against the same scope, so Molang queries are read at
         * call time and not at load.
         */
        public Vector3f eval(MolangScope scope) {
            return new Vector3f(x.eval(scope), y.eval(scope), z.eval(scope));
        }
    }

    public record ParticleEffect(String effect, @Nullable String locator) {
    }

    /**
     * Requires a top-level "animations" object; without it getAsJsonObject yields null and
     * entrySet throws. The LinkedHashMap keeps the file's order of animations.
     */
    public static Map<String, BrAnimation> readFile(JsonObject root) {
        Map<String, BrAnimation> animations = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("animations").entrySet()) {
            animations.put(entry.getKey(), read(entry.getKey(), entry.getValue().getAsJsonObject()));
        }
        return animations;
    }

    private static BrAnimation read(String name, JsonObject json) {
        // Holds the greatest time seen across all channels and particle keys. It stays 0 when
        // there are none, so such an animation has length 0 unless animation_length is given.
        float last = 0;
        Map<String, BoneAnimation> bones = new LinkedHashMap<>();
        if (json.has("bones")) {
            for (Map.Entry<String, JsonElement> bone : json.getAsJsonObject("bones").entrySet()) {
                JsonObject channels = bone.getValue().getAsJsonObject();
                Channel[] c = {channel(channels.get("rotation")), channel(channels.get("position")),
                        channel(channels.get("scale"))};
                for (Channel one : c) {
                    // channel returns null rather than an empty channel, so lastKey always has a
                    // key here. Example: rotation keys 0 and 1.5 and position key 2 leave last at
                    // 2.
                    if (one != null) last = Math.max(last, one.keyframes().lastKey());
                }
                bones.put(bone.getKey(), new BoneAnimation(c[0], c[1], c[2]));
            }
        }
        NavigableMap<Float, List<ParticleEffect>> particles = new TreeMap<>();
        if (json.has("particle_effects")) {
            for (Map.Entry<String, JsonElement> key : json.getAsJsonObject("particle_effects").entrySet()) {
                List<ParticleEffect> effects = new ArrayList<>();
                JsonElement value = key.getValue();
                // A single effect object is treated as a one-element list.
                for (JsonElement e : value.isJsonArray() ? value.getAsJsonArray() : List.of(value)) {
                    JsonObject o = e.getAsJsonObject();
                    effects.add(new ParticleEffect(o.get("effect").getAsString(),
                            o.has("locator") ? o.get("locator").getAsString() : null));
                }
                // Keys are times in seconds written as strings, e.g. "0.5" becomes 0.5F. A
                // non-numeric key throws NumberFormatException. Keys that parse to the same float
                // replace the earlier list.
                float time = Float.parseFloat(key.getKey());
                particles.put(time, effects);
                last = Math.max(last, time);
            }
        }
        JsonElement loop = json.get("loop");
        // A boolean true gives LOOP and false gives ONCE. A string is checked only against
        // "hold_on_last_frame", so the string "true" gives ONCE.
        Loop mode = loop == null ? Loop.ONCE
                : loop.getAsJsonPrimitive().isBoolean() ? (loop.getAsBoolean() ? Loop.LOOP : Loop.ONCE)
                : "hold_on_last_frame".equals(loop.getAsString()) ? Loop.HOLD_ON_LAST_FRAME : Loop.ONCE;
        // An explicit animation_length wins even when it is shorter than the last keyframe.
        float length = json.has("animation_length") ? json.get("animation_length").getAsFloat() : last;
        return new BrAnimation(name, mode, length, bones, particles);
    }

    /**
     * An object's keys are keyframe times. Any other form (number, string or array) is one
     * keyframe at time 0. An empty object yields null, so the bone treats the channel as absent.
     */
    private static @Nullable Channel channel(@Nullable JsonElement json) {
        if (json == null) return null;
        NavigableMap<Float, Keyframe> keyframes = new TreeMap<>();
        if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> key : json.getAsJsonObject().entrySet()) {
                keyframes.put(Float.parseFloat(key.getKey()), keyframe(key.getValue()));
            }
        } else {
            keyframes.put(0F, keyframe(json));
        }
        return keyframes.isEmpty() ? null : new Channel(keyframes);
    }

    /** A plain value, or {@code {pre, post}} where a missing side takes the other. */
    private static Keyframe keyframe(JsonElement json) {
        // Example: {"post": [0, 90, 0]} gives both pre and post that value, so there is no jump at
        // the keyframe.
        if (json.isJsonObject()) {
            JsonObject o = json.getAsJsonObject();
            JsonElement pre = o.has("pre") ? o.get("pre") : o.get("post");
            JsonElement post = o.has("post") ? o.get("post") : o.get("pre");
            return new Keyframe(value(pre), value(post));
        }
        Value3 v = value(json);
        return new Keyframe(v, v);
    }

    /** {@code [x, y, z]}, or one value for all three axes. */
    private static Value3 value(JsonElement json) {
        // An array shorter than three uses its first element for all axes, e.g. [5] gives (5, 5,
        // 5). An empty array throws.
        if (json.isJsonArray() && json.getAsJsonArray().size() >= 3) {
            JsonArray a = json.getAsJsonArray();
            return new Value3(MolangValue.fromJson(a.get(0)), MolangValue.fromJson(a.get(1)),
                    MolangValue.fromJson(a.get(2)));
        }
        MolangValue v = MolangValue.fromJson(json.isJsonArray() ? json.getAsJsonArray().get(0) : json);
        return new Value3(v, v, v);
    }
}
