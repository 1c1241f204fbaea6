package io.github.tt432.eyelib.model;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** One stable id per lower-cased bone name for the whole game. */
public final class GlobalBoneIdHandler {
    private static final Map<String, Integer> IDS = new ConcurrentHashMap<>();
    private static final List<String> NAMES = new CopyOnWriteArrayList<>();

    private GlobalBoneIdHandler() {
    }

    public static int get(String name) {
        return IDS.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> {
            // the list index must match the id
            synchronized (NAMES) {
                NAMES.add(key);
                return NAMES.size() - 1;
            }
        });
    }

    /** The lower-case name of an id. */
    public static String get(int id) {
        return NAMES.get(id);
    }
}
