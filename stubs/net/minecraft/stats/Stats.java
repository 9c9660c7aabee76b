// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.stats;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class Stats {
    public static final ResourceLocation f_12962_ = new ResourceLocation("open_enderchest");
    public static final ResourceLocation f_12968_ = new ResourceLocation("open_chest");
    public static final StatType<Item> f_12982_ = new StatType<>("used", BuiltInRegistries.f_257033_);
}
