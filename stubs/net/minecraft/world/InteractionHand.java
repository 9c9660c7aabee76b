// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
