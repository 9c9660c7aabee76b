/*
 * Keeps a per-furnace bit mask of burnt slots and sometimes destroys one item in a furnace's slot
 * 2. trySpoil runs a chain of checks: config, player state and distance, block state, output
 * stack, per-furnace cooldown, PrankRhythm and a 0.06 Bonds chance. It then removes one item,
 * marks slot 2 through burnt, sets the cooldown and sends particles, a voice line and a network
 * message. takeSmoke reads bits 1 and 2 of the mask and clears the key.
 */
package dev.obrofen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class FurnaceSpoil {
    /**
     * An int where bit n marks slot n.
     */
    private static final String SMOKE = "NyaBurntSlotSmoke";
    private static final String AFTER = "NyaFoodSpoilAfter";
    private static final String EPOCH = "NyaFoodSpoilEpoch";

    public static void burnt(ServerLevel l, BlockPos pos,
                             AbstractFurnaceBlockEntity f, int slot) {
        CompoundTag n = f.getPersistentData();
        // Shift binds tighter than |, so slot 2 ORs in 4: a mask of 0 becomes 4, and a mask of 2
        // becomes 6.
        n.m_128405_(SMOKE, n.m_128451_(SMOKE) | 1 << slot);
        f.m_6596_();
        l.m_5594_(null, pos, SoundEvents.f_11909_,
                SoundSource.BLOCKS, 0.9F, 1.0F);
    }

    public static int takeSmoke(AbstractFurnaceBlockEntity furnace) {
        CompoundTag n = furnace.getPersistentData();
        // Only bits 1 and 2 are reported. When either is set the whole key is removed, bit 0
        // included.
        int mask = n.m_128451_(SMOKE) & 0b110;
        if (mask != 0) {
            n.m_128473_(SMOKE);
            furnace.m_6596_();
        }
        return mask;
    }

    public static boolean trySpoil(ServerPlayer p, BlockPos pos,
                                   AbstractFurnaceBlockEntity f, boolean wasCooking) {
        ServerLevel l = p.m_284548_();
        if (!ModConfig.SPOIL_FOOD.get() || p.m_5833_() || !p.m_6084_() ||
                !l.m_46805_(pos) || l.m_7702_(pos) != f ||
                p.m_20238_(Vec3.m_82512_(pos)) > 64.0)
            return false;
        BlockState state = l.m_8055_(pos);
        if (!(state.m_60734_() instanceof AbstractFurnaceBlock) ||
                !(wasCooking || state.m_61143_(AbstractFurnaceBlock.f_48684_)))
            return false;
        ItemStack output = f.m_8020_(2);
        if (output.m_41619_() || !output.m_41614_() || output.m_41782_() ||
                output.m_41763_())
            return false;
        Bonds data = Bonds.get(l);
        CompoundTag n = f.getPersistentData();
        long now = l.m_7654_().m_129783_().m_46467_();
        // The cooldown only holds while the stored epoch matches the current one.
        if (n.m_128454_(EPOCH) == data.eventEpoch() &&
                now < n.m_128454_(AFTER))
            return false;
        if (!PrankRhythm.allows(p, PrankRhythm.Kind.FURNACE_SPOIL) ||
                !data.chance(p, "furnace_spoil", .06))
            return false;
        // commit runs only if a stack was actually removed, so a failed take does not use up the
        // rhythm.
        ItemStack lost = f.m_7407_(2, 1);
        if (lost.m_41619_()) return false;
        PrankRhythm.commit(p, PrankRhythm.Kind.FURNACE_SPOIL);
        burnt(l, pos, f, 2);
        // 20 * 60 * 5 = 6000 added to now.
        n.m_128356_(AFTER, now + 20L * 60L * 5L);
        n.m_128356_(EPOCH, data.eventEpoch());
        f.m_6596_();
        Direction facing = state.m_61143_(AbstractFurnaceBlock.f_48683_);
        // Particles start 0.65 out from the centre toward the facing side: at x 10 with a step of
        // 1, x = 11.15.
        double x = pos.m_123341_() + .5 + facing.m_122429_() * .65;
        double z = pos.m_123343_() + .5 + facing.m_122431_() * .65;
        double y = pos.m_123342_() + .55;
        l.m_8767_(ParticleTypes.f_123790_,
                x, y, z, 32, .25, .16, .25, .025);
        l.m_8767_(new DustParticleOptions(new Vector3f(.28F, .25F, .24F), 1.25F),
                x, y, z, 18, .24, .20, .24, .020);
        l.m_8767_(ParticleTypes.f_123755_, x, y, z, 8, .17, .13, .17, .015);
        BlockVoices.say(p, pos, "furnace_spoiled");
        ModNetwork.send(p, pos, 3, Direction.UP, 3);
        return true;
    }

    private FurnaceSpoil() {}
}
