/*
 * Tests whether a key names one of several item ids by lowercasing and parsing each candidate as a
 * resource location and comparing its string form exactly, stopping at the first match.
 */
package io.github.tt432.eyelib.bridge.molang.adapter;

import io.github.tt432.eyelib.util.PortResourceLocation;

import java.util.Locale;

import org.jspecify.annotations.Nullable;

public final class ItemNameMatcher {
    private ItemNameMatcher() {
    }

    public static boolean matches(@Nullable String key, String candidate) {
        // A null key matches only an empty candidate, and a non-null key never matches one.
        if (key == null) {
            return candidate.isEmpty();
        }

        if (candidate.isEmpty()) {
            return false;
        }

        // Only the candidate is normalized, so the key must already be in normalized form.
        return key.equals(normalize(candidate));
    }

    public static boolean matchesAny(@Nullable String key, String... candidates) {
        for (String candidate : candidates) {
            if (matches(key, candidate)) {
                return true;
            }
        }

        return false;
    }

    public static String normalize(String candidate) {
        return PortResourceLocation.parse(candidate.toLowerCase(Locale.ROOT)).toString();
    }
}
