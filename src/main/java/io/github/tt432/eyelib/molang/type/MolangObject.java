/*
 * Gives a common view of a Molang value as a float, boolean or string, with equality helpers that
 * return 1 or 0 as floats.
 */
package io.github.tt432.eyelib.molang.type;

import io.github.tt432.eyelib.molang.util.CalledByGeneratedMethod;

public interface MolangObject {
    float asFloat();

    boolean asBoolean();

    String asString();

    boolean isNumber();

    @CalledByGeneratedMethod
    default float equalsF(MolangObject other) {
        // numbers compare by value, everything else by equals
        if (isNumber() && other.isNumber()) {
            return asFloat() == other.asFloat() ? 1.0F : 0.0F;
        }
        return equals(other) ? 1.0F : 0.0F;
    }

    @CalledByGeneratedMethod
    default float nEqualsF(MolangObject other) {
        // This is always the complement of equalsF, so it also yields only 0 or 1.
        return 1.0F - equalsF(other);
    }
}
