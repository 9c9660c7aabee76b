// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Slots: 0 input, 1 fuel, 2 result. Burns fuel while there is something to smelt; LIT follows burning. */
public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    private final int cookTime, category;
    private int litTime, litDuration, cookingProgress, cookingTotalTime;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int cookTime, int category) {
        super(type, pos, state, 3, "container.furnace");
        // cookTime fixes the cook total for each furnace type, whereas the game takes it from the
        // cooking time of each smelting recipe.
        this.cookTime = cookingTotalTime = cookTime;
        this.category = category;
    }

    public boolean isLit() { return litTime > 0; }
    /** The four furnace menu values: burn time left, burn duration, cook progress, cook total. */
    public final ContainerData dataAccess = new ContainerData() {
        public int m_6413_(int i) { return switch (i) { case 0 -> litTime; case 1 -> litDuration; case 2 -> cookingProgress; default -> cookingTotalTime; }; }
        public void m_8050_(int i, int v) { switch (i) { case 0 -> litTime = v; case 1 -> litDuration = v; case 2 -> cookingProgress = v; default -> cookingTotalTime = v; } }
        public int m_6499_() { return 4; }
    };

    /** What the input smelts into here, or null; category 1 takes only food, -1 no food. */
    private Item result(ItemStack in) {
        if (in.m_41619_() || category == 1 && !in.m_41614_() || category == -1 && in.m_41614_()) return null;
        Item r = in.m_41720_().smeltResult();
        ItemStack out = items.get(2);
        if (r == null || !out.m_41619_() && (out.m_41720_() != r || out.m_41613_() >= out.m_41741_())) return null;
        return r;
    }

    @Override public void tick() {
        boolean was = isLit(), changed = false;
        if (litTime > 0) litTime--;
        ItemStack in = items.get(0), fuel = items.get(1);
        Item r = result(in);
        if (litTime == 0 && r != null && fuel.getBurnTime(null) > 0) {
            litTime = litDuration = fuel.getBurnTime(null);
            ItemStack rest = fuel.getCraftingRemainingItem();
            fuel.m_41774_(1);
            if (fuel.m_41619_()) items.set(1, rest);
            changed = true;
        }
        if (litTime > 0 && r != null) {
            if (++cookingProgress >= cookingTotalTime) {
                cookingProgress = 0;
                ItemStack out = items.get(2);
                // No experience is kept for smelted items, unlike the game, which counts the
                // recipes used and pays out experience later.
                if (out.m_41619_()) items.set(2, new ItemStack(r)); else out.m_41769_(1);
                in.m_41774_(1);
                if (in.m_41619_()) items.set(0, ItemStack.f_41583_);
            }
            changed = true;
        } else if (cookingProgress > 0) { cookingProgress = r == null ? 0 : Math.max(0, cookingProgress - 2); changed = true; }
        if (was != isLit() && level != null) {
            BlockState s = level.m_8055_(worldPosition);
            if (s.m_61138_(AbstractFurnaceBlock.f_48684_)) level.m_7731_(worldPosition, s.m_61124_(AbstractFurnaceBlock.f_48684_, isLit()), 3);
        }
        if (changed) m_6596_();
    }

    @Override public void m_6836_(int slot, ItemStack stack) {
        boolean same = slot == 0 && !stack.m_41619_() && ItemStack.m_150942_(stack, items.get(0));
        super.m_6836_(slot, stack);
        if (slot == 0 && !same) { cookingTotalTime = cookTime; cookingProgress = 0; }
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        litTime = tag.m_128448_("BurnTime"); cookingProgress = tag.m_128448_("CookTime"); cookingTotalTime = tag.m_128441_("CookTimeTotal") ? tag.m_128448_("CookTimeTotal") : cookTime;
        litDuration = tag.m_128441_("BurnDuration") ? tag.m_128448_("BurnDuration") : items.get(1).getBurnTime(null);
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128376_("BurnTime", (short) litTime); tag.m_128376_("CookTime", (short) cookingProgress);
        // BurnDuration is an extra key that the game does not write. The game recomputes the
        // duration from the fuel slot on load, as the fallback when loading here does.
        tag.m_128376_("CookTimeTotal", (short) cookingTotalTime); tag.m_128376_("BurnDuration", (short) litDuration);
    }
}
