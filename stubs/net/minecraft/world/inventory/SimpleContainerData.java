// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.inventory;

public class SimpleContainerData implements ContainerData {
    private final int[] values;
    public SimpleContainerData(int count) { values = new int[count]; }
    @Override public int m_6413_(int i) { return values[i]; }
    @Override public void m_8050_(int i, int v) { values[i] = v; }
    @Override public int m_6499_() { return values.length; }
}
