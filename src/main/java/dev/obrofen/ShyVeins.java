package dev.obrofen;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class ShyVeins {
    /** Per-level memory: every found heart, its members, and which are still shy. */
    public static final class Data extends SavedData {
        final Map<BlockPos, BlockPos> members = new HashMap<>();
        final Set<BlockPos> calm = new HashSet<>();
        final Set<BlockPos> shyHearts = new HashSet<>();
        final Set<UUID> introduced = new HashSet<>();
        final Map<BlockPos, Integer> taps = new HashMap<>();
        final Map<BlockPos, Direction> faces = new HashMap<>();
        final Map<BlockPos, Integer> masks = new HashMap<>();
        final Map<BlockPos, Long> lastTap = new HashMap<>();

        public static Data load(CompoundTag tag) {
            Data d = new Data();
            // Tag type 10 is compound and type 8 is string, so entries of any other type are
            // skipped.
            ListTag list = tag.m_128437_("Members", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag n = list.m_128728_(i);
                d.members.put(BlockPos.m_122022_(n.m_128454_("P")), BlockPos.m_122022_(n.m_128454_("H")));
            }
            for (long p : tag.m_128467_("Calm")) d.calm.add(BlockPos.m_122022_(p));
            ListTag users = tag.m_128437_("Users", 8);
            for (int i = 0; i < users.size(); i++) d.introduced.add(UUID.fromString(users.m_128778_(i)));
            ListTag taps = tag.m_128437_("Taps", 10);
            for (int i = 0; i < taps.size(); i++) {
                CompoundTag t = taps.m_128728_(i);
                d.taps.put(BlockPos.m_122022_(t.m_128454_("P")), t.m_128451_("N"));
            }
            ListTag fs = tag.m_128437_("Faces", 10);
            for (int i = 0; i < fs.size(); i++) {
                CompoundTag f = fs.m_128728_(i);
                d.faces.put(BlockPos.m_122022_(f.m_128454_("P")), Direction.m_122376_(f.m_128445_("D")));
            }
            for (long p : tag.m_128467_("ShyHearts")) d.shyHearts.add(BlockPos.m_122022_(p));
            // Any block with a stored face marks its heart shy, so older saves without ShyHearts
            // still mark those hearts.
            d.faces.keySet().forEach(p -> {
                BlockPos h = d.members.get(p);
                if (h != null) d.shyHearts.add(h);
            });
            ListTag masks = tag.m_128437_("Masks", 10);
            for (int i = 0; i < masks.size(); i++) {
                CompoundTag m = masks.m_128728_(i);
                // Only the low six bits, one per face, are kept.
                d.masks.put(BlockPos.m_122022_(m.m_128454_("P")), m.m_128451_("M") & 63);
            }
            // A block with a face but no mask gets the single bit of the face opposite its stored
            // face.
            d.faces.forEach((p, f) -> d.masks.putIfAbsent(p, 1 << f.m_122424_().m_122411_()));
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            members.forEach((p, h) -> {
                CompoundTag n = new CompoundTag();
                n.m_128356_("P", p.m_121878_());
                n.m_128356_("H", h.m_121878_());
                list.add(n);
            });
            ListTag fs = new ListTag();
            faces.forEach((p, f) -> {
                CompoundTag n = new CompoundTag();
                n.m_128356_("P", p.m_121878_());
                n.m_128344_("D", (byte) f.m_122411_());
                fs.add(n);
            });
            tag.m_128365_("Faces", fs);
            ListTag ms = new ListTag();
            masks.forEach((p, m) -> {
                CompoundTag n = new CompoundTag();
                n.m_128356_("P", p.m_121878_());
                n.m_128405_("M", m);
                ms.add(n);
            });
            tag.m_128365_("Masks", ms);
            tag.m_128388_("ShyHearts", shyHearts.stream().mapToLong(BlockPos::m_121878_).toArray());
            tag.m_128365_("Members", list);
            tag.m_128388_("Calm", calm.stream().mapToLong(BlockPos::m_121878_).toArray());
            ListTag ts = new ListTag();
            taps.forEach((p, n) -> {
                CompoundTag t = new CompoundTag();
                t.m_128356_("P", p.m_121878_());
                t.m_128405_("N", n);
                ts.add(t);
            });
            tag.m_128365_("Taps", ts);
            ListTag users = new ListTag();
            introduced.forEach(u -> users.add(StringTag.m_129297_(u.toString())));
            tag.m_128365_("Users", users);
            return tag;
        }
    }

    // per-player game time of the last touch, so one tick answers a player only once
    private static final Map<UUID, Long> lastTouch = new HashMap<>();

    private static Data data(ServerLevel l) {
        return l.m_8895_()
                .m_164861_(Data::load, Data::new, "tsundere_veins");
    }

    private static boolean ore(ServerLevel l, BlockPos p) {
        return !Rules.host(BuiltInRegistries.f_256975_.m_7981_(l.m_8055_(p).m_60734_())
                .toString()).isEmpty();
    }

    /**
     * Cancel the left-click on any block of a vein (the heart or a member) that is
     * still shy, so the ore stays intact. Creative and spectator players pass through.
     */
    public static void mine(PlayerInteractEvent.LeftClickBlock e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        if (p.m_7500_() || p.m_5833_()) return;
        ServerLevel l = p.m_284548_();
        BlockPos pos = e.getPos();
        if (!ore(l, pos)) return;
        Data d = data(l);
        // discover the whole live vein here (ore we've never clicked before) and add all
        // of it to `members`, so every vein block behaves together — not just the
        // side the player first clicked. heart = the vein block farthest from the click.
        BlockPos heart = d.members.get(pos);
        if (heart == null) {
            // A never-seen block is only discovered on the START action with a pickaxe; other
            // clicks on unknown ore fall through untouched.
            if (e.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START || !pickaxe(p)) return;
            List<BlockPos> vein = new ArrayList<>();
            Set<BlockPos> seen = new HashSet<>();
            ArrayDeque<BlockPos> q = new ArrayDeque<>();
            q.add(pos.m_7949_()); seen.add(pos);
            Block type = l.m_8055_(pos).m_60734_();
            // The flood fill is capped at 48 blocks and stops at blocks that already belong to a
            // vein, so two adjacent veins never merge.
            while (!q.isEmpty() && vein.size() < 48) {
                BlockPos b = q.remove(); vein.add(b);
                for (Direction dd : Direction.values()) {
                    BlockPos n = b.m_121945_(dd);
                    if (!seen.add(n)) continue;
                    if (!l.m_46805_(n) || !l.m_8055_(n).m_60713_(type)) continue;
                    // A neighbour already in members is marked seen but not queued, so the flood
                    // never walks through it.
                    if (!d.members.containsKey(n)) q.add(n);
                }
            }
            // The heart is the vein block farthest from the click; with only the clicked block it
            // is the click position itself.
            heart = vein.stream().max(Comparator.comparingDouble(b -> b.m_123331_(pos))).orElse(pos);
            // Introductions are stored in the overworld data, so a player is introduced once
            // across all levels.
            Data g = data(l.m_7654_().m_129783_());
            boolean firstOre = g.introduced.add(p.m_20148_());
            g.m_77762_();
            // a player's first ore is always shy; otherwise a seeded chance from the config
            boolean newShy = firstOre || new Random(l.m_7328_() ^ heart.m_121878_()).nextDouble() < ModConfig.SHY_CHANCE.get();
            for (BlockPos b : vein) d.members.put(b, heart);
            if (newShy) d.shyHearts.add(heart); // marked shy
            if (!newShy) d.calm.add(heart); // not shy -> mines normally
            d.m_77762_();
        }
        // a calm heart mines normally: plain survival break, no cancel
        boolean shy = !d.calm.contains(heart); // hearts stay shy until released
        // ABORT is not cancelled so the client can stop its break animation; every other action on
        // a shy vein is blocked.
        if (shy && e.getAction() != PlayerInteractEvent.LeftClickBlock.Action.ABORT) e.setCanceled(true);
        // resend the real block state so the client drops any predicted break
        if (e.isCanceled()) p.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(l, pos));
    }

    // ---- drift: repeated touches slide the texture to the side the player acts from ----

    /** Direction from vein block b toward the player. */
    private static Direction toward(ServerPlayer p, BlockPos b) {
        // The offset of 0.5 measures from the block centre; the player's x and z are paired with
        // their eye height.
        return Direction.m_122372_((float) (p.m_20185_() - b.m_123341_() - 0.5),
                (float) (p.m_20188_() - b.m_123342_() - 0.5),
                (float) (p.m_20189_() - b.m_123343_() - 0.5));
    }

    // ---- touching a vein with a pickaxe ----
    public static void touch(ServerPlayer p, BlockPos pos) {
        ServerLevel l = p.m_284548_();
        if (p.m_7500_() || p.m_5833_() || !pickaxe(p)) return; // pickaxes talk
        // Touches are ignored while the player has any container open other than their own
        // inventory.
        if (p.f_36096_ != p.f_36095_) return;
        if (!l.m_46805_(pos)) return;
        // 36 is the squared distance, so the player must be within 6 blocks of the block centre.
        if (p.m_20238_(Vec3.m_82512_(pos)) > 36.0) return;    // must be at the ore
        if (!l.m_7966_(p, pos)) return;
        // The ray must hit this exact block within at most 6 blocks, so a touch cannot land
        // through walls or on a different face target.
        if (!(p.m_19907_(Math.min(6.0, p.getBlockReach()), 1.0F, false) instanceof BlockHitResult hit)
                || hit.m_6662_() != HitResult.Type.BLOCK || !hit.m_82425_().equals(pos)) return;
        Data d = data(l);
        BlockPos heart = d.members.get(pos);
        if (heart == null || !ore(l, pos)) return;
        boolean starved = !d.calm.contains(heart);
        // shy hearts always notice; touching a never-shy heart earns nothing
        if (!starved && !d.shyHearts.contains(heart)) return;
        // only one touch per player per tick
        long tick = l.m_46467_();
        // Long.MIN_VALUE as the default means a player's first touch is never mistaken for a
        // repeat.
        if (lastTouch.getOrDefault(p.m_20148_(), Long.MIN_VALUE) == tick) return;
        lastTouch.put(p.m_20148_(), tick);
        // start watching this vein for the player, unless it already is
        if (active.stream().noneMatch(a -> a.level == l && a.heart.equals(heart) && a.player == p)) {
            List<BlockPos> blocks = new ArrayList<>();
            Set<BlockPos> seen = new HashSet<>();
            ArrayDeque<BlockPos> q = new ArrayDeque<>();
            q.add(pos); seen.add(pos);
            while (!q.isEmpty() && blocks.size() < 48) {
                BlockPos b = q.remove(); blocks.add(b);
                for (Direction dd : Direction.values()) { BlockPos n = b.m_121945_(dd); if (seen.add(n) && heart.equals(d.members.get(n))) q.add(n); }
            }
            // The watch list keeps at most 64 entries, dropping the oldest first.
            if (active.size() >= 64) active.remove(0);
            // A watch lasts 1200 ticks, which is 20 × 60, from this touch.
            active.add(new Active(l, heart, blocks, p, tick + 20L * 60L));
            // show the player the whole vein's faces (only blocks that have one)
            for (BlockPos b : blocks) if (d.faces.containsKey(b)) sync(p, d, b, starved);
        }
        // the touch turns only the block the player is looking at; faces are tracked
        // per block, so a connected texture simply goes split.
        int mask = d.masks.getOrDefault(pos, 63);
        Direction from = hit.m_82434_();                  // the face you're looking at (exact)
        Direction to = destination(mask, from, toward(p, pos).m_122424_()); // turn away from the acting side
        // Drift only happens while the looked-at face is still set; otherwise the packet is sent
        // with drifting false and nothing is stored.
        boolean drifting = (mask & (1 << from.m_122411_())) != 0;
        if (drifting) {
            // For example mask 63 with from UP (bit 1) and to NORTH (bit 2) gives 63 & ~2 | 4 =
            // 61.
            mask = (mask & ~(1 << from.m_122411_())) | (1 << to.m_122411_());
            d.masks.put(pos, mask);
            // The face is stored opposite to the turn target, matching how sync and unlockNearby
            // flip it back.
            d.faces.put(pos, to.m_122424_());
            d.m_77762_();
        }
        // send the new face state to the player
        ModNetwork.ore(p, new ModNetwork.OreSkin(pos, mask, from, to, drifting, starved));
        if (starved) ModNetwork.send(p, heart, 5, Direction.UP, 1); // shy: a small held heart

        // the first three touches get their own lines, then the line depends on the vein
        if (!Speech.permit(p, "ore", "touch", true, 1.0f)) return;
        int n = Bonds.get(l).oreTouch(p.m_20148_());
        String loot;
        // Touches 1 to 3 use their fixed lines; after that, the line depends on calm state and
        // whether the heart itself was touched.
        if (n <= 3) loot = "ore_touch_" + n;                  // the first touches
        else if (!starved) loot = "ore_after_" + (1 + p.m_217043_().m_188503_(3)); // calmed
        else if (pos.equals(heart)) loot = "ore_heart_" + (1 + p.m_217043_().m_188503_(3)); // the core
        else loot = "ore_line_" + (1 + p.m_217043_().m_188503_(11));                         // fringe flavour
        ModNetwork.say(p, pos, "subtitle.tsundereblocks." + loot);
        Voices.shy(p, pos);
    }

    /**
     * Where a face turns: the face, other than from, still set in mask whose normal
     * points most along away; with none left, away itself (or the opposite of from).
     */
    public static Direction destination(int mask, Direction from, Direction away) {
        // The start score of -99 is below any dot product of unit normals, which ranges from -1 to
        // 1, so the first set face always wins.
        Direction best = null; int score = -99;
        for (Direction f : Direction.values()) {
            if (f == from || (mask & (1 << f.m_122411_())) == 0) continue;
            int n = f.m_122429_() * away.m_122429_() + f.m_122430_() * away.m_122430_() + f.m_122431_() * away.m_122431_();
            if (n > score) { score = n; best = f; }
        }
        // With no other face set, the result is away, or the opposite of from when away equals
        // from, so it never returns from itself.
        return best == null ? (away == from ? from.m_122424_() : away) : best;
    }

    /** Send a vein block's current faces to the player. */
    private static void sync(ServerPlayer p, Data d, BlockPos pos, boolean starved) {
        // A block with no stored face defaults to DOWN after the flip, and its mask to that single
        // face's bit.
        Direction face = d.faces.getOrDefault(pos, Direction.UP).m_122424_();
        ModNetwork.ore(p, new ModNetwork.OreSkin(pos, d.masks.getOrDefault(pos, 1 << face.m_122411_()), face, face, false, starved));
    }

    /** Send the calm faces of these vein blocks to everyone nearby. */
    private static void unlockNearby(ServerLevel level, Data d, Collection<BlockPos> blocks) {
        for (BlockPos b : blocks) {
            if (!level.m_46805_(b) || !ore(level, b) || !d.faces.containsKey(b)) continue;
            Direction face = d.faces.get(b).m_122424_();
            ModNetwork.oreNearby(level, new ModNetwork.OreSkin(b, d.masks.getOrDefault(b, 1 << face.m_122411_()), face, face, false, false));
        }
    }

    /**
     * Breaking any block of a shy vein is cancelled, except the heart break that a
     * finished release performs for its player.
     */
    private static UUID permittedPlayer;
    private static BlockPos permittedHeart;

    @SubscribeEvent
    public static void breaking(BlockEvent.BreakEvent e) {
        // Creative breaks always pass; any player on a non-ore block also passes.
        if (!(e.getLevel() instanceof ServerLevel l) || e.getPlayer().m_7500_() || !ore(l, e.getPos())) return;
        Data d = data(l);
        BlockPos heart = d.members.get(e.getPos());
        // Blocks outside a known vein and blocks of calm veins break normally.
        if (heart == null || d.calm.contains(heart)) return;
        if (e.getPlayer().m_20148_().equals(permittedPlayer) && e.getPos().equals(permittedHeart)) return;
        e.setCanceled(true);
    }

    // ================= held charge / release =================
    // holding the attack on a shy heart for 80 ticks charges its release; only then
    // is the heart broken and the vein calmed.

    // a player's hold in progress; dropped once 8 ticks pass without a hold call
    private static final class Hold {
        final ServerLevel level; final BlockPos pos; long last; final long start;
        Hold(ServerLevel l, BlockPos p, long t) { level = l; pos = p; start = t; last = t; }
    }
    private static final Map<UUID, Hold> holds = new HashMap<>();

    // veins being watched for a player after a touch, until the given game time
    private record Active(ServerLevel level, BlockPos heart, List<BlockPos> blocks,
            ServerPlayer player, long until) {}
    private static final List<Active> active = new ArrayList<>();

    private record Release(ServerLevel level, BlockPos pos, ServerPlayer player,
            BlockState original, long start) {}
    private static final Map<Beat, Release> releasing = new HashMap<>();

    private record Beat(ResourceKey<Level> dimension, BlockPos pos) {}

    public static boolean isReleasing(ServerLevel level, BlockPos pos) {
        return releasing.containsKey(new Beat(level.m_46472_(), pos));
    }

    /** True once the heart of the block's vein has been calmed. */
    public static boolean isUnlocked(ServerLevel level, BlockPos pos) {
        Data d = data(level);
        BlockPos heart = d.members.get(pos);
        return heart != null && d.calm.contains(heart);
    }

    private static void heartNotice(ServerLevel level, BlockPos pos, int phase, ServerPlayer player) {
        ModNetwork.heartScene(level, pos, phase, player.m_20148_());
    }

    public static void resetIntroductions(ServerLevel level) {
        Data d = data(level);
        d.introduced.clear();
        d.m_77762_();
    }

    private static boolean pickaxe(ServerPlayer p) {
        return p.m_21205_().m_204117_(ItemTags.f_271360_);
    }

    /** Called while a player keeps attacking a block; charges the release of a shy heart. */
    public static void hold(ServerPlayer p, BlockPos pos) {
        ServerLevel l = p.m_284548_();
        final long tick = l.m_46467_();
        if (p.m_7500_() || p.m_5833_() || p.f_36096_ != p.f_36095_ || !pickaxe(p)) return;
        if (!l.m_46805_(pos) || p.m_20238_(Vec3.m_82512_(pos)) > 36.0 || !l.m_7966_(p, pos)) return;
        if (!(p.m_19907_(Math.min(6.0, p.getBlockReach()), 1.0F, false) instanceof BlockHitResult hit)
                || hit.m_6662_() != HitResult.Type.BLOCK || !hit.m_82425_().equals(pos)) return;
        Data d = data(l);
        // Only the heart can charge, because it is the one block whose members entry points to
        // itself.
        if (!pos.equals(d.members.get(pos))) return; // only the heart answers the button
        // The player must be able to harvest the block properly with the held tool.
        if (d.calm.contains(pos) || !ore(l, pos) || !p.m_36298_(l.m_8055_(pos))) return;
        if (isReleasing(l, pos)) return;
        Hold g = holds.get(p.m_20148_());
        // A hold restarts when the player switches level or block, or when more than 8 ticks pass
        // between calls; the stored position is an immutable copy.
        if (g == null || g.level != l || !g.pos.equals(pos) || tick - g.last > 8L) { g = new Hold(l, pos.m_7949_(), tick); holds.put(p.m_20148_(), g); }
        // A second call in the same tick is ignored so it cannot add charge, but the very first
        // call of a new hold still goes on and sends feedback at held 0.
        if (tick == g.last && tick != g.start) return;
        g.last = tick;
        long held = tick - g.start;
        // Feedback pulses at held 0, 8, 16 … 72, so a full charge gives ten pulses before the
        // release starts at 80.
        if (held < 80L) { if (held % 8L == 0L) ModNetwork.send(p, pos, 5, Direction.UP, 2); return; }
        // At most 64 releases run at once; a hold that reaches full charge while the map is full
        // simply keeps retrying on later calls.
        if (releasing.size() >= 64) return;
        // The block state is captured so that advanceReleases can cancel the release if the heart
        // changes in the meantime.
        releasing.put(new Beat(l.m_46472_(), pos), new Release(l, pos.m_7949_(), p, l.m_8055_(pos), tick));
        holds.remove(p.m_20148_());
        heartNotice(l, pos, 5, p);
    }

    public static void advanceReleases() {
        final Iterator<Map.Entry<Beat, Release>> iterator = releasing.entrySet().iterator();
        while (iterator.hasNext()) {
            Release release = iterator.next().getValue();
            long age; ServerLevel l; ServerPlayer p; BlockPos pos;

            l = release.level;
            p = release.player;
            pos = release.pos;
            age = l.m_46467_() - release.start;
            // Any release whose player died, left, changed level, went more than 8 blocks away, or
            // whose heart block changed or unloaded is cancelled with phase 0.
            if (!p.m_6084_() || p.m_213877_() || p.m_9236_() != l || !l.m_46805_(pos)
                    || !l.m_8055_(pos).equals(release.original)
                    || p.m_20238_(Vec3.m_82512_(pos)) > 64.0) {
                iterator.remove(); heartNotice(l, pos, 0, p); continue;
            }

            // Phase 6 fires once, 10 ticks in; the break happens at 22 ticks, when the entry is
            // removed before any break attempt so it cannot run twice.
            if (age == 10L) heartNotice(l, pos, 6, p);
            if (age < 22L) continue;
            iterator.remove();

            if (pickaxe(p) && p.m_36298_(l.m_8055_(pos)) && l.m_7966_(p, pos)) {
                // These fields let breaking() pass exactly this player's break of exactly this
                // heart; they are cleared in finally so an exception cannot leave the pass open.
                permittedPlayer = p.m_20148_();
                permittedHeart = pos;
                boolean broken;
                // The break goes through the player's normal game-mode path, so other handlers
                // still run and may refuse it; a refused break reports phase 0 and leaves the
                // heart shy.
                try { broken = p.f_8941_.m_9280_(pos); } finally {
                    permittedPlayer = null; permittedHeart = null;
                }
                if (!broken) { heartNotice(l, pos, 0, p); continue; }
                Data d = data(l);
                // Calming is recorded only after a successful break, so a failed break never frees
                // the vein.
                d.calm.add(pos); d.m_77762_();
                OreCompanions.get(l).offer(p, pos, companionBlocks(l, pos));
                Set<BlockPos> changed = new HashSet<>();
                // Only blocks of veins currently watched for this heart are re-skinned for nearby
                // players; unwatched veins get no calm update here.
                for (Active a : active) if (a.level == l && a.heart.equals(pos)) changed.addAll(a.blocks);
                unlockNearby(l, d, changed);
                heartNotice(l, pos, 4, p);
                ModNetwork.say(p, pos, "subtitle.tsundereblocks.ore_unlocked_" + (1 + p.m_217043_().m_188503_(3)));
                Voices.shy(p, pos);
            } else heartNotice(l, pos, 0, p);
        }
    }

    /** Forget the vein data of a block that has moved away. */
    public static void moved(ServerLevel l, BlockPos pos) {
        Data d = data(l);
        // The heart, calm and shy sets are kept; only this block's membership and faces go.
        d.members.remove(pos); d.faces.remove(pos); d.masks.remove(pos); d.m_77762_();
    }

    private static List<BlockPos> companionBlocks(ServerLevel l, BlockPos heart) {
        Data d = data(l);
        List<BlockPos> result = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>(); ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(heart); seen.add(heart);
        // Like the other vein walks, this stops at 48 blocks and follows only blocks whose heart
        // is this heart.
        while (!queue.isEmpty() && result.size() < 48) {
            BlockPos p = queue.remove(); result.add(p);
            for (Direction d2 : Direction.values()) { BlockPos n = p.m_121945_(d2); if (seen.add(n) && heart.equals(d.members.get(n))) queue.add(n); }
        }
        return result;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        advanceReleases();
        // Holds are dropped more than 8 ticks after their last call, the same timeout hold() uses.
        holds.entrySet().removeIf(entry -> entry.getValue().level.m_46467_() - entry.getValue().last > 8L);
        // every 5 ticks: drop expired or abandoned watches and let each shy vein beat,
        // at most once per heart per tick
        Set<Beat> beats = new HashSet<>();
        active.removeIf(a -> {
            ServerLevel l = a.level; long t = l.m_46467_();
            // Each watch acts only on ticks that are multiples of 5, counted on its own level's
            // clock.
            if (t % 5L != 0L) return false;
            if (t > a.until || !l.m_46805_(a.heart)) return true;
            ServerPlayer p = a.player;
            if (p.m_213877_() || !p.m_6084_() || p.m_284548_() != l
                    || p.m_20238_(Vec3.m_82512_(a.heart)) > 2304.0) return true;
            Data d = data(l);
            boolean free = d.calm.contains(a.heart);
            // A heart that has been replaced or mined some other way frees its vein and tells
            // nearby players.
            if (!free && !ShyVeins.ore(l, a.heart)) { // the heart is no longer ore — treat it as calm
                d.calm.add(a.heart); d.m_77762_(); free = true; unlockNearby(l, d, a.blocks);
                heartNotice(l, a.heart, 4, p);
            }
            // a shy vein keeps beating: a sound every 15 ticks and a small heart every 40
            if (!free && !isReleasing(l, a.heart) && t % 15L == 0L && beats.add(new Beat(l.m_46472_(), a.heart))) {
                l.m_5594_(null, a.heart, SoundEvents.f_12208_.get(),
                        SoundSource.BLOCKS, 0.9f, 0.65f);
            }
            if (!free && t % 40L == 0L) ModNetwork.send(p, a.heart, 5, Direction.UP, 1);
            // Every 80 ticks the player is re-sent all faces of the watched vein.
            if (t % 80L == 0L) for (BlockPos b : a.blocks) if (l.m_46805_(b) && ShyVeins.ore(l, b) && d.faces.containsKey(b)) sync(p, d, b, !free);
            return false;
        });
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent e) { active.clear(); holds.clear(); lastTouch.clear(); releasing.clear(); }
}
