// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level;

public interface ItemLike {
    net.minecraft.world.item.Item m_5456_();
}
