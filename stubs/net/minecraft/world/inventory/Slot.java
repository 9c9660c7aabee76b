// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** One menu slot over one container slot. */
public class Slot {
    private final int slot;
    public final Container f_40218_;
    public int f_40219_;
    public final int f_40220_, f_40221_;
    public Slot(Container container, int slot, int x, int y) { f_40218_ = container; this.slot = slot; f_40220_ = x; f_40221_ = y; }
    public ItemStack m_7993_() { return f_40218_.m_8020_(slot); }
    public boolean m_6657_() { return !m_7993_().m_41619_(); }
    public void m_5852_(ItemStack s) { f_40218_.m_6836_(slot, s); m_6654_(); }
    public void m_6654_() { f_40218_.m_6596_(); }
    public boolean m_5857_(ItemStack s) { return true; }
    public boolean m_8010_(Player p) { return true; }
    public void m_142406_(Player p, ItemStack s) { m_6654_(); }
    public int m_6641_() { return f_40218_.m_6893_(); }
    public int m_5866_(ItemStack s) { return Math.min(m_6641_(), s.m_41741_()); }
    public ItemStack m_6201_(int n) { return f_40218_.m_7407_(slot, n); }
    public boolean m_150651_(Player p) { return m_8010_(p) && m_5857_(m_7993_()); }
    /** Puts up to n of the given stack here; returns what is left of it. */
    public ItemStack m_150656_(ItemStack s, int n) {
        if (s.m_41619_() || !m_5857_(s)) return s;
        ItemStack here = m_7993_(); int k = Math.min(Math.min(n, s.m_41613_()), m_5866_(s) - here.m_41613_());
        if (k <= 0) return s;
        if (here.m_41619_()) m_5852_(s.m_41620_(k));
        else if (ItemStack.m_150942_(here, s)) { s.m_41774_(k); here.m_41769_(k); m_5852_(here); }
        return s;
    }
    /** Takes up to n (all, if modification is not allowed); EMPTY if nothing may be taken. */
    public ItemStack m_150647_(int n, int limit, Player p) {
        if (!m_8010_(p)) return ItemStack.f_41583_;
        if (!m_150651_(p)) { n = m_7993_().m_41613_(); if (n > limit) return ItemStack.f_41583_; }
        ItemStack taken = m_6201_(Math.min(n, limit));
        if (!taken.m_41619_()) m_142406_(p, taken);
        return taken;
    }
}
