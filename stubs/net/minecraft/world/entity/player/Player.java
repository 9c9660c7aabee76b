// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.entity.player;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;

/** Inventory-backed hands and armor, abilities, menus, dropping, stats and Forge's player tick events. */
public abstract class Player extends net.minecraft.world.entity.LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** The player's ender chest items (27 slots). */
    public final net.minecraft.world.SimpleContainer enderItems = new net.minecraft.world.SimpleContainer(27);
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    private final String name;
    /** Stats awarded so far (a ResourceLocation for custom stats, else the Stat), with their counts. */
    public final Map<Object, Integer> awardedStats = new LinkedHashMap<>();
    public Player(Level level, String name) {
        super(EntityType.f_20532_, level); this.name = name;
        f_36095_ = new InventoryMenu(inventory, this); f_36096_ = f_36095_;
    }
    public Component m_7755_() { return Component.m_237113_(name); }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public boolean m_7500_() { return abilities.f_35937_; }
    /**
     * Reach here comes from the creative flag alone, at a fixed 5.0 or 4.5; Forge reads it from
     * the player's block reach attribute, so changes to that attribute have no effect in this
     * stub.
     */
    public double getBlockReach() { return m_7500_() ? 5.0 : 4.5; }

    @Override public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.f_35976_.get(0); }
    @Override public Iterable<ItemStack> m_6168_() { return inventory.f_35975_; }

    public boolean m_36356_(ItemStack s) { return inventory.m_36054_(s); }
    /** Throws the stack forward from the eyes; Forge's ItemTossEvent may cancel it (the stack is then gone, as in Forge). */
    public ItemEntity m_36176_(ItemStack s, boolean withThrower) {
        if (s.m_41619_()) return null;
        // withThrower is ignored and no thrower is ever recorded on the item, unlike the game,
        // which sets the thrower when the flag is true.
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), s);
        double yaw = Math.toRadians(m_146908_()), pitch = Math.toRadians(m_146909_());
        e.m_20334_(-Math.sin(yaw) * Math.cos(pitch) * 0.3, -Math.sin(pitch) * 0.3 + 0.1, Math.cos(yaw) * Math.cos(pitch) * 0.3);
        e.m_32010_(40);
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(e, this))) return null;
        m_9236_().m_7967_(e);
        return e;
    }
    /**
     * Position, face and stack are ignored and mayBuild alone decides; the game also allows a
     * stack whose adventure-mode placement rules name the block being placed against.
     */
    public boolean m_36204_(BlockPos pos, Direction face, ItemStack s) { return abilities.f_35938_; }
    public boolean m_36298_(BlockState state) {
        return !DiggerItem.needsPickaxe(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_())
            || inventory.m_36056_().m_41720_() instanceof DiggerItem d && d.m_8096_(state);
    }
    /** No teams here, so any player may hurt another. */
    public boolean m_7099_(Player other) { return true; }
    public void m_6145_(boolean immediately, boolean updateSleepers) { m_5796_(); }
    public void m_36220_(ResourceLocation stat) { awardedStats.merge(stat, 1, Integer::sum); }
    public void m_36246_(Stat<?> stat) { awardedStats.merge(stat, 1, Integer::sum); }
    public void m_6915_() { f_36096_ = f_36095_; }

    @Override public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        if (!m_9236_().f_46443_ && !f_36096_.m_6875_(this)) m_6915_();
        // Forge's sleeping-time check: ALLOW keeps the sleeper, DENY wakes, DEFAULT wakes by day.
        if (!m_9236_().f_46443_ && m_5803_()) {
            var check = new net.minecraftforge.event.entity.player.SleepingTimeCheckEvent(this, java.util.Optional.of(m_20183_()));
            MinecraftForge.EVENT_BUS.post(check);
            if (check.getResult() == net.minecraftforge.eventbus.api.Event.Result.DENY || check.getResult() == net.minecraftforge.eventbus.api.Event.Result.DEFAULT && m_9236_().m_46461_()) m_6145_(false, true);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Ender chest items are neither saved here nor loaded below, unlike the game, which stores
        // them under EnderItems.
        tag.m_128365_("Inventory", inventory.m_36026_(new ListTag())); tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        CompoundTag a = new CompoundTag(); a.m_128379_("instabuild", abilities.f_35937_); a.m_128379_("mayBuild", abilities.f_35938_);
        a.m_128379_("flying", abilities.f_35935_); a.m_128379_("mayfly", abilities.f_35936_); a.m_128379_("invulnerable", abilities.f_35934_); tag.m_128365_("abilities", a);
    }
    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.m_36035_(tag.m_128437_("Inventory", 10)); inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        if (tag.m_128425_("abilities", 10)) {
            CompoundTag a = tag.m_128469_("abilities"); abilities.f_35937_ = a.m_128471_("instabuild"); abilities.f_35938_ = a.m_128471_("mayBuild");
            abilities.f_35935_ = a.m_128471_("flying"); abilities.f_35936_ = a.m_128471_("mayfly"); abilities.f_35934_ = a.m_128471_("invulnerable");
        }
    }
}
