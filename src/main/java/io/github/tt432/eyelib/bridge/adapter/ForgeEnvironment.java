package io.github.tt432.eyelib.bridge.adapter;

import io.github.tt432.eyelib.bridge.EnvironmentPort;

import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Static-only Forge seam for build-environment queries.
 */
public final class ForgeEnvironment {
    private ForgeEnvironment() {
    }

    /**
     * PRODUCTION or DEVELOPMENT from the loader's production flag; never UNKNOWN.
     */
    public static EnvironmentPort.ProductionState productionState() {
        return FMLEnvironment.isProduction()
                ? EnvironmentPort.ProductionState.PRODUCTION
                : EnvironmentPort.ProductionState.DEVELOPMENT;
    }

    public static boolean isProduction() {
        return productionState() == EnvironmentPort.ProductionState.PRODUCTION;
    }
}
