// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Extra state of one block; Forge's persistent data is saved under "ForgeData". */
public class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected Level level;
    private CompoundTag persistentData;
    private boolean removed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { this.type = type; this.worldPosition = pos.m_7949_(); this.blockState = state; }

    public BlockPos m_58899_() { return worldPosition; }
    public BlockEntityType<?> m_58903_() { return type; }
    public BlockState m_58900_() { return blockState; }
    public void m_155250_(BlockState state) { blockState = state; }
    public Level m_58904_() { return level; }
    public void m_142339_(Level level) { this.level = level; }
    public boolean m_58901_() { return removed; }
    public void m_7651_() { removed = true; }
    public void m_6339_() { removed = false; }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }
    /**
     * Does nothing in this stub, whereas the game's version marks the chunk as needing to be saved
     * and updates neighbouring comparators once a level is set.
     */
    public void m_6596_() {}
    /** Runs once per level tick while placed. */
    public void tick() {}

    public void m_142466_(CompoundTag tag) { if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_(); }
    protected void m_183515_(CompoundTag tag) { if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_()); }
    public CompoundTag m_187480_() { CompoundTag t = new CompoundTag(); m_183515_(t); return t; }
    public CompoundTag m_187482_() {
        CompoundTag t = m_187480_();
        ResourceLocation id = BuiltInRegistries.BLOCK_ENTITY_TYPE.m_7981_(type);
        if (id != null) t.m_128359_("id", id.toString());
        t.m_128405_("x", worldPosition.m_123341_()); t.m_128405_("y", worldPosition.m_123342_()); t.m_128405_("z", worldPosition.m_123343_());
        return t;
    }
}
