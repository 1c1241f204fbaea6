package io.github.tt432.eyelib.molang;

import it.unimi.dsi.fastutil.objects.Object2FloatMap;
import it.unimi.dsi.fastutil.objects.Object2FloatOpenHashMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One owner's Molang variables and host context (keyed by HostRoles). Names are normalised: lower
 * case, {@code v. q. t. c.} become {@code variable. query. temp. context.}.
 */
public final class MolangScope {
    private final Object2FloatOpenHashMap<String> variables = new Object2FloatOpenHashMap<>();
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

    public void clearTemps() {
        temps.clear();
    }

    Object2FloatMap<String> slot(String normalised) {
        return normalised.startsWith("temp.") ? temps : variables;
    }

    static String normalise(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.length() < 2 || n.charAt(1) != '.') return n;
        return switch (n.charAt(0)) {
            case 'v' -> "variable" + n.substring(1);
            case 'q' -> "query" + n.substring(1);
            case 't' -> "temp" + n.substring(1);
            case 'c' -> "context" + n.substring(1);
            default -> n;
        };
    }
}
