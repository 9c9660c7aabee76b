/*
 * Keeps one server-wide record, stored with the overworld's saved data, of how players relate to
 * blocks such as chests, furnaces and doors. Each block gets a UUID, held in its block entity's
 * persistent data or, for blocks without one, in a table keyed by dimension and packed position.
 * Per-player Bond state is then keyed by that UUID plus the player UUID. Chest ownership and
 * per-player home chests are tracked alongside, and the static event handlers keep ids, owners and
 * homes in step as blocks are placed and broken. After changing the maps, the methods mark the
 * data dirty so the game saves it through the writer at the bottom.
 */
package dev.obrofen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus so the static handlers below receive place, break, tick and
 * server-stop events; get hands out one instance per server.
 */
@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class Bonds extends SavedData {
    /**
     * Relationship state for one block and one player; most fields are plain counters or game-time
     * stamps read and written by callers elsewhere, and the initial values here are the same ones
     * reset restores.
     */
    public static final class Bond {
        public int trust, anger, attempts, visits, idle, doorSide, doorMisses, doorArmorHash;
        /**
         * A doorSince of -1 means unset, which is how load and mergeDoor treat it.
         */
        public long doorSince = -1, nextCashback;
        /**
         * One-slot container persisted as an item stack; cashbackListener records whether cashback
         * already attached its dirty-marking listener, and it is not saved, so a freshly loaded
         * Bond gets the listener again.
         */
        public final SimpleContainer cashback = new SimpleContainer(1);
        private boolean cashbackListener;
        public String tablePlace = "";
        /**
         * lastClick and grace are not written by save, so they come back as these defaults after a
         * reload; nextBond -1 means the trust timer has not started.
         */
        public long lastClick = -100, grace, lastBurn = -2400, nextBond = -1;

        /**
         * Trust grows on a 6,000-tick timer: the first call only arms it, and a call at or after
         * the deadline adds 10 trust, capped at 100, and rearms from now. Example: nextBond -1 at
         * now 1,000 gives nextBond 7,000; a call at 7,500 makes trust 10 and nextBond 13,500. A
         * call several periods late still adds 10 only once.
         */
        public void grow(long now) {
            if (nextBond < 0) nextBond = now + 6_000;
            else if (now >= nextBond) { trust = Math.min(100, trust + 10); nextBond = now + 6_000; }
        }

        /**
         * Writes every persisted field; lastClick, grace and the listener flag are left out.
         */
        CompoundTag save() {
            var tag = new CompoundTag();
            tag.m_128365_("Cashback", cashback.m_8020_(0).m_41739_(new CompoundTag()));
            tag.m_128356_("NextCashback", nextCashback);
            tag.m_128359_("TablePlace", tablePlace);
            tag.m_128405_("DoorArmorHash", doorArmorHash);
            tag.m_128405_("DoorMisses", doorMisses);
            tag.m_128356_("DoorSince", doorSince);
            tag.m_128405_("DoorSide", doorSide);
            tag.m_128356_("NextBond", nextBond);
            tag.m_128405_("Trust", trust);
            tag.m_128405_("Anger", anger);
            tag.m_128405_("Attempts", attempts);
            tag.m_128405_("Visits", visits);
            tag.m_128405_("Idle", idle);
            tag.m_128356_("Burn", lastBurn);
            return tag;
        }

        /**
         * Reads back what save wrote; missing numeric keys read as zero, except DoorSince,
         * NextBond and Burn, which fall back to the field defaults so older saves load with unset
         * timers.
         */
        static Bond load(CompoundTag tag) {
            var bond = new Bond();
            bond.cashback.m_6836_(0, ItemStack.m_41712_(tag.m_128469_("Cashback")));
            bond.nextCashback = tag.m_128454_("NextCashback");
            bond.tablePlace = tag.m_128461_("TablePlace");
            bond.doorArmorHash = tag.m_128451_("DoorArmorHash");
            bond.doorMisses = tag.m_128451_("DoorMisses");
            bond.doorSince = tag.m_128441_("DoorSince") ? tag.m_128454_("DoorSince") : -1;
            bond.doorSide = tag.m_128451_("DoorSide");
            bond.nextBond = tag.m_128441_("NextBond") ? tag.m_128454_("NextBond") : -1;
            // Trust is only kept from saves that already store NextBond
            bond.trust = tag.m_128441_("NextBond") ? tag.m_128451_("Trust") : 0;
            bond.anger = tag.m_128451_("Anger");
            bond.attempts = tag.m_128451_("Attempts");
            bond.visits = tag.m_128451_("Visits");
            bond.idle = tag.m_128451_("Idle");
            bond.lastBurn = tag.m_128441_("Burn") ? tag.m_128454_("Burn") : -2400;
            return bond;
        }
    }

    /**
     * A home chest: its object id, the dimension id as text, an immutable position and a
     * block-state id. A state of -1 marks a destroyed chest, and every lookup that needs live
     * homes filters on state >= 0.
     */
    public record Home(UUID id, String dimension, BlockPos pos, int state) {}

    /**
     * Keyed "objectId/playerId"; mergeDoor and reset depend on this exact format to find entries
     * by prefix or suffix.
     */
    private final Map<String, Bond> relationships = new HashMap<>();
    /**
     * Ids for blocks that have no block entity, keyed by position().
     */
    private final Map<String, UUID> tables = new HashMap<>();
    /**
     * Maps each object id to the UUID of the player who owns it.
     */
    private final Map<UUID, UUID> owners = new HashMap<>();
    /**
     * homes holds only the latest home bound by each player, keyed by player. families holds every
     * home per player keyed by object id, and its insertion order decides which home wins in
     * home() and homeFor().
     */
    private final Map<UUID, Home> homes = new HashMap<>();
    private final Map<UUID, LinkedHashMap<UUID, Home>> families = new HashMap<>();
    /**
     * Markers of the form "playerId/kind" for one-off events, cleared by resetEvents.
     */
    private final Set<String> seen = new HashSet<>();
    /**
     * Counts resetEvents calls and is saved, so callers can tell reset rounds apart.
     */
    private long eventEpoch;
    public long eventEpoch() { return eventEpoch; }
    public boolean hasSeen(ServerPlayer player, String kind) { return seen.contains(player.m_20148_() + "/" + kind); }
    public void markSeen(ServerPlayer player, String kind) { if (seen.add(player.m_20148_() + "/" + kind)) m_77762_(); }

    /**
     * bedLines counts survive resetEvents; oreTouches and the two cooldown maps, which hold
     * game-time deadlines, do not.
     */
    private final Map<UUID, Integer> bedLines = new HashMap<>();
    private final Map<UUID, Integer> oreTouches = new HashMap<>();
    private final Map<UUID, Long> jealousy = new HashMap<>();
    private final Map<UUID, Long> breakJealousy = new HashMap<>();
    /**
     * A home-chest break waiting to be checked a tick later. The static list lives outside the
     * saved data, is never persisted, and holds level references, so stop clears it between server
     * runs.
     */
    private record Broken(ServerLevel level, BlockPos pos, UUID id, long at) {}
    private static final List<Broken> broken = new ArrayList<>();
    /**
     * Always loads from the overworld's data storage whatever level is passed, so all dimensions
     * share one instance, created empty when nothing has been saved.
     */
    public static Bonds get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(Bonds::load, Bonds::new, "tsundere_bonds");
    }
    /**
     * Dimension id, a colon, then the BlockPos packed into a long; the same block always yields
     * the same key.
     */
    private static String position(ServerLevel level, BlockPos pos) { return level.m_46472_().m_135782_() + ":" + pos.m_121878_(); }

    /**
     * Returns the block's stable id, creating one on first use. The id goes into the block
     * entity's persistent data, marking the entity changed so it is saved, or into tables when
     * there is no block entity. The id moves with whatever holds it: a new block entity at the
     * same spot starts without one, while a table entry stays bound to the position.
     */
    public UUID object(ServerLevel level, BlockPos pos) {
        var entity = level.m_7702_(pos);
        if (entity != null) {
            var tag = entity.getPersistentData();
            if (!tag.m_128403_("TsundereId")) { tag.m_128362_("TsundereId", UUID.randomUUID()); entity.m_6596_(); }
            return tag.m_128342_("TsundereId");
        }
        return tables.computeIfAbsent(position(level, pos), key -> { m_77762_(); return UUID.randomUUID(); });
    }

    /**
     * Same as bond by id, but also arms the trust timer from overworld game time if it is unset,
     * so the first grow call can already credit trust once 6,000 ticks have passed.
     */
    public Bond bond(ServerLevel level, BlockPos pos, UUID player) {
        var bond = bond(object(level, pos), player);
        if (bond.nextBond < 0) { bond.nextBond = level.m_7654_().m_129783_().m_46467_() + 6_000; m_77762_(); }
        return bond;
    }
    /**
     * Counts up to three per player and returns true exactly once: calls with a stored 0, 1 and 2
     * return false, false, true, and later calls return false without changing anything.
     */
    public boolean bedJoke(UUID player) {
        var old = bedLines.getOrDefault(player, 0);
        if (old >= 3) return false;
        bedLines.put(player, old + 1);
        m_77762_();
        return old == 2;
    }
    /**
     * Adds one and returns the new count, capped at 1,000,000 so the Integer cannot overflow.
     */
    public int oreTouch(UUID player) {
        var n = oreTouches.merge(player, 1, (a, b) -> Math.min(1_000_000, a + b));
        m_77762_();
        return n;
    }
    /**
     * Attaches the dirty-marking listener on the first access per loaded Bond, so item changes
     * made through the returned container get saved.
     */
    public SimpleContainer cashback(UUID id, UUID player) {
        var bond = bond(id, player);
        if (!bond.cashbackListener) { bond.cashback.m_19164_(container -> m_77762_()); bond.cashbackListener = true; }
        return bond.cashback;
    }
    /**
     * Starts a new event round by clearing per-round markers, counters and cooldowns plus each
     * bond's doorMisses and nextCashback; trust, anger, visits and bedLines carry over.
     */
    public void resetEvents() {
        relationships.values().forEach(bond -> { bond.doorMisses = 0; bond.nextCashback = 0; });
        eventEpoch++;
        seen.clear();
        oreTouches.clear();
        jealousy.clear();
        breakJealousy.clear();
        m_77762_();
    }
    /**
     * The first call for a player and kind always succeeds and is recorded in seen. Later calls
     * succeed with probability chance from the player's random source; for example, 0.25 passes
     * about one call in four.
     */
    public boolean chance(ServerPlayer player, String kind, double chance) {
        var first = seen.add(player.m_20148_() + "/" + kind);
        m_77762_();
        return first || player.m_217043_().m_188500_() < chance;
    }

    /**
     * Folds bonds recorded under incoming into keep, player by player. It keeps the larger trust,
     * visits and doorMisses, the earliest set doorSince, and incoming's doorSide only when keep
     * has none. Entries under incoming are left in place. It iterates over a copy because bond may
     * add new keys to relationships mid-loop.
     */
    public void mergeDoor(UUID keep, UUID incoming) {
        if (keep.equals(incoming)) return;
        for (var entry : new ArrayList<>(relationships.entrySet())) {
            if (!entry.getKey().startsWith(incoming + "/")) continue;
            // The player UUID is whatever follows "incoming/" in the key.
            var player = entry.getKey().substring(incoming.toString().length() + 1);
            var kept = bond(keep, UUID.fromString(player));
            var old = entry.getValue();
            kept.trust = Math.max(kept.trust, old.trust);
            kept.visits = Math.max(kept.visits, old.visits);
            kept.doorMisses = Math.max(kept.doorMisses, old.doorMisses);
            // Example: kept -1 and old 500 gives 500; kept 800 and old 500 gives 500; old -1
            // leaves kept unchanged.
            if (kept.doorSince < 0 || old.doorSince >= 0 && old.doorSince < kept.doorSince) kept.doorSince = old.doorSince;
            if (kept.doorSide == 0) kept.doorSide = old.doorSide;
        }
        m_77762_();
    }

    /**
     * Forces a known id onto the block at pos, overriding whatever object would otherwise produce;
     * placed uses this when the placed item carries an id.
     */
    public void identity(ServerLevel level, BlockPos pos, UUID id) {
        var entity = level.m_7702_(pos);
        if (entity != null) { entity.getPersistentData().m_128362_("TsundereId", id); entity.m_6596_(); }
        else tables.put(position(level, pos), id);
        m_77762_();
    }

    /**
     * Creates an empty Bond on first request and marks the data dirty only then.
     */
    public Bond bond(UUID id, UUID player) {
        return relationships.computeIfAbsent(id + "/" + player, key -> { m_77762_(); return new Bond(); });
    }

    public UUID owner(UUID id) {
        return owners.get(id);
    }

    /**
     * Live homes of the player, with those in the level's dimension first. The sort is stable, so
     * insertion order holds within each group, and the list is capped at 32.
     */
    public List<Home> sceneHomes(ServerLevel level, UUID player) {
        return families.getOrDefault(player, new LinkedHashMap<>()).values().stream()
            .filter(h -> h.state >= 0)
            .sorted(Comparator.<Home>comparingInt(h -> h.dimension.equals(level.m_46472_().m_135782_().toString()) ? 0 : 1))
            .limit(32)
            .toList();
    }

    /**
     * Prefers a valid home in this level's dimension. Otherwise it takes the first other candidate
     * whose dimension the server still has. A candidate in a loaded chunk must still be a single
     * chest carrying the same id; one in an unloaded chunk is accepted unchecked.
     */
    public Home sceneHome(ServerLevel level, UUID player) {
        var local = homeFor(level, player);
        if (local != null) return local;
        for (var home : sceneHomes(level, player)) {
            // Resolves the stored dimension text back to a server level; the result is null when
            // the server has no such dimension.
            var source = level.m_7654_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(home.dimension)));
            if (source == null) continue;
            if (source.m_46805_(home.pos)) {
                var state = source.m_8055_(home.pos);
                if (!(state.m_60734_() instanceof ChestBlock) ||
                    state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE ||
                    !object(source, home.pos).equals(home.id)) continue;
            }
            return home;
        }
        return null;
    }

    /**
     * Live homes in the level's dimension, up to 32 in insertion order, with no check of the block
     * itself.
     */
    public List<Home> homeCandidates(ServerLevel level, UUID player) {
        return families.getOrDefault(player, new LinkedHashMap<>()).values().stream()
            .filter(h -> h.state >= 0 && h.dimension.equals(level.m_46472_().m_135782_().toString()))
            .limit(32)
            .toList();
    }

    /**
     * Returns the first live home in this dimension that passes the same single-chest and id check
     * as sceneHome, or that sits in an unloaded chunk; null if none does.
     */
    public Home homeFor(ServerLevel level, UUID player) {
        for (var home : families.getOrDefault(player, new LinkedHashMap<>()).values()) {
            if (home.state < 0 || !home.dimension.equals(level.m_46472_().m_135782_().toString())) continue;
            if (level.m_46805_(home.pos)) {
                var state = level.m_8055_(home.pos);
                if (!(state.m_60734_() instanceof ChestBlock) ||
                    state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE ||
                    !object(level, home.pos).equals(home.id)) continue;
            }
            return home;
        }
        return null;
    }

    /**
     * Only the recorded owner of id can add it as a home, placed in the player's current
     * dimension; the latest-home map is left unchanged.
     */
    public void accept(ServerPlayer player, UUID id, BlockPos pos, int state) {
        if (!player.m_20148_().equals(owners.get(id))) return;
        families.computeIfAbsent(player.m_20148_(), uuid -> new LinkedHashMap<>()).put(id, new Home(id, player.m_9236_().m_46472_().m_135782_().toString(), pos.m_7949_(), state));
        m_77762_();
    }

    /**
     * First live family home in insertion order, or null.
     */
    public Home home(UUID player) {
        return families.getOrDefault(player, new LinkedHashMap<>()).values().stream().filter(h -> h.state >= 0).findFirst().orElse(null);
    }

    /**
     * Matches by id only, so a destroyed home with state -1 still counts.
     */
    public boolean isHome(ServerLevel level, BlockPos pos, UUID player) {
        return families.getOrDefault(player, new LinkedHashMap<>()).containsKey(object(level, pos));
    }

    /**
     * Unlike placed and bind, this overwrites any existing owner.
     */
    public void claim(ServerLevel level, BlockPos pos, UUID player) {
        owners.put(object(level, pos), player);
        m_77762_();
    }

    /**
     * Makes a single chest the player's latest home and adds it to their family; double chests are
     * refused with a message. An existing owner is kept, but the home is still bound for this
     * player. Fetching the bond also arms its trust timer before its state is shown.
     */
    public void bind(ServerPlayer player, BlockPos pos) {
        var level = player.m_284548_();
        var id = object(level, pos);
        var state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof ChestBlock) || state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
            ModNetwork.say(player, pos, "subtitle.tsundereblocks.home_single");
            return;
        }
        owners.putIfAbsent(id, player.m_20148_());
        homes.put(player.m_20148_(), new Home(id, level.m_46472_().m_135782_().toString(), pos.m_7949_(), Block.m_49956_(level.m_8055_(pos))));
        families.computeIfAbsent(player.m_20148_(), uuid -> new LinkedHashMap<>()).put(id, homes.get(player.m_20148_()));
        var bond = bond(level, pos, player.m_20148_());
        m_77762_();
        ModNetwork.say(player, pos, "subtitle.tsundereblocks.home_bound");
        show(player, pos, bond);
    }

    /**
     * Refreshes the stored position and block-state id for the object at pos. The owner's family
     * entry is updated only if it already exists, and every latest-home entry with that id is
     * updated too.
     */
    public void relocate(ServerLevel level, BlockPos pos) {
        var id = object(level, pos);
        var updated = new Home(id, level.m_46472_().m_135782_().toString(), pos.m_7949_(), Block.m_49956_(level.m_8055_(pos)));
        var owner = owners.get(id);
        if (owner != null && families.containsKey(owner) && families.get(owner).containsKey(id)) families.get(owner).put(id, updated);
        homes.replaceAll((key, home) -> home.id.equals(id) ? updated : home);
        m_77762_();
    }

    /**
     * Each use counts a visit and runs trust growth. Once the owner has made three or more visits,
     * a non-empty single chest that is not yet a home is bound automatically.
     */
    public void usedChest(ServerPlayer player, BlockPos pos) {
        var id = object(player.m_284548_(), pos);
        var bond = bond(id, player.m_20148_());
        bond.visits++;
        bond.grow(player.m_284548_().m_7654_().m_129783_().m_46467_()); m_77762_();
        // The property check comes before the chest-type read, which would fail on a block without
        // that property; the block entity must also be a non-empty container.
        if (!isHome(player.m_284548_(), pos, player.m_20148_()) && player.m_20148_().equals(owner(id)) && bond.visits >= 3 &&
            player.m_9236_().m_8055_(pos).m_61138_(ChestBlock.f_51479_) && player.m_9236_().m_8055_(pos).m_61143_(ChestBlock.f_51479_) == ChestType.SINGLE &&
            player.m_9236_().m_7702_(pos) instanceof Container chest && !chest.m_7983_()) bind(player, pos);
        show(player, pos, bond);
    }

    /**
     * Sends trust, anger, and whether this block is one of the player's homes, to that player's
     * client.
     */
    public void show(ServerPlayer player, BlockPos pos, Bond bond) {
        m_77762_();
        ModNetwork.bond(player, pos, bond.trust, bond.anger, isHome(player.m_284548_(), pos, player.m_20148_()));
    }

    /**
     * Ready once game time reaches the stored deadline; a player with no entry is always ready
     * because the default is 0.
     */
    public boolean jealousyReady(UUID player, long now) {
        return now >= jealousy.getOrDefault(player, 0L);
    }

    public boolean breakJealousyReady(UUID player, long now) {
        return now >= breakJealousy.getOrDefault(player, 0L);
    }

    public void breakJealousyCooldown(UUID player, long until) {
        breakJealousy.put(player, until);
        m_77762_();
    }

    public void jealousyCooldown(UUID player, long until) {
        jealousy.put(player, until);
        m_77762_();
    }

    /**
     * Returns every bond of this player to the field defaults set in Bond, so any new field added
     * there needs a matching assignment here.
     */
    public void reset(UUID player) {
        relationships.forEach((key, bond) -> { if (key.endsWith("/" + player)) { bond.doorArmorHash = 0; bond.doorMisses = 0; bond.doorSide = 0; bond.idle = 0; bond.visits = 0; bond.attempts = 0; bond.anger = 0; bond.trust = 0; bond.doorSince = -1; bond.nextCashback = 0; bond.tablePlace = ""; bond.lastClick = -100; bond.grace = 0; bond.lastBurn = -2400; bond.nextBond = -1; } });
        m_77762_();
    }

    /**
     * Handles server-side placements by a player of chests, furnaces, one further block type and
     * supported doors. The id comes from the placed item when it carries one; otherwise any id
     * left at the spot is cleared so a fresh one is made.
     */
    @SubscribeEvent
    public static void placed(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof ServerPlayer player)) return;
        var block = event.getPlacedBlock().m_60734_();
        if (!(block instanceof ChestBlock) && !(block instanceof AbstractFurnaceBlock) && block != Blocks.f_50091_ && !DoorGroups.supported(event.getPlacedBlock())) return;
        var data = get(level);
        var stack = player.m_21205_();
        // Uses the main-hand stack when it is the placed block's item, otherwise the off hand.
        if (!stack.m_150930_(block.m_5456_())) stack = player.m_21206_();
        var tag = stack.m_41783_();
        if (tag != null && tag.m_128403_("NyaId")) { data.identity(level, event.getPos(), tag.m_128342_("NyaId")); if (tag.m_128403_("NyaOwner")) data.owners.putIfAbsent(tag.m_128342_("NyaId"), tag.m_128342_("NyaOwner")); }
        else {
            data.tables.remove(position(level, event.getPos()));
            var entity = level.m_7702_(event.getPos());
            // Removes a leftover id from the new block entity, so object below creates a fresh
            // one.
            if (entity != null) entity.getPersistentData().m_128473_("TsundereId");
        }
        var id = data.object(level, event.getPos());
        // The placer becomes owner only if neither the item nor earlier data already set one.
        data.owners.putIfAbsent(id, player.m_20148_());
        data.relocate(level, event.getPos());
        data.m_77762_();
        // Placing a chest that is not already one of the placer's homes is passed to Jealousy.
        if (block instanceof ChestBlock && !data.isHome(level, event.getPos(), player.m_20148_())) Jealousy.onPlaced(player, event.getPos());
    }

    /**
     * Marks every stored home with this id as destroyed by setting its state to -1, keeping the
     * entry so isHome still matches it.
     */
    public void destroyed(UUID id) {
        homes.replaceAll((key, home) -> home.id.equals(id) ? new Home(home.id, home.dimension, home.pos, -1) : home);
        var owner = owners.get(id);
        if (owner != null && families.containsKey(owner)) families.get(owner).replaceAll((i, home) -> i.equals(id) ? new Home(home.id, home.dimension, home.pos, -1) : home);
        m_77762_();
    }

    /**
     * Runs at the lowest priority, after handlers at higher priorities. Only breaks of chests that
     * are their owner's home are queued, with at most 256 pending. The outcome is checked on a
     * later tick, so a break that leaves the same chest in place does not mark it destroyed.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void breaking(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getState().m_60734_() instanceof ChestBlock)) return;
        var data = get(level);
        var id = data.object(level, event.getPos());
        var owner = data.owner(id);
        var home = owner == null ? null : data.home(owner);
        if (owner != null && data.isHome(level, event.getPos(), owner) && broken.size() < 256) broken.add(new Broken(level, event.getPos().m_7949_(), id, level.m_46467_()));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // One tick after a home chest broke, mark it destroyed unless the same chest is still there
        broken.removeIf(entry -> {
            // Waits until game time has passed the break tick. Entries in unloaded chunks are
            // dropped without marking anything, and every entry past its tick is removed whatever
            // the outcome.
            if (entry.level.m_46467_() <= entry.at) return false;
            var data = get(entry.level);
            if (entry.level.m_46805_(entry.pos)) {
                var state = entry.level.m_8055_(entry.pos);
                if (!(state.m_60734_() instanceof ChestBlock) || !data.object(entry.level, entry.pos).equals(entry.id)) data.destroyed(entry.id);
            }
            return true;
        });
    }

    /**
     * Clears pending breaks so a new server run never sees levels from the previous one.
     */
    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) { broken.clear(); }

    /**
     * Rebuilds all maps from the saved tag; missing sections read as empty.
     */
    public static Bonds load(CompoundTag tag) {
        var data = new Bonds();
        data.eventEpoch = tag.m_128454_("EventEpoch");
        var relations = tag.m_128469_("Relations");
        for (var key : relations.m_128431_()) data.relationships.put(key, Bond.load(relations.m_128469_(key)));
        var tables = tag.m_128469_("Tables");
        for (var key : tables.m_128431_()) data.tables.put(key, tables.m_128342_(key));
        var owners = tag.m_128469_("Owners");
        for (var key : owners.m_128431_()) data.owners.put(UUID.fromString(key), owners.m_128342_(key));
        var homes = tag.m_128469_("Homes");
        for (var key : homes.m_128431_()) { var home = homes.m_128469_(key); data.homes.put(UUID.fromString(key), new Home(home.m_128342_("Id"), home.m_128461_("Dim"), BlockPos.m_122022_(home.m_128454_("Pos")), home.m_128451_("State"))); }
        // Latest homes are folded into families first, so a Families entry with the same player
        // and id then replaces that copy.
        data.homes.forEach((owner, home) -> data.families.computeIfAbsent(owner, key -> new LinkedHashMap<>()).put(home.id, home));
        // 10 and 8 are the list element type ids for compound and string tags.
        var families = tag.m_128437_("Families", 10);
        for (var i = 0; i < families.size(); i++) { var home = families.m_128728_(i); data.families.computeIfAbsent(home.m_128342_("Player"), key -> new LinkedHashMap<>()).put(home.m_128342_("Id"), new Home(home.m_128342_("Id"), home.m_128461_("Dim"), BlockPos.m_122022_(home.m_128454_("Pos")), home.m_128451_("State"))); }
        var seenList = tag.m_128437_("Seen", 8);
        for (var i = 0; i < seenList.size(); i++) data.seen.add(seenList.m_128778_(i));
        var beds = tag.m_128469_("BedLines"); for (var key : beds.m_128431_()) data.bedLines.put(UUID.fromString(key), beds.m_128451_(key));
        var touches = tag.m_128469_("OreTouches"); for (var key : touches.m_128431_()) data.oreTouches.put(UUID.fromString(key), touches.m_128451_(key));
        var jealousyTag = tag.m_128469_("Jealousy"); for (var key : jealousyTag.m_128431_()) data.jealousy.put(UUID.fromString(key), jealousyTag.m_128454_(key));
        var breakJealousyTag = tag.m_128469_("BreakJealousy"); for (var key : breakJealousyTag.m_128431_()) data.breakJealousy.put(UUID.fromString(key), breakJealousyTag.m_128454_(key));
        return data;
    }

    /**
     * Writes each map under the keys load reads. Families are flattened into a list that stores
     * the player in each entry, while homes stay keyed by player.
     */
    @Override public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("EventEpoch", eventEpoch);
        var relations = new CompoundTag(); relationships.forEach((key, bond) -> relations.m_128365_(key, bond.save())); tag.m_128365_("Relations", relations);
        var tables = new CompoundTag(); this.tables.forEach(tables::m_128362_); tag.m_128365_("Tables", tables);
        var owners = new CompoundTag(); this.owners.forEach((key, value) -> owners.m_128362_(key.toString(), value)); tag.m_128365_("Owners", owners);
        var homes = new CompoundTag();
        this.homes.forEach((owner, home) -> { var entry = new CompoundTag(); entry.m_128362_("Id", home.id); entry.m_128359_("Dim", home.dimension); entry.m_128356_("Pos", home.pos.m_121878_()); entry.m_128405_("State", home.state); homes.m_128365_(owner.toString(), entry); });
        tag.m_128365_("Homes", homes);
        var families = new ListTag();
        this.families.forEach((owner, familyHomes) -> familyHomes.forEach((id, home) -> { var entry = new CompoundTag(); entry.m_128362_("Player", owner); entry.m_128362_("Id", id); entry.m_128359_("Dim", home.dimension); entry.m_128356_("Pos", home.pos.m_121878_()); entry.m_128405_("State", home.state); families.add(entry); }));
        tag.m_128365_("Families", families);
        var seenList = new ListTag(); seen.forEach(name -> seenList.add(StringTag.m_129297_(name))); tag.m_128365_("Seen", seenList);
        var beds = new CompoundTag(); bedLines.forEach((key, line) -> beds.m_128405_(key.toString(), line)); tag.m_128365_("BedLines", beds);
        var touches = new CompoundTag(); oreTouches.forEach((key, line) -> touches.m_128405_(key.toString(), line)); tag.m_128365_("OreTouches", touches);
        var jealousyTag = new CompoundTag(); jealousy.forEach((key, until) -> jealousyTag.m_128356_(key.toString(), until)); tag.m_128365_("Jealousy", jealousyTag);
        var breakJealousyTag = new CompoundTag(); breakJealousy.forEach((key, until) -> breakJealousyTag.m_128356_(key.toString(), until)); tag.m_128365_("BreakJealousy", breakJealousyTag);
        return tag;
    }
}
