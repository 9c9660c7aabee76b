// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;

public class ItemTags {
    public static final TagKey<Item> f_271360_ = TagKey.of(Registries.f_256913_, "pickaxes");
}
