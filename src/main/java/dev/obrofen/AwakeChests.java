/*
 * Tracks, for each dimension and block position, which player is watching which bonded chest and
 * since what game time, and wakes the chest once that player turns away. watch starts or drops an
 * entry and forget drops one. At the end of every server tick, each entry is checked: stale ones
 * are discarded, and awakenWatched runs when the player has turned away. awakenWatched checks the
 * player, the bond and the prank rhythm again before spawning the actor. The static map is cleared
 * when the server stops.
 */
package dev.obrofen;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Walking chests awaken only once a watching player turns away, never simply because a player is nearby.
 */
@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class AwakeChests {
  /**
   * The dimension id is part of the key, so the same coordinates in two dimensions never share an
   * entry.
   */
  private record Spot(String dimension, BlockPos pos) {}

  /**
   * chest is the bond object id captured when watching began, and since is the game time at that
   * moment.
   */
  private record Watch(UUID player, UUID chest, long since) {}

  /**
   * Holds one watch per spot, so a later watch call for the same spot replaces the earlier player.
   */
  private static final Map<Spot, Watch> WATCHES = new HashMap<>();

  public static void forget(ServerLevel level, BlockPos pos) {
    WATCHES.remove(new Spot(level.m_46472_().m_135782_().toString(), pos));
  }

  public static void watch(ServerPlayer player, BlockPos pos, int attempts) {
    Spot spot = new Spot(player.m_9236_().m_46472_().m_135782_().toString(), pos.m_7949_());
    // Three or more attempts cancel any pending watch instead of starting one.
    if (attempts >= 3) {
      WATCHES.remove(spot);
    } else {
      // The expected chest id is captured now, so the later awakening is refused if the bond at
      // this position has changed.
      WATCHES.put(
          spot,
          new Watch(
              player.m_20148_(),
              Bonds.get(player.m_284548_()).object(player.m_284548_(), pos),
              player.m_9236_().m_46467_()));
    }
  }

  public static WalkingChest awakenWatched(ServerPlayer player, BlockPos pos, UUID expected) {
    ServerLevel level = player.m_284548_();
    // Every refusal returns null, so callers must handle getting no actor.
    if (!player.m_6084_()
        || player.m_5833_()
        || !level.m_46805_(pos)
        || !level.m_7966_(player, pos)) {
      return null;
    }
    Bonds data = Bonds.get(level);
    if (!expected.equals(data.object(level, pos))
        || !data.isHome(level, pos, player.m_20148_())) {
      return null;
    }
    // The rhythm is checked before spawning but committed only when awaken returns an actor, so a
    // failed spawn does not use up the turn.
    if (!PrankRhythm.allowsProvoked(player, PrankRhythm.Kind.CHEST_CHASE)) {
      return null;
    }
    WalkingChest actor = WalkingChest.awaken(level, pos, player.m_20148_());
    if (actor != null) PrankRhythm.commit(player, PrankRhythm.Kind.CHEST_CHASE);
    return actor;
  }

  public static boolean turnedAway(ServerPlayer player, BlockPos pos) {
    Vec3 towards = Vec3.m_82512_(pos).m_82546_(player.m_146892_()).m_82541_();
    // With unit vectors, a dot product below -0.15 means the view points more than about 98.6
    // degrees away from the block centre.
    return player.m_20154_().m_82526_(towards) < -0.15d;
  }

  @SubscribeEvent
  public static void tick(TickEvent.ServerTickEvent event) {
    if (event.phase != TickEvent.Phase.END) return;
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    if (server == null) return;
    // Returning true drops the entry, and false keeps it waiting for a later tick.
    WATCHES.entrySet().removeIf(entry -> {
      Spot spot = entry.getKey();
      Watch watch = entry.getValue();
      ServerPlayer player = server.m_6846_().m_11259_(watch.player);
      if (player == null || !player.m_6084_()
          || !player.m_9236_().m_46472_().m_135782_().toString().equals(spot.dimension)
          || !player.m_284548_().m_46805_(spot.pos)) return true;
      long age = player.m_9236_().m_46467_() - watch.since;
      // Entries expire after 240 ticks, or when the squared distance exceeds 256, which is 16
      // blocks.
      if (age > 240L || player.m_20238_(Vec3.m_82512_(spot.pos)) > 256d) return true;
      // Grants a 6-tick grace period and waits while sneaking, spectating or still facing the
      // chest.
      if (age < 6L || player.m_6144_() || player.m_5833_() || !turnedAway(player, spot.pos)) {
        return false;
      }
      // The entry is removed whether or not the awakening succeeds, so each watch gets a single
      // try.
      awakenWatched(player, spot.pos, watch.chest);
      return true;
    });
  }

  @SubscribeEvent
  public static void stop(ServerStoppedEvent event) {
    WATCHES.clear();
  }
}
