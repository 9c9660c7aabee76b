// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Slots 0 input, 1 fuel, 2 result over the furnace container, then the player's; 4 data slots (lit time, lit duration, cook progress, cook total). */
public abstract class AbstractFurnaceMenu extends AbstractContainerMenu {
    private final Container container;
    protected AbstractFurnaceMenu(MenuType<?> type, int id, Inventory inv, Container container, ContainerData data) {
        super(type, id); this.container = container;
        // No size checks here; the game's menu throws unless the container has 3 slots and the
        // data 4.
        container.m_5856_(inv.f_35978_);
        m_38897_(new Slot(container, 0, 56, 17));
        m_38897_(new Slot(container, 1, 56, 53) { @Override public boolean m_5857_(ItemStack s) { return fuel(s); } });
        m_38897_(new Slot(container, 2, 116, 35) { @Override public boolean m_5857_(ItemStack s) { return false; } });
        addPlayerSlots(inv, 8, 84);
        m_38884_(data);
    }
    static boolean fuel(ItemStack s) { return s.m_41720_().burnTime() > 0; }
    @Override public boolean m_6875_(Player p) { return container.m_6542_(p); }
    @Override public ItemStack m_7648_(Player p, int i) {
        if (i == 2) return quickMove(p, i, s -> m_38903_(s, 3, 39, true), false);
        if (i < 2) return quickMove(p, i, s -> m_38903_(s, 3, 39, false), false);
        return quickMove(p, i, s -> s.m_41720_().smeltResult() != null && m_38903_(s, 0, 1, false) || fuel(s) && m_38903_(s, 1, 2, false)
            || (i < 30 ? m_38903_(s, 30, 39, false) : m_38903_(s, 3, 30, false)), false);
    }
    @Override public void m_6877_(Player p) { super.m_6877_(p); container.m_5785_(p); }
}
