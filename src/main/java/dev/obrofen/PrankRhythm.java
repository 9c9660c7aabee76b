/*
 * Paces pranks per player in waves: each wave has a budget of 4 cost points and lasts 900 ticks,
 * then the player rests quietly until fresh activity resumes a wave. Prank code asks allows or
 * allowsProvoked before acting and calls commit afterwards, while reserve and hold stretch the
 * busy window around longer scenes. Event handlers feed activity from block use, mining and
 * walking, and damage blocks pranks for a while. Per-player State is saved with the world, but
 * tracked positions live only in memory.
 */
package dev.obrofen;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class PrankRhythm extends SavedData {
    /**
     * A kind's cost is charged against the wave budget of 4, so one cost-4 kind uses a whole wave,
     * and cost 4 also selects the longer cooldowns and gaps.
     */
    public enum Kind {
        DOOR_SLAP(1), DOOR_REFUSE(1), DOOR_GRAB(4),
        CHEST_CLING(1), CHEST_SLAM(2), CHEST_CHASE(4), CHEST_THROW(4), CHEST_BREAK(4),
        CRAFT_MOVE(1), CRAFT_FAKE(1), CRAFT_DROP(2), CRAFT_FLIGHT(2),
        FURNACE_FUEL(2), FURNACE_SPOIL(2), FURNACE_FIRE(2), FURNACE_CHASE(4),
        LIGHTER(4), RELIGHT(2), BED(4);

        public final int cost;
        Kind(int cost) { this.cost = cost; }
    }

    public static final class State {
        /**
         * Absolute tick values read through now(p); a waveEnd of zero means no wave is running.
         */
        public long epoch, waveEnd, quietUntil, gapUntil, busyUntil;
        /**
         * Starting far in the past lets the first action pulse at once.
         */
        public long lastAction = -100_000, lastPulse = -100_000, damageUntil, forcedUntil;
        public int spent, activity;
        public boolean quiet;
        private boolean legacy;
        public final EnumMap<Kind, Long> recent = new EnumMap<>(Kind.class);
        /**
         * Activity rises at most once per 100 ticks and caps at 3, so actions at ticks 0, 100 and
         * 200 reach 3.
         */
        public void action(long now) {
            lastAction = now;
            if (now - lastPulse >= 100) { lastPulse = now; activity = Math.min(3, activity + 1); }
        }
        public void quiet(long now, int rest) {
            quiet = true; quietUntil = Math.max(quietUntil, now + rest); activity = 0; waveEnd = 0;
        }
        /**
         * A quiet player resumes only once quiet and busy deadlines have passed, activity is 3 and
         * the last action is at most 600 ticks old; the new wave starts with an empty budget.
         */
        public void advance(long now, int rest) {
            if (!quiet && waveEnd > 0 && now >= waveEnd) quiet(now, rest);
            if (quiet && now >= quietUntil && now >= busyUntil && activity >= 3 && now - lastAction <= 600) {
                quiet = false; spent = 0; activity = 0; waveEnd = now + 900;
            }
        }
        /**
         * The Long.MIN_VALUE / 2 default keeps the addition from overflowing for unused kinds.
         * Cooldown is 600 ticks for cost 4, else 100, doubled while quiet: a DOOR_GRAB at tick
         * 1000 during quiet is next allowed at 2200.
         */
        public boolean permits(Kind k, long now) {
            return now >= forcedUntil && now >= gapUntil && now >= busyUntil && now >= damageUntil
                && now >= recent.getOrDefault(k, Long.MIN_VALUE / 2) + (k.cost == 4 ? 600L : 100L) * (quiet ? 2 : 1);
        }
        /**
         * The first commit outside a wave opens one of 900 ticks; spent 2 plus CHEST_SLAM reaches
         * 4 and starts the rest.
         */
        public void commit(Kind k, long now, int rest) {
            if (waveEnd == 0) waveEnd = now + 900;
            spent = Math.min(4, spent + k.cost); recent.put(k, now);
            // Gap after any prank: 100 ticks for cost 4, 20 for cost 1, 40 for cost 2, doubled
            // while quiet.
            gapUntil = now + (k.cost == 4 ? 100L : k.cost == 1 ? 20L : 40L) * (quiet ? 2 : 1);
            if (k.cost == 4) busyUntil = Math.max(busyUntil, now + 40);
            if (spent >= 4 && !quiet) quiet(now, rest);
        }
        public CompoundTag save() {
            CompoundTag n = new CompoundTag();
            // This entry is what makes load treat the data as current rather than legacy.
            n.m_128405_("SoftVersion", 1);
            n.m_128356_("ForcedUntil", forcedUntil);
            n.m_128356_("Epoch", epoch); n.m_128356_("Wave", waveEnd); n.m_128356_("QuietUntil", quietUntil);
            n.m_128356_("Gap", gapUntil); n.m_128356_("Busy", busyUntil); n.m_128356_("Action", lastAction);
            n.m_128356_("Pulse", lastPulse); n.m_128356_("Damage", damageUntil);
            n.m_128405_("Spent", spent); n.m_128405_("Activity", activity); n.m_128379_("Quiet", quiet);
            CompoundTag rs = new CompoundTag();
            recent.forEach((k, v) -> rs.m_128356_(k.name(), v));
            n.m_128365_("Recent", rs); return n;
        }
        public static State load(CompoundTag n) {
            State s = new State();
            // Data saved without a version tag gets its timers clamped on first use
            s.legacy = !n.m_128441_("SoftVersion");
            s.forcedUntil = n.m_128454_("ForcedUntil"); s.epoch = n.m_128454_("Epoch");
            s.waveEnd = n.m_128454_("Wave"); s.quietUntil = n.m_128454_("QuietUntil");
            s.gapUntil = n.m_128454_("Gap"); s.busyUntil = n.m_128454_("Busy");
            s.lastAction = n.m_128454_("Action"); s.lastPulse = n.m_128454_("Pulse");
            // Stored counters are clamped back into 0..4 and 0..3 so the budget arithmetic stays
            // in range.
            s.damageUntil = n.m_128454_("Damage"); s.spent = Math.max(0, Math.min(4, n.m_128451_("Spent")));
            s.activity = Math.max(0, Math.min(3, n.m_128451_("Activity"))); s.quiet = n.m_128471_("Quiet");
            CompoundTag rs = n.m_128469_("Recent");
            // Only names of current Kind constants are read back; other entries are dropped.
            for (Kind k : Kind.values()) if (rs.m_128441_(k.name())) s.recent.put(k, rs.m_128454_(k.name()));
            return s;
        }
    }

    private final Map<UUID, State> players = new HashMap<>();
    private record Position(String dimension, Vec3 pos) {}
    /**
     * Static and never saved, so movement tracking restarts after a relog or restart.
     */
    private static final Map<UUID, Position> positions = new HashMap<>();

    private static PrankRhythm get(ServerPlayer p) {
        return p.f_8924_.m_129783_().m_8895_()
            .m_164861_(PrankRhythm::load, PrankRhythm::new, "tsundere_prank_rhythm");
    }
    private static long now(ServerPlayer p) { return p.f_8924_.m_129783_().m_46467_(); }
    /**
     * A state whose epoch differs from the one Bonds reports is replaced; the fresh one counts now
     * as the last action so allows does not refuse it for inactivity.
     */
    private State state(ServerPlayer p) {
        long epoch = Bonds.get(p.m_284548_()).eventEpoch();
        State s = players.get(p.m_20148_());
        if (s == null || s.epoch != epoch) { s = new State(); s.epoch = epoch; s.lastAction = now(p); players.put(p.m_20148_(), s); m_77762_(); }
        // Legacy timers are cut once to at most 40 ticks ahead.
        if (s.legacy) {
            s.gapUntil = Math.min(s.gapUntil, now(p) + 40);
            s.busyUntil = Math.min(s.busyUntil, now(p) + 40);
            s.legacy = false;
            m_77762_();
        }
        return s;
    }
    /**
     * Rest in ticks is a random whole number of seconds from QUIET_MIN to QUIET_MAX, with max
     * raised to min if lower; 30 and 60 give 600 to 1200 ticks.
     */
    private static int rest(ServerPlayer p) {
        int min = ModConfig.QUIET_MIN.get(), max = Math.max(min, ModConfig.QUIET_MAX.get());
        return 20 * (min + p.m_217043_().m_188503_(max - min + 1));
    }

    /**
     * Any listed player check or a running scene from DoorGrab, BedScenes, LighterRampage or
     * ChestTantrums refuses the prank before state is advanced.
     */
    public static boolean allows(ServerPlayer p, Kind kind) {
        if (!ModConfig.PRANK_RHYTHM.get()) return true;
        if (!p.m_6084_() || p.m_5833_() || p.m_5803_() || p.m_21255_() || p.m_20159_()
            || p.m_6060_() || p.m_21223_() < 6
            || DoorGrab.active(p.m_20148_()) || BedScenes.active(p.m_20148_())
            || LighterRampage.running(p) || ChestTantrums.get(p.m_284548_()).active(p.m_20148_())) return false;
        PrankRhythm d = get(p); State s = d.state(p); long now = now(p);
        // A random rest is drawn only when this call ends the wave; advance never uses the other
        // value.
        s.advance(now, !s.quiet && s.waveEnd > 0 && now >= s.waveEnd ? rest(p) : 20 * ModConfig.QUIET_MIN.get());
        d.m_77762_();
        // Players idle for over 1200 ticks get no pranks even with a free cooldown.
        return now - s.lastAction <= 1200 && s.permits(kind, now);
    }

    /** Direct provocations use shorter cooldowns and skip the activity, gap and quiet checks. */
    public static boolean allowsProvoked(ServerPlayer p, Kind kind) {
        if (kind != Kind.FURNACE_CHASE && kind != Kind.FURNACE_FUEL
            && kind != Kind.FURNACE_FIRE && kind != Kind.CHEST_CHASE)
            throw new IllegalArgumentException("Not a direct provocation");
        if (!p.m_6084_() || p.m_5833_() || p.m_5803_() || p.m_20159_()
            || DoorGrab.active(p.m_20148_()) || BedScenes.active(p.m_20148_())
            || LighterRampage.running(p) || ChestTantrums.get(p.m_284548_()).active(p.m_20148_())) return false;
        // Unlike allows, the scene checks run even when pacing is switched off.
        if (!ModConfig.PRANK_RHYTHM.get()) return true;
        PrankRhythm d = get(p); State s = d.state(p); long now = now(p);
        // Only busyUntil and a per-kind cooldown apply: 200 ticks for the two cost-4 chases, 40
        // for the cost-2 furnace kinds, never doubled.
        return now >= s.busyUntil
            && now >= s.recent.getOrDefault(kind, Long.MIN_VALUE / 2)
                + (kind.cost == 4 ? 200L : 40L);
    }
    /**
     * If a wave is running, its end stays one tick past the reservation so it cannot expire
     * mid-scene: reserving 60 at tick 500 gives busy 560 and a wave end of at least 561.
     */
    public static void reserve(ServerPlayer p, int ticks) { if (!ModConfig.PRANK_RHYTHM.get()) return; PrankRhythm d = get(p); State s = d.state(p); long until = now(p) + ticks; s.busyUntil = Math.max(s.busyUntil, until); if (s.waveEnd > 0) s.waveEnd = Math.max(s.waveEnd, until + 1); d.m_77762_(); }
    public static void commit(ServerPlayer p, Kind kind) { if (!ModConfig.PRANK_RHYTHM.get()) return; PrankRhythm d = get(p); d.state(p).commit(kind, now(p), rest(p)); d.m_77762_(); }
    /** Keeps the player busy and quiet while a long scene is running for them. */
    public static void hold(ServerPlayer p) { if (!ModConfig.PRANK_RHYTHM.get()) return; PrankRhythm d = get(p); State s = d.state(p); long now = now(p); s.busyUntil = Math.max(s.busyUntil, now + 40); if (!s.quiet) s.quiet(now, 20 * ModConfig.QUIET_MIN.get()); d.m_77762_(); }
    public static void activity(ServerPlayer p) { if (!ModConfig.PRANK_RHYTHM.get()) return; PrankRhythm d = get(p); d.state(p).action(now(p)); d.m_77762_(); }
    /**
     * Runs even with pacing off, dropping both saved state and tracked position.
     */
    public static void reset(ServerPlayer p) { PrankRhythm d = get(p); d.players.remove(p.m_20148_()); d.m_77762_(); positions.remove(p.m_20148_()); }
    /**
     * Ignores the config switch; forcedUntil blocks allows until it passes, but allowsProvoked
     * never reads it.
     */
    public static void forceQuiet(ServerPlayer p, int seconds) { PrankRhythm d = get(p); State s = d.state(p); s.quiet(now(p), seconds * 20); s.forcedUntil = now(p) + seconds * 20; d.m_77762_(); }
    public static Component status(ServerPlayer p) {
        if (!ModConfig.PRANK_RHYTHM.get()) return Component.m_237115_("command.tsundereblocks.rhythm_off");
        PrankRhythm d = get(p); State s = d.state(p); long now = now(p);
        s.advance(now, !s.quiet && s.waveEnd > 0 && now >= s.waveEnd ? rest(p) : 20 * ModConfig.QUIET_MIN.get()); d.m_77762_();
        // Rounds up to whole seconds, so 21 ticks show as 2.
        if (now < s.forcedUntil) return Component.m_237110_("command.tsundereblocks.rhythm_paused", (s.forcedUntil - now + 19) / 20);
        return Component.m_237110_(s.quiet ? "command.tsundereblocks.rhythm_quiet" : "command.tsundereblocks.rhythm_active", s.quiet ? Math.max(0, (s.quietUntil - now + 19) / 20) : 4 - s.spent, s.activity);
    }

    /**
     * Only the main hand counts, since the event fires once per hand.
     */
    @SubscribeEvent public static void touch(PlayerInteractEvent.RightClickBlock e) { if (e.getEntity() instanceof ServerPlayer p && e.getHand() == InteractionHand.MAIN_HAND) { Block b = p.m_9236_().m_8055_(e.getPos()).m_60734_(); if (b instanceof ChestBlock || b instanceof AbstractFurnaceBlock || b instanceof DoorBlock || b instanceof BedBlock || b == Blocks.f_50091_) activity(p); } }
    @SubscribeEvent public static void mine(BlockEvent.BreakEvent e) { if (e.getPlayer() instanceof ServerPlayer p) activity(p); }
    @SubscribeEvent public static void damage(LivingDamageEvent e) { if (e.getEntity() instanceof ServerPlayer p && e.getAmount() > 0 && ModConfig.PRANK_RHYTHM.get()) { PrankRhythm d = get(p); d.state(p).damageUntil = now(p) + 200; d.m_77762_(); } }
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e) {
        // Runs once per 20 ticks, at the end phase.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p) || p.f_19797_ % 20 != 0 || !ModConfig.PRANK_RHYTHM.get()) return;
        Position at = positions.get(p.m_20148_()); String dim = p.m_9236_().m_46472_().m_135782_().toString();
        // A new player or a dimension change only anchors the position, without counting as
        // activity.
        if (at == null || !at.dimension.equals(dim)) positions.put(p.m_20148_(), new Position(dim, p.m_20182_()));
        else {
            // The anchor moves only when the threshold of 16 is reached, so slow movement builds
            // up until it counts.
            if (!p.m_20159_() && !p.m_5803_() && p.m_20182_().m_82557_(at.pos) >= 16) {
                activity(p); positions.put(p.m_20148_(), new Position(dim, p.m_20182_()));
            }
            // Calling hold each second refreshes a 40-tick busy window, keeping it closed for the
            // whole scene.
            if (DoorGrab.active(p.m_20148_()) || BedScenes.active(p.m_20148_())
                || LighterRampage.running(p) || ChestTantrums.get(p.m_284548_()).active(p.m_20148_())) hold(p);
        }
    }
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e) { if (e.getEntity() instanceof ServerPlayer p && ModConfig.PRANK_RHYTHM.get()) { PrankRhythm d = get(p); d.state(p); d.m_77762_(); } }

    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { positions.remove(e.getEntity().m_20148_()); }
    /**
     * Tracked positions are cleared so none carry into a later server run in the same process.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent e) { positions.clear(); }

    public static PrankRhythm load(CompoundTag n) {
        PrankRhythm d = new PrankRhythm(); CompoundTag users = n.m_128469_("Players");
        // Keys that are not valid UUIDs are skipped instead of failing the whole load.
        for (String key : users.m_128431_()) try { d.players.put(UUID.fromString(key), State.load(users.m_128469_(key))); } catch (IllegalArgumentException ignored) {}
        return d;
    }
    /**
     * Writes each player's state under Players keyed by UUID string, the layout load reads back.
     */
    @Override public CompoundTag m_7176_(CompoundTag n) { CompoundTag users = new CompoundTag(); players.forEach((id, s) -> users.m_128365_(id.toString(), s.save())); n.m_128365_("Players", users); return n; }
}
