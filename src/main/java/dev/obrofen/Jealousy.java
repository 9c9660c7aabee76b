/*
 * Runs the server-side chest jealousy scenes: a chest throw handed to ChestTantrums, and a staged
 * break of a single chest near the player. Callers use check and tryStart for throws, onPlaced
 * queues freshly placed chests, and tick drives everything else. Three static queues hold timed
 * work: placed chests waiting two ticks, strikes waiting seven ticks before breakTarget, and
 * pending throws retried after transient failures. Each queued entry snapshots the chest's Bonds
 * identity, and most also snapshot the event epoch, so the work is dropped if the chest was
 * replaced or the epoch moved on. All state is per server and is cleared on logout and server
 * stop.
 */
package dev.obrofen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class Jealousy {
  /**
   * A break scheduled by breakScene; targetId is the chest identity at scheduling time, due is
   * seven ticks later, and forced carries the creativePreview flag so the tick skips rhythm checks
   * for it.
   */
  private record Strike(ServerPlayer player, ServerLevel level, BlockPos target, UUID targetId, long due, long epoch, boolean forced) {}
  /**
   * Capped at 128 entries by breakScene, which answers "busy" once full.
   */
  private static final List<Strike> strikes = new ArrayList<>();
  /* Chests a player just placed; once the short delay has passed and the chest is still the same
     object, a break scene is attempted on it. Queue size is capped below. */
  private record Placed(ServerPlayer player, ServerLevel level, BlockPos pos, UUID identity, long due) {}
  private static final List<Placed> placed = new ArrayList<>();
  /* A chest throw that failed for a transient reason, retried every second until it expires. */
  private static final class Pending {
    final ServerPlayer player;
    final ServerLevel level;
    final BlockPos target;
    final UUID identity;
    final long epoch, expires;
    long next;
    /**
     * Identity and epoch are captured at creation so advancePending can drop the retry when the
     * chest is replaced or the epoch changes; next starts 20 ticks out and expires at 200, so with
     * advancePending running every ten ticks there are about nine attempts.
     */
    Pending(ServerPlayer p, BlockPos pos) { player = p; level = p.m_284548_(); target = pos.m_7949_(); identity = Bonds.get(level).object(level, pos); epoch = Bonds.get(level).eventEpoch();
      next = level.m_46467_() + 20; expires = level.m_46467_() + 200; }
  }
  /**
   * Keyed by player, so each player has at most one queued retry and a new one replaces the old.
   */
  private static final Map<UUID, Pending> pending = new HashMap<>();
  /* Earliest game time at which a player's next throw attempt may run. */
  private static final Map<UUID, Long> retryAfter = new HashMap<>();
  /* Last failure reason told to each player, so an unchanged reason is only said once. */
  private static final Map<UUID, String> notified = new HashMap<>();
  /**
   * Clears every transient queue and map; Bonds data and chest marks are untouched.
   */
  public static void resetTransient() {
    pending.clear();
    retryAfter.clear();
    notified.clear();
    strikes.clear();
    placed.clear();
  }

  /**
   * Entries beyond 128 are silently dropped; the two-tick delay lets the placement finish before
   * tick checks that the identity still matches.
   */
  public static void onPlaced(ServerPlayer p, BlockPos pos) {
    if (placed.size() < 128)
      placed.add(new Placed(p, p.m_284548_(), pos.m_7949_(),
        Bonds.get(p.m_284548_()).object(p.m_284548_(), pos), p.m_9236_().m_46467_() + 2));
  }
  /**
   * The default reach of 36.0 is tighter than the 49.0 used by targetCheck, so a chest can report
   * "ready" and still be refused here.
   */
  private static boolean eligible(ServerPlayer p, BlockPos pos) { return eligible(p, pos, 36.0); }

  private static boolean eligible(ServerPlayer p, BlockPos pos, double reachSquared) {
    ServerLevel level = p.m_284548_(); Bonds bonds = Bonds.get(level);
    Bonds.Home home = bonds.sceneHome(level, p.m_20148_());
    // Rejects a missing or negative-state scene home, the home chest itself (same dimension string
    // and position), players failing the liveness and ability checks, and chests beyond
    // reachSquared.
    if (home == null || home.state() < 0 || (home.dimension().equals(level.m_46472_().m_135782_().toString())
      && home.pos().equals(pos)) || !p.m_6084_() || p.m_5833_() || p.m_6144_() || !p.m_150110_().f_35938_
      || !level.m_46805_(pos) || !level.m_7966_(p, pos)
      || p.m_20238_(Vec3.m_82512_(pos)) > reachSquared) return false;
    BlockState state = level.m_8055_(pos);
    if (!(state.m_60734_() instanceof ChestBlock) || state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) return false;
    if (level.m_7702_(pos) instanceof ChestBlockEntity chest
        && !chest.m_187482_().m_128461_("Lock").isEmpty()) return false;
    UUID id = bonds.object(level, pos), owner = bonds.owner(id);
    // A chest owned by someone else is refused; one with no owner passes here and is judged later
    // by protectedUnknown.
    if (bonds.isHome(level, pos, p.m_20148_()) || id.equals(home.id()) || (owner != null && !owner.equals(p.m_20148_()))) return false;
    // Records village loot as a side effect; the chest is eligible either way.
    rememberVillageLoot(level, pos);
    return true;
  }

  /**
   * Returns true when the chest was already marked or its loot table path starts with the village
   * prefix; the mark is written to persistent data so later calls succeed after the table entry is
   * gone.
   */
  public static boolean rememberVillageLoot(ServerLevel level, BlockPos pos) {
    if (!(level.m_7702_(pos) instanceof ChestBlockEntity chest)) return false;
    CompoundTag data = chest.getPersistentData();
    if (data.m_128471_("NyaVillageLoot")) return true;
    // A village loot table is marked once, so the mark remains after the table itself is gone.
    if (chest.m_187482_().m_128461_("LootTable").startsWith("minecraft:chests/village/")) {
      data.m_128379_("NyaVillageLoot", true); chest.m_6596_(); return true;
    }
    return false;
  }

  private static boolean protectedUnknown(ServerPlayer p, BlockPos pos) {
    /* Outside singleplayer, a chest without a known owner is only allowed once it is known to be
       village loot. */
    return !p.m_284548_().m_7654_().m_129792_()
      && Bonds.get(p.m_284548_()).owner(Bonds.get(p.m_284548_()).object(p.m_284548_(), pos)) == null
      && !rememberVillageLoot(p.m_284548_(), pos);
  }

  /**
   * Checks run in a fixed order, so the first failing one names the reason; for example a sneaking
   * player with no home gets "sneaking", not "no_home". "ready" means every check passed.
   */
  private static String targetCheck(ServerPlayer p, BlockPos pos) {
    ServerLevel level = p.m_284548_(); Bonds bonds = Bonds.get(level);
    if (!ModConfig.JEALOUSY.get()) return "disabled";
    if (p.m_5833_() || !p.m_6084_() || !p.m_150110_().f_35938_) return "player";
    if (p.m_6144_()) return "sneaking";
    if (bonds.sceneHome(level, p.m_20148_()) == null) return "no_home";
    if (ChestTantrums.get(level).active(p.m_20148_())) return "active";
    if (pending.containsKey(p.m_20148_())) return "pending";
    // Blocks the player if any strike is theirs, or if any strike already aims at this chest in
    // this level.
    if (strikes.stream().anyMatch(s -> s.player.m_20148_().equals(p.m_20148_()) || (s.level == level && s.target.equals(pos)))) return "active";
    BlockState state = level.m_8055_(pos);
    if (!(state.m_60734_() instanceof ChestBlock) || state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) return "single";
    if (bonds.isHome(level, pos, p.m_20148_())) return "own_home";
    UUID owner = bonds.owner(bonds.object(level, pos));
    if (owner != null && !owner.equals(p.m_20148_())) return "other_player";
    if (!level.m_7966_(p, pos)) return "protected";
    if (level.m_7702_(pos) instanceof ChestBlockEntity chest
        && !chest.m_187482_().m_128461_("Lock").isEmpty()) return "locked";
    if (p.m_20238_(Vec3.m_82512_(pos)) > 49.0) return "far";
    return "ready";
  }

  /**
   * The cooldown only applies after the first throw scene has been seen, so a player's first throw
   * is never reported as "cooldown".
   */
  public static String check(ServerPlayer p, BlockPos pos) {
    String reason = targetCheck(p, pos); if (!reason.equals("ready")) return reason;
    if (!PrankRhythm.allows(p, PrankRhythm.Kind.CHEST_THROW)) return "rhythm";
    Bonds bonds = Bonds.get(p.m_284548_());
    return bonds.hasSeen(p, "chest_throw_scene") && !bonds.jealousyReady(p.m_20148_(), p.m_9236_().m_46467_())
      ? "cooldown" : "ready";
  }

  public static boolean tryStart(ServerPlayer p, BlockPos pos) {
    // A strike already aimed at this chest counts as handled, so the caller is told true without
    // starting anything new.
    if (strikes.stream().anyMatch(s -> s.level == p.m_284548_() && s.target.equals(pos))) return true;
    ServerLevel level = p.m_284548_(); Bonds bonds = Bonds.get(level); long now = level.m_46467_();
    Pending old = pending.get(p.m_20148_());
    // A stale retry from an earlier epoch is discarded together with its retry gate, so it cannot
    // block the new attempt.
    if (old != null && old.epoch != bonds.eventEpoch()) {
      pending.remove(p.m_20148_());
      retryAfter.remove(p.m_20148_());
    }
    if (!targetCheck(p, pos).equals("ready") || !eligible(p, pos) || now < retryAfter.getOrDefault(p.m_20148_(), 0L)) return false;
    if (!PrankRhythm.allows(p, PrankRhythm.Kind.CHEST_THROW)) return false;
    boolean firstScene = !bonds.hasSeen(p, "chest_throw_scene");
    if (!firstScene && !bonds.jealousyReady(p.m_20148_(), now)) return false;
    // A failed chance roll still costs a 200-tick cooldown; the first scene skips both the
    // cooldown and the roll.
    if (!firstScene && p.m_217043_().m_188500_() >= ModConfig.JEALOUS_CHANCE.get()) { bonds.jealousyCooldown(p.m_20148_(), now + 200); return false; }
    if (ChestTantrums.get(level).start(p) != null) { thrown(p); return true; }
    // Any failed start blocks new attempts for 40 ticks.
    retryAfter.put(p.m_20148_(), now + 40);
    String reason = ChestTantrums.get(level).failureReason();
    // Only "space" and "open" failures are queued for retry; other reasons just fail.
    if ((reason.equals("space") || reason.equals("open")) && pending.size() < 128)
      pending.put(p.m_20148_(), new Pending(p, pos));
    // notified.put returns the previous reason, so the subtitle plays only when the reason
    // differs; for example "space" then "space" speaks once, while "space" then "open" speaks
    // twice.
    if (firstScene && !reason.equals(notified.put(p.m_20148_(), reason)))
      ModNetwork.say(p, pos, "subtitle.tsundereblocks.chest_scene_" + reason);
    return false;
  }

  /**
   * Clearing retryAfter and notified here means a later failure is announced again and is not
   * delayed.
   */
  private static void thrown(ServerPlayer p) {
    PrankRhythm.commit(p, PrankRhythm.Kind.CHEST_THROW);
    Bonds bonds = Bonds.get(p.m_284548_()); bonds.markSeen(p, "chest_throw_scene");
    bonds.jealousyCooldown(p.m_20148_(), p.m_9236_().m_46467_() + 2400);
    retryAfter.remove(p.m_20148_());
    notified.remove(p.m_20148_());
  }


  /**
   * The chest must report zero from the same call that breakScene turns into "open", and creative
   * players pass only in preview mode.
   */
  private static boolean canDestroy(ServerPlayer p, BlockPos pos, boolean creativePreview) {
    return (creativePreview || !p.m_7500_())
      && p.m_9236_().m_46469_().m_46207_(GameRules.f_46132_)
      && ChestBlockEntity.m_59086_(p.m_9236_(), pos) == 0
      && !protectedUnknown(p, pos);
  }

  /* A forced scene skips the creative, rhythm, cooldown and chance gates but keeps every grief and
     protection check. */
  public static String breakScene(ServerPlayer p, BlockPos pos, boolean creativePreview) {
    String reason = targetCheck(p, pos); if (!reason.equals("ready")) return reason;
    ServerLevel level = p.m_284548_(); Bonds bonds = Bonds.get(level); long now = level.m_46467_();
    if (!eligible(p, pos, 49.0)) return "protected";
    if (!creativePreview && p.m_7500_()) return "creative";
    if (!level.m_46469_().m_46207_(GameRules.f_46132_)) return "griefing";
    if (ChestBlockEntity.m_59086_(level, pos) > 0) return "open";
    if (protectedUnknown(p, pos)) return "unknown";
    if (strikes.size() >= 128) return "busy";
    if (!creativePreview && !PrankRhythm.allows(p, PrankRhythm.Kind.CHEST_BREAK)) return "rhythm";
    if (!creativePreview && !bonds.breakJealousyReady(p.m_20148_(), now)) return "cooldown";
    if (!creativePreview && bonds.hasSeen(p, "jealousy") && p.m_217043_().m_188500_() >= ModConfig.JEALOUS_CHANCE.get()) {
      bonds.breakJealousyCooldown(p.m_20148_(), now + 200); return "chance";
    }
    // forward is the flattened facing direction, falling back to (0,0,1) when it is too short to
    // use, so the spawn point behind the player is always defined.
    Vec3 forward = p.m_20154_().m_82542_(1, 0, 1).m_82541_();
    if (forward.m_82556_() < .1) forward = new Vec3(0, 0, 1);
    Vec3 behind = p.m_20182_().m_82546_(forward.m_82490_(2)).m_82520_(0, .4, 0);
    // The seven reserved rhythm units match the seven-tick delay before the strike fires.
    PrankRhythm.reserve(p, 7);
    ModNetwork.ambush(p, new ModNetwork.Ambush(behind, pos, behind, bonds.sceneHome(level, p.m_20148_()).state()));
    ModNetwork.sayNearby(p, pos, "subtitle.tsundereblocks.chest_jealous", 12.0);
    level.m_6263_(null, behind.f_82479_, behind.f_82480_, behind.f_82481_, TsundereBlocks.SCOLD.get(), SoundSource.BLOCKS, 1.3f, 1.2f);
    // The strike stores the chest identity and epoch now, so tick breaks nothing if either changes
    // during the wait.
    strikes.add(new Strike(p, level, pos.m_7949_(), bonds.object(level, pos), now + 7, bonds.eventEpoch(), creativePreview));
    return "started";
  }

  /**
   * Scans the cube two blocks out on each axis and stops at the first chest whose break scene
   * starts, so a call begins at most one scene.
   */
  public static boolean observeNearby(ServerPlayer p) {
    ServerLevel level = p.m_284548_(); Bonds bonds = Bonds.get(level);
    if (!ModConfig.JEALOUSY.get() || p.m_7500_() || bonds.sceneHome(level, p.m_20148_()) == null
      || ChestTantrums.get(level).active(p.m_20148_()) || pending.containsKey(p.m_20148_())) return false;
    if (!bonds.breakJealousyReady(p.m_20148_(), level.m_46467_())) return false;
    for (BlockPos pos : BlockPos.m_121940_(p.m_20183_().m_7918_(-2, -2, -2), p.m_20183_().m_7918_(2, 2, 2))) {
      // Corners of the cube whose distance measure exceeds 4 are skipped, trimming the scan toward
      // a sphere.
      if (pos.m_203193_(p.m_20182_()) > 4 || !level.m_46805_(pos)) continue;
      if (eligible(p, pos) && canDestroy(p, pos, false) && breakScene(p, pos.m_7949_(), false).equals("started")) return true;
    }
    return false;
  }

  public static void advancePending() {
    Iterator<Pending> iterator = pending.values().iterator();
    while (iterator.hasNext()) {
      Pending queued = iterator.next(); ServerPlayer p = queued.player; long now = queued.level.m_46467_();
      // Drops the retry when the player left or died, changed level, it expired, the epoch moved,
      // the feature was turned off, the chest is no longer eligible at a wide reach of 256, or its
      // identity changed.
      if (p.m_213877_() || !p.m_6084_() || p.m_284548_() != queued.level || now >= queued.expires
        || queued.epoch != Bonds.get(queued.level).eventEpoch() || !ModConfig.JEALOUSY.get()
        || !eligible(p, queued.target, 256) || !queued.identity.equals(Bonds.get(queued.level).object(queued.level, queued.target))) {
        iterator.remove(); continue;
      }
      if (ChestTantrums.get(queued.level).active(p.m_20148_())) { iterator.remove(); continue; }
      // Entries stay queued between attempts; next advances by 20 before each try.
      if (now < queued.next) continue;
      queued.next = now + 20;
      // A rhythm refusal ends the retry instead of waiting it out.
      if (!PrankRhythm.allows(p, PrankRhythm.Kind.CHEST_THROW)) { iterator.remove(); continue; }
      if (ChestTantrums.get(queued.level).start(p) != null) { thrown(p); iterator.remove(); }
    }
  }

  public static boolean breakTarget(ServerPlayer p, BlockPos pos, UUID expected) { return breakTarget(p, pos, expected, false); }
  /**
   * Every gate is checked again at break time, since the world may have changed during the
   * seven-tick wait.
   */
  private static boolean breakTarget(ServerPlayer p, BlockPos pos, UUID expected, boolean creativePreview) {
    if (!eligible(p, pos, 256) || !canDestroy(p, pos, creativePreview)) return false;
    ServerLevel level = p.m_284548_(); Bonds bonds = Bonds.get(level);
    if (!bonds.object(level, pos).equals(expected)) return false;
    BlockState original = level.m_8055_(pos);
    var event = new BlockEvent.BreakEvent(level, pos, original, p);
    // Another listener may cancel the Forge break event, which stops the break.
    if (MinecraftForge.EVENT_BUS.post(event)) return false;
    // Listeners may have changed the block, so the state and identity are compared once more
    // before destroying it.
    if (!level.m_8055_(pos).equals(original) || !bonds.object(level, pos).equals(expected)) return false;
    if (!level.m_46953_(pos, true, p)) return false;
    // Bonds records the destruction only after the level reports the block was removed.
    bonds.destroyed(expected); bonds.accept(p, expected, pos, -1); return true;
  }

  @SubscribeEvent
  public static void tick(TickEvent.ServerTickEvent event) {
    if (event.phase != TickEvent.Phase.END) return;
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer(); if (server == null) return;
    /* Scene deadlines are checked every tick; discovery of new targets only every ten ticks. */
    placed.removeIf(q -> {
      if (q.player.m_213877_() || !q.player.m_6084_() || q.player.m_284548_() != q.level || !q.level.m_46805_(q.pos)) return true;
      if (q.level.m_46467_() < q.due) return false;
      if (q.identity.equals(Bonds.get(q.level).object(q.level, q.pos))) breakScene(q.player, q.pos, false);
      return true;
    });
    strikes.removeIf(s -> {
      if (s.player.m_213877_() || s.player.m_284548_() != s.level
        || s.epoch != Bonds.get(s.level).eventEpoch() || !ModConfig.JEALOUSY.get()) return true;
      if (s.level.m_46467_() < s.due) return false;
      Bonds bonds = Bonds.get(s.level);
      // A forced strike skips the rhythm check, while a normal one is dropped if rhythm now
      // refuses it.
      if (!s.forced && !PrankRhythm.allows(s.player, PrankRhythm.Kind.CHEST_BREAK)) return true;
      if (breakTarget(s.player, s.target, s.targetId, s.forced)) {
        // A normal break commits its rhythm cost, a forced one only holds, and both set a
        // 2400-tick break cooldown.
        if (!s.forced) PrankRhythm.commit(s.player, PrankRhythm.Kind.CHEST_BREAK);
        else PrankRhythm.hold(s.player);
        bonds.markSeen(s.player, "jealousy");
        bonds.breakJealousyCooldown(s.player.m_20148_(), s.level.m_46467_() + 2400);
      } else {
        // A failed break sets only a 200-tick cooldown; a forced one also tells the player that
        // the chest changed.
        bonds.breakJealousyCooldown(s.player.m_20148_(), s.level.m_46467_() + 200);
        if (s.forced) ModNetwork.say(s.player, s.target, "subtitle.tsundereblocks.chest_break_changed");
      }
      return true;
    });
    if (server.m_129921_() % 10 != 0) return;
    advancePending();
    // Every 200 ticks, retry gates already in the past are pruned so the map does not grow.
    if (server.m_129921_() % 200 == 0)
      retryAfter.entrySet().removeIf(x -> x.getValue() < server.m_129783_().m_46467_());
    var players = server.m_6846_().m_11314_(); if (players.isEmpty()) return;
    // Rotates through the players four at a time; with ten players, tick 30 gives start 12 % 10 =
    // 2 (players 2 to 5), and tick 40 gives 16 % 10 = 6 (players 6 to 9).
    int start = (server.m_129921_() / 10 * 4) % players.size();
    for (int i = 0; i < Math.min(4, players.size()); i++) observeNearby(players.get((start + i) % players.size()));
  }

  /**
   * Removes every queued item and map entry for the leaving player, so no scene fires for a player
   * who is no longer online.
   */
  @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
    UUID id = event.getEntity().m_20148_();
    pending.remove(id); retryAfter.remove(id); notified.remove(id);
    strikes.removeIf(s -> s.player.m_20148_().equals(id));
    placed.removeIf(q -> q.player.m_20148_().equals(id));
  }
  @SubscribeEvent public static void stop(ServerStoppedEvent event) {
    strikes.clear(); placed.clear(); resetTransient();
  }
}
