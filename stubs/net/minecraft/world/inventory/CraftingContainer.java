// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.inventory;

public interface CraftingContainer extends net.minecraft.world.Container {
    int m_39347_();
    int m_39346_();
}
