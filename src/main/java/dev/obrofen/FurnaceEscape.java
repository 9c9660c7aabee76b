/*
 * Turns a player-broken furnace into a RunningFurnace entity and later puts the block back.
 * breaking() cancels the break and calls awaken(), which stores the block state and block-entity
 * tag in a Cargo keyed by the new entity's UUID, closes furnace menus bound to that block entity
 * and sets the position to air. The scenes map is level SavedData, written by m_7176_ and read by
 * load. tick() runs recover() on each level, and recover() calls restore() for any scene whose
 * entity is no longer found. Separately, the FIRE deadline set by protectFire lets safeFire and
 * lastFireGuard cap two damage types for that player.
 */
package dev.obrofen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class FurnaceEscape extends SavedData {
    /**
     * Everything restore() needs to rebuild the block: its position, its state and the
     * block-entity tag taken when the furnace escaped.
     */
    private record Cargo(BlockPos home, BlockState state, CompoundTag data) {}

    /**
     * Holds a player's UUID only while close() is running, so forcedClose is true only for checks
     * made from inside that m_6915_ call.
     */
    private static final Set<UUID> forcedClosing = new HashSet<>();

    public static boolean forcedClose(ServerPlayer p) {
        return forcedClosing.contains(p.m_20148_());
    }

    // Marks the close as forced while it runs, so menu handlers can tell it apart.
    private static void close(ServerPlayer p) {
        forcedClosing.add(p.m_20148_());
        try {
            p.m_6915_();
        } finally {
            // Removing the mark in finally keeps it from outliving a close that throws, which
            // would make later ordinary closes look forced.
            forcedClosing.remove(p.m_20148_());
        }
    }
    /**
     * Keyed by the RunningFurnace entity's UUID. awaken caps it at 64 entries, and every change
     * calls m_77762_ so the map is saved.
     */
    private final Map<UUID, Cargo> scenes = new HashMap<>();
    /**
     * Kept on the restored block entity. breaking() skips the furnace while this value is ahead of
     * the level's m_46467_ and the stored epoch still equals Bonds' eventEpoch, so a new epoch
     * ends the cooldown early.
     */
    public static final String COOLDOWN = "NyaFurnaceEscapeAfter";
    private static final String FIRE = "NyaFurnaceSafeFireUntil";
    /**
     * One instance per level, stored under "tsundere_furnace_escape": decoded with load, or
     * created empty.
     */
    public static FurnaceEscape get(ServerLevel l) {
        return l.m_8895_().m_164861_(FurnaceEscape::load,
                FurnaceEscape::new, "tsundere_furnace_escape");
    }

    /**
     * True from a successful awaken until restore succeeds for that actor.
     */
    public boolean owns(UUID actor) {
        return scenes.containsKey(actor);
    }

    public static void protectFire(ServerPlayer p) {
        // The deadline is 120 past the overworld's m_46467_. logout, safeFire and lastFireGuard
        // read the same overworld value, so the check works in any dimension.
        p.getPersistentData().m_128356_(FIRE,
                p.m_284548_().m_7654_().m_129783_().m_46467_() + 120L);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        // A player leaving inside the window gets m_20095_ called and the key removed, so no
        // deadline is left in their data.
        if (e.getEntity() instanceof ServerPlayer p
                && p.getPersistentData().m_128454_(FIRE) >
                p.m_284548_().m_7654_().m_129783_().m_46467_()) {
            p.m_20095_();
            p.getPersistentData().m_128473_(FIRE);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void safeFire(LivingDamageEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) ||
                !(e.getSource().m_276093_(DamageTypes.f_268468_) ||
                        e.getSource().m_276093_(DamageTypes.f_268631_)))
            return;
        long until = p.getPersistentData().m_128454_(FIRE);
        // A missing key reads as 0, so players never given protection are skipped.
        if (until <= 0L) return;
        // Caps damage so health stays at least 2: with health 5 and 10 incoming, min(10, 3) = 3 is
        // dealt. With health 1.5 the cap is max(0, -0.5) = 0. LOWEST priority applies the cap
        // after other handlers have changed the amount.
        if (p.m_284548_().m_7654_().m_129783_().m_46467_() < until)
            e.setAmount(Math.min(e.getAmount(),
                    Math.max(0f, p.m_21223_() - 2f)));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void lastFireGuard(LivingDeathEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) ||
                !(e.getSource().m_276093_(DamageTypes.f_268468_) ||
                        e.getSource().m_276093_(DamageTypes.f_268631_)))
            return;
        long until = p.getPersistentData().m_128454_(FIRE);
        if (until <= 0L) return;
        // Backstop if a death still happens inside the window: it is canceled, health is set to 2
        // with m_21153_ and m_20095_ is called.
        if (p.m_284548_().m_7654_().m_129783_().m_46467_() < until) {
            e.setCanceled(true);
            p.m_21153_(2f);
            p.m_20095_();
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void breaking(BlockEvent.BreakEvent e) {
        // LOWEST priority lets this see cancellations from other handlers. Players who are m_7500_
        // or m_5833_, or whom l.m_7966_ rejects at this position, break blocks normally.
        if (e.isCanceled() || !(e.getLevel() instanceof ServerLevel l) ||
                !(e.getPlayer() instanceof ServerPlayer p) ||
                p.m_7500_() || p.m_5833_() || !l.m_7966_(p, e.getPos())) return;
        // Only a furnace block entity whose state has f_48684_ true and whose slot 0 does not pass
        // m_41619_ can escape.
        if (!(l.m_7702_(e.getPos()) instanceof AbstractFurnaceBlockEntity be)
                || !e.getState().m_61143_(AbstractFurnaceBlock.f_48684_)
                || be.m_8020_(0).m_41619_()) return;
        // Both parts must hold for the cooldown to block, so an epoch change lifts it.
        if (be.getPersistentData().m_128454_(COOLDOWN) > l.m_46467_()
                && be.getPersistentData().m_128454_("NyaFurnaceEscapeEpoch")
                == Bonds.get(l).eventEpoch()) return;
        // commit runs only after awaken returned an entity, so a failed escape does not use up the
        // rhythm.
        if (!PrankRhythm.allowsProvoked(p, PrankRhythm.Kind.FURNACE_CHASE)) return;
        if (get(l).awaken(p, e.getPos()) != null) {
            PrankRhythm.commit(p, PrankRhythm.Kind.FURNACE_CHASE);
            // awaken has already replaced the block with air, so the normal break is canceled.
            e.setCanceled(true);
        }
    }

    /**
     * Returns null on every failure. Apart from the last failure branch, a failure leaves the
     * block untouched.
     */
    public RunningFurnace awaken(ServerPlayer p, BlockPos pos) {
        ServerLevel l = p.m_284548_();
        if (!l.m_46805_(pos) || scenes.size() >= 64) return null;
        BlockState state = l.m_8055_(pos);
        if (!(l.m_7702_(pos) instanceof AbstractFurnaceBlockEntity be))
            return null;
        // Only one scene may exist per home position.
        if (scenes.values().stream().anyMatch(c -> c.home.equals(pos)))
            return null;
        RunningFurnace actor = TsundereBlocks.RUNNING_FURNACE.get().m_20615_(l);
        if (actor == null) return null;
        Bonds.get(l).object(l, pos);
        actor.target(p.m_20148_());
        actor.fromBlock(pos, state);
        actor.m_7678_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5, 0.0F, 0.0F);
        // Snapshot taken before the entity is added and the block is cleared, so the tag matches
        // the furnace at break time.
        Cargo cargo = new Cargo(pos.m_7949_(), state, be.m_187480_());
        // If the entity cannot be added, nothing has been closed or changed yet.
        if (!l.m_7967_(actor)) return null;
        // Every player whose menu's slot 0 container is this block entity gets a forced close. The
        // breaker is checked separately afterwards.
        for (var viewer : l.m_6907_())
            if (viewer.f_36096_ instanceof AbstractFurnaceMenu menu
                    && menu.m_38853_(0).f_40218_ == be)
                close(viewer);
        if (p.f_36096_ instanceof AbstractFurnaceMenu menu
                && menu.m_38853_(0).f_40218_ == be)
            close(p);
        l.m_46747_(pos);
        // If air cannot be placed, m_151523_ is called on the block entity, the actor is removed
        // with m_146870_ and no scene is recorded.
        if (!l.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3)) {
            l.m_151523_(be);
            actor.m_146870_();
            return null;
        }
        // The scene is recorded only once the block is gone, keyed by the actor's UUID.
        scenes.put(actor.m_20148_(), cargo);
        m_77762_();
        return actor;
    }

    public boolean restore(net.minecraft.server.level.ServerLevel l, UUID id) {
        Cargo c = scenes.get(id);
        // Returns false with no change when home is not loaded, the block there fails m_60795_, or
        // a live LivingEntity other than the actor overlaps the home block's box. The scene stays
        // for a later try.
        if (c == null || !l.m_46805_(c.home) || !l.m_8055_(c.home).m_60795_()
                || !l.m_6443_(LivingEntity.class, new AABB(c.home),
                e -> e.m_6084_() && !e.m_20148_().equals(id)).isEmpty())
            return false;
        if (!l.m_7731_(c.home, c.state, 3)) return false;
        BlockEntity be = l.m_7702_(c.home);
        // If the placed state gave no furnace block entity, the block is removed with m_7471_ and
        // the scene is kept.
        if (!(be instanceof AbstractFurnaceBlockEntity)) {
            l.m_7471_(c.home, false);
            return false;
        }
        be.m_142466_(c.data.m_6426_());
        // Example: restored at 5000, so breaking() ignores this furnace until 6200 unless the
        // epoch changes.
        be.getPersistentData().m_128356_(COOLDOWN,
                l.m_46467_() + 1200L);
        be.getPersistentData().m_128356_("NyaFurnaceEscapeEpoch",
                Bonds.get(l).eventEpoch());
        be.m_6596_();
        l.m_7260_(c.home, c.state, c.state, 3);
        // The scene is dropped only after the block is rebuilt. A still-present actor is then
        // removed, so the furnace does not exist twice.
        scenes.remove(id);
        m_77762_();
        Entity actor = l.m_8791_(id);
        if (actor != null) actor.m_146870_();
        return true;
    }

    public void recover(ServerLevel l) {
        // Loops over a copy because restore removes entries from scenes. Scenes whose restore
        // fails are retried on the next pass.
        for (UUID id : List.copyOf(scenes.keySet()))
            if (!(l.m_8791_(id) instanceof RunningFurnace)) restore(l, id);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Runs in the END phase, and only when the overworld's m_46467_ is a multiple of 20.
        if (server == null || server.m_129783_().m_46467_() % 20L != 0L) return;
        for (ServerLevel l : server.m_129785_())
            get(l).recover(l);
    }

    public static FurnaceEscape load(CompoundTag n) {
        FurnaceEscape d = new FurnaceEscape();
        // List type 10 means compound entries.
        ListTag list = n.m_128437_("Scenes", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            // Entries without Actor, or whose decoded state's block is not an
            // AbstractFurnaceBlock, are dropped, so the map holds only furnace scenes.
            if (!c.m_128403_("Actor")) continue;
            BlockState state = NbtUtils.m_247651_(
                        BuiltInRegistries.f_256975_.m_255303_(), c.m_128469_("State"));
            if (state.m_60734_() instanceof AbstractFurnaceBlock)
                d.scenes.put(c.m_128342_("Actor"), new Cargo(
                        BlockPos.m_122022_(c.m_128454_("Home")), state,
                        c.m_128469_("Data").m_6426_()));
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag n) {
        ListTag list = new ListTag();
        scenes.forEach((id, c) -> {
            CompoundTag x = new CompoundTag();
            x.m_128362_("Actor", id);
            x.m_128356_("Home", c.home.m_121878_());
            x.m_128365_("State", NbtUtils.m_129202_(c.state));
            x.m_128365_("Data", c.data.m_6426_());
            list.add(x);
        });
        n.m_128365_("Scenes", list);
        return n;
    }
}
