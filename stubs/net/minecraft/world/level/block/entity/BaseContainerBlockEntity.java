// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity holding item slots, saved under "Items"; a "Lock" and "LootTable" are kept as read. */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    protected final NonNullList<ItemStack> items;
    private final String title;
    protected String lock = "", lootTable = "";

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size, String title) {
        super(type, pos, state);
        items = NonNullList.m_122780_(size, ItemStack.f_41583_);
        this.title = title;
    }

    @Override public int m_6643_() { return items.size(); }
    @Override public ItemStack m_8020_(int slot) { return items.get(slot); }
    @Override public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); m_6596_(); }
    @Override public boolean m_6542_(Player p) { return level != null && level.m_7702_(worldPosition) == this && p.m_20238_(net.minecraft.world.phys.Vec3.m_82512_(worldPosition)) <= 64; }
    public Component m_5446_() { return Component.m_237115_(title); }
    /** Whether the player may open it: a locked container needs a key named like its lock. */
    public boolean m_7525_(Player p) { return lock.isEmpty() || !p.m_21205_().m_41619_() && lock.equals(p.m_21205_().m_41786_().getString()); }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, items);
        lock = tag.m_128461_("Lock"); lootTable = tag.m_128461_("LootTable");
    }
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        if (!lock.isEmpty()) tag.m_128359_("Lock", lock);
        if (!lootTable.isEmpty()) tag.m_128359_("LootTable", lootTable);
    }
}
