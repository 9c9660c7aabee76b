/*
 * Runs a short scene on the server in which a door holds a nearby player in place, with one Scene
 * per player UUID kept in ACTIVE. attempt applies the bond and repeat checks before start, which
 * builds the Scene, sends the first grip packet and plays an opening line. Each player tick calls
 * advance, which pins the player, plays the middle line, counts taps that arrive through tap, and
 * releases once finished says so; after that the ending line plays and the scene is dropped. stop
 * cancels at once, and release writes a 200-tick cooldown into NEXT, which eligible checks.
 */
package dev.obrofen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class DoorGrab {
    /**
     * A scene stays here after a normal release until its ending line has played, so owns() still
     * reports the door as busy during that time.
     */
    private static final Map<UUID, Scene> ACTIVE = new HashMap<>();
    /**
     * Earliest clock value at which each player may be grabbed again, measured on the same
     * server-wide clock in eligible and release.
     */
    private static final Map<UUID, Long> NEXT = new HashMap<>();

    private static final class Scene {
        final ServerPlayer player;
        final ServerLevel level;
        final BlockPos pos;
        final net.minecraft.world.level.block.Block block;
        /**
         * token is sent in every grip packet, and tap ignores any reply carrying a different
         * token, so packets from an older scene cannot add taps.
         */
        final UUID identity, token = UUID.randomUUID();
        final Vec3 anchor;
        final float yaw;
        final long start;
        final int middle, ending;
        int taps;
        /**
         * Starting at -100 lets the three-tick spacing in tapAllowed pass for the first tap.
         */
        long lastTap = -100L;
        long voiceUntil;
        boolean mid, released, endSpoken;

        Scene(ServerPlayer p, DoorGroups.Group g) {
            player = p; level = p.m_284548_(); pos = g.root(); block = g.block();
            identity = DoorCompanion.identity(level, g);
            anchor = p.m_20182_();
            start = level.m_46467_();
            // Zeroes the vertical part of the offset between the player and the door group's
            // centre; if that leaves almost nothing (below 0.01), the group's facing is used
            // instead.
            Vec3 away = p.m_20182_().m_82546_(g.center()).m_82542_(1, 0, 1);
            if (away.m_82556_() < 0.01D) away = Vec3.m_82528_(g.facing().m_122436_());
            // Yaw in degrees from atan2(-x, z): an offset of (0, 0, 1) gives 0, and (1, 0, 0)
            // gives -90.
            yaw = (float)(Math.atan2(-away.f_82479_, away.f_82481_) * 180D / Math.PI);
            // Voice line indices: the opening uses 60 and up, the middle 64 and up, and the ending
            // 68 and up, each with a random offset from m_188503_(4).
            middle = 64 + p.m_217043_().m_188503_(4);
            ending = 68 + p.m_217043_().m_188503_(4);
        }
    }

    public static boolean active(UUID id) { Scene s = ACTIVE.get(id); return s != null && !s.released; }
    public static boolean owns(ServerLevel l, BlockPos pos) { return ACTIVE.values().stream().anyMatch(s -> s.level == l && s.pos.equals(pos)); }
    /**
     * Releases at age 160 whatever the tap count, or from age 80 once four taps have landed; age
     * 100 with three taps keeps holding.
     */
    public static boolean finished(int age, int taps) { return age >= 160 || age >= 80 && taps >= 4; }
    /**
     * Zero for the first 20 ticks, rising linearly to 0.6 at 80, then more slowly to a cap of 0.9
     * at 160; for example age 50 gives 0.3 and age 120 gives 0.75.
     */
    public static float darkness(float age) { return age <= 20F ? 0F : age <= 80F ? (age - 20F) / 60F * 0.6F : Math.min(0.9F, 0.6F + (age - 80F) / 80F * 0.3F); }
    public static boolean tapAllowed(int taps, long now, long last) { return taps < 4 && now - last >= 3L; }
    public static java.util.UUID session(UUID id) { Scene s = ACTIVE.get(id); return s == null ? null : s.token; }
    public static int taps(UUID id) { Scene s = ACTIVE.get(id); return s == null ? 0 : s.taps; }

    public static boolean attempt(ServerPlayer p, DoorGroups.Group g) {
        Bonds d = Bonds.get(p.m_284548_());
        // Needs trust of at least 100 with this door; a player who has already seen the scene gets
        // it again only when the random draw is below 0.10.
        if (d.bond(DoorCompanion.identity(p.m_284548_(), g), p.m_20148_()).trust < 100 || !eligible(p, g, false)) return false;
        if (d.hasSeen(p, "door_grab") && p.m_217043_().m_188500_() >= 0.10D) return false;
        if (!start(p, g, false)) return false;
        d.markSeen(p, "door_grab"); return true;
    }

    private static boolean eligible(ServerPlayer p, DoorGroups.Group g, boolean force) {
        // force skips only the cooldown test in NEXT; every other condition, including the 9 and
        // 1.25 limits against the door root, still applies.
        return g != null && p.m_6084_() && !p.m_5833_() && !p.m_5803_() && !p.m_20159_() && !p.m_21255_() && !p.m_20072_() && !BedScenes.active(p.m_20148_()) && !ACTIVE.containsKey(p.m_20148_()) && !owns(p.m_284548_(), g.root()) && g.root().m_203193_(p.m_20182_()) < 9D && Math.abs(p.m_20186_() - g.root().m_123342_()) < 1.25D && (force || p.m_284548_().m_7654_().m_129783_().m_46467_() >= NEXT.getOrDefault(p.m_20148_(), 0L));
    }

    public static boolean start(ServerPlayer p, DoorGroups.Group g, boolean force) {
        if (!eligible(p, g, force) || !force && !PrankRhythm.allows(p, PrankRhythm.Kind.DOOR_GRAB)) return false;
        // The scene goes into ACTIVE before any packet or voice line, so a second start for the
        // same player or door fails in eligible.
        Scene s = new Scene(p, g); ACTIVE.put(p.m_20148_(), s); p.m_6915_(); DoorCompanion.prepareGrab(p, s.pos); send(s, 1); say(s, 60 + p.m_217043_().m_188503_(4));
        // Forced scenes call PrankRhythm.hold instead of commit, matching the allows check that
        // force also skips.
        if (!force) PrankRhythm.commit(p, PrankRhythm.Kind.DOOR_GRAB); else PrankRhythm.hold(p);
        return true;
    }

    private static void send(Scene s, int stage) {
        // Stage 1 means the hold is in progress, 0 that it was cancelled and 2 that it was
        // released normally; age is in ticks since start.
        ModNetwork.grab(s.player, new ModNetwork.DoorGrip(s.token, s.pos, stage, (int)(s.level.m_46467_() - s.start), s.yaw, s.taps));
    }
    /**
     * voiceUntil is the end of this line plus three ticks, and advance waits for it before playing
     * the next line.
     */
    private static void say(Scene s, int line) { DoorCompanion.speak(s.player, s.pos, line, false, true); s.voiceUntil = s.level.m_46467_() + DoorAudio.TICKS[line] + 3L; }

    public static void tap(ServerPlayer p, UUID token) {
        // Taps count only for the current session token, in the scene's level, from a live player
        // within 4 of the anchor.
        Scene s = ACTIVE.get(p.m_20148_()); if (s == null || s.released || !s.token.equals(token) || s.level != p.m_284548_() || !p.m_6084_() || p.m_20238_(s.anchor) > 4D) return;
        long now = s.level.m_46467_();
        if (tapAllowed(s.taps, now, s.lastTap)) { s.lastTap = now; s.taps++; send(s, 1); }
    }

    private static void release(Scene s, boolean cancelled) {
        // The released flag makes repeat calls do nothing, so only one final stage is ever sent.
        if (s.released) return; s.released = true; send(s, cancelled ? 0 : 2);
        NEXT.put(s.player.m_20148_(), s.level.m_7654_().m_129783_().m_46467_() + 200L);
    }
    /**
     * The scene leaves ACTIVE before release, so the cooldown is still set; if it had already been
     * released normally, no cancel packet goes out, but the voices are still stopped.
     */
    public static void stop(ServerPlayer p) { Scene s = ACTIVE.remove(p.m_20148_()); if (s != null) { release(s, true); DoorCompanion.stopGrabVoices(p, s.pos); } }
    /**
     * Copies the scenes first because stop removes entries from ACTIVE during the loop.
     */
    public static void reset() { ArrayList<Scene> scenes = new ArrayList<>(ACTIVE.values()); for (Scene s : scenes) stop(s.player); NEXT.clear(); }

    private static boolean valid(Scene s) {
        ServerPlayer p = s.player;
        // The limit around the anchor is 9 while the player is held and widens to 576 after
        // release, while the ending line plays.
        if (!p.m_6084_() || p.m_213877_() || p.m_5833_() || p.m_284548_() != s.level || p.m_5803_() || p.m_20159_() || BedScenes.active(p.m_20148_()) || p.m_20238_(s.anchor) > (s.released ? 576D : 9D) || !s.level.m_46805_(s.pos)) return false;
        DoorGroups.Group g = DoorGroups.resolve(s.level, s.pos);
        // Fails if the door at the stored root has changed block, no longer resolves with that
        // root, or now has a different identity in Bonds.
        return g != null && g.root().equals(s.pos) && g.block() == s.block && Bonds.get(s.level).object(s.level, s.pos).equals(s.identity);
    }

    public static void advance(ServerPlayer p) {
        Scene s = ACTIVE.get(p.m_20148_()); if (s == null) return;
        if (!valid(s)) { stop(p); return; }
        long now = s.level.m_46467_(); int age = (int)(now - s.start);
        if (!s.released) {
            // Moves the player back to the anchor once they drift past 0.0144 from it, keeping
            // their current rotation.
            if (p.m_20238_(s.anchor) > 0.0144D) p.f_8906_.m_9774_(s.anchor.f_82479_, s.anchor.f_82480_, s.anchor.f_82481_, p.m_146908_(), p.m_146909_());
            p.m_20256_(Vec3.f_82478_); p.f_19789_ = 0F;
            if (!s.mid && now >= s.voiceUntil) { s.mid = true; say(s, s.middle); }
            // While held, the grip packet is sent again every tenth tick of age.
            if (finished(age, s.taps)) release(s, false); else if (age % 10 == 0) send(s, 1);
        }
        // Not an else: a scene released just above can start its ending line on the same tick; it
        // leaves ACTIVE only after that line's voiceUntil has passed.
        if (s.released) {
            if (!s.endSpoken && now >= s.voiceUntil) { s.endSpoken = true; say(s, s.ending); }
            else if (s.endSpoken && now >= s.voiceUntil) ACTIVE.remove(p.m_20148_());
        }
    }

    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e) { if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p) advance(p); }
    /**
     * Cancels any cancelable interaction while the player is held; after release, interactions
     * pass again.
     */
    @SubscribeEvent public static void interact(PlayerInteractEvent e) { if (e.isCancelable() && active(e.getEntity().m_20148_())) e.setCanceled(true); }
    /**
     * Logging out also clears the cooldown, unlike a death or a change of dimension.
     */
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { if (e.getEntity() instanceof ServerPlayer p) { stop(p); NEXT.remove(p.m_20148_()); } }
    @SubscribeEvent public static void changed(PlayerEvent.PlayerChangedDimensionEvent e) { if (e.getEntity() instanceof ServerPlayer p) stop(p); }
    @SubscribeEvent public static void died(LivingDeathEvent e) { if (e.getEntity() instanceof ServerPlayer p) stop(p); }
    /**
     * Clears both maps without sending packets.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent e) { ACTIVE.clear(); NEXT.clear(); }
}
