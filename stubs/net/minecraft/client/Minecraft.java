// Stand-in for the host's Minecraft client (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.client;

import java.io.File;
import net.minecraft.client.gui.components.debug.DebugScreenEntryList;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

/** The client: game directory, debug entries, level, renderers and resources. */
public class Minecraft {
    private static volatile @Nullable Minecraft instance;

    public final File gameDirectory;
    public final DebugScreenEntryList debugEntries = new DebugScreenEntryList();
    public @Nullable Level level;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private volatile ResourceManager resourceManager = ResourceManager.EMPTY;

    /** Makes this the running client. */
    public Minecraft(File gameDirectory) {
        // The real client is built from its launch configuration, while this stub takes only the
        // game directory.
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }
}
