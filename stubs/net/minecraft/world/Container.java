// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/** Implementers supply size, get and set; the rest works on those. */
public interface Container {
    int m_6643_();
    ItemStack m_8020_(int slot);
    void m_6836_(int slot, ItemStack stack);
    /**
     * These have bodies here; in the game m_7983_, m_7407_, m_8016_, m_6596_, m_6542_ and m_6211_
     * are abstract.
     */
    default boolean m_7983_() { for (int i = 0; i < m_6643_(); i++) if (!m_8020_(i).m_41619_()) return false; return true; }
    default ItemStack m_7407_(int slot, int count) {
        ItemStack s = m_8020_(slot); if (s.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack out = s.m_41620_(count); if (s.m_41619_()) m_6836_(slot, ItemStack.f_41583_); m_6596_(); return out;
    }
    default ItemStack m_8016_(int slot) { ItemStack s = m_8020_(slot); m_6836_(slot, ItemStack.f_41583_); return s; }
    default void m_6596_() {}
    default int m_6893_() { return 64; }
    default boolean m_6542_(net.minecraft.world.entity.player.Player player) { return true; }
    default void m_5856_(net.minecraft.world.entity.player.Player player) {}
    default void m_5785_(net.minecraft.world.entity.player.Player player) {}
    default void m_6211_() { for (int i = 0; i < m_6643_(); i++) m_6836_(i, ItemStack.f_41583_); }
}
