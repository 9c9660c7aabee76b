// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

/** A tool of one kind ("pickaxe", "axe", "shovel", "hoe"). */
public class DiggerItem extends TieredItem {
    public final String kind;
    public DiggerItem(Tiers tier, String kind) { super(tier); this.kind = kind; }
    /** Pickaxes harvest stone-like blocks and ores up to their tier's mining level. */
    public boolean m_8096_(BlockState state) {
        // Only pickaxes pass here; the game checks block tags for every tool kind.
        return kind.equals("pickaxe") && m_43314_().level >= neededLevel(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_());
    }
    static int neededLevel(String id) {
        if (id.equals("obsidian") || id.equals("crying_obsidian")) return 3;
        if (id.matches("(deepslate_)?(diamond|emerald|gold|redstone)_ore")) return 2;
        if (id.matches("(deepslate_)?(iron|lapis|copper)_ore")) return 1;
        return 0;
    }
    /** Blocks that drop nothing without a pickaxe. */
    public static boolean needsPickaxe(String id) {
        return id.endsWith("_ore") || id.contains("obsidian") || id.matches("stone|cobblestone|deepslate|cobbled_deepslate|furnace|netherrack|stone_bricks|andesite|diorite|granite|.*_block");
    }
}
