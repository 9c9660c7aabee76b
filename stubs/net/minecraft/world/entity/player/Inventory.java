// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Container slots 0-8 hotbar, 9-35 main, 36-39 armor (feet to head), 40 offhand. */
public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public int f_35977_;
    public final Player f_35978_;
    public Inventory(Player player) { f_35978_ = player; }
    private NonNullList<ItemStack> part(int i) { return i < 36 ? f_35974_ : i < 40 ? f_35975_ : f_35976_; }
    private int at(int i) { return i < 36 ? i : i < 40 ? i - 36 : 0; }
    @Override public int m_6643_() { return 41; }
    @Override public ItemStack m_8020_(int i) { return i >= 0 && i < 41 ? part(i).get(at(i)) : ItemStack.f_41583_; }
    @Override public void m_6836_(int i, ItemStack s) { if (i >= 0 && i < 41) part(i).set(at(i), s); }
    @Override public boolean m_6542_(Player p) { return p == f_35978_ && p.m_6084_(); }
    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }
    /** Merges into matching main stacks (selected, offhand first), then fills free main slots; true if all of it went in. */
    public boolean m_36054_(ItemStack s) {
        if (s.m_41619_()) return false;
        int[] order = new int[38]; order[0] = f_35977_; order[1] = 40;
        for (int i = 0, k = 2; i < 36; i++) if (i != f_35977_) order[k++] = i;
        for (int i : order) {
            ItemStack here = m_8020_(i);
            if (s.m_41619_() || here.m_41619_() || !here.m_41753_() || !ItemStack.m_150942_(here, s)) continue;
            int k = Math.min(s.m_41613_(), Math.min(here.m_41741_(), m_6893_()) - here.m_41613_());
            if (k > 0) { here.m_41769_(k); s.m_41774_(k); }
        }
        for (int i = 0; i < 36 && !s.m_41619_(); i++) if (m_8020_(i).m_41619_()) m_6836_(i, s.m_41620_(Math.min(s.m_41613_(), s.m_41741_())));
        if (!s.m_41619_() && f_35978_.m_150110_().f_35937_) s.m_41764_(0);
        return s.m_41619_();
    }
    /** Puts the stack back, dropping what does not fit. */
    public void m_150079_(ItemStack s) { if (!m_36054_(s) && !s.m_41619_()) f_35978_.m_36176_(s, false); }
    /** Items by Slot: 0-35 main, 100-103 armor, 150 offhand. */
    public ListTag m_36026_(ListTag out) {
        for (int i = 0; i < 41; i++) if (!m_8020_(i).m_41619_()) {
            CompoundTag t = new CompoundTag(); t.m_128344_("Slot", (byte) (i < 36 ? i : i < 40 ? 64 + i : 110 + i)); m_8020_(i).m_41739_(t); out.add(t);
        }
        return out;
    }
    public void m_36035_(ListTag in) {
        m_6211_();
        for (int k = 0; k < in.size(); k++) {
            CompoundTag t = in.m_128728_(k); int slot = t.m_128445_("Slot") & 255;
            int i = slot < 36 ? slot : slot >= 100 && slot < 104 ? slot - 64 : slot == 150 ? 40 : -1;
            if (i >= 0) m_6836_(i, ItemStack.m_41712_(t));
        }
    }
}
