/*
 * Adds an entry to the F3 debug screen that prints one line per string from the current
 * RenderTypeDrawStats snapshot, whatever the reduced-debug-info setting. Before every rendered
 * frame, FrameHandler calls RenderTypeDrawStats.beginFrame(). On the first frame only, it checks
 * whether debug-profile.json exists in the game directory. If that file is missing and the entry's
 * status is NEVER, it loads the default profile, which Registration has set to show the entry in
 * the overlay.
 */
package io.github.tt432.eyelib.bridge.client.event;

import io.github.tt432.eyelib.debug.rendercount.RenderTypeDrawStats;

import java.io.File;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.debug.DebugScreenDisplayer;
import net.minecraft.client.gui.components.debug.DebugScreenEntry;
import net.minecraft.client.gui.components.debug.DebugScreenEntryStatus;
import net.minecraft.client.gui.components.debug.DebugScreenProfile;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterDebugEntriesEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

import org.jspecify.annotations.Nullable;

/**
 * F3 debug overlay showing material render-type draw-call stats.
 *
 * <p>Registered automatically via @EventBusSubscriber.
 */
final class RenderTypeDrawDebugEntry implements DebugScreenEntry {

    /**
     * The same id is used to register the entry, to place it in the default profile and to look up
     * its status.
     */
    private static final Identifier ID =
            Identifier.fromNamespaceAndPath("eyelib", "render_type_draws");

    @Override
    public void display(
            DebugScreenDisplayer displayer,
            @Nullable Level serverOrClientLevel,
            @Nullable LevelChunk clientChunk,
            @Nullable LevelChunk serverChunk
    ) {
        // The snapshot is read each time the overlay is drawn, and each returned string becomes
        // one overlay line.
        for (String line : RenderTypeDrawStats.snapshot().toDebugLines()) {
            displayer.addLine(line);
        }
    }

    @Override
    public boolean isAllowed(boolean reducedDebugInfo) {
        // Always allowed, so the stats still show when reduced debug info is on.
        return true;
    }

    // --- Registration ---

    @EventBusSubscriber(modid = "eyelib")
    static final class Registration {

        private Registration() {
        }

        @SubscribeEvent
        public static void onRegisterDebugEntries(RegisterDebugEntriesEvent event) {
            event.register(ID, new RenderTypeDrawDebugEntry());
            // Placing the entry in DEFAULT as IN_OVERLAY is what makes loading that profile in
            // FrameHandler display it.
            event.includeInProfile(ID, DebugScreenProfile.DEFAULT, DebugScreenEntryStatus.IN_OVERLAY);
        }
    }

    @EventBusSubscriber(modid = "eyelib")
    static final class FrameHandler {

        /**
         * Static and never reset, so the profile check runs at most once per game session.
         */
        private static boolean profileChecked;

        private FrameHandler() {
        }

        @SubscribeEvent
        public static void onRenderFrame(RenderFrameEvent.Pre event) {
            // Runs on every frame, before and apart from the one-time profile check.
            RenderTypeDrawStats.beginFrame();

            if (!profileChecked) {
                // Set before the check, so the file lookup is not repeated on later frames even
                // when nothing is loaded.
                profileChecked = true;
                Minecraft minecraft = Minecraft.getInstance();
                // Auto-show render draw stats when no debug-profile.json exists and the entry is hidden.
                if (!new File(minecraft.gameDirectory, "debug-profile.json").exists()
                        && minecraft.debugEntries.getStatus(ID) == DebugScreenEntryStatus.NEVER) {
                    minecraft.debugEntries.loadProfile(DebugScreenProfile.DEFAULT);
                }
            }
        }
    }
}
