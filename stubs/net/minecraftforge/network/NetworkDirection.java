// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.network;

/**
 * Forge also has the two login directions.
 */
public enum NetworkDirection { PLAY_TO_SERVER, PLAY_TO_CLIENT }
