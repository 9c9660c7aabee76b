// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class ResultContainer implements Container {
    private ItemStack item = ItemStack.f_41583_;
    @Override public int m_6643_() { return 1; }
    @Override public ItemStack m_8020_(int i) { return item; }
    @Override public void m_6836_(int i, ItemStack s) { item = s; }
    @Override public ItemStack m_7407_(int i, int n) { ItemStack s = item; item = ItemStack.f_41583_; return s; }
}
