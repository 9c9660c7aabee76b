/*
 * Registers the /obrofen operator commands that trigger, inspect and reset the mod's block scenes,
 * and runs the delayed chest and furnace scenes they schedule. Each delayed request becomes a
 * Pending entry keyed by player UUID, holding the dimension id and the due time. The furnace map
 * is drained by the server tick handler and the chest map by the player tick handler. Both
 * handlers drop an entry when its player is gone or has changed dimension. Both maps are static,
 * so logout and server stop clear them explicitly.
 */
package dev.obrofen;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class SceneCommands {
    /**
     * due is the clock value read when the entry was made plus 20 per requested second, so 5
     * seconds adds 100.
     */
    private record Pending(UUID player, String dimension, long due) {}
    /**
     * Furnace requests, one per player; a new request replaces the old one through put.
     */
    private static final Map<UUID, Pending> pending = new HashMap<>();
    /**
     * Chest requests, kept apart from furnace ones so a player can have one of each pending.
     */
    private static final Map<UUID, Pending> chestPending = new HashMap<>();

    /**
     * Builds one tree under "obrofen". Every branch except rhythm's reset and quiet children has
     * the same requires check with argument 2, and each executor returns 1 on success and 0
     * otherwise.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.m_82127_("obrofen")
            .then(Commands.m_82127_("rhythm").requires(s -> s.m_6761_(2))
                .executes(c -> { ServerPlayer p = c.getSource().m_81375_();
                    // The status is built lazily by the supplier and sent with the final argument
                    // false.
                    c.getSource().m_288197_(() -> PrankRhythm.status(p), false); return 1; })
                .then(Commands.m_82127_("reset").executes(c -> {
                    PrankRhythm.reset(c.getSource().m_81375_()); return 1; }))
                .then(Commands.m_82127_("quiet").then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 3600))
                    .executes(c -> { PrankRhythm.forceQuiet(c.getSource().m_81375_(),
                        IntegerArgumentType.getInteger(c, "seconds")); return 1; }))))
            .then(Commands.m_82127_("chest_check").requires(s -> s.m_6761_(2))
                .executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    HitResult hit = p.m_19907_(6, 1, false);
                    if (hit instanceof BlockHitResult h && hit.m_6662_() == HitResult.Type.BLOCK) {
                        // The subtitle key ends with whatever Jealousy.check returns for the
                        // targeted block.
                        ModNetwork.say(p, h.m_82425_(), "subtitle.tsundereblocks.chest_check_"
                            + Jealousy.check(p, h.m_82425_()));
                        return 1;
                    }
                    // A miss is reported at the player's own position, because no block position
                    // exists.
                    ModNetwork.say(p, p.m_20183_(), "subtitle.tsundereblocks.chest_check_look");
                    return 0; }))
            .then(Commands.m_82127_("chest_break").requires(s -> s.m_6761_(2))
                .executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    HitResult hit = p.m_19907_(6, 1, false);
                    if (hit instanceof BlockHitResult h && hit.m_6662_() == HitResult.Type.BLOCK) {
                        String reason = Jealousy.breakScene(p, h.m_82425_(), true);
                        // "started" means the scene itself gives the feedback, so no subtitle is
                        // sent; any other reason becomes the key suffix.
                        if (reason.equals("started")) return 1;
                        ModNetwork.say(p, h.m_82425_(), "subtitle.tsundereblocks.chest_break_" + reason);
                        return 0;
                    }
                    ModNetwork.say(p, p.m_20183_(), "subtitle.tsundereblocks.chest_check_look");
                    return 0; }))
            .then(Commands.m_82127_("chest_scene").requires(s -> s.m_6761_(2))
                .executes(c -> scheduleChest(c.getSource(), 0))
                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 3600))
                    .executes(c -> scheduleChest(c.getSource(),
                        IntegerArgumentType.getInteger(c, "seconds")))))
            .then(Commands.m_82127_("door_grab").requires(s -> s.m_6761_(2))
                .executes(c -> { ServerPlayer p = c.getSource().m_81375_();
                    HitResult hit = p.m_19907_(6, 1, false);
                    if (hit instanceof BlockHitResult h && hit.m_6662_() == HitResult.Type.BLOCK)
                        return DoorGrab.start(p,
                            DoorGroups.resolve(p.m_284548_(), h.m_82425_()), true) ? 1 : 0;
                    return 0; }))
            .then(Commands.m_82127_("door_release").requires(s -> s.m_6761_(2))
                .executes(c -> { DoorGrab.stop(c.getSource().m_81375_()); return 1; }))
            .then(Commands.m_82127_("door_test").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("line", IntegerArgumentType.integer(1, 71)).executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    HitResult hit = p.m_19907_(6, 1, false);
                    if (hit instanceof BlockHitResult h && hit.m_6662_() == HitResult.Type.BLOCK) {
                        int n = IntegerArgumentType.getInteger(c, "line");
                        return DoorCompanion.speak(p, h.m_82425_(), n, n >= 48 && n <= 55, true)
                            ? 1 : 0;
                    }
                    return 0; })))
            .then(Commands.m_82127_("furnace").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 3600))
                    .executes(c -> { ServerPlayer p = c.getSource().m_81375_();
                        // Schedules a furnace spawn; the entry stores the dimension so tick can
                        // cancel it if the player leaves that dimension.
                        pending.put(p.m_20148_(), new Pending(p.m_20148_(),
                            p.m_9236_().m_46472_().m_135782_().toString(),
                            p.m_9236_().m_46467_() + 20L * IntegerArgumentType.getInteger(c, "seconds")));
                        return 1; })))
            .then(Commands.m_82127_("events_reset").requires(s -> s.m_6761_(2))
                .executes(c -> { ServerLevel l = c.getSource().m_81372_();
                    // Clears event state in the Bonds data, Jealousy and DoorCompanion, then
                    // resyncs each online player with LighterCompanion and resets ShyVeins
                    // introductions.
                    Bonds.get(l).resetEvents(); Jealousy.resetTransient();
                    DoorCompanion.resetTransient();
                    for (ServerPlayer p : l.m_7654_().m_6846_().m_11314_())
                        LighterCompanion.syncEventReset(p);
                    ShyVeins.resetIntroductions(l.m_7654_().m_129783_());
                    return 1; }))
            .then(Commands.m_82127_("affection").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 100))
                    .executes(c -> set(c.getSource().m_81375_(), IntegerArgumentType.getInteger(c, "value"), false))))
            .then(Commands.m_82127_("irritation").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 6))
                    .executes(c -> set(c.getSource().m_81375_(), IntegerArgumentType.getInteger(c, "value"), true)))));
    }

    /**
     * Replaces any earlier chest schedule for the player. Zero seconds spawns at once with no
     * entry; otherwise the entry waits for playerTick and the sender gets a message naming the
     * delay.
     */
    private static int scheduleChest(CommandSourceStack source, int seconds)
            throws CommandSyntaxException {
        ServerPlayer p = source.m_81375_();
        chestPending.remove(p.m_20148_());
        // The schedule was already removed, so an immediate run also cancels a pending delayed
        // one.
        if (seconds == 0) return spawnChest(p) ? 1 : 0;
        chestPending.put(p.m_20148_(), new Pending(p.m_20148_(),
            p.m_9236_().m_46472_().m_135782_().toString(),
            p.f_8924_.m_129783_().m_46467_() + 20L * seconds));
        source.m_288197_(() -> Component.m_237110_(
            "command.tsundereblocks.chest_scene_scheduled", seconds), false);
        return 1;
    }

    /**
     * A non-null result from ChestTantrums.start counts as success and holds the prank rhythm. On
     * failure the ledger's failureReason becomes the subtitle key suffix.
     */
    private static boolean spawnChest(ServerPlayer p) {
        ChestTantrums ledger = ChestTantrums.get(p.m_284548_());
        if (ledger.start(p, true) != null) { PrankRhythm.hold(p); return true; }
        ModNetwork.say(p, p.m_20183_(), "subtitle.tsundereblocks.chest_scene_" + ledger.failureReason());
        return false;
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent e) {
        // Runs once per player tick, in the END phase only, and for server players only.
        if (e.phase != TickEvent.Phase.END
            || !(e.player instanceof ServerPlayer p)) return;
        Pending q = chestPending.get(p.m_20148_());
        if (q == null) return;
        // A failed player check or a changed dimension cancels the schedule outright, not pauses
        // it.
        if (!p.m_6084_() || !q.dimension.equals(p.m_9236_().m_46472_().m_135782_().toString()))
            { chestPending.remove(p.m_20148_()); return; }
        if (p.f_8924_.m_129783_().m_46467_() < q.due) return;
        // The entry is removed before spawning, so a failed spawn is reported once and not retried
        // every tick.
        chestPending.remove(p.m_20148_()); spawnChest(p);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        chestPending.remove(e.getEntity().m_20148_());
        pending.remove(e.getEntity().m_20148_());
    }

    /**
     * Writes a mood value on the bond between the player and the targeted chest, furnace, door or
     * one listed block. Any other target returns 0.
     */
    private static int set(ServerPlayer p, int value, boolean anger) {
        if (!(p.m_19907_(6, 1, false) instanceof BlockHitResult hit) || hit.m_6662_() != HitResult.Type.BLOCK) return 0;
        ServerLevel l = p.m_284548_();
        Block b = l.m_8055_(hit.m_82425_()).m_60734_();
        if (!(b instanceof ChestBlock || b instanceof AbstractFurnaceBlock
                || b == Blocks.f_50091_ || b instanceof DoorBlock)) return 0;
        Bonds d = Bonds.get(l);
        DoorGroups.Group group = DoorGroups.resolve(l, hit.m_82425_());
        // Door groups are keyed by their root, so setting a value on any block of a group edits
        // the same bond.
        BlockPos at = group == null ? hit.m_82425_() : group.root();
        Bonds.Bond mood = d.bond(l, at, p.m_20148_());
        // Irritation writes anger and idle together; affection writes only trust.
        if (anger) { mood.anger = value; mood.idle = value; } else mood.trust = value;
        d.show(p, at, mood);
        // Doors also get a DoorStatus update carrying trust and the current lock ticks.
        if (group != null) ModNetwork.doorStatus(p,
            new ModNetwork.DoorStatus(at, mood.trust, DoorCompanion.lockTicks(l, at)), false);
        return 1;
    }

    /**
     * Spawns a furnace entity aimed at the player, or returns null after discarding it. Candidates
     * are tried in order: distance first, starting at 10 and widening, then angle, then side, then
     * height. That gives 6 × 5 × 2 × 15 = 900 spots.
     */
    public static RunningFurnace spawn(ServerPlayer p) {
        ServerLevel l = p.m_284548_();
        Vec3 f = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // Below 0.1 the derived direction is replaced by a fixed one, so side is never built from
        // a near-zero vector.
        if (f.m_82556_() < 0.1) f = new Vec3(0, 0, 1);
        Vec3 side = new Vec3(f.f_82481_, 0, -f.f_82479_); RunningFurnace entity = TsundereBlocks.RUNNING_FURNACE.get().m_20615_(l);
        if (entity == null) return null; entity.target(p.m_20148_()); int searches = 0;
        // Try spots beside the player, varying distance, angle, side and height.
        for (int dist : new int[] { 10, 9, 11, 8, 12, 7 }) for (int angle : new int[] { 0, 25, -25, 50, -50 })
            for (int sign : new int[] { 1, -1 }) for (int dy : new int[] { 0, -1, 1, -2, 2, -3, 3, -4, 4, -5, 5, -6, 6, -7, -8 }) {
                // sign flips the rotated side vector to the player's other side, and dist scales
                // it.
                Vec3 offset = side.m_82524_((float) Math.toRadians(angle)).m_82490_(sign * dist);
                BlockPos at = BlockPos.m_274446_(p.m_20182_().m_82549_(offset)).m_7918_(0, dy, 0);
                // Spots that fail any of these four block and fluid checks are skipped before the
                // entity is moved.
                if (!l.m_46805_(at) || !l.m_46739_(at) || !l.m_8055_(at.m_7495_()).m_60783_(l, at.m_7495_(), Direction.UP)
                     || !l.m_6425_(at).m_76178_()) continue;

                // The entity is centred in the block, +.5 on both horizontal axes, before the
                // remaining checks.
                entity.m_7678_(at.m_123341_() + .5, at.m_123342_(), at.m_123343_() + .5, 0, 0);
                entity.m_6853_(true);
                if (!l.m_45786_(entity)) continue;

                // Only accept a spot from which the navigator gets within six blocks of the player.
                if (++searches > 24) { entity.m_146870_(); return null; }
                Path path = entity.m_21573_().m_6570_(p, 2);
                if (path == null || path.m_77395_() == null
                        || Vec3.m_82512_(path.m_77395_().m_77288_()).m_82557_(p.m_20182_()) > 36)
                    continue;
                // A spot whose add to the level fails is skipped, and the loop keeps trying.
                if (!l.m_7967_(entity)) continue;
                PrankRhythm.hold(p); return entity;
            }
        entity.m_146870_(); return null;
    }


    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        // Furnace entries are checked once per server tick, after the tick's work.
        if (e.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer(); if (server == null) return;
        // Returning true removes the entry through the values view. Offline players and changed
        // dimensions are dropped, entries not yet due stay, and due entries get one spawn attempt
        // whatever its result.
        pending.values().removeIf(q -> {
            ServerPlayer p = server.m_6846_().m_11259_(q.player);
            if (p == null || !p.m_9236_().m_46472_().m_135782_().toString().equals(q.dimension)) return true;
            if (p.m_9236_().m_46467_() < q.due) return false;
            if (spawn(p) == null) ModNetwork.say(p, p.m_20183_(), "subtitle.tsundereblocks.furnace_no_space");
            return true;
        });
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent e) { pending.clear(); chestPending.clear(); }
}
