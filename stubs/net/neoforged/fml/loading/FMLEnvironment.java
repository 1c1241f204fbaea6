// Stand-in for the host's FMLEnvironment (NeoForge): only what Eyelib calls.
package net.neoforged.fml.loading;

public final class FMLEnvironment {
    private FMLEnvironment() {
    }

    /** True unless the system property {@code fml.production} is "false" (a development run). */
    public static boolean isProduction() {
        return !"false".equalsIgnoreCase(System.getProperty("fml.production"));
    }
}
