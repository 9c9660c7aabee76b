/*
 * Runs bed scenes built around a MommyBed entity, one per player at most. Right-clicking a bed
 * counts the player's uses in that bed's block data, and from the third counted use on, the bed is
 * stored as the player's home bed. Each night a once-per-second check may then queue a scene at
 * that bed or a visit elsewhere. Queued scenes wait in PENDING until their due game time and are
 * started from the server tick. ACTIVE ties each player to the bed entity running their scene;
 * operator commands can queue, stop or reset scenes, and both maps are emptied when the server
 * stops.
 */
package dev.obrofen;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BedBlockEntity;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.SleepingTimeCheckEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class BedScenes {
    /**
     * A queued scene: bed is the clicked or home bed position, or null when a demo or visit bed is
     * spawned instead; due is the game time it may start; command marks operator scenes, which
     * skip the rhythm and monster checks; visitor selects a visit away from the home bed.
     */
    private record Pending(UUID player, BlockPos bed, long due, boolean command,
        boolean visitor) {}
    /**
     * At most one queued scene per player, because every scheduler checks containsKey before
     * putting.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    /**
     * Player id to the id of the bed entity running that player's scene; tick drops entries whose
     * entity can no longer be found in any level.
     */
    private static final Map<UUID, UUID> ACTIVE = new HashMap<>();

    public static boolean active(UUID id) { return ACTIVE.containsKey(id); }
    public static boolean owns(UUID player, UUID bed) { return bed.equals(ACTIVE.get(player)); }

    /**
     * Refused during a door grab; otherwise succeeds when the player had no scene or already holds
     * this same bed, so claiming twice is harmless but a second bed is refused.
     */
    public static boolean claim(UUID player, UUID bed) {
        if (DoorGrab.active(player)) return false;
        var previous = ACTIVE.putIfAbsent(player, bed);
        return previous == null || previous.equals(bed);
    }

    /**
     * The two-argument remove only drops the entry while it still maps to this bed, so releasing a
     * stale bed cannot end another bed's claim.
     */
    public static void release(UUID player, UUID bed) { ACTIVE.remove(player, bed); }

    /**
     * Lets the player sleep at any time while their scene's bed is in stage 1, 2 or 4; other
     * stages leave the normal check untouched. The bed is looked up only in the player's current
     * level.
     */
    @SubscribeEvent
    public static void sleepTime(SleepingTimeCheckEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        UUID id = ACTIVE.get(p.m_20148_());
        if (id == null || !(p.m_284548_().m_8791_(id) instanceof MommyBed b)) return;
        int s = b.stage();
        if (s == 1 || s == 2 || s == 4) e.setResult(Event.Result.ALLOW);
    }

    /**
     * Forwards a wake click to the bed entity with this numeric id, passing the session along for
     * the bed to check.
     */
    public static void wake(ServerPlayer p, int id, UUID session) {
        if (p.m_284548_().m_6815_(id) instanceof MommyBed b) b.wakeClick(p, session);
    }

    @SubscribeEvent
    public static void use(PlayerInteractEvent.RightClickBlock e) {
        if (!(e.getEntity() instanceof ServerPlayer p) || e.getHand() != InteractionHand.MAIN_HAND
            || p.m_6144_() || p.m_5833_()) return;
        ServerLevel l = p.m_284548_();
        if (!l.m_46472_().equals(Level.f_46428_)) return;
        var s = l.m_8055_(e.getPos());
        if (!(s.m_60734_() instanceof BedBlock)) return;
        // Clicks during a running scene don't count towards familiarity.
        if (active(p.m_20148_())) return;
        // Both halves of a bed resolve to the head position, by stepping from the foot in the
        // bed's facing direction, so the packet and the use count always refer to one block.
        BlockPos head = s.m_61143_(BedBlock.f_49440_) == BedPart.HEAD ? e.getPos() : e.getPos().m_121945_(s.m_61143_(BedBlock.f_54117_));
        ModNetwork.send(p, head, ModNetwork.BED);
        rememberUse(p, head);
    }

    /**
     * Use records live per player under NyaBedUsers in the head's block entity data. A fresh
     * record counts 1, 2, then 3 and stays capped there, so every counted click from the third on
     * rewrites the player's home position, known flag and dimension.
     */
    public static void rememberUse(ServerPlayer p, BlockPos head) {
        ServerLevel l = p.m_284548_();
        if (!(l.m_7702_(head) instanceof BedBlockEntity)) return;
        CompoundTag data = l.m_7702_(head).getPersistentData();
        CompoundTag users = data.m_128469_("NyaBedUsers");
        String key = p.m_20148_().toString();
        CompoundTag record = users.m_128469_(key);
        long now = l.m_46467_();
        // Clicks within 10 game ticks of the last counted one are ignored.
        if (record.m_128441_("Last") && now - record.m_128454_("Last") < 10) return;
        int uses = Math.min(3, record.m_128451_("Uses") + 1);
        record.m_128405_("Uses", uses); record.m_128356_("Last", now);
        users.m_128365_(key, record); data.m_128365_("NyaBedUsers", users);
        // Marks the block entity changed so the edited tag gets saved.
        l.m_7702_(head).m_6596_();
        if (uses >= 3) {
            CompoundTag n = p.getPersistentData();
            // Stored as a packed long; checkNight and spawnVisitor unpack it with
            // BlockPos.m_122022_.
            n.m_128356_("NyaBedHome", head.m_121878_());
            n.m_128379_("NyaBedKnown", true);
            // Remember the dimension the home bed is in.
            n.m_128359_("NyaBedDimension", l.m_46472_().m_135782_().toString());
        }
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent e) {
        // Every subcommand needs permission level 2; the optional seconds argument, 0 to 3600,
        // delays the start.
        e.getDispatcher().register(Commands.m_82127_("obrofen")
            .then(Commands.m_82127_("bed")
                .requires(s -> s.m_6761_(2))
                .executes(c -> schedule(c.getSource().m_81375_(), 0))
                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 3600))
                    .executes(c -> schedule(c.getSource().m_81375_(),
                        IntegerArgumentType.getInteger(c, "seconds")))))
            .then(Commands.m_82127_("bed_visit")
                .requires(s -> s.m_6761_(2))
                .executes(c -> scheduleVisit(c.getSource().m_81375_(), 0))
                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 3600))
                    .executes(c -> scheduleVisit(c.getSource().m_81375_(),
                        IntegerArgumentType.getInteger(c, "seconds")))))
            .then(Commands.m_82127_("bed_stop")
                .requires(s -> s.m_6761_(2))
                .executes(c -> { var p = c.getSource().m_81375_();
                    // The queued scene is dropped first so it cannot start after the running one
                    // is cancelled.
                    PENDING.remove(p.m_20148_()); UUID id = ACTIVE.get(p.m_20148_());
                    if (id != null && p.m_284548_().m_8791_(id) instanceof MommyBed b) b.cancelScene(p);
                    return 1; }))
            .then(Commands.m_82127_("bed_reset")
                .requires(s -> s.m_6761_(2))
                .executes(c -> { c.getSource().m_81375_().getPersistentData().m_128473_("NyaBedNight"); return 1; })));
    }

    /**
     * Returns 0 outside the Overworld, during a door grab, or while a scene runs or is queued. A
     * bed hit within 6 blocks of the player's view becomes the target; otherwise at stays null and
     * tick spawns a demo bed. Seconds become ticks, so 30 seconds makes due 600 ticks ahead.
     */
    private static int schedule(ServerPlayer p, int seconds) {
        if (!p.m_9236_().m_46472_().equals(Level.f_46428_)
            || DoorGrab.active(p.m_20148_()) || active(p.m_20148_()) || PENDING.containsKey(p.m_20148_()))
            return 0;
        BlockPos at = null;
        if (p.m_19907_(6.0D, 1.0F, false) instanceof BlockHitResult h && h.m_6662_() == HitResult.Type.BLOCK
            && p.m_9236_().m_8055_(h.m_82425_()).m_60734_() instanceof BedBlock)
            at = h.m_82425_();
        PENDING.put(p.m_20148_(), new Pending(p.m_20148_(), at,
            p.m_9236_().m_46467_() + seconds * 20L, true, false));
        return 1;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        var server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Each entry is removed once handled or impossible and kept while waiting. A player who
        // left, or moved out of the Overworld, is dropped, except that visits may also start in
        // the Nether; a door grab postpones the scene instead of dropping it.
        PENDING.values().removeIf(q -> {
            ServerPlayer p = server.m_6846_().m_11259_(q.player);
            if (p == null || (!p.m_9236_().m_46472_().equals(Level.f_46428_)
                && !(q.visitor && p.m_9236_().m_46472_().equals(Level.f_46429_)))) return true;
            long now = p.m_9236_().m_46467_(); if (now < q.due) return false;
            if (DoorGrab.active(p.m_20148_())) return false;
            if (!q.command && !PrankRhythm.allows(p, PrankRhythm.Kind.BED)) return true;
            if (q.visitor && !q.command && hasMonsters(p)) return true;
            // Visits borrow the home bed, null positions spawn a demo bed, and anything else
            // awakens the queued bed in place.
            MommyBed b = q.visitor ? spawnVisitor(p) : q.bed == null ? spawnDemo(p) : MommyBed.awaken(p.m_284548_(), q.bed, p);
            if (b == null) ModNetwork.say(p, p.m_20183_(), "subtitle.tsundereblocks.bed_no_space");
            else if (!q.command) { PrankRhythm.commit(p, PrankRhythm.Kind.BED);
                p.getPersistentData().m_128356_("NyaBedNight", p.m_9236_().m_46468_() / 24000L); }
            return true;
        });
        // Everything below runs once every 20 server ticks.
        if (server.m_129921_() % 20 != 0) return;
        // A claim whose bed entity exists in no level is dropped, so a vanished bed cannot block
        // the player's future scenes.
        ACTIVE.entrySet().removeIf(entry -> {
            for (ServerLevel l : server.m_129785_()) if (l.m_8791_(entry.getValue()) != null) return false;
            return true;
        });
        for (ServerPlayer p : server.m_6846_().m_11314_()) checkNight(p);
    }

    /**
     * True when a living mob within 12 blocks horizontally and 6 vertically of the player's box is
     * an Enemy or targets the player; underAttack uses a 24 by 12 box and counts only mobs
     * targeting the player.
     */
    public static boolean hasMonsters(ServerPlayer p) {
        return !p.m_284548_().m_6443_(Mob.class,
            p.m_20191_().m_82377_(12.0D, 6.0D, 12.0D), m -> m.m_6084_()
            && (m instanceof Enemy || m.m_5448_() == p)).isEmpty();
    }
    public static boolean underAttack(ServerPlayer p) {
        return !p.m_284548_().m_6443_(Mob.class,
            p.m_20191_().m_82377_(24.0D, 12.0D, 24.0D), m -> m.m_6084_() && m.m_5448_() == p).isEmpty();
    }

    public static void checkNight(ServerPlayer p) {
        ServerLevel l = p.m_284548_();
        boolean nether = l.m_46472_().equals(Level.f_46429_);
        if ((!nether && !l.m_46472_().equals(Level.f_46428_)) || p.m_5833_() || p.m_7500_()
            || !p.m_6084_() || p.m_5803_()) return;
        CompoundTag n = p.getPersistentData();
        // The Overworld's day time is used even in the Nether; t is the position within the
        // 24000-tick day, so 61000 gives night 2 and t 13000, the first eligible tick.
        long day = l.m_7654_().m_129783_().m_46468_(), night = Math.floorDiv(day, 24000L), t = Math.floorMod(day, 24000L);
        if (t < 13000L || t > 22000L || !n.m_128471_("NyaBedKnown") || n.m_128441_("NyaBedNight") && n.m_128454_("NyaBedNight") == night) return;
        // The night is marked before the remaining checks, so a night that gets refused is not
        // retried every second.
        n.m_128356_("NyaBedNight", night);
        if (DoorGrab.active(p.m_20148_()) || active(p.m_20148_()) || PENDING.containsKey(p.m_20148_())
            || p.m_20159_() || hasMonsters(p) || !PrankRhythm.allows(p, PrankRhythm.Kind.BED)) return;
        BlockPos at = BlockPos.m_122022_(n.m_128454_("NyaBedHome"));
        // d is a squared distance: 144 is 12 blocks and 9 is 3 blocks.
        double d = at.m_203193_(p.m_20182_());
        // Within 12 blocks the scene plays at the bed itself; Nether nights are always visits.
        if (nether || d > 144.0D) {
            // A random roll below the configured chance queues a visit for immediate start.
            if (p.m_217043_().m_188500_() < (nether ? ModConfig.BED_NETHER.get()
                : ModConfig.BED_VISIT.get()))
                PENDING.put(p.m_20148_(), new Pending(p.m_20148_(), null, l.m_46467_(),
                    false, true));
            return;
        }
        // Near the bed, the scene only queues when the player is at least 3 blocks away and the
        // bed position is loaded.
        if (d >= 9.0D && l.m_46805_(at)) PENDING.put(p.m_20148_(), new Pending(p.m_20148_(), at, l.m_46467_(), false, false));
    }

    /**
     * Also allowed in the Nether, but needs a known home bed; returns 1 when queued.
     */
    public static int scheduleVisit(ServerPlayer p, int seconds) {
        if ((!p.m_9236_().m_46472_().equals(Level.f_46428_) && !p.m_9236_().m_46472_().equals(Level.f_46429_))
            || active(p.m_20148_()) || PENDING.containsKey(p.m_20148_())
            || !p.getPersistentData().m_128471_("NyaBedKnown")) return 0;
        PENDING.put(p.m_20148_(), new Pending(p.m_20148_(), null,
            p.m_9236_().m_46467_() + seconds * 20L, true, true));
        return 1;
    }

    /**
     * Resolves the stored dimension and requires a bed block at the home position there, then
     * spawns a demo bed near the player and borrows the home bed for it. If borrowing fails, the
     * new scene is cancelled and null returned.
     */
    public static MommyBed spawnVisitor(ServerPlayer p) {
        CompoundTag n = p.getPersistentData();
        if (!n.m_128471_("NyaBedKnown")) return null;
        ResourceLocation id = ResourceLocation.m_135820_(n.m_128461_("NyaBedDimension"));
        // An unparsable dimension id falls back to the Overworld.
        ResourceKey<Level> key = id == null
            ? Level.f_46428_ : ResourceKey.m_135785_(Registries.f_256858_, id);
        ServerLevel source = p.m_284548_().m_7654_().m_129880_(key);
        if (source == null) return null;
        BlockPos at = BlockPos.m_122022_(n.m_128454_("NyaBedHome"));
        if (!source.m_46739_(at)) return null;
        source.m_46745_(at);
        if (!(source.m_8055_(at).m_60734_() instanceof BedBlock)) return null;
        MommyBed b = spawnDemo(p); if (b == null) return null;
        // Give up the visit if the home bed cannot be borrowed.
        if (!b.borrowHome(source, at)) { b.cancelScene(p); return null; }
        return b;
    }

    /**
     * Tries 3 distances times 6 angles around the player's flat view direction times 5 height
     * offsets, in that order, 90 spots in all. A spot needs a loaded position, a sturdy floor, no
     * fluid, no collision and a path to the player; after 12 failed path searches the bed is
     * discarded.
     */
    public static MommyBed spawnDemo(ServerPlayer p) {
        if (active(p.m_20148_()) || DoorGrab.active(p.m_20148_())) return null;
        ServerLevel l = p.m_284548_();
        MommyBed b = TsundereBlocks.MOMMY_BED.get().m_20615_(l);
        if (b == null) return null;
        Vec3 forward = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // Looking straight up or down leaves a near-zero horizontal vector, so a fixed direction
        // is used instead.
        if (forward.m_82556_() < 0.1) forward = new Vec3(0, 0, 1);
        int searches = 0;
        for (int d : new int[] { 7, 5, 3 })
        for (int angle : new int[] { 90, -90, 135, -135, 180, 0 })
        for (int dy : new int[] { 0, -1, 1, -2, 2 }) {
            BlockPos at = BlockPos.m_274446_(p.m_20182_().m_82549_(forward.m_82524_((float) Math.toRadians(angle)).m_82490_(d))).m_7918_(0, dy, 0);
            if (!l.m_46805_(at) || !l.m_8055_(at.m_7495_()).m_60783_(l, at.m_7495_(), Direction.UP)
                || !l.m_6425_(at).m_76178_()) continue;
            b.m_7678_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D, 0.0F, 0.0F);
            b.m_6853_(true);
            if (!l.m_45786_(b)) continue;
            var path = b.m_21573_().m_6570_(p, 1);
            if (path == null || !path.m_77403_()) {
                if (++searches >= 12) { b.m_146870_(); return null; } continue;
            }
            b.initialize(p, Blocks.f_50028_.m_49966_(), at, true);
            // The claim is taken before the entity joins the level; if adding fails it is released
            // and the search goes on.
            if (!claim(p.m_20148_(), b.m_20148_())) { b.m_146870_(); return null; }
            if (l.m_7967_(b)) return b;
            release(p.m_20148_(), b.m_20148_());
        }
        b.m_146870_(); return null;
    }

    /**
     * Nothing queued or claimed carries over to the next server start in the same process.
     */
    @SubscribeEvent
    public static void stop(ServerStoppedEvent e) { PENDING.clear(); ACTIVE.clear(); }
}
