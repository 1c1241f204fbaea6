package io.github.tt432.eyelib.molang;

import it.unimi.dsi.fastutil.objects.Object2FloatMap;
import it.unimi.dsi.fastutil.objects.Object2FloatOpenHashMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The variables that one owner's Molang expressions read and write, and the host context the
 * host binds for them (keyed by {@link io.github.tt432.eyelib.molang.mapping.api.HostRoles}).
 *
 * <p>Names are normalised: lower case, and {@code v.}, {@code q.}, {@code t.}, {@code c.} become
 * {@code variable.}, {@code query.}, {@code temp.}, {@code context.}.
 */
public final class MolangScope {
    private final Object2FloatOpenHashMap<String> variables = new Object2FloatOpenHashMap<>();
    // temp. names live apart, so clearTemps drops them in one go
    private final Object2FloatOpenHashMap<String> temps = new Object2FloatOpenHashMap<>();
    private final Map<String, Object> hostContext = new HashMap<>();

    public Map<String, Object> getHostContext() {
        return hostContext;
    }

    /** The value of {@code name}, 0 when unset. */
    public float get(String name) {
        String n = normalise(name);
        return slot(n).getFloat(n);
    }

    public void set(String name, float value) {
        String n = normalise(name);
        slot(n).put(n, value);
    }

    public boolean has(String name) {
        String n = normalise(name);
        return slot(n).containsKey(n);
    }

    public void clearTemps() {
        temps.clear();
    }

    /** The map holding an already normalised name. */
    Object2FloatMap<String> slot(String normalised) {
        return normalised.startsWith("temp.") ? temps : variables;
    }

    static String normalise(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.length() < 2 || n.charAt(1) != '.') {
            return n;
        }
        return switch (n.charAt(0)) {
            case 'v' -> "variable" + n.substring(1);
            case 'q' -> "query" + n.substring(1);
            case 't' -> "temp" + n.substring(1);
            case 'c' -> "context" + n.substring(1);
            default -> n;
        };
    }
}
