// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;

/** An item kind: stack size, durability, food value, burn time, smelting result and item tags. */
public class Item implements ItemLike {
    private final int maxStack, maxDamage;
    int nutrition, burnTime; Item smeltResult, remainder;
    final Set<TagKey<Item>> tags = new HashSet<>();
    public Item(int maxStack, int maxDamage) { this.maxStack = maxDamage > 0 ? 1 : maxStack; this.maxDamage = maxDamage; }
    public Item() { this(64, 0); }
    Item food(int n) { nutrition = n; return this; }
    Item fuel(int ticks) { burnTime = ticks; return this; }
    Item smelts(Item into) { smeltResult = into; return this; }
    @Override public Item m_5456_() { return this; }
    public int m_41459_() { return maxStack; }
    public int m_41462_() { return maxDamage; }
    public boolean m_41465_() { return maxDamage > 0; }
    public boolean m_41472_() { return nutrition > 0; }
    /** Furnace burn time in ticks (0 for non-fuel); ItemStack.getBurnTime reads it. */
    public int burnTime() { return burnTime; }
    /** What this item smelts into in a furnace, or null. */
    public Item smeltResult() { return smeltResult; }
    public boolean hasCraftingRemainingItem() { return remainder != null; }
    public Item getCraftingRemainingItem() { return remainder; }
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    public String m_5524_() { return "item." + BuiltInRegistries.f_257033_.m_7981_(this).toString().replace(':', '.'); }
    public Component m_41466_() { return Component.m_237115_(m_5524_()); }
    /**
     * Full namespaced id; the game's Item.toString gives only the path.
     */
    @Override public String toString() { return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(this)); }
}
