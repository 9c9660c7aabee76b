package dev.obrofen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Voice, lock and moods of the doors a player uses; the grab scene itself lives in DoorGrab. */
@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class DoorCompanion {
    /**
     * Situational pools of door clips, inclusive ranges, each with the face expression its cue
     * shows. Every clip from 1 to 71 but the empty 56 belongs to exactly one pool.
     */
    private enum Lines {
        /**
         * Expression ids travel to the client in each DoorCue; a line outside every pool gets 0.
         */
        PASS(1, 20, 1), MEET(21, 24, 2), UNPREPARED(25, 31, 5), PREPARED(32, 35, 1), RETURN_FIRST(36, 41, 6),
        RETURN(42, 47, 2), SLAP(48, 55, 4), REFUSE(57, 59, 7), GRAB(60, 71, 3);
        final int from, to, expression;
        Lines(int from, int to, int expression) { this.from = from; this.to = to; this.expression = expression; }
    }
    /**
     * Key for per-door state: callers use the group's root, so both leaves of a double door share
     * one entry.
     */
    private record Door(ServerLevel level, BlockPos pos) {}
    // Clips of 60 ticks (3 s) or less count as short lines.
    private static final int SHORT = 60;
    // A lock lasts 200 ticks, the most a DoorStatus carries.
    private static final int LOCK = 200;
    /**
     * Chances per click, rolled through Bonds.chance only after PrankRhythm allows that prank.
     */
    private static final double REFUSE_CHANCE = 0.12D, SLAP_CHANCE = 0.15D;
    /** Level game time until which each door is locked, and until which its current line plays. */
    private static final Map<Door, Long> LOCKS = new HashMap<>(), TALKING = new HashMap<>();

    /**
     * The companion id of a door group, created for the root on first use.
     */
    public static UUID identity(ServerLevel l, DoorGroups.Group g) {
        Bonds d = Bonds.get(l); UUID id = d.object(l, g.root());
        if (g.other() == null) return id;
        // The second leaf's bonds fold into the root's and the leaf then carries the root's id, so
        // a double door is one companion whichever leaf is used or broken.
        UUID other = d.object(l, g.other());
        if (!other.equals(id)) { d.mergeDoor(id, other); d.identity(l, g.other(), id); }
        return id;
    }

    private static int side(ServerPlayer p, DoorGroups.Group g) {
        // 1 on the side the door's facing points to, -1 on the other.
        return p.m_20182_().m_82546_(g.center()).m_82526_(Vec3.m_82528_(g.facing().m_122436_())) >= 0D ? 1 : -1;
    }
    private static int expression(int line) { for (Lines s : Lines.values()) if (line >= s.from && line <= s.to) return s.expression; return 0; }

    /**
     * Returns false without sending anything when the line has no clip (out of range or zero
     * ticks, as 56), the position is not a door, or the door is still talking and force is off.
     * Refusals and slaps force, so they cut over a playing line.
     */
    public static boolean speak(ServerPlayer p, BlockPos pos, int line, boolean slap, boolean force) {
        if (line <= 0 || line >= DoorAudio.TICKS.length || DoorAudio.TICKS[line] <= 0) return false;
        ServerLevel l = p.m_284548_(); DoorGroups.Group g = DoorGroups.resolve(l, pos); if (g == null) return false;
        long now = l.m_46467_(); Door door = new Door(l, g.root());
        if (!force && now < TALKING.getOrDefault(door, Long.MIN_VALUE)) return false;
        // Expired entries are dropped on each new line so the map does not grow with every door
        // ever used.
        TALKING.entrySet().removeIf(e -> e.getValue() <= e.getKey().level.m_46467_());
        // The door counts as talking for exactly its clip's length.
        TALKING.put(door, now + DoorAudio.TICKS[line]);
        Speech.privateVoice(p, g.root(), "door", DoorAudio.name(line), 1.2F);
        ModNetwork.DoorCue cue = new ModNetwork.DoorCue(g.root(), line, expression(line), DoorAudio.TICKS[line], slap, side(p, g));
        // Grab lines are a scene everyone close by may follow; other lines keep their caption for
        // the speaker.
        if (line >= Lines.GRAB.from) ModNetwork.doorScene(p, cue); else ModNetwork.door(p, cue);
        return true;
    }

    public static int lockTicks(ServerLevel l, BlockPos pos) {
        DoorGroups.Group g = DoorGroups.resolve(l, pos); if (g == null) return 0;
        // The remainder is clamped to 0..LOCK. Locked at time 1000 until 1200, it is 50 at 1150
        // and 0 from 1200 on.
        return (int)Math.max(0L, Math.min(LOCK, LOCKS.getOrDefault(new Door(l, g.root()), 0L) - l.m_46467_()));
    }
    private static void lock(ServerPlayer p, DoorGroups.Group g) {
        // Pruned here too, as in speak, so old locks do not pile up.
        ServerLevel l = p.m_284548_(); LOCKS.entrySet().removeIf(e -> e.getValue() <= e.getKey().level.m_46467_());
        LOCKS.put(new Door(l, g.root()), l.m_46467_() + LOCK);
        // Trust -1 leaves every onlooker's heart as it was.
        ModNetwork.doorStatus(p, new ModNetwork.DoorStatus(g.root(), -1, LOCK), true);
    }

    /** A grab starts on a clean door: no lock and no line in the way of the scene's voices. */
    public static void prepareGrab(ServerPlayer p, BlockPos pos) {
        // The key uses pos as given, not a resolved root, so callers must pass the root or nothing
        // is cleared.
        ServerLevel l = p.m_284548_(); Door door = new Door(l, pos.m_7949_()); TALKING.remove(door);
        // Only a door still locked gets a status with lock 0 sent, so its client drops the lock
        // display.
        if (LOCKS.getOrDefault(door, 0L) > l.m_46467_()) ModNetwork.doorStatus(p, new ModNetwork.DoorStatus(pos, -1, 0), true);
        LOCKS.remove(door);
    }
    public static void stopGrabVoices(ServerPlayer p, BlockPos pos) {
        TALKING.remove(new Door(p.m_284548_(), pos.m_7949_()));
        // Every grab clip is stopped by id on this player's client, whichever one is playing.
        for (int n = Lines.GRAB.from; n <= Lines.GRAB.to; n++) p.f_8906_.m_9829_(new ClientboundStopSoundPacket(new ResourceLocation(TsundereBlocks.ID, DoorAudio.name(n)), SoundSource.BLOCKS));
    }
    /**
     * Locks and talk times live only in memory and hold levels, so they are dropped when the
     * server stops.
     */
    public static void resetTransient() { LOCKS.clear(); TALKING.clear(); }

    /**
     * Picks a clip number from the pool: clips of at most SHORT ticks are short, the rest long,
     * and Speech.choose draws per pool and length.
     */
    private static int pick(ServerPlayer p, Lines pool) {
        List<String> brief = new ArrayList<>(), full = new ArrayList<>();
        for (int n = pool.from; n <= pool.to; n++) (DoorAudio.TICKS[n] <= SHORT ? brief : full).add(DoorAudio.name(n));
        // doorShortLineChance only decides when the pool has both lengths.
        boolean small = full.isEmpty() || !brief.isEmpty() && p.m_217043_().m_188500_() < ModConfig.DOOR_SHORT.get();
        // The clip number is parsed from the chosen name after its first five characters.
        return Integer.parseInt(Speech.choose(p, "door_" + pool.name().toLowerCase(Locale.ROOT) + (small ? "_short" : "_long"), small ? brief : full).substring(5));
    }

    /**
     * Cancelled with CONSUME, the click neither toggles the door nor falls through to other
     * handling.
     */
    private static void deny(PlayerInteractEvent.RightClickBlock e) { e.setCanceled(true); e.setCancellationResult(InteractionResult.CONSUME); }

    @SubscribeEvent
    public static void use(PlayerInteractEvent.RightClickBlock e) {
        // Only the main-hand click counts, so one use is handled once and not once per hand.
        if (!(e.getEntity() instanceof ServerPlayer p) || e.getHand() != InteractionHand.MAIN_HAND || p.m_5833_()) return;
        ServerLevel l = p.m_284548_(); BlockState state = l.m_8055_(e.getPos());
        if (!DoorGroups.supported(state)) return;
        // While DoorGrab owns the door, its scene handles every click.
        DoorGroups.Group g = DoorGroups.resolve(l, e.getPos()); if (g == null || DoorGrab.owns(l, g.root())) return;
        // A locked door refuses everyone, sneaking or not; other sneak clicks stay vanilla.
        if (lockTicks(l, g.root()) > 0) { deny(e); return; }
        if (p.m_6144_()) return;
        Bonds d = Bonds.get(l); UUID id = identity(l, g); Bonds.Bond b = d.bond(id, p.m_20148_());
        // Bond time comes from the server's m_129783_ level, not the door's, so bonds keep one
        // clock across dimensions.
        long now = l.m_7654_().m_129783_().m_46467_(); b.grow(now); d.m_77762_();
        // Trust goes out before any outcome, so the heart updates even when the door then refuses
        // or slaps.
        ModNetwork.doorStatus(p, new ModNetwork.DoorStatus(g.root(), b.trust, 0), false);
        // closed is read from the state before the click, so it means the player is opening the
        // door.
        boolean closed = !state.m_61143_(DoorBlock.f_52727_); int side = side(p, g); BlockPos at = g.root();
        // From trust 100 a grab may start instead; once it has, the click is consumed and nothing
        // else runs.
        if (b.trust >= 100 && DoorGrab.attempt(p, g)) { deny(e); return; }
        // The first use of a door introduces it; it is a passage (and so a possible departure) too.
        if (b.doorSince < 0) { b.doorSince = now; DoorJourneys.get(p).leave(p, id, at); speak(p, at, pick(p, Lines.MEET), false, false); return; }
        // A refusal only meets an opening: the door stays shut and locks for everyone.
        if (closed && PrankRhythm.allows(p, PrankRhythm.Kind.DOOR_REFUSE) && d.chance(p, "door_refuse", REFUSE_CHANCE)) {
            PrankRhythm.commit(p, PrankRhythm.Kind.DOOR_REFUSE); deny(e); lock(p, g); speak(p, at, pick(p, Lines.REFUSE), false, true); return;
        }
        if (PrankRhythm.allows(p, PrankRhythm.Kind.DOOR_SLAP) && d.chance(p, "door_slap", SLAP_CHANCE)) {
            PrankRhythm.commit(p, PrankRhythm.Kind.DOOR_SLAP); speak(p, at, pick(p, Lines.SLAP), true, true); return;
        }
        // Every passage is a possible departure; coming back from far away through this door is a
        // return, and the side the player came home from is remembered as outside.
        DoorJourneys j = DoorJourneys.get(p); boolean back = j.returned(p, id); j.leave(p, id, at);
        if (back) {
            // The first return ever uses RETURN_FIRST, later ones RETURN; doorMisses counts them.
            Lines pool = b.doorMisses == 0 ? Lines.RETURN_FIRST : Lines.RETURN; b.doorMisses++; b.doorSide = side; d.m_77762_();
            speak(p, at, pick(p, pool), false, false); return;
        }
        Lines pool = Lines.PASS;
        // Opening from the inside is a departure: the gear is judged against the armour worn last time.
        if (closed && b.doorSide != 0 && side != b.doorSide) {
            // doorSide 0 means no return was recorded yet, so the first departures are never
            // judged.
            DoorJourneys.Gear gear = DoorJourneys.inspect(p); boolean ready = gear.prepared(b.doorArmorHash); b.doorArmorHash = gear.armorHash(); d.m_77762_();
            if (!ready) { speak(p, at, pick(p, Lines.UNPREPARED), false, false); return; }
            pool = Lines.PREPARED;
        }
        // Plain passes and prepared departures speak only with the doorChat chance.
        if (p.m_217043_().m_188500_() < ModConfig.DOOR_CHAT.get()) speak(p, at, pick(p, pool), false, false);
    }

    // Trips turn far once a second, so a return can be told apart from a short walk.
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e) { if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p && p.f_19797_ % 20 == 0) DoorJourneys.get(p).check(p); }
    /**
     * A new server run starts with no locks and no talking doors.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent e) { resetTransient(); }
}
