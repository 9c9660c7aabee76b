/*
 * Keeps, per player, an ordered pack of ore companions plus at most one pending awakening, and
 * saves both through SavedData. A player is offered a pending awakening with offer; advanceWaiting
 * turns it into companions once the player is far enough from the heart, and awaken replaces each
 * ore block with an OrePet. The server tick drives waiting, targeting, respawning and voice lines
 * for every online player. Member records are the lasting link between an owner and its pets:
 * entities are looked up by stored UUID and dimension, and a pet counts only while owns matches
 * token, entity and ore.
 */
package dev.obrofen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Saved data tracking each player's ore companions and pending awakenings. */
@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class OreCompanions extends SavedData {
    /**
     * Caps pack size; it is enforced in awaken and advanceWaiting, and load also skips extra saved
     * members past it.
     */
    public static final int LIMIT = 10;
    /**
     * A member outlives its entity: recover and health update entity, dimension and health in
     * place, while token and ore stay fixed.
     */
    public static final class Member {
        public final UUID token; public UUID entity; public final BlockState ore; public String dimension; public float health = 3F;
        Member(UUID token, UUID entity, BlockState ore, String dim) { this.token = token; this.entity = entity; this.ore = ore; this.dimension = dim; }
    }
    /**
     * One ore block offered for awakening, with the block state it must still have when awakened.
     */
    private record Candidate(BlockPos pos, BlockState state) {}
    private record Waiting(String dimension, BlockPos heart, List<Candidate> blocks) {}

    /**
     * Owner UUID to pack keyed by token; LinkedHashMap keeps insertion order, which sets each
     * member's index in recover.
     */
    private final Map<UUID, LinkedHashMap<UUID, Member>> packs = new HashMap<>();
    private final Map<UUID, Waiting> waiting = new HashMap<>();
    private final Map<UUID, Long> nextVoice = new HashMap<>();
    /**
     * Static, so it is shared by every instance and never saved; it is cleared on server stop and
     * when a pack empties.
     */
    private static final Map<UUID, LivingEntity> targets = new HashMap<>();

    public static OreCompanions get(ServerLevel level) {
        return level.m_7654_().m_129783_().m_8895_().m_164861_(OreCompanions::load, OreCompanions::new, "tsundere_ore_pets");
    }

    /**
     * Returns 0 for an owner with no pack, so callers need no null check.
     */
    public int count(UUID owner) { var pack = packs.get(owner); return pack == null ? 0 : pack.size(); }
    /**
     * A new list in insertion order, but the Member objects are the stored ones, so changing them
     * changes saved data.
     */
    public List<Member> members(UUID owner) { return new ArrayList<>(packs.getOrDefault(owner, new LinkedHashMap<>()).values()); }
    /**
     * A pet left over after recover spawned a replacement no longer matches the stored entity UUID
     * and is not owned.
     */
    public boolean owns(OrePet pet) {
        var m = packs.getOrDefault(pet.ownerId(), new LinkedHashMap<>()).get(pet.token());
        return m != null && m.entity.equals(pet.m_20148_()) && m.ore.equals(pet.ore());
    }
    public void health(OrePet pet) { if (owns(pet)) { packs.get(pet.ownerId()).get(pet.token()).health = pet.m_21223_(); m_77762_(); } }
    /**
     * Dropping the last member also removes the owner's target and voice timer, so no state
     * remains for an empty pack.
     */
    public boolean release(OrePet pet) {
        if (!owns(pet)) return false;
        var pack = packs.get(pet.ownerId()); pack.remove(pet.token());
        if (pack.isEmpty()) { packs.remove(pet.ownerId()); targets.remove(pet.ownerId()); nextVoice.remove(pet.ownerId()); }
        m_77762_(); return true;
    }
    public void ambient(ServerPlayer player) {
        // The 0 count check comes first, so players without companions never get a voice timer.
        if (count(player.m_20148_()) == 0 || !player.m_6084_() || player.m_5833_() || player.m_5803_()) return;
        long now = player.f_8924_.m_129783_().m_46467_();
        var due = nextVoice.get(player.m_20148_());
        // The first call only schedules a due time of 600 plus a random offset drawn with bound
        // 601, and speaks nothing.
        if (due == null) { nextVoice.put(player.m_20148_(), now + 600 + player.m_217043_().m_188503_(601)); m_77762_(); return; }
        if (now < due) return;
        // The due time is pushed forward before the target check, so a voice skipped while a
        // target is held waits a full new interval.
        nextVoice.put(player.m_20148_(), now + 600 + player.m_217043_().m_188503_(601)); m_77762_();
        if (targets.containsKey(player.m_20148_())) return;
        ArrayList<OrePet> options = new ArrayList<>();
        for (Member member : members(player.m_20148_())) {
            OrePet pet = loaded(player.m_284548_(), member);
            // Candidates must be loaded, in the player's own level and within the 144 distance
            // threshold.
            if (pet != null && pet.m_6084_() && pet.m_9236_() == player.m_9236_() && pet.m_20280_(player) <= 144) options.add(pet);
        }
        if (options.isEmpty()) return;
        OrePet pet = options.get(player.m_217043_().m_188503_(options.size()));
        if (pet.m_142582_(player)) Voices.orePet(player, pet.m_20182_());
    }
    public static boolean supported(BlockState state) { return !Rules.host(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString()).isEmpty(); }

    /**
     * Refused while the player already has companions or a pending awakening; the heart is never a
     * candidate and at most 48 blocks are kept.
     */
    public boolean offer(ServerPlayer player, BlockPos heart, List<BlockPos> blocks) {
        if (player.m_7500_() || player.m_5833_() || count(player.m_20148_()) > 0 || waiting.containsKey(player.m_20148_())) return false;
        ArrayList<Candidate> choices = new ArrayList<>();
        for (BlockPos pos : blocks) if (!pos.equals(heart) && choices.size() < 48 && player.m_284548_().m_46805_(pos)) {
            BlockState state = player.m_9236_().m_8055_(pos); if (supported(state)) choices.add(new Candidate(pos.m_7949_(), state));
        }
        if (choices.isEmpty()) return false;
        // Returns true only when at least one supported block was found.
        waiting.put(player.m_20148_(), new Waiting(player.m_9236_().m_46472_().m_135782_().toString(), heart.m_7949_(), choices)); m_77762_(); return true;
    }

    public void advanceWaiting(ServerPlayer player) {
        Waiting w = waiting.get(player.m_20148_()); if (w == null || !player.m_6084_() || player.m_5833_()) return;
        // A pending awakening made in another dimension is dropped, not kept for later.
        if (!w.dimension.equals(player.m_9236_().m_46472_().m_135782_().toString())) { waiting.remove(player.m_20148_()); m_77762_(); return; }
        // Companions only wake once the player has stepped away from the heart block.
        if (player.m_20238_(Vec3.m_82512_(w.heart)) < 36) return;
        // Each candidate is tried until the pack holds LIMIT members; failed awaken calls just
        // skip that block.
        if (count(player.m_20148_()) == 0) for (Candidate c : w.blocks) if (count(player.m_20148_()) < LIMIT) awaken(player, c.pos, c.state);
        // The entry is removed whether zero or many blocks woke.
        waiting.remove(player.m_20148_()); m_77762_();
    }

    public OrePet awaken(ServerPlayer player, BlockPos pos, BlockState expected) {
        ServerLevel level = player.m_284548_();
        // Rejects when the pack is full, the position fails the loaded check, the block changed
        // since the offer, or m_7966_ refuses the player.
        if (count(player.m_20148_()) >= LIMIT || !level.m_46805_(pos) || !supported(expected) || !level.m_8055_(pos).equals(expected) || !level.m_7966_(player, pos)) return null;
        var event = new BlockEvent.BreakEvent(level, pos, expected, player);
        // Forge's post returns true when the break event is cancelled; the state is rechecked
        // because a handler may have changed the block.
        if (MinecraftForge.EVENT_BUS.post(event) || !level.m_8055_(pos).equals(expected)) return null;
        OrePet pet = (OrePet) ((EntityType) TsundereBlocks.ORE_PET.get()).m_20615_(level); if (pet == null) return null;
        UUID token = UUID.randomUUID(); pet.configure(player.m_20148_(), token, expected);
        pet.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        Member member = new Member(token, pet.m_20148_(), expected, level.m_46472_().m_135782_().toString());
        // The member is stored before the entity is added, so release(pet) can find and undo it if
        // a later step fails.
        packs.computeIfAbsent(player.m_20148_(), x -> new LinkedHashMap<>()).put(token, member);
        if (!level.m_7967_(pet)) { release(pet); return null; }
        // If the block changed or could not be replaced with air, the member and entity are both
        // discarded.
        if (!level.m_8055_(pos).equals(expected) || !level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3)) { release(pet); pet.m_146870_(); return null; }
        ShyVeins.moved(level, pos); m_77762_(); level.m_8767_(ParticleTypes.f_123750_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.8, pos.m_123343_() + 0.5, 2, 0.15, 0.12, 0.15, 0);
        return pet;
    }

    /**
     * Tries 16 spots around the owner, each at five heights from 2 above to 2 below, returning the
     * first open one or null; index spreads pack members apart.
     */
    public static Vec3 safePosition(ServerLevel level, ServerPlayer owner, int index) {
        BlockPos origin = owner.m_20183_();
        for (int i = 0; i < 16; i++) {
            // Radius cycles 2, 3, 4; for index 0 and i = 1 the angle is 0.65, giving offset
            // (round(2.39), round(1.82)) = (2, 2).
            double angle = index * 2.399 + i * 0.65; double radius = 2 + (i % 3);
            BlockPos at = origin.m_7918_((int) Math.round(Math.cos(angle) * radius), 0, (int) Math.round(Math.sin(angle) * radius));
            for (int dy = 2; dy >= -2; dy--) {
                BlockPos q = at.m_6630_(dy);
                // Rejects unloaded or out-of-border spots, spots without a solid floor, fluid at
                // the spot or beneath it, and floors of Blocks.f_50450_ or campfires.
                if (!level.m_46805_(q) || !level.m_6857_().m_61937_(q) || !level.m_8055_(q.m_7495_()).m_60783_(level, q.m_7495_(), Direction.UP)
                        || !level.m_6425_(q).m_76178_() || !level.m_6425_(q.m_7495_()).m_76178_() || level.m_8055_(q.m_7495_()).m_60713_(Blocks.f_50450_)
                        || level.m_8055_(q.m_7495_()).m_60734_() instanceof CampfireBlock) continue;
                // The pet-sized box, 0.82 wide and 0.84 tall, must be free of collisions and the
                // block itself must pass m_60795_.
                var box = new AABB(q.m_123341_() + 0.09, q.m_123342_(), q.m_123343_() + 0.09, q.m_123341_() + 0.91, q.m_123342_() + 0.84, q.m_123343_() + 0.91);
                if (level.m_45772_(box) && level.m_8055_(q).m_60795_()) return Vec3.m_82539_(q);
            }
        }
        return null;
    }

    /**
     * Never an enemy: null, failing m_6084_, the player, an ally by m_7307_, any OrePet, or a
     * tamed animal or horse whose m_21805_ is the player.
     */
    public static boolean enemy(ServerPlayer player, LivingEntity entity) {
        if (entity == null || !entity.m_6084_() || entity == player || entity.m_7307_(player) || entity instanceof OrePet) return false;
        if (entity instanceof TamableAnimal tamed && player.m_20148_().equals(tamed.m_21805_())) return false;
        if (entity instanceof AbstractHorse horse && player.m_20148_().equals(horse.m_21805_())) return false;
        // Other players count only when every server and player check on this line passes.
        if (entity instanceof Player other) return !other.m_7500_() && !other.m_5833_() && player.f_8924_.m_129910_() != null && player.f_8924_.m_129799_() && player.m_7099_(other);
        return true;
    }
    public static LivingEntity target(ServerPlayer player) { return targets.get(player.m_20148_()); }
    public void updateTarget(ServerPlayer player) {
        LivingEntity hit = null;
        // The m_21188_ entity wins when its time difference is under 160 and enemy accepts it; the
        // m_21214_ entity is only the fallback.
        if (player.f_19797_ - player.m_21213_() < 160 && enemy(player, player.m_21188_())) hit = player.m_21188_();
        else if (player.f_19797_ - player.m_21215_() < 160 && enemy(player, player.m_21214_())) hit = player.m_21214_();
        // A target in another level or at 576 or more from the player is cleared rather than kept.
        if (hit == null || hit.m_9236_() != player.m_9236_() || player.m_20280_(hit) >= 576) targets.remove(player.m_20148_()); else targets.put(player.m_20148_(), hit);
    }

    /**
     * Returns null when the stored dimension has no level or the UUID there is not an OrePet.
     */
    public OrePet loaded(ServerLevel world, Member member) {
        ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(member.dimension));
        ServerLevel level = world.m_7654_().m_129880_(key);
        return level != null && level.m_8791_(member.entity) instanceof OrePet pet ? pet : null;
    }
    public void recover(ServerPlayer player) {
        int index = 0;
        // index grows for every member that is present or gets a spot tried, so each keeps a
        // stable slot even when others fail.
        for (Member member : members(player.m_20148_())) {
            OrePet old = loaded(player.m_284548_(), member);
            // A pet already in the player's level is left alone.
            if (old != null && old.m_9236_() == player.m_9236_()) { index++; continue; }
            Vec3 at = safePosition(player.m_284548_(), player, index++);
            if (at == null) continue;
            OrePet fresh = (OrePet) ((EntityType) TsundereBlocks.ORE_PET.get()).m_20615_(player.m_284548_());
            if (fresh == null) continue;
            fresh.configure(player.m_20148_(), member.token, member.ore); fresh.m_21153_(member.health); fresh.m_146884_(at);
            UUID previous = member.entity; String previousDim = member.dimension;
            // The member is pointed at the new entity before spawning and restored if spawning
            // fails; the old pet is removed only after success.
            member.entity = fresh.m_20148_(); member.dimension = player.m_9236_().m_46472_().m_135782_().toString();
            if (player.m_284548_().m_7967_(fresh)) { m_77762_(); if (old != null) old.m_146870_(); }
            else { member.entity = previous; member.dimension = previousDim; }
        }
    }

    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, at the END phase only.
        if (event.phase != TickEvent.Phase.END) return; MinecraftServer server = ServerLifecycleHooks.getCurrentServer(); if (server == null) return;
        // Work happens on every fifth time value; 20 and 40 are multiples of 5, so the later
        // checks are reached.
        long time = server.m_129783_().m_46467_(); if (time % 5 != 0) return; OreCompanions companions = get(server.m_129783_());
        // advanceWaiting runs for every player; targeting, respawns every 40 and voices every 20
        // run only for living, non-spectating players with companions.
        for (ServerPlayer player : server.m_6846_().m_11314_()) { companions.advanceWaiting(player); if (companions.count(player.m_20148_()) == 0 || !player.m_6084_() || player.m_5833_()) continue; companions.updateTarget(player); if (time % 40 == 0) companions.recover(player); if (time % 20 == 0) companions.ambient(player); }
    }
    @SubscribeEvent public static void stop(ServerStoppedEvent event) { targets.clear(); }

    public static OreCompanions load(CompoundTag x) {
        OreCompanions data = new OreCompanions(); ListTag list = x.m_128437_("Members", 10);
        // Entries missing Owner, Token or Entity, with an unsupported ore, or past LIMIT for their
        // owner are skipped; health is clamped to 0.01 to 3, default 3.
        for (int i = 0; i < list.size(); i++) { CompoundTag t = list.m_128728_(i); if (!t.m_128403_("Owner") || !t.m_128403_("Token") || !t.m_128403_("Entity")) continue; BlockState ore = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), t.m_128469_("Ore")); if (!supported(ore)) continue; UUID owner = t.m_128342_("Owner"); if (data.count(owner) >= LIMIT) continue; Member m = new Member(t.m_128342_("Token"), t.m_128342_("Entity"), ore, t.m_128461_("Dim")); m.health = t.m_128441_("Health") ? Math.max(0.01F, Math.min(3, t.m_128457_("Health"))) : 3; data.packs.computeIfAbsent(owner, u -> new LinkedHashMap<>()).put(m.token, m); }
        ListTag pending = x.m_128437_("Waiting", 10);
        // At most 48 blocks are read per entry and unsupported ones dropped; the entry is kept
        // only if it has an Owner, even when no blocks remain.
        for (int i = 0; i < pending.size(); i++) { CompoundTag t = pending.m_128728_(i); ListTag blocks = t.m_128437_("Blocks", 10); ArrayList<Candidate> out = new ArrayList<>(); for (int j = 0; j < blocks.size() && j < 48; j++) { CompoundTag b = blocks.m_128728_(j); BlockState ore = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), b.m_128469_("Ore")); if (supported(ore)) out.add(new Candidate(BlockPos.m_122022_(b.m_128454_("Pos")), ore)); } if (t.m_128403_("Owner")) data.waiting.put(t.m_128342_("Owner"), new Waiting(t.m_128461_("Dim"), BlockPos.m_122022_(t.m_128454_("Heart")), out)); }
        // Voice timers are restored only for owners who still have a pack after loading members.
        CompoundTag voices = x.m_128469_("NextVoice"); for (UUID owner : data.packs.keySet()) if (voices.m_128441_(owner.toString())) data.nextVoice.put(owner, voices.m_128454_(owner.toString()));
        return data;
    }
    @Override public CompoundTag m_7176_(CompoundTag x) {
        // Each member becomes one flat entry tagged with its owner, matching the list read by
        // load.
        ListTag list = new ListTag(); packs.forEach((owner, pack) -> pack.values().forEach(m -> { CompoundTag t = new CompoundTag(); t.m_128362_("Owner", owner); t.m_128350_("Health", m.health); t.m_128362_("Token", m.token); t.m_128362_("Entity", m.entity); t.m_128359_("Dim", m.dimension); t.m_128365_("Ore", NbtUtils.m_129202_(m.ore)); list.add(t); }));
        // Timers of owners without a pack are not written.
        x.m_128365_("Members", list); CompoundTag voices = new CompoundTag(); nextVoice.forEach((owner, time) -> { if (packs.containsKey(owner)) voices.m_128356_(owner.toString(), time); }); x.m_128365_("NextVoice", voices);
        ListTag pending = new ListTag(); waiting.forEach((owner, w) -> { CompoundTag t = new CompoundTag(); t.m_128362_("Owner", owner); t.m_128359_("Dim", w.dimension); t.m_128356_("Heart", w.heart.m_121878_()); ListTag blocks = new ListTag(); for (Candidate c : w.blocks) { CompoundTag b = new CompoundTag(); b.m_128356_("Pos", c.pos.m_121878_()); b.m_128365_("Ore", NbtUtils.m_129202_(c.state)); blocks.add(b); } t.m_128365_("Blocks", blocks); pending.add(t); }); x.m_128365_("Waiting", pending); return x;
    }
}
