// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluids;

/** The blocks the mod names (SRG names) plus the ones the terrain and the host run need, by id. */
public class Blocks {
    public static final Block f_50016_ = reg("air", new Block().air());
    public static final Block f_50069_ = reg("stone", new Block().resistance(6).drops("minecraft:cobblestone"));
    public static final Block f_152550_ = reg("deepslate", new Block().resistance(6).drops("minecraft:cobbled_deepslate"));
    public static final Block f_50134_ = reg("netherrack", new Block().resistance(0.4F));
    public static final Block BEDROCK = reg("bedrock", new Block().resistance(3600000).drops(""));
    public static final Block DIRT = reg("dirt", new Block().resistance(0.5F));
    public static final Block GRASS_BLOCK = reg("grass_block", new Block().resistance(0.6F).drops("minecraft:dirt"));
    public static final Block OBSIDIAN = reg("obsidian", new Block().resistance(1200));
    public static final Block f_50075_ = reg("iron_block", new Block().resistance(6));
    public static final Block f_50450_ = reg("magma_block", new Block().resistance(0.5F));
    public static final Block f_50091_ = reg("crafting_table", new CraftingTableBlock());
    public static final Block f_50077_ = reg("tnt", new TntBlock());
    /**
     * This portal has no axis property, so its box always runs from z 6 to 10, whereas the game's
     * portal turns its box with its axis.
     */
    public static final Block f_50142_ = reg("nether_portal", new Block().noCollision().shape(0, 0, 6, 16, 16, 10).resistance(0).drops(""));
    public static final Block LAVA = reg("lava", new Block().fluid(Fluids.f_76195_).shape().resistance(100));
    public static final Block FIRE = reg("fire", new BaseFireBlock().tag(BlockTags.f_13076_));
    public static final Block f_50087_ = reg("chest", new ChestBlock(false));
    public static final Block f_50325_ = reg("trapped_chest", new ChestBlock(true));
    public static final Block f_50094_ = reg("furnace", new AbstractFurnaceBlock(() -> BlockEntityType.FURNACE));
    public static final Block BLAST_FURNACE = reg("blast_furnace", new AbstractFurnaceBlock(() -> BlockEntityType.BLAST_FURNACE));
    public static final Block SMOKER = reg("smoker", new AbstractFurnaceBlock(() -> BlockEntityType.SMOKER));
    public static final Block f_50705_ = reg("oak_planks", new Block().resistance(3));
    public static final Block f_50166_ = reg("iron_door", new DoorBlock().resistance(5));
    public static final Block f_50028_;
    public static final Block f_49997_ = ore("coal_ore", "coal", 1, 1, 0, 2);

    static {
        // Blocks the host run places by id only.
        reg("sand", new Block().resistance(0.5F)); reg("gravel", new Block().resistance(0.6F)); reg("cobblestone", new Block().resistance(6));
        reg("glass", new Block().resistance(0.3F).transparent().drops("")); reg("water", new Block().fluid(Fluids.f_76193_).shape().resistance(100));
        reg("soul_fire", new BaseFireBlock().tag(BlockTags.f_13076_)); reg("campfire", new CampfireBlock()); reg("soul_campfire", new CampfireBlock());
        reg("ender_chest", new EnderChestBlock());
        for (String w : new String[] {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "bamboo", "crimson", "warped"}) {
            if (!w.equals("oak")) reg(w + "_planks", new Block().resistance(3));
            reg(w + "_door", new DoorBlock().resistance(3).tag(BlockTags.f_13095_));
            if (!w.equals("bamboo") && !w.equals("crimson") && !w.equals("warped")) reg(w + "_log", new Block().resistance(2));
        }
        Block red = null;
        for (String c : new String[] {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"}) {
            Block b = reg(c + "_bed", new BedBlock());
            if (c.equals("red")) red = b;
        }
        f_50028_ = red;
        ore("iron_ore", "raw_iron", 1, 1, 0, 0);
        ore("copper_ore", "raw_copper", 2, 5, 0, 0);
        ore("gold_ore", "raw_gold", 1, 1, 0, 0);
        ore("redstone_ore", "redstone", 4, 5, 1, 5);
        ore("emerald_ore", "emerald", 1, 1, 3, 7);
        ore("lapis_ore", "lapis_lazuli", 4, 9, 2, 5);
        ore("diamond_ore", "diamond", 1, 1, 3, 7);
        reg("nether_gold_ore", new Block().resistance(3).drops("minecraft:gold_nugget", 2, 6).xp(0, 1));
        reg("nether_quartz_ore", new Block().resistance(3).drops("minecraft:quartz").xp(2, 5));
    }

    /** An ore and its deepslate twin; returns the stone one. */
    private static Block ore(String id, String drop, int min, int max, int xpMin, int xpMax) {
        reg("deepslate_" + id, new Block().resistance(3).drops("minecraft:" + drop, min, max).xp(xpMin, xpMax));
        return reg(id, new Block().resistance(3).drops("minecraft:" + drop, min, max).xp(xpMin, xpMax));
    }

    private static <T extends Block> T reg(String id, T block) { BuiltInRegistries.BLOCK.register(new ResourceLocation(id), block); return block; }
}
