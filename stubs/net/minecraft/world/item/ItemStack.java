// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;

/** A count of one item with an optional tag; damage lives in the tag's "Damage" as in the game. */
public final class ItemStack {
    private static final Item AIR = Items.f_41852_;
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);
    private final Item item; private int count; private CompoundTag tag;
    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_(); this.count = count;
        if (this.item != null && this.item.m_41465_()) m_41721_(0);
    }
    public boolean m_41619_() { return this == f_41583_ || item == null || item == AIR || count <= 0; }
    public Item m_41720_() { return m_41619_() ? AIR : item; }
    public boolean m_150930_(Item i) { return m_41720_() == i; }
    public boolean m_204117_(TagKey<Item> t) { return !m_41619_() && item.tags.contains(t); }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int n) { count = n; }
    public void m_41769_(int n) { count += n; }
    public void m_41774_(int n) { count -= n; }
    public ItemStack m_41620_(int n) { int k = Math.min(n, m_41613_()); ItemStack s = m_41777_(); s.m_41764_(k); m_41774_(k); return s; }
    public int m_41741_() { return m_41720_().m_41459_(); }
    public boolean m_41753_() { return m_41741_() > 1 && !m_41763_(); }
    public boolean m_41763_() { return !m_41619_() && item.m_41465_() && (tag == null || !tag.m_128471_("Unbreakable")); }
    public int m_41776_() { return m_41720_().m_41462_(); }
    public int m_41773_() { return tag == null ? 0 : tag.m_128451_("Damage"); }
    public void m_41721_(int d) { m_41784_().m_128405_("Damage", Math.max(0, d)); }
    /** Adds damage (unless the user is creative); a stack that reaches its max damage breaks. */
    public <T extends LivingEntity> void m_41622_(int amount, T user, Consumer<T> onBroken) {
        if (!m_41763_() || user instanceof Player p && p.m_150110_().f_35937_) return;
        // Each point of damage is added in full, with no unbreaking roll and no client-side check,
        // unlike the game, which may skip points through the enchantment and damages stacks only
        // on the server.
        int d = m_41773_() + amount; m_41721_(d);
        if (d >= m_41776_()) { onBroken.accept(user); m_41774_(1); m_41721_(0); }
    }
    public boolean m_41614_() { return m_41720_().m_41472_(); }
    /**
     * The recipe type is ignored and no Forge fuel event is posted, unlike Forge, whose burn time
     * can be changed by listeners to that event.
     */
    public int getBurnTime(RecipeType<?> type) { return m_41720_().burnTime(); }
    public boolean hasCraftingRemainingItem() { return m_41720_().hasCraftingRemainingItem(); }
    public ItemStack getCraftingRemainingItem() { return hasCraftingRemainingItem() ? new ItemStack(item.getCraftingRemainingItem()) : f_41583_; }
    public boolean m_41782_() { return !m_41619_() && tag != null && !tag.m_128456_(); }
    public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
    public CompoundTag m_41737_(String key) { return tag != null && tag.m_128425_(key, 10) ? tag.m_128469_(key) : null; }
    public void m_41700_(String key, Tag value) { m_41784_().m_128365_(key, value); }
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack s = new ItemStack(item, count); s.tag = tag == null ? null : tag.m_6426_(); return s;
    }
    public ItemStack m_255036_(int n) { ItemStack s = m_41777_(); if (!s.m_41619_()) s.m_41764_(n); return s; }
    public Component m_41786_() { return m_41720_().m_41466_(); }
    public InteractionResult m_41661_(UseOnContext c) { return m_41720_().m_6225_(c); }
    public static boolean m_41656_(ItemStack a, ItemStack b) { return a.m_41720_() == b.m_41720_(); }
    /**
     * An empty tag counts as no tag here, unlike the game, where a stack with an empty tag differs
     * from one with none.
     */
    public static boolean m_150942_(ItemStack a, ItemStack b) { return a.m_41720_() == b.m_41720_() && Objects.equals(a.plainTag(), b.plainTag()); }
    public static boolean m_41728_(ItemStack a, ItemStack b) { return a.m_41619_() && b.m_41619_() || a.m_41613_() == b.m_41613_() && m_150942_(a, b); }
    private CompoundTag plainTag() { return m_41782_() ? tag : null; }
    public CompoundTag m_41739_(CompoundTag out) {
        out.m_128359_("id", String.valueOf(BuiltInRegistries.f_257033_.m_7981_(m_41720_())));
        out.m_128344_("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }
    public static ItemStack m_41712_(CompoundTag in) {
        Item i = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(in.m_128461_("id")));
        if (i == null || i == AIR) return f_41583_;
        ItemStack s = new ItemStack(i, in.m_128445_("Count"));
        if (in.m_128425_("tag", 10)) s.tag = in.m_128469_("tag").m_6426_();
        return s;
    }
    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
