// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;

/** The items the mod names (SRG names) plus the few the stand-in's recipes, smelting and tools need. */
public class Items {
    public static final Item f_41852_ = reg("air", new Item());
    // Items the mod names.
    public static final Item f_42409_ = reg("flint_and_steel", new FlintAndSteelItem());
    public static final Item f_42385_ = pick("iron_pickaxe", Tiers.IRON), f_42395_ = pick("netherite_pickaxe", Tiers.NETHERITE);
    public static final Item f_42415_ = reg("diamond"), f_42616_ = reg("emerald"), f_42418_ = reg("netherite_ingot"),
        f_42417_ = reg("gold_ingot"), f_42416_ = reg("iron_ingot"), f_42534_ = reg("lapis_lazuli"), f_42451_ = reg("redstone"),
        f_151052_ = reg("copper_ingot"), f_42692_ = reg("quartz"), f_42460_ = reg("brick"), f_42402_ = reg("feather");
    /**
     * Only raw iron, potato and the raw meats and fish smelt here; raw copper, raw gold and
     * cobblestone have no result, unlike the game, where they smelt into ingots and stone.
     */
    public static final Item f_42413_ = reg("coal").fuel(1600), f_151050_ = reg("raw_iron").smelts(f_42416_);
    public static final Item f_42452_ = reg("snowball", new Item(16, 0));
    /**
     * Food carries only a nutrition value here, with no saturation or effects, so pufferfish
     * brings none of the poison it gives in the game.
     */
    public static final Item f_42406_ = food("bread", 5), f_42580_ = food("cooked_beef", 8), f_42486_ = food("cooked_porkchop", 8),
        f_42582_ = food("cooked_chicken", 6), f_42659_ = food("cooked_mutton", 6), f_42698_ = food("cooked_rabbit", 5),
        f_42674_ = food("baked_potato", 5), f_42530_ = food("cooked_cod", 5), f_42531_ = food("cooked_salmon", 6),
        f_42529_ = food("pufferfish", 1), f_42620_ = food("potato", 1).smelts(f_42674_);
    public static final Item f_42594_ = blk("cobblestone"), f_41940_ = blk("poppy"), f_41866_ = blk("dead_bush").fuel(100),
        f_42009_ = blk("chest").fuel(300), f_42108_ = blk("ender_chest"), f_41962_ = blk("furnace"), f_41960_ = blk("crafting_table").fuel(300),
        f_42010_ = blk("diamond_ore"), f_150994_ = blk("deepslate_diamond_ore"), f_42154_ = blk("nether_quartz_ore"), f_41836_ = blk("nether_gold_ore");
    public static final Item f_42570_ = reg("red_bed", new BlockItem("minecraft:red_bed", 1));
    // Extra items for the stand-in's recipes, smelting and tools.
    public static final Item OAK_LOG = blk("oak_log").fuel(300), OAK_PLANKS = blk("oak_planks").fuel(300), STICK = reg("stick").fuel(100),
        TORCH = blk("torch"), TNT = blk("tnt"), OAK_DOOR = blk("oak_door").fuel(200), FLINT = reg("flint"),
        RAW_COPPER = reg("raw_copper"), RAW_GOLD = reg("raw_gold"), GOLD_NUGGET = reg("gold_nugget");
    public static final Item WOODEN_PICKAXE = pick("wooden_pickaxe", Tiers.WOOD).fuel(200), STONE_PICKAXE = pick("stone_pickaxe", Tiers.STONE),
        GOLDEN_PICKAXE = pick("golden_pickaxe", Tiers.GOLD), DIAMOND_PICKAXE = pick("diamond_pickaxe", Tiers.DIAMOND),
        IRON_SWORD = reg("iron_sword", new SwordItem(Tiers.IRON)), IRON_AXE = reg("iron_axe", new DiggerItem(Tiers.IRON, "axe")),
        BOW = reg("bow", new BowItem()), CROSSBOW = reg("crossbow", new CrossbowItem()), TRIDENT = reg("trident", new TridentItem()),
        SHIELD = reg("shield", new ShieldItem()), SHEARS = reg("shears", new ShearsItem()), FISHING_ROD = reg("fishing_rod", new FishingRodItem()),
        ELYTRA = reg("elytra", new ElytraItem()), IRON_CHESTPLATE = reg("iron_chestplate", new ArmorItem(240));
    public static final Item BEEF = food("beef", 3).smelts(f_42580_), PORKCHOP = food("porkchop", 3).smelts(f_42486_),
        CHICKEN = food("chicken", 2).smelts(f_42582_), MUTTON = food("mutton", 2).smelts(f_42659_), RABBIT = food("rabbit", 3).smelts(f_42698_),
        COD = food("cod", 2).smelts(f_42530_), SALMON = food("salmon", 2).smelts(f_42531_);

    private static <T extends Item> T reg(String id, T item) { BuiltInRegistries.f_257033_.register(new ResourceLocation("minecraft:" + id), item); return item; }
    private static Item reg(String id) { return reg(id, new Item()); }
    private static Item food(String id, int nutrition) { return reg(id).food(nutrition); }
    private static Item blk(String id) { return reg(id, new BlockItem("minecraft:" + id, 64)); }
    private static Item pick(String id, Tiers tier) { Item i = reg(id, new DiggerItem(tier, "pickaxe")); i.tags.add(ItemTags.f_271360_); return i; }
}
