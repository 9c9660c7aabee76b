// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ForgeHooks {
    private static final String[] WOODS = {"oak_", "spruce_", "birch_", "jungle_", "acacia_", "dark_oak_", "mangrove_", "cherry_", "bamboo_"};

    /** Furnace fuel ticks of one item of the stack (vanilla values); 0 when it does not burn. recipeType is not used. */
    public static int getBurnTime(ItemStack stack, Object recipeType) {
        if (stack.m_41619_()) return 0;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null || !id.toString().startsWith("minecraft:")) return 0;
        String p = id.m_135815_();
        switch (p) {
            case "lava_bucket": return 20000;
            case "coal_block": return 16000;
            case "dried_kelp_block": return 4001;
            case "blaze_rod": return 2400;
            case "coal": case "charcoal": return 1600;
            case "crafting_table": case "chest": case "trapped_chest": case "barrel": case "bookshelf": case "note_block": case "jukebox": case "lectern": return 300;
            case "stick": case "bowl": return 100;
            case "bamboo": case "scaffolding": return 50;
            default:
        }
        if (p.startsWith("stripped_")) p = p.substring(9);
        boolean wood = false;
        for (String w : WOODS) wood |= p.startsWith(w);
        if (!wood || p.endsWith("_leaves") || p.endsWith("_propagule")) return 0;
        if (p.endsWith("_slab")) return 150;
        if (p.endsWith("_door") || p.endsWith("_sign")) return 200;
        if (p.endsWith("_button") || p.endsWith("_sapling")) return 100;
        if (p.endsWith("_boat") || p.endsWith("_raft")) return 1200;
        if (p.endsWith("_hanging_sign")) return 800;
        return 300;
    }

    /** Posts the break event for the block at pos; -1 when a listener cancelled it, else the experience to drop. */
    public static int onBlockBreakEvent(Level level, Object gameType, ServerPlayer player, BlockPos pos) {
        BlockEvent.BreakEvent e = new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), player);
        MinecraftForge.EVENT_BUS.post(e);
        return e.isCanceled() ? -1 : e.getExpToDrop();
    }
}
