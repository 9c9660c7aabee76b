// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.inventory;

/** One int synced to the menu's listeners when it changes. */
public abstract class DataSlot {
    private int prev;
    public abstract int m_6501_();
    public abstract void m_6422_(int value);
    public boolean m_39409_() { int v = m_6501_(); boolean changed = v != prev; prev = v; return changed; }
    public static DataSlot m_39401_() { return new DataSlot() { int v; public int m_6501_() { return v; } public void m_6422_(int value) { v = value; } }; }
    public static DataSlot m_39403_(ContainerData data, int i) { return new DataSlot() { public int m_6501_() { return data.m_6413_(i); } public void m_6422_(int value) { data.m_8050_(i, value); } }; }
}
