// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.client.event;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraftforge.eventbus.api.Event;

/** Adds listeners to the client resource manager, told on every resource reload. */
public class RegisterClientReloadListenersEvent extends Event {
    private final ReloadableResourceManager resources;

    public RegisterClientReloadListenersEvent(ReloadableResourceManager resources) { this.resources = resources; }

    public void registerReloadListener(PreparableReloadListener listener) { resources.m_7217_(listener); }
}
