// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.inventory;

public interface ContainerData {
    int m_6413_(int index);
    void m_8050_(int index, int value);
    int m_6499_();
}
