// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.inventory;

import java.util.Arrays;
import net.minecraft.world.item.ItemStack;

/** A crafting grid that tells its menu whenever its contents change. */
public class TransientCraftingContainer implements CraftingContainer {
    private final ItemStack[] items; private final int width, height; private final AbstractContainerMenu menu;
    public TransientCraftingContainer(AbstractContainerMenu menu, int width, int height) {
        this.menu = menu; this.width = width; this.height = height; items = new ItemStack[width * height]; Arrays.fill(items, ItemStack.f_41583_);
    }
    @Override public int m_39347_() { return width; }
    @Override public int m_39346_() { return height; }
    @Override public int m_6643_() { return items.length; }
    @Override public ItemStack m_8020_(int i) { return i >= 0 && i < items.length ? items[i] : ItemStack.f_41583_; }
    @Override public void m_6836_(int i, ItemStack s) { items[i] = s; menu.m_6199_(this); }
    @Override public ItemStack m_8016_(int i) { ItemStack s = items[i]; items[i] = ItemStack.f_41583_; return s; }
    @Override public void m_6596_() { menu.m_6199_(this); }
}
