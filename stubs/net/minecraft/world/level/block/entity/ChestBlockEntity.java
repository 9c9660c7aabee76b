// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** 27 slots; the lid follows how many players have the chest open. */
public class ChestBlockEntity extends BaseContainerBlockEntity implements LidBlockEntity {
    private float openness, oOpenness;
    private int openCount, opened;

    public ChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state, 27, "container.chest"); }
    public ChestBlockEntity(BlockPos pos, BlockState state) { this(BlockEntityType.f_58918_, pos, state); }

    public static int m_59086_(BlockGetter level, BlockPos pos) { return level.m_7702_(pos) instanceof ChestBlockEntity c ? c.openers() : 0; }

    /** Players who opened the chest and have not closed it yet (a closing player no longer counts while its menu is removed). */
    public int openers() { return opened; }
    @Override public void m_5856_(Player p) { if (!p.m_5833_()) opened++; }
    @Override public void m_5785_(Player p) { if (!p.m_5833_() && opened > 0) opened--; }

    /** Fills the chest from its loot table; the stand-in has no loot tables, so the reference is dropped. */
    public void m_59640_(Player player) { if (!lootTable.isEmpty()) { lootTable = ""; m_6596_(); } }

    @Override public void tick() {
        int n = openers();
        // The sound waits for the next tick here, while the game plays it as soon as the first
        // player opens.
        if ((n > 0) != (openCount > 0) && level != null) level.record("sound minecraft:block.chest." + (n > 0 ? "open" : "close") + net.minecraft.world.level.Level.at(worldPosition));
        openCount = n;
        oOpenness = openness;
        openness = Math.max(0, Math.min(1, openness + (n > 0 ? 0.1F : -0.1F)));
    }

    @Override public float m_6683_(float partialTick) { return oOpenness + (openness - oOpenness) * partialTick; }
}
