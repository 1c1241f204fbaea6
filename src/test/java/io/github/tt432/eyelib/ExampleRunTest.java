/*
 * Runs the example entry point on the example/pack directory while capturing standard output. It
 * then checks the printed text for the zombie drawn by eyelib, the pig left to vanilla, the ng
 * static device draw and the per-render-type draw counters.
 */
package io.github.tt432.eyelib;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.tt432.eyelib.example.ExampleMain;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The whole start as the loader joins it: Mixin applied, buses, reload, frames, the F3 entry. */
class ExampleRunTest {
    @Test
    void exampleDrawsTheZombieAndCountsDrawsThroughTheMixin() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush and UTF-8 make sure every printed line reaches the buffer and is decoded with
        // the same charset below.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            ExampleMain.main(new String[]{"example/pack"});
        } finally {
            // Doing this in finally means a throw from main still gives later tests the real
            // stdout and no eyelib.ngSkinning property.
            System.setOut(out);
            System.clearProperty("eyelib.ngSkinning");
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        out.print(text);
        assertTrue(text.contains("minecraft:zombie: drawn by eyelib"));
        assertTrue(text.contains("minecraft:pig: left to the vanilla renderer"));
        assertTrue(text.contains("device draw: eyelib ng static"));
        // only the mixin on RenderType.draw feeds these counters
        assertTrue(text.contains("RenderType draws: "));
        assertTrue(text.contains("eyelib_alpha_test_double_sided[minecraft:textures/entity/example_zombie]: 1"));
    }
}
