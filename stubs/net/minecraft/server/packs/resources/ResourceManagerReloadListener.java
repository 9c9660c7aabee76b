// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void m_6213_(ResourceManager resources);

    @Override default void reload(ResourceManager resources) { m_6213_(resources); }
}
