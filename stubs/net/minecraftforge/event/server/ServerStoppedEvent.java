// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.event.server;

/**
 * Carries no server, unlike Forge's event.
 */
public class ServerStoppedEvent extends net.minecraftforge.eventbus.api.Event {}
