/*
 * Drives how furnaces, chests and the crafting menu react to players who open them. A right-click
 * records a pending block position and tick; the open event must happen in that same tick before a
 * Session is started for the player. The Session listens to the menu's slots and records whether
 * anything changed. On close, on each server tick and on crafting events, the code reads that
 * state and updates the player's bond (visits, idle streak, anger 0 to 6), speaks, and sometimes
 * plays pranks. Each Session registers itself as a slot listener, and every path that drops a
 * session also removes that listener.
 */
package dev.obrofen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractFurnaceMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class MenuReactions {
    /**
     * A right-click waiting for its menu to open; tick is the game time of the click, and it only
     * matches an open in that same tick.
     */
    private record Pending(BlockPos pos, long tick) {}

    /**
     * Per-player state for one open menu, created on open and discarded on close, in the tick
     * loop, when replaced or on server stop.
     */
    private static final class Session implements ContainerListener {
        final ServerPlayer player;
        final ServerLevel level;
        final BlockPos pos;
        final AbstractContainerMenu menu;
        /**
         * Slot copies taken at open; comparing against these is how changed gets set.
         */
        final List<ItemStack> before;
        final Bonds.Bond bond;
        final UUID identity;
        final Block block;
        final BlockEntity blockEntity;
        /**
         * Lit state of the furnace when the menu opened; a small fuel batch is only judged while
         * the furnace was idle, or when carried over from another viewer.
         */
        boolean wasCooking;
        boolean smallBatchCarry;
        /**
         * Game time at which the craft_proud line is due; -1 means none is scheduled.
         */
        long proudAt = -1L;
        ItemStack observedFuel = ItemStack.f_41583_;
        ItemStack smallFuel = ItemStack.f_41583_;
        boolean changed, shuffled, mutating, fakeRolled;
        int count;
        /**
         * Cooldown deadlines in game ticks for the ingredient move and the fake result, each set
         * 60 ticks after the prank fires.
         */
        long nextMove, nextFake;

        // Remembers a freshly added small stack of fuel (at most two, plain, burnable) while the furnace was idle.
        void observeFuel(ItemStack fuel) {
            // Records the stack only when it is new or has grown compared with the last
            // observation, so the same stack does not re-arm smallFuel.
            if (!wasCooking && !fuel.m_41619_() && fuel.m_41613_() <= 2 && !fuel.m_41782_() && !fuel.m_41763_() && ForgeHooks.getBurnTime(fuel, null) > 0
                    && (observedFuel.m_41619_() || !ItemStack.m_150942_(observedFuel, fuel) || fuel.m_41613_() > observedFuel.m_41613_()))
                smallFuel = fuel.m_41777_();
            // Three or more items, or a different item, cancels the recorded small batch.
            if (fuel.m_41613_() > 2 || (!fuel.m_41619_() && !smallFuel.m_41619_() && !ItemStack.m_150942_(fuel, smallFuel)))
                smallFuel = ItemStack.f_41583_;
            observedFuel = fuel.m_41777_();
        }
        /**
         * Grid slots 1 to 9 as seen at the end of the previous tick; empty until the first tick,
         * which therefore always counts as an edit.
         */
        List<ItemStack> lastGrid = List.of();

        /**
         * Reads the block, block entity and bond identity at the given position; validTarget later
         * compares against these to detect a replaced block.
         */
        Session(ServerPlayer player, BlockPos pos, AbstractContainerMenu menu) {
            this.player = player;
            this.level = player.m_284548_();
            this.pos = pos;
            this.menu = menu;
            this.before = snapshot(menu);
            this.count = total(menu);
            this.block = level.m_8055_(pos).m_60734_();
            this.blockEntity = level.m_7702_(pos);
            this.identity = Bonds.get(level).object(level, pos);
            this.bond = Bonds.get(level).bond(level, pos, player.m_20148_());
            // Whether the furnace block was lit at open, taken from its block state.
            this.wasCooking = block instanceof AbstractFurnaceBlock && level.m_8055_(pos).m_61143_(AbstractFurnaceBlock.f_48684_);
            // Must be paired with the listener removal on every exit path, or the menu keeps
            // calling a stale session.
            menu.m_38893_(this);
        }

        // The session only counts while the same block (and block entity) is still there and the player can see it.
        boolean validTarget() { return player.m_6084_() && !player.m_213877_() && !player.m_5833_() && player.m_284548_() == level && level.m_46805_(pos) && level.m_8055_(pos).m_60734_() == block && level.m_7702_(pos) == blockEntity && identity.equals(Bonds.get(level).object(level, pos)); }
        /**
         * Fuel slot changes feed observeFuel; any slot inside the snapshot range that differs from
         * its value at open marks the session changed.
         */
        @Override public void m_7934_(AbstractContainerMenu menu, int slot, ItemStack stack) {
            if (menu instanceof AbstractFurnaceMenu && slot == 1) observeFuel(stack);
            if (slot >= 0 && slot < before.size() && !ItemStack.m_41728_(stack, before.get(slot))) changed = true;
        }
        @Override public void m_142153_(AbstractContainerMenu menu, int index, int value) {}
    }

    /**
     * Keyed by player UUID; at most one pending click per player, pruned at the end of each server
     * tick.
     */
    private static final Map<UUID,Pending> pending = new HashMap<>();
    /**
     * One session per player UUID; open replaces and detaches an older one.
     */
    private static final Map<UUID,Session> sessions = new HashMap<>();

    /**
     * Copies the slots that count for change detection: 10 for the crafting menu (slot 0 plus grid
     * 1 to 9), rows times 9 for a chest menu, and 3 otherwise.
     */
    private static List<ItemStack> snapshot(AbstractContainerMenu menu) {
        List<ItemStack> r = new ArrayList<>();
        int max = menu instanceof CraftingMenu ? 10 : menu instanceof ChestMenu chest ? chest.m_39265_() * 9 : 3;
        for (int i=0;i<max;i++) r.add(menu.m_38853_(i).m_7993_().m_41777_());
        return r;
    }
    /**
     * Sums item counts in slots 1 to 9, but only for a crafting menu; the loop condition makes any
     * other menu return 0. Example: stacks of 2, 1 and 5 give 8.
     */
    private static int total(AbstractContainerMenu menu) {
        int n=0;
        for (int i=1;i<=9&&menu instanceof CraftingMenu;i++) n+=menu.m_38853_(i).m_7993_().m_41613_();
        return n;
    }

    /**
     * Only main-hand clicks by a non-spectator server player are considered.
     */
    @SubscribeEvent public static void click(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || event.getHand() != InteractionHand.MAIN_HAND || p.m_5833_()) return;
        // Sneaking while holding anything is left alone.
        if (p.m_6144_() && (!p.m_21205_().m_41619_() || !p.m_21206_().m_41619_())) return;
        Block block = p.m_9236_().m_8055_(event.getPos()).m_60734_();
        // The position is copied so it stays fixed, and tagged with the current game time for the
        // same-tick check in open.
        if (block instanceof AbstractFurnaceBlock || block == Blocks.f_50091_ || block instanceof ChestBlock || block instanceof EnderChestBlock) pending.put(p.m_20148_(), new Pending(event.getPos().m_7949_(), p.m_9236_().m_46467_()));
        // This block opens NyaCraftMenu directly; cancelling with SUCCESS stops the default menu
        // from opening as well.
        if (block == Blocks.f_50091_) {
            p.m_5893_(new SimpleMenuProvider((id, inv, player) -> new NyaCraftMenu(id, inv, ContainerLevelAccess.m_39289_(p.m_9236_(), event.getPos())), Component.m_237115_("container.crafting")));
            event.setCanceled(true); event.setCancellationResult(InteractionResult.SUCCESS);
        }
    }

    @SubscribeEvent public static void open(PlayerContainerEvent.Open event) {
        // The pending entry is removed whatever happens next, so a click is used at most once.
        if (!(event.getEntity() instanceof ServerPlayer p)) return; Pending queued = pending.remove(p.m_20148_());
        AbstractContainerMenu opened = event.getContainer();
        // Furnaces and chests are located through their block entity rather than the clicked position.
        if (opened instanceof AbstractFurnaceMenu) queued = null;
        // A furnace or chest is accepted only when its block entity is in the player's level, is
        // still the one at its position, and lies within 8 blocks (squared distance 64).
        if (opened instanceof AbstractFurnaceMenu && !opened.f_38839_.isEmpty() && opened.m_38853_(0).f_40218_ instanceof AbstractFurnaceBlockEntity furnaceEntity
                && furnaceEntity.m_58904_() == p.m_9236_() && p.m_284548_().m_7702_(furnaceEntity.m_58899_()) == furnaceEntity
                && p.m_20238_(Vec3.m_82512_(furnaceEntity.m_58899_())) <= 64) queued = new Pending(furnaceEntity.m_58899_().m_7949_(), p.m_9236_().m_46467_());
        else if (opened instanceof ChestMenu chest && chest.m_39261_() instanceof ChestBlockEntity chestEntity
                && chestEntity.m_58904_() == p.m_9236_() && p.m_284548_().m_7702_(chestEntity.m_58899_()) == chestEntity
                && p.m_20238_(Vec3.m_82512_(chestEntity.m_58899_())) <= 64) queued = new Pending(chestEntity.m_58899_().m_7949_(), p.m_9236_().m_46467_());
        // The open must happen in the same game tick as the click, and the position must be
        // loaded.
        if (queued == null || queued.tick != p.m_9236_().m_46467_() || !p.m_284548_().m_46805_(queued.pos)) return;
        BlockState state=p.m_9236_().m_8055_(queued.pos);
        // Double chests get no reaction.
        if (state.m_60734_() instanceof ChestBlock && state.m_61143_(ChestBlock.f_51479_)!=ChestType.SINGLE) return;
        // Chest use is reported to Bonds even though later checks may stop short of a session.
        if (event.getContainer() instanceof ChestMenu) Bonds.get(p.m_284548_()).usedChest(p,queued.pos);
        // Only furnace, crafting and chest menus start a session.
        if (!(event.getContainer() instanceof AbstractFurnaceMenu)&&!(event.getContainer() instanceof CraftingMenu)&&!(event.getContainer() instanceof ChestMenu)) return;
        // Detaches the previous session's listener before replacing it.
        Session old = sessions.remove(p.m_20148_()); if (old != null) old.menu.m_38943_(old);
        Session s = new Session(p, queued.pos, event.getContainer()); sessions.put(p.m_20148_(), s);
        if (s.menu instanceof AbstractFurnaceMenu && s.blockEntity instanceof AbstractFurnaceBlockEntity furnace) {
            int smoke = FurnaceSpoil.takeSmoke(furnace); if (smoke != 0) ModNetwork.furnacePuff(p, new ModNetwork.FurnacePuff(s.menu.f_38840_, smoke));
        }
        // Chest opens do not count as visits; growth is timed by the server's primary level clock,
        // not this level's.
        if (!(s.menu instanceof ChestMenu)) { s.bond.visits++; s.bond.grow(s.level.m_7654_().m_129783_().m_46467_()); }
        ModNetwork.send(p, s.pos, 1, Direction.UP, s.bond.anger);
        if (s.menu instanceof CraftingMenu) {
            // An idle streak of two or more panics; otherwise the first visit greets and later
            // ones welcome back. The value sent is 2 plus idle, capped at 6: idle 1 sends 3.
            String key = s.bond.idle>=2 ? "craft_panic" : s.bond.visits==1 ? "craft_hello" : "craft_return";
            speak(s, key); ModNetwork.send(p, s.pos, 3, Direction.UP, Math.min(6, 2 + s.bond.idle));
        }
        Bonds.get(s.level).show(p, s.pos, s.bond);
    }

    /**
     * Ends the session and applies the reaction for this visit to the bond.
     */
    @SubscribeEvent public static void close(PlayerContainerEvent.Close event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return; Session s = sessions.remove(p.m_20148_()); if (s == null) return;
        // The listener is detached first, so the early returns that follow cannot leave it
        // attached.
        s.menu.m_38943_(s); if (FurnaceEscape.forcedClose(p) || s.menu != event.getContainer() || !s.validTarget()) return;
        // Catches changes that arrived without a slot callback before judging the visit.
        updateChanged(s);
        if (s.menu instanceof AbstractFurnaceMenu && s.blockEntity instanceof AbstractFurnaceBlockEntity furnace) {
            // While someone else still watches the furnace, hand the small fuel over to them instead of reacting now.
            List<Session> viewers = sessions.values().stream().filter(viewer -> viewer.blockEntity == furnace && viewer.validTarget() && viewer.player.f_36096_ == viewer.menu).toList();
            if (!viewers.isEmpty()) {
                for (Session other : viewers) if (other.smallFuel.m_41619_() && !s.smallFuel.m_41619_()) {
                    other.smallFuel = s.smallFuel.m_41777_(); other.smallBatchCarry = true;
                }
                Bonds.get(s.level).show(p, s.pos, s.bond); return;
            }
            // If another player still has this furnace open without a session, nothing is reacted
            // to or shown.
            if (s.level.m_6907_().stream().anyMatch(otherPlayer -> otherPlayer != p && otherPlayer.f_36096_ instanceof AbstractFurnaceMenu m && m.m_38853_(0).f_40218_ == furnace)) return;
            // Fuel slot now empty with a small batch recorded, and the saved BurnTime above zero,
            // means the batch was burnt while the menu was open.
            ItemStack fuel = furnace.m_8020_(1); boolean consumedSmall = fuel.m_41619_() && !s.smallFuel.m_41619_() && (!s.wasCooking || s.smallBatchCarry)
                    && furnace.m_187482_().m_128448_("BurnTime") > 0;
            // A small plain burnable stack is still sitting in the fuel slot.
            boolean burnsFuel = ModConfig.BURN_SMALL_BATCH.get() && !fuel.m_41619_() && fuel.m_41613_() <= 2 && !fuel.m_41782_() && !fuel.m_41763_() && ForgeHooks.getBurnTime(fuel, null) > 0;
            // The three reactions are exclusive and tried in this order: reject small fuel, then
            // spoil, then greet a fire the player just lit with input present.
            if (burnsFuel || (ModConfig.BURN_SMALL_BATCH.get() && consumedSmall)) rejectSmallBatch(s);
            else if (FurnaceSpoil.trySpoil(p, s.pos, furnace, s.wasCooking)) s.changed = true;
            else if (s.changed && !s.wasCooking && s.level.m_8055_(s.pos).m_61143_(AbstractFurnaceBlock.f_48684_) && !furnace.m_8020_(0).m_41619_()) speak(s, "furnace_start");
        }
        // A visit that changed something resets the idle streak and lowers anger by one, never
        // below 0; an idle visit raises both, anger capped at 6.
        if (s.changed) { s.bond.idle = 0; s.bond.anger = Math.max(0, s.bond.anger - 1); }
        else {
            s.bond.idle++; s.bond.anger = Math.min(6, s.bond.anger + 1);
            if (s.menu instanceof AbstractFurnaceMenu) {
                // Fire happens at most every third idle close in a row (idle 3, 6, 9) and only if
                // PrankRhythm allows it.
                boolean fire = s.bond.idle % 3 == 0 && PrankRhythm.allowsProvoked(p, PrankRhythm.Kind.FURNACE_FIRE);
                speak(s, fire ? "furnace_fire" : "furnace_idle"); ModNetwork.send(p, s.pos, 3, Direction.UP, s.bond.anger);
                if (fire) PrankRhythm.commit(p, PrankRhythm.Kind.FURNACE_FIRE);
                // Creative and spectator players are not set alight.
                if (fire && !p.m_7500_() && !p.m_5833_()) { FurnaceEscape.protectFire(p); p.m_20254_(3); }
            } else if(s.menu instanceof ChestMenu){
                // Only a home chest refuses, and only after two idle visits in a row.
                if (Bonds.get(s.level).isHome(s.level,s.pos,p.m_20148_())&&s.bond.idle>=2) {
                    speak(s,"chest_refuse"); AwakeChests.watch(p,s.pos,1);
                }
            } else {
                speak(s, s.bond.idle>=3 ? "craft_panic" : "craft_empty");
            }
        }
        Bonds.get(s.level).show(p, s.pos, s.bond);
    }

    private static void speak(Session s, String key) {
        // Falls back from crafting voices to block voices, and only if both decline sends the
        // subtitle and plays the reaction sound.
        if (!CraftVoices.say(s.player, s.pos, key) && !BlockVoices.say(s.player, s.pos, key)) { ModNetwork.say(s.player, s.pos, "subtitle.tsundereblocks." + key); Voices.reaction(s.level, s.pos, key); }
    }

    /**
     * Takes a fresh snapshot; changed only ever turns on here, never off.
     */
    private static void updateChanged(Session s) {
        List<ItemStack> current = snapshot(s.menu);
        if (s.menu instanceof AbstractFurnaceMenu) s.observeFuel(current.get(1));
        for (int i = 0; i < current.size(); i++) if (!ItemStack.m_41728_(current.get(i), s.before.get(i))) s.changed = true;
    }

    // The furnace refuses a tiny batch of fuel: it is burnt to ash, the fire goes out and the player may get singed.
    private static void rejectSmallBatch(Session s) {
        if (!ModConfig.BURN_SMALL_BATCH.get() || s.player.m_5833_() || s.player.m_284548_() != s.level
                || !(s.level.m_7702_(s.pos) instanceof AbstractFurnaceBlockEntity furnace)) return;
        long now = s.level.m_46467_();
        ItemStack input = furnace.m_8020_(1);
        boolean consumed = input.m_41619_() && !s.smallFuel.m_41619_() && (!s.wasCooking || s.smallBatchCarry)
                && furnace.m_187482_().m_128448_("BurnTime") > 0;
        // With nothing consumed, a fuel slot that is not a small plain burnable stack means there
        // is nothing to reject.
        if (!consumed && (input.m_41619_() || input.m_41613_() > 2 || input.m_41782_() || input.m_41763_() || ForgeHooks.getBurnTime(input, null) <= 0)) return;
        if (!PrankRhythm.allowsProvoked(s.player, PrankRhythm.Kind.FURNACE_FUEL)) return;

        s.mutating = true;
        // Removes the whole fuel stack; the result is empty when the slot was already empty.
        ItemStack rejected = furnace.m_7407_(1, input.m_41613_());
        // The fire is put out only when the small batch caused it: BurnTime is zeroed in a saved
        // copy, loaded back, and the lit property cleared.
        if (consumed || ((!s.wasCooking || s.smallBatchCarry) && !s.smallFuel.m_41619_())) {
            CompoundTag tag = furnace.m_187482_();
            tag.m_128376_("BurnTime", (short) 0);
            furnace.m_142466_(tag);
            BlockState state = s.level.m_8055_(s.pos);
            if (state.m_61143_(AbstractFurnaceBlock.f_48684_)) s.level.m_7731_(s.pos, state.m_61124_(AbstractFurnaceBlock.f_48684_, false), 3);
        }
        // Rejection marks the visit changed, so close treats it as active and does not also apply
        // the idle reaction.
        furnace.m_6596_(); s.bond.lastBurn = now; s.bond.anger = Math.min(6, s.bond.anger + 2); s.changed = true; s.mutating = false;
        // Effects, speech and prank bookkeeping run only if fuel was actually removed or consumed.
        if (rejected.m_41619_() && !consumed) return;

        PrankRhythm.commit(s.player, PrankRhythm.Kind.FURNACE_FUEL); FurnaceSpoil.burnt(s.level, s.pos, furnace, 1); speak(s, "furnace_ash");
        // Particles spawn 0.6 blocks out from the centre toward the front; facing north gives z +
        // 0.5 - 0.6, 0.1 blocks in front of the block.
        Direction face = s.level.m_8055_(s.pos).m_61143_(AbstractFurnaceBlock.f_48683_);
        double x = s.pos.m_123341_() + 0.5 + face.m_122429_() * 0.6, z = s.pos.m_123343_() + 0.5 + face.m_122431_() * 0.6;
        s.level.m_8767_(ParticleTypes.f_123790_, x, s.pos.m_123342_() + 0.45, z, 32, 0.22, 0.18, 0.22, 0.06);
        s.level.m_8767_(new DustParticleOptions(new Vector3f(0.36f,0.34f,0.33f),1.1f), x, s.pos.m_123342_()+0.45, z, 14, 0.2,0.16,0.2,0.04);
        s.level.m_8767_(ParticleTypes.f_123762_, s.pos.m_123341_() + 0.5, s.pos.m_123342_() + 0.9, s.pos.m_123343_() + 0.5, 8, 0.2,0.1,0.2,0.01);
        // Only players within 6 blocks (squared distance under 36) who are not in creative are
        // singed.
        if (!s.player.m_7500_() && s.player.m_20238_(Vec3.m_82512_(s.pos)) < 36) { FurnaceEscape.protectFire(s.player); s.player.m_20254_(3); }
        ModNetwork.send(s.player, s.pos, 3, Direction.UP, s.bond.anger); Bonds.get(s.level).show(s.player, s.pos, s.bond);
    }

    /**
     * Runs once per server tick in the END phase.
     */
    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return; MinecraftServer server = ServerLifecycleHooks.getCurrentServer(); if (server == null) return;
        // Drops pending clicks of players who went offline or whose click tick has already passed.
        pending.entrySet().removeIf(x -> {ServerPlayer entryPlayer = server.m_6846_().m_11259_(x.getKey());return entryPlayer==null||entryPlayer.m_9236_().m_46467_()>x.getValue().tick;});
        // Iterates a copy because sessions are removed during the loop.
        for (Session s : new ArrayList<>(sessions.values())) {
            ServerPlayer p = s.player;
            // A session ends once the player switched menus or the block no longer matches.
            if (p.f_36096_ != s.menu || !s.validTarget()) { s.menu.m_38943_(s); sessions.remove(p.m_20148_(), s); continue; }
            // craft_proud fires on the tick after a craft unless craftReaction cancelled it.
            updateChanged(s); if (s.proudAt>= 0&&s.level.m_46467_()>=s.proudAt) {s.proudAt=-1;speak(s,"craft_proud");}
            // advance may close the menu, so the menu is checked again right after.
            if (s.menu instanceof NyaCraftMenu craft) craft.advance(p); if (p.f_36096_ != s.menu) { s.menu.m_38943_(s); sessions.remove(p.m_20148_(), s); continue; }
            // Mishaps apply only to NyaCraftMenu, not while it is flying, and only with
            // CRAFTING_MISHAPS enabled.
            if (!(s.menu instanceof NyaCraftMenu menu) || menu.isFlying() || !ModConfig.CRAFTING_MISHAPS.get()) continue;
            // A fake result is dropped and the client told to clear it once the real result slot
            // is empty.
            if (menu.fake >= 0 && !menu.m_38853_(0).m_6657_()) {menu.fake=-1;ModNetwork.craft(p,new ModNetwork.CraftVisual(menu.f_38840_,-1,-1,-1,ItemStack.f_41583_));}
            int count = total(menu); long now = s.level.m_46467_();
            ArrayList<ItemStack> grid = new ArrayList<>(); for (int i=1;i<=9;i++) grid.add(menu.m_38853_(i).m_7993_().m_41777_());
            // Any grid slot that differs from last tick's copy counts as an edit.
            boolean edited = s.lastGrid.size()!=9; for (int i=0;!edited&&i<9;i++) edited = !ItemStack.m_41728_(grid.get(i), s.lastGrid.get(i));
            // Each edit allows one new roll for the move and one for the fake result.
            if (edited) {PrankRhythm.activity(p); s.shuffled=false; s.fakeRolled=false;}
            // After an edit, occasionally move one ingredient into an empty grid slot.
            if (!s.shuffled && edited && count >= 2 && now >= s.nextMove) {
                // from is the first filled slot that also held items at open; to is the last empty
                // slot.
                s.shuffled = true; int from = -1, to = -1;
                for (int i=1;i<=9;i++) {
                    if (menu.m_38853_(i).m_6657_() && from < 0 && !s.before.get(i).m_41619_()) from=i;
                    if (!menu.m_38853_(i).m_6657_()) to=i;
                }
                // Falls back to the first filled slot when nothing present at open remains.
                if (from < 0) for (int i=1;i<=9;i++) if (menu.m_38853_(i).m_6657_()) {from=i;break;}
                // Example: grid held something only in slot 2 at open, now slots 2 and 5 are
                // filled; from is 2, to is 9. The move then needs PrankRhythm and an 8% roll.
                if (from > 0 && to > 0 && PrankRhythm.allows(p,PrankRhythm.Kind.CRAFT_MOVE) && Bonds.get(s.level).chance(p,"craft_move",0.08)) {
                    PrankRhythm.commit(p,PrankRhythm.Kind.CRAFT_MOVE); s.nextMove = now + 60L;
                    // moved tells the fake-result and craft_work checks that a move happened.
                    ItemStack stack = menu.m_38853_(from).m_7993_().m_41777_(); moveStack(menu, from, to); menu.moved = to;
                    // Only about half of the moves are remembered by the menu.
                    if (p.m_217043_().m_188499_()) menu.rememberMove(from,to,now);
                    s.changed = true; menu.m_38946_();
                    ModNetwork.craft(p, new ModNetwork.CraftVisual(menu.f_38840_, menu.fake, from, to, stack));
                }
            }
            // Once the player has seen the other mishaps, sometimes show a fake crafting result.
            if (Bonds.get(s.level).hasSeen(p,"craft_drop") && Bonds.get(s.level).hasSeen(p,"craft_flight") && !s.fakeRolled && edited && now >= s.nextFake && menu.fake < 0 && menu.m_38853_(0).m_6657_()) {
                // Marked rolled before the chance, so a failed roll waits for the next edit.
                s.fakeRolled = true;
                        if (PrankRhythm.allows(p,PrankRhythm.Kind.CRAFT_FAKE) && Bonds.get(s.level).chance(p, "craft_result",0.06)) {
                    PrankRhythm.commit(p,PrankRhythm.Kind.CRAFT_FAKE);
                    Item[] choices={Items.f_42529_,Items.f_41866_,Items.f_42620_,Items.f_42460_,Items.f_42452_};
                    // If the real result is already the chosen item, a different fixed item is
                    // shown.
                    Item item=choices[p.m_217043_().m_188503_(choices.length)]; if (menu.m_38853_(0).m_7993_().m_150930_(item)) item=Items.f_42402_;
                    // The fake is stored as the item's registry id; taps start again from zero.
                    s.nextFake=now+60L; menu.fake=BuiltInRegistries.f_257033_.m_7447_(item); menu.taps=0;
                    ModNetwork.craft(p,new ModNetwork.CraftVisual(menu.f_38840_,menu.fake,-1,-1,ItemStack.f_41583_));
                    speak(s,"craft_confused");
                }
            }
            // craft_work is said only for a plain edit of two or more items with no fake, no move
            // and no proud line waiting.
            if (edited && count >= 2 && menu.fake < 0 && menu.moved < 0 && s.proudAt<0) CraftVoices.say(p, s.pos, "craft_work");
            // Saved after any move, so the move itself is not seen as an edit next tick.
            s.count = count; s.lastGrid = new ArrayList<>(); for (int i=1;i<=9;i++) s.lastGrid.add(menu.m_38853_(i).m_7993_().m_41777_());
        }
    }

    /**
     * An explicit reaction replaces any scheduled proud line.
     */
    public static void craftReaction(ServerPlayer p,String key) {Session s=sessions.get(p.m_20148_());if(s!=null&&s.menu instanceof CraftingMenu) {s.proudAt=-1;speak(s,key);}}
    public static void apologize(ServerPlayer p) {Session s=sessions.get(p.m_20148_());if(s!=null)speak(s,"craft_sorry");}

    @SubscribeEvent public static void crafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return; Session s = sessions.get(p.m_20148_());
        // Marks the visit changed and schedules craft_proud for the next tick.
        if (s != null && s.menu instanceof CraftingMenu) { s.changed = true; s.proudAt=s.level.m_46467_()+1; Bonds.get(s.level).show(p, s.pos, s.bond); }
    }
    /**
     * Detaches all listeners and clears both maps so no session outlives the server.
     */
    @SubscribeEvent public static void stop(ServerStoppedEvent event) {sessions.values().forEach(s->s.menu.m_38943_(s));pending.clear();sessions.clear();}
    public static void moveStack(CraftingMenu menu, int from, int to) {
        // Ignores out-of-grid indices, identical slots and an occupied target, so it never
        // overwrites a stack.
        if (from < 1 || from > 9 || to < 1 || to > 9 || from == to || menu.m_38853_(to).m_6657_()) return;
        // Copies the source, empties it, puts the copy in the target, then broadcasts the change
        // to the client.
        ItemStack stack = menu.m_38853_(from).m_7993_().m_41777_(); menu.m_38853_(from).m_5852_(ItemStack.f_41583_); menu.m_38853_(to).m_5852_(stack); menu.m_38946_();
    }
}
