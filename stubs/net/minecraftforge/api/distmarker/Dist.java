// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
