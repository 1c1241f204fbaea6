// Stand-in for the host's ResourceManagerReloadListener (Minecraft 26.x): only what Eyelib calls.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);
}
