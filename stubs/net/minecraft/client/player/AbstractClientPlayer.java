// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.player;

public abstract class AbstractClientPlayer extends net.minecraft.world.entity.player.Player {
}
