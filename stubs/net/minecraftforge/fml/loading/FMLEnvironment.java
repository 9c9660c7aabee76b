// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The physical side this JVM runs as; the host run is a client with its integrated server (plumbing: the host may set it). */
    public static Dist dist = Dist.CLIENT;
}
