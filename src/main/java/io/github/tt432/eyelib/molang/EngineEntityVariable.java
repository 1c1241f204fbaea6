/*
 * Lists engine-side entity variables, each paired with the Molang name it is exposed under.
 */
package io.github.tt432.eyelib.molang;

public enum EngineEntityVariable {
    DECOR_TEXTURE_INDEX("variable.DecorTextureIndex");

    private final String molangName;

    EngineEntityVariable(String molangName) {
        this.molangName = molangName;
    }

    public String molangName() {
        return molangName;
    }
}
