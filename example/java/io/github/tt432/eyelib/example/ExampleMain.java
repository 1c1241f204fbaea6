package io.github.tt432.eyelib.example;

/**
 * Starts the example the way the loader starts the mod: Mixin first, then the game classes.
 * Usage: {@code ExampleMain [pack folder]} (default {@code example/pack}).
 */
public final class ExampleMain {
    private ExampleMain() {
    }

    public static void main(String[] args) throws Exception {
        MixinLauncher.launch("io.github.tt432.eyelib.example.ExampleHost", args);
    }
}
