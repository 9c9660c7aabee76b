// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }
    /** Plumbing: the host sets the running server (null once it stopped). */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
