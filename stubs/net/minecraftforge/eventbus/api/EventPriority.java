// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.eventbus.api;

/** Listeners run in this order, first to last. */
public enum EventPriority { HIGHEST, HIGH, NORMAL, LOWEST }
