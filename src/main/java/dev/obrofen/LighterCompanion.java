/*
 * Drives a companion's voice reactions around one held item for each server player. Event handlers
 * record right-clicks, left-clicks, tosses and pickups into a per-player State kept in a static
 * map. advance runs at the end of every player tick and turns those records into reaction cues a
 * few ticks later. react only sends a cue after the player's busy tick has passed, so later and
 * the pending fields retry a refused cue. State is discarded on dimension change, logout, server
 * stop, failed player checks and a new Bonds event epoch, while persistent-data keys carry prank
 * timing across clone.
 */
package dev.obrofen;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class LighterCompanion {
    /**
     * SOUNDS, DURATIONS and CAPTIONS are parallel arrays indexed by cue number, but react
     * bounds-checks only SOUNDS.length, so all three must keep the same length of 15.
     */
    public static final String[] SOUNDS = {
        "lighter_ora_laugh", "lighter_bored", "lighter_mock", "lighter_shrug", "lighter_soft_laugh",
        "lighter_ready", "lighter_go", "lighter_pupu", "lighter_ora_laugh", "lighter_ore",
        "lighter_happy", "lighter_wow", "lighter_go", "lighter_ore", "lighter_happy"
    };
    /**
     * DURATIONS[cue] plus 20 sets the busy window; cue 2 played at tick 1000 blocks other
     * reactions until tick 1082.
     */
    public static final int[] DURATIONS = {17, 49, 62, 26, 54, 62, 21, 19, 17, 22, 24, 22, 21, 22, 24};
    public static final String[] CAPTIONS = {
        "again", "bored", "burned", "dropped", "picked", "portal", "go", "water",
        "laugh", "ore", "happy", "wow", "go", "ore", "happy"
    };

    /**
     * Tick fields hold absolute level times. For reigniteAt, heldSince, waterAt and pending (a cue
     * index), -1 means unset.
     */
    private static final class State {
        /**
         * First tick at which a new reaction may play; written by react and reserve.
         */
        long busy;
        long attemptAt;
        /**
         * A noticed fire is tracked for 200 ticks; the burn reaction zeroes this, so it plays once
         * per window.
         */
        long fireUntil;
        long reigniteAt = -1;
        long returnUntil;
        long nextPrank;
        long heldSince = -1;
        BlockPos attempt;
        /**
         * repeatFire is the position the companion already relit; putting that one out again plays
         * cue 1 and ends tracking instead of relighting.
         */
        BlockPos fire;
        BlockPos repeatFire;
        InteractionHand hand;
        int waterClicks;
        int pending = -1;
        long waterAt = -1;
        long pendingUntil;
        boolean hadHand;
        /**
         * True only for the duration of the tryIgnite call, so click and LighterEvents.speak
         * ignore interactions that the relight itself causes.
         */
        boolean relighting;
        /**
         * Entity UUID of the tossed item, matched against the picked-up entity.
         */
        UUID dropped;
        ResourceKey<Level> dimension;
    }

    private static final Map<UUID, State> states = new HashMap<>();

    // State starts over whenever the player is in a different dimension.
    private static State state(ServerPlayer p) {
        State s = states.computeIfAbsent(p.m_20148_(), u -> new State());
        // Dimension keys are compared by reference. A new State has a null dimension, so the first
        // call for a player always replaces it with one stamped with the current dimension.
        if (s.dimension != p.m_9236_().m_46472_()) {
            s = new State();
            s.dimension = p.m_9236_().m_46472_();
            states.put(p.m_20148_(), s);
        }
        return s;
    }

    /**
     * When the stored epoch differs from Bonds' epoch, the in-memory state, any rampage and the
     * prank keys are cleared. The new epoch is then stored so this happens once per epoch.
     */
    public static void syncEventReset(ServerPlayer p) {
        long epoch = Bonds.get(p.m_284548_()).eventEpoch();
        if (p.getPersistentData().m_128454_("NyaLighterEpoch") == epoch) return;
        states.remove(p.m_20148_());
        LighterRampage.cancel(p);
        for (var key : new String[] {"NyaLighterNextPrank", "NyaLighterPrankSeen", "NyaLighterRollDay"}) {
            p.getPersistentData().m_128473_(key);
        }
        p.getPersistentData().m_128356_("NyaLighterEpoch", epoch);
    }

    public static InteractionHand held(ServerPlayer p) {
        // The main hand wins when both hands hold the item; null means neither does.
        return p.m_21205_().m_150930_(Items.f_42409_) ? InteractionHand.MAIN_HAND
            : p.m_21206_().m_150930_(Items.f_42409_) ? InteractionHand.OFF_HAND : null;
    }

    public static boolean relighting(ServerPlayer p) { return state(p).relighting; }

    /**
     * Overwrites busy outright, so it can also shorten a longer reservation that is already
     * running.
     */
    public static void reserve(ServerPlayer p, int ticks) { state(p).busy = p.m_9236_().m_46467_() + ticks; }

    public static boolean available(ServerPlayer p) { return p.m_9236_().m_46467_() >= state(p).busy; }

    public static boolean react(ServerPlayer p, int cue, BlockPos origin) {
        State s = state(p);
        long now = p.m_9236_().m_46467_();
        // Returns false with no side effects when the cue is out of range, the player is still
        // busy or the m_6084_ check fails.
        if (cue < 0 || cue >= SOUNDS.length || now < s.busy || !p.m_6084_()) return false;
        s.busy = now + DURATIONS[cue] + 20L;
        // Sends 1 for the off hand, otherwise 0. The boolean tells the client whether the position
        // is an explicit origin or the player's own position.
        ModNetwork.lighterReaction(p, new ModNetwork.LighterReaction(cue,
            held(p) == InteractionHand.OFF_HAND ? 1 : 0, origin != null,
            origin == null ? p.m_20183_() : origin));
        return true;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void click(PlayerInteractEvent.RightClickBlock e) {
        // Returns early unless the player passes both checks, the item use was not denied and the
        // click was made with the item.
        if (!(e.getEntity() instanceof ServerPlayer p) || p.m_5833_() || !p.m_150110_().f_35938_
            || e.getUseItem() == Event.Result.DENY || !e.getItemStack().m_150930_(Items.f_42409_)) return;
        State s = state(p);
        if (s.relighting || LighterRampage.running(p)) return;
        // A click while the player is in FluidTags.f_13131_ counts toward the water reaction
        // instead of a fire attempt.
        if (p.m_204029_(FluidTags.f_13131_)) { water(p, s); return; }
        // Any other click resets the count, so the three water clicks must not be interrupted.
        s.waterClicks = 0;
        // Clicks on Blocks.f_50077_ are left to LighterEvents, which records only those.
        if (e.getLevel().m_8055_(e.getPos()).m_60713_(Blocks.f_50077_)) return;
        // The target is the block next to the clicked face; advance inspects it on a later tick to
        // see what appeared there.
        s.attempt = e.getPos().m_121945_(e.getFace()).m_7949_();
        s.hand = e.getHand();
        s.attemptAt = p.m_9236_().m_46467_();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void air(PlayerInteractEvent.RightClickItem e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !e.getItemStack().m_150930_(Items.f_42409_)
            || !p.m_204029_(FluidTags.f_13131_)) return;
        water(p, state(p));
    }

    // Three clicks in water within a short window trigger the water reaction.
    private static void water(ServerPlayer p, State s) {
        long now = p.m_9236_().m_46467_();
        if (s.waterAt == now) return;
        // A gap over 80 ticks restarts counting. Clicks at ticks 100, 150 and 200 reach 3 and play
        // cue 7, while clicks at 100 and 190 leave the count at 1.
        if (now - s.waterAt > 80) s.waterClicks = 0;
        s.waterAt = now;
        // The count resets even when react refuses the cue.
        if (++s.waterClicks >= 3) { react(p, 7, null); s.waterClicks = 0; }
    }

    /**
     * A refused cue is kept for 200 ticks and played by advance once busy clears. There is one
     * slot, so a newer refusal replaces an older cue.
     */
    private static void later(ServerPlayer p, State s, int cue) {
        if (!react(p, cue, null)) {
            s.pending = cue;
            s.pendingUntil = p.m_9236_().m_46467_() + 200L;
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void extinguish(PlayerInteractEvent.LeftClickBlock e) {
        if (!(e.getEntity() instanceof ServerPlayer p)
            || e.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START || held(p) == null) return;
        State s = state(p);
        long now = p.m_9236_().m_46467_();
        if (s.fire == null || now > s.fireUntil || s.reigniteAt >= 0 || LighterRampage.running(p)) return;
        // Accepts a hit on the fire position itself or on the block whose clicked face borders it.
        if (!e.getPos().equals(s.fire) && (e.getFace() == null || !e.getPos().m_121945_(e.getFace()).equals(s.fire))) return;
        if (!p.m_9236_().m_8055_(s.fire).m_204336_(BlockTags.f_13076_)) return;
        // Extinguishing a fire the companion already relit schedules the next tick; advance then
        // sees repeatFire and plays cue 1 instead of relighting.
        if (s.fire.equals(s.repeatFire)) {
            s.reigniteAt = now + 1;
            return;
        }
        // nextPrank is a 600-tick cooldown set after each successful relight.
        if (now < s.nextPrank) return;
        // Once a prank has been seen, a roll above 0.25 ends here, leaving a 25% chance to
        // relight.
        if (p.getPersistentData().m_128471_("NyaLighterPrankSeen") && p.m_217043_().m_188501_() > 0.25F) return;
        s.reigniteAt = now + 20L;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (e.player instanceof ServerPlayer p) advance(p);
    }

    public static void advance(ServerPlayer p) {
        syncEventReset(p);
        State s = state(p);
        long now = p.m_9236_().m_46467_();
        InteractionHand hand = held(p);
        // State was fetched first; it is thrown away whenever either player check fails.
        if (!p.m_6084_() || p.m_5833_()) { states.remove(p.m_20148_()); return; }
        // Losing the item cancels any scheduled relight and restarts hold tracking.
        if (hand == null) { s.hadHand = false; s.heldSince = -1; s.reigniteAt = -1; }
        else if (!s.hadHand) { s.hadHand = true; s.heldSince = now; }
        // The queued cue is tried once busy passes and cleared either way; if it is past
        // pendingUntil or react refuses again, it is lost.
        if (s.pending >= 0 && now >= s.busy) {
            if (now < s.pendingUntil) react(p, s.pending, null);
            s.pending = -1;
        }
        // The rampage starts on equip while Bonds has not recorded "lighter_equip" and the two
        // menu fields are the same object.
        if (hand != null && p.m_150110_().f_35938_ && !p.m_5803_() && p.f_36096_ == p.f_36095_
            && !LighterRampage.running(p) && !Bonds.get(p.m_284548_()).hasSeen(p, "lighter_equip")) {
            LighterRampage.startNatural(p, false);
        }
        // Prank timing uses the server's m_129783_ level time and is stored persistently; the
        // first sighting seeds the timer 2400 ticks ahead.
        long worldTime = p.f_8924_.m_129783_().m_46467_();
        if (!p.getPersistentData().m_128441_("NyaLighterNextPrank"))
            p.getPersistentData().m_128356_("NyaLighterNextPrank", worldTime + 2400L);
        if (worldTime >= p.getPersistentData().m_128454_("NyaLighterNextPrank")) {
            // The timer is re-armed before the 10% roll, so a failed roll waits a full 2400 ticks.
            p.getPersistentData().m_128356_("NyaLighterNextPrank", worldTime + 2400L);
            if (!LighterRampage.running(p) && p.m_150110_().f_35938_ && !p.m_5803_()
                && p.f_36096_ == p.f_36095_ && !LighterRampage.inventoryFlint(p).m_41619_()
                && p.m_217043_().m_188501_() < 0.10F) {
                LighterRampage.startNatural(p, hand == null);
            }
        }
        // The attempt is consumed on the first later tick and only evaluated within 3 ticks of the
        // click, when the position passes the level check.
        if (s.attempt != null && now > s.attemptAt) {
            BlockPos pos = s.attempt;
            s.attempt = null;
            if (now - s.attemptAt <= 3 && p.m_9236_().m_46805_(pos)) {
                BlockState block = p.m_9236_().m_8055_(pos);
                // Fire appeared: track it for 200 ticks, forget any earlier relight and play cue 9
                // with a 15% chance.
                if (block.m_60734_() instanceof BaseFireBlock) {
                    s.fire = pos;
                    s.fireUntil = now + 200L;
                    s.repeatFire = null;
                    if (p.m_217043_().m_188501_() < 0.15F) react(p, 9, null);
                } else if (block.m_60713_(Blocks.f_50142_)) {
                    s.returnUntil = now + 200L;
                    react(p, 5, null);
                }
            }
        }
        // returnUntil is only zeroed when react succeeds, so cue 6 is retried on every tick of the
        // window.
        if (s.returnUntil > now && hand != null
            && p.m_9236_().m_8055_(p.m_20183_()).m_60713_(Blocks.f_50142_) && react(p, 6, null)) s.returnUntil = 0;
        // Squared distance under 9 means within 3 blocks of the fire position while the player
        // passes m_6060_.
        if (s.fire != null && now <= s.fireUntil && p.m_6060_()
            && p.m_20182_().m_82557_(Vec3.m_82512_(s.fire)) < 9 && react(p, 2, null)) s.fireUntil = 0;
        if (s.reigniteAt >= 0 && now >= s.reigniteAt) {
            // Cleared before anything else, so each scheduled relight is tried at most once.
            s.reigniteAt = -1;
            if (hand != null && s.fire != null && p.m_9236_().m_46805_(s.fire)
                && p.m_9236_().m_46859_(s.fire)) {
                // A second extinguish of a relit fire ends the prank: cue 1 is queued and tracking
                // stops.
                if (s.fire.equals(s.repeatFire)) {
                    later(p, s, 1);
                    s.fire = null;
                    return;
                }
                if (!PrankRhythm.allows(p, PrankRhythm.Kind.RELIGHT)) return;
                // The finally block resets the flag even if tryIgnite throws; otherwise the flag
                // would stay set and click and speak would keep ignoring the player.
                s.relighting = true;
                boolean lit;
                try {
                    lit = LighterRampage.tryIgnite(p, hand, s.fire.m_7495_());
                } finally {
                    s.relighting = false;
                }
                // On success the relit position becomes repeatFire, the tracking window reopens
                // and the persistent flag lowers future odds to 25%.
                if (lit) {
                    PrankRhythm.commit(p, PrankRhythm.Kind.RELIGHT);
                    s.repeatFire = s.fire;
                    s.fireUntil = now + 200L;
                    s.nextPrank = now + 600L;
                    p.getPersistentData().m_128379_("NyaLighterPrankSeen", true);
                    react(p, 0, null);
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void toss(ItemTossEvent e) {
        if (!(e.getPlayer() instanceof ServerPlayer p) || !e.getEntity().m_32055_().m_150930_(Items.f_42409_)) return;
        State s = state(p);
        // Remembers which entity was tossed and opens a 200-tick window for picking it back up.
        s.dropped = e.getEntity().m_20148_();
        s.returnUntil = p.m_9236_().m_46467_() + 200L;
        react(p, 3, e.getEntity().m_20183_());
    }

    @SubscribeEvent
    public static void pickup(PlayerEvent.ItemPickupEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || !e.getStack().m_150930_(Items.f_42409_)) return;
        State s = state(p);
        // Only the same tossed entity, picked up within the window, counts. The cue goes through
        // later because the toss cue (26 + 20 = 46 ticks) may still be busy.
        if (s.dropped != null && s.dropped.equals(e.getOriginalEntity().m_20148_())
            && p.m_9236_().m_46467_() < s.returnUntil) {
            later(p, s, 4);
            s.dropped = null;
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e) {
        // Copies each present persistent key onto the new player entity; the in-memory State is
        // not copied.
        for (var key : new String[] {"NyaLighterRollDay", "NyaLighterPrankSeen", "NyaLighterNextPrank", "NyaLighterEpoch"}) {
            if (e.getOriginal().getPersistentData().m_128441_(key)) {
                e.getEntity().getPersistentData().m_128365_(key, e.getOriginal().getPersistentData().m_128423_(key).m_6426_());
            }
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Drops the player's State so it is rebuilt fresh on the next access.
        states.remove(e.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent e) { states.clear(); }
}
