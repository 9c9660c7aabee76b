// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
}
