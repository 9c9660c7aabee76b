// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> f_13076_ = TagKey.of(Registries.f_256747_, "fire");
    public static final TagKey<Block> f_13095_ = TagKey.of(Registries.f_256747_, "wooden_doors");
}
