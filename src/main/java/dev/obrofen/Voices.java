/*
 * Picks voice clips by key and plays them. The level-wide methods draw from the level's random
 * source and play the sound at a block or point, where anyone nearby can hear it. The player
 * overloads choose keys through Speech.choose and play them through Speech.privateVoice on the
 * "ore" channel. In play and the level-wide orePet, a key that is absent from
 * TsundereBlocks.VOICES plays nothing.
 */
package dev.obrofen;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

public final class Voices {
    /**
     * These are key pools, and each entry is looked up in TsundereBlocks.VOICES when it is chosen.
     */
    private static final String[] SHY = {"nfu_01","he_04","aa_04","a_06","n_01","he_02","ee_01","e_01","hawawawawawawa_01","eei_02","daijoubu_01","shii_01","fuunda_03","hya_02","uee_02","nnn_02","ee_05","uun_01","ya_02","uuuu_02","fuun_01","che_01"};
    private static final String[] PET_IDLE = {"daijoubu_01","shii_01","nnn_02","uun_01","fuun_01","ee_05"};
    private static final String[] PET_DEATH = {"hya_02","ya_02","uee_02","uuuu_02"};
    public static void play(ServerLevel level, BlockPos pos, String name) {
        var so = TsundereBlocks.VOICES.get(name);
        if (so != null) level.m_5594_(null, pos, so.get(), SoundSource.BLOCKS, 1.4F, 1F);
    }
    public static void shy(ServerLevel level, BlockPos pos) {
        // About 2 draws in 9 (0 or 1 out of 0..8) play one of the two doto clips at even odds;
        // otherwise every SHY key is equally likely.
        play(level, pos, level.f_46441_.m_188503_(9) < 2 ? (level.f_46441_.m_188499_() ? "doto_01" : "doto_02") : SHY[level.f_46441_.m_188503_(SHY.length)]);
    }
    public static void shy(ServerPlayer player, BlockPos pos) {
        String n = Speech.choose(player, "ore_voice", Arrays.asList(SHY));
        // The SHY key is chosen first and only overwritten in the 2-in-9 case, so the ore_voice
        // choice runs on every call.
        if (player.m_217043_().m_188503_(9) < 2) n = Speech.choose(player, "ore_doto", java.util.List.of("doto_01", "doto_02"));
        Speech.privateVoice(player, pos, "ore", n, 1.4F);
    }
    public static void orePet(ServerPlayer owner, Vec3 pos) {
        Speech.privateVoice(owner, BlockPos.m_274446_(pos), "ore", Speech.choose(owner, "pet_idle", Arrays.asList(PET_IDLE)), 1F);
    }
    public static void orePet(ServerLevel level, Vec3 pos, boolean death) {
        String[] pool = death ? PET_DEATH : PET_IDLE;
        // Death clips play at volume 1.2 and idle ones at 1.0, both at pitch 1.
        var so = TsundereBlocks.VOICES.get(pool[level.f_46441_.m_188503_(pool.length)]);
        if (so != null)
            level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, so.get(), SoundSource.BLOCKS, death ? 1.2F : 1.0F, 1.0F);
    }
    public static void reaction(ServerLevel level, BlockPos pos, String reaction) {
        // Furnace reactions have no voice line here.
        if (reaction.equals("furnace_idle") || reaction.equals("furnace_fire") || reaction.equals("furnace_ash")) return;
        // Unknown reaction names fall back to e_01. Panic and confused share one clip, and so do
        // hello and return.
        String n = switch (reaction) {
            case "craft_sorry" -> "ee_04";
            case "craft_proud" -> "un_02";
            case "craft_panic" -> "hawawa_01";
            case "craft_confused" -> "hawawa_01";
            case "craft_empty" -> "doushiyou_04";
            case "craft_hello" -> "naninani_03";
            case "craft_return" -> "naninani_03";
            default -> "e_01";
        };
        play(level, pos, n);
    }
}
