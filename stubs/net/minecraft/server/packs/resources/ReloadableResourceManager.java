// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

/** Reads <root>/<namespace>/<path> from the class path and tells its listeners, in order, on each reload. */
public class ReloadableResourceManager implements ResourceManager {
    private final String root;
    private final ClassLoader loader;
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    /** root is "assets" for client resources, "data" for server data. */
    public ReloadableResourceManager(String root) {
        this.root = root;
        this.loader = Thread.currentThread().getContextClassLoader() != null
                ? Thread.currentThread().getContextClassLoader() : ReloadableResourceManager.class.getClassLoader();
    }

    /**
     * Reads from one class loader, not a stack of packs as the game does.
     */
    @Override public Optional<Resource> m_213713_(ResourceLocation id) {
        String s = id.toString();
        String path = root + "/" + s.substring(0, s.indexOf(':')) + "/" + id.m_135815_();
        return loader.getResource(path) == null ? Optional.empty() : Optional.of(new Resource(loader, path));
    }

    public void m_7217_(PreparableReloadListener listener) { listeners.add(listener); }

    public void reload() { for (PreparableReloadListener l : List.copyOf(listeners)) l.reload(this); }
}
