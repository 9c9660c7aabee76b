/*
 * Loot modifier that tags block drops from chests, furnaces, one Blocks entry and
 * DoorGroups-supported blocks with an identity UUID. The ID comes from the block entity's
 * TsundereId tag when present, otherwise from Bonds.object for the position. It is written, along
 * with any owner, onto each drop whose item matches the block.
 */
package dev.obrofen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

public final class IdentityLoot extends LootModifier {
    /**
     * Encodes only the inherited loot conditions.
     */
    public static final Codec<IdentityLoot> CODEC = RecordCodecBuilder.create(i ->
            codecStart(i).apply(i, IdentityLoot::new));

    public IdentityLoot(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(
            ObjectArrayList<ItemStack> loot, LootContext c) {
        BlockState state = c.m_78953_(LootContextParams.f_81461_);
        Vec3 vec = c.m_78953_(LootContextParams.f_81460_);
        // Without a state or origin the loot is returned unchanged.
        if (state == null || vec == null) return loot;
        Block b = state.m_60734_();
        if (!(b instanceof ChestBlock
                || b instanceof AbstractFurnaceBlock
                || b == Blocks.f_50091_
                || DoorGroups.supported(state))) return loot;
        Bonds d = Bonds.get(c.m_78952_());
        BlockEntity be = c.m_78953_(LootContextParams.f_81462_);
        // For door blocks, Bonds.object gets DoorGroups.base of the position, so every block in a
        // group resolves to that one position.
        UUID id = be != null && be.getPersistentData().m_128403_("TsundereId")
                ? be.getPersistentData().m_128342_("TsundereId")
                : d.object(c.m_78952_(), DoorGroups.supported(state)
                ? DoorGroups.base(BlockPos.m_274446_(vec), state)
                : BlockPos.m_274446_(vec));

        for (ItemStack stack : loot)
            if (stack.m_150930_(b.m_5456_())) {
                var n = stack.m_41784_();
                n.m_128362_("NyaId", id);
                // Every door stack gets a fresh random NyaDoorItem, so two door drops never share
                // one.
                if (DoorGroups.supported(state)) n.m_128362_("NyaDoorItem", UUID.randomUUID());
                UUID owner = d.owner(id);
                // NyaOwner is written only when Bonds has an owner for the ID.
                if (owner != null) n.m_128362_("NyaOwner", owner);
            }
        return loot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
