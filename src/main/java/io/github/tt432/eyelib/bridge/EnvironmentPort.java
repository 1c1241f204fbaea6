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
     * The adapter answers from the loader's production flag, so exactly one of isProduction and
     * isDevelopment returns true.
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
