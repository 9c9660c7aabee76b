// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block;

public class BaseFireBlock extends Block {
    public BaseFireBlock() { shape(0, 0, 0, 16, 1, 16).noCollision().drops("").resistance(0); }
}
