package io.github.tt432.eyelib.bridge;

import io.github.tt432.eyelib.bridge.adapter.ForgeEnvironment;

/**
 * Environment queries needed by eyelib runtime. Adapters bridge to Forge.
 */
public interface EnvironmentPort {
    enum ProductionState {
        PRODUCTION,
        DEVELOPMENT,
        UNKNOWN
    }

    /**
     * The adapter always reports UNKNOWN, so both isProduction and isDevelopment currently return
     * false.
     */
    static boolean isProduction() {
        return ForgeEnvironment.productionState() == ProductionState.PRODUCTION;
    }

    static boolean isDevelopment() {
        return ForgeEnvironment.productionState() == ProductionState.DEVELOPMENT;
    }

    static ProductionState productionState() {
        return ForgeEnvironment.productionState();
    }
}
