// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.server.packs.resources;

/** Something told when resources are reloaded. */
public interface PreparableReloadListener {
    /**
     * Synchronous here; the game's reload is staged and returns a future.
     */
    void reload(ResourceManager resources);
}
