// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** rows*9 container slots, then the player's inventory and hotbar. */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container; private final int rows;
    public ChestMenu(MenuType<?> type, int id, Inventory inv, Container container, int rows) {
        super(type, id); this.container = container; this.rows = rows;
        // The container's size is not checked against rows*9 here, unlike the game's constructor,
        // which throws when the container is smaller.
        container.m_5856_(inv.f_35978_);
        for (int r = 0; r < rows; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(container, c + r * 9, 8 + c * 18, 18 + r * 18));
        addPlayerSlots(inv, 8, 103 + (rows - 4) * 18);
    }
    public static ChestMenu m_39237_(int id, Inventory inv) { return m_39246_(id, inv, new SimpleContainer(27)); }
    public static ChestMenu m_39246_(int id, Inventory inv, Container c) { return new ChestMenu(MenuType.f_39959_, id, inv, c, 3); }
    public Container m_39261_() { return container; }
    public int m_39265_() { return rows; }
    @Override public boolean m_6875_(Player p) { return container.m_6542_(p); }
    @Override public ItemStack m_7648_(Player p, int i) {
        int n = rows * 9;
        return quickMove(p, i, s -> i < n ? m_38903_(s, n, f_38839_.size(), true) : m_38903_(s, 0, n, false), false);
    }
    @Override public void m_6877_(Player p) { super.m_6877_(p); container.m_5785_(p); }
}
