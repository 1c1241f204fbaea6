package io.github.tt432.eyelib.bridge.adapter;

import io.github.tt432.eyelib.bridge.EnvironmentPort;

/**
 * Static-only Forge seam for build-environment queries.
 */
public final class ForgeEnvironment {
    private ForgeEnvironment() {
    }

    /**
     * Always UNKNOWN, so every production or development check built on this yields false.
     */
    public static EnvironmentPort.ProductionState productionState() {
        return EnvironmentPort.ProductionState.UNKNOWN;
    }

    public static boolean isProduction() {
        return productionState() == EnvironmentPort.ProductionState.PRODUCTION;
    }
}
