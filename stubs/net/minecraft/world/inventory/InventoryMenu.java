// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own menu: 0 result, 1-4 the 2x2 grid, 5-8 armor, 9-35 inventory, 36-44 hotbar, 45 offhand. */
public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation f_39692_ = new ResourceLocation("textures/atlas/blocks.png");
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);
    private final ResultContainer resultSlots = new ResultContainer();
    public InventoryMenu(Inventory inv, Player owner) {
        super(null, 0);
        m_38897_(new ResultSlot(owner, craftSlots, resultSlots, 0, 154, 28));
        for (int y = 0; y < 2; y++) for (int x = 0; x < 2; x++) m_38897_(new Slot(craftSlots, x + y * 2, 98 + x * 18, 18 + y * 18));
        for (int k = 0; k < 4; k++) m_38897_(new Slot(inv, 39 - k, 8, 8 + k * 18));
        addPlayerSlots(inv, 8, 84);
        m_38897_(new Slot(inv, 40, 77, 62));
    }
    @Override public void m_6199_(Container c) { if (c == craftSlots) resultSlots.m_6836_(0, Recipes.craft(craftSlots)); }
    @Override public boolean m_6875_(Player p) { return true; }
    /**
     * Shift-click never moves armor into the armor slots or anything into the offhand here, unlike
     * the game, which sends equippable items from the inventory to their armor slot.
     */
    @Override public ItemStack m_7648_(Player p, int i) {
        if (i == 0) return quickMove(p, i, s -> m_38903_(s, 9, 45, true), true);
        if (i >= 9 && i < 36) return quickMove(p, i, s -> m_38903_(s, 36, 45, false), false);
        if (i >= 36 && i < 45) return quickMove(p, i, s -> m_38903_(s, 9, 36, false), false);
        return quickMove(p, i, s -> m_38903_(s, 9, 45, false), false);
    }
    @Override public void m_6877_(Player p) { super.m_6877_(p); resultSlots.m_6211_(); m_150411_(p, craftSlots); }
}
