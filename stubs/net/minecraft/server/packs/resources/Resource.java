// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** One resource found on the class path. */
public class Resource {
    private final ClassLoader loader;
    private final String path;

    public Resource(ClassLoader loader, String path) {
        this.loader = loader;
        this.path = path;
    }

    public InputStream m_215507_() throws IOException {
        InputStream in = loader.getResourceAsStream(path);
        if (in == null) throw new FileNotFoundException(path);
        return in;
    }

    @Override public String toString() { return path; }
}
