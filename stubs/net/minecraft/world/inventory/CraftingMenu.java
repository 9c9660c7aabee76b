// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/** Slot 0 result, 1-9 the 3x3 grid, 10-36 inventory, 37-45 hotbar; the result follows the grid through Recipes. */
public class CraftingMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 3, 3);
    private final ResultContainer resultSlots = new ResultContainer();
    private final ContainerLevelAccess access; private final Player player;
    public CraftingMenu(int id, Inventory inv) { this(id, inv, ContainerLevelAccess.f_39287_); }
    public CraftingMenu(int id, Inventory inv, ContainerLevelAccess access) {
        super(MenuType.f_39968_, id); this.access = access; player = inv.f_35978_;
        m_38897_(new ResultSlot(player, craftSlots, resultSlots, 0, 124, 35));
        for (int y = 0; y < 3; y++) for (int x = 0; x < 3; x++) m_38897_(new Slot(craftSlots, x + y * 3, 30 + x * 18, 17 + y * 18));
        addPlayerSlots(inv, 8, 84);
    }
    /**
     * The result is recomputed even when the menu has no level position, unlike the game, which
     * updates it only through the access and so leaves it unchanged in that case.
     */
    @Override public void m_6199_(Container c) { if (c == craftSlots) resultSlots.m_6836_(0, Recipes.craft(craftSlots)); }
    @Override public boolean m_6875_(Player p) {
        return access.m_39299_((l, pos) -> l.m_8055_(pos).m_60713_(Blocks.f_50091_) && p.m_20238_(Vec3.m_82512_(pos)) <= 64, true);
    }
    @Override public ItemStack m_7648_(Player p, int i) {
        if (i == 0) return quickMove(p, i, s -> m_38903_(s, 10, 46, true), true);
        if (i >= 10) return quickMove(p, i, s -> m_38903_(s, 1, 10, false) || (i < 37 ? m_38903_(s, 37, 46, false) : m_38903_(s, 10, 37, false)), false);
        return quickMove(p, i, s -> m_38903_(s, 10, 46, false), false);
    }
    @Override public void m_6877_(Player p) { super.m_6877_(p); access.m_39292_((l, pos) -> m_150411_(p, craftSlots)); }
}
