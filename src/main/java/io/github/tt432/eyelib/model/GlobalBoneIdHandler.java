package io.github.tt432.eyelib.model;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One stable id per bone name for the whole game. Names are taken in lower case, so "rightArm" in a
 * file and "rightarm" in code share an id.
 */
public final class GlobalBoneIdHandler {
    private static final Map<String, Integer> IDS = new ConcurrentHashMap<>();
    private static final List<String> NAMES = new CopyOnWriteArrayList<>();

    private GlobalBoneIdHandler() {
    }

    public static int get(String name) {
        return IDS.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> {
            // Two new names may be added at once; the list index must match the id handed out.
            synchronized (NAMES) {
                NAMES.add(key);
                return NAMES.size() - 1;
            }
        });
    }

    /** The lower-case name of an id handed out by {@link #get(String)}. */
    public static String get(int id) {
        return NAMES.get(id);
    }
}
