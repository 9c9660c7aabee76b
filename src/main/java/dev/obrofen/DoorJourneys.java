/*
 * Keeps, per player, the doors that player has walked away from, saved with the world as SavedData
 * under a single name. leave records a trip with the door's position and dimension, check marks
 * trips as far once the player is in another dimension or far enough away, and returned removes
 * the trip and reports whether it had become far. Gear and inspect sum up the player's carried
 * items and worn armor, and prepared judges that summary.
 */
package dev.obrofen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/** Bounded per-player memory of door departures until the player returns. */
public final class DoorJourneys extends SavedData {
    private static final class Trip {
        UUID door; String dimension; BlockPos pos; boolean far;
        Trip(UUID id, String dim, BlockPos p, boolean f) { door = id; dimension = dim; pos = p; far = f; }
    }
    /**
     * Per-player maps keep insertion order, so the first key is always the oldest trip.
     */
    private final Map<UUID, LinkedHashMap<UUID, Trip>> players = new HashMap<>();

    public static DoorJourneys get(ServerPlayer p) { return p.f_8924_.m_129783_().m_8895_().m_164861_(DoorJourneys::load, DoorJourneys::new, "tsundere_door_journeys"); }
    public static boolean farEnough(String dimension, BlockPos origin, String current, Vec3 position) {
        // Any other dimension counts as far; in the same dimension the value from m_203193_ must
        // reach 9216, which is 96 squared.
        return !dimension.equals(current) || origin.m_203193_(position) >= 9216.0D;
    }
    public void leave(ServerPlayer p, UUID door, BlockPos pos) {
        LinkedHashMap<UUID, Trip> map = players.computeIfAbsent(p.m_20148_(), x -> new LinkedHashMap<>());
        // Removing the door first moves a repeated departure to the newest slot; the loop then
        // evicts the oldest entries until fewer than 32 remain, so the map holds at most 32 trips.
        map.remove(door); while (map.size() >= 32) map.remove(map.keySet().iterator().next());
        map.put(door, new Trip(door, p.m_9236_().m_46472_().m_135782_().toString(), pos.m_7949_(), false));
        m_77762_();
    }
    public boolean returned(ServerPlayer p, UUID door) {
        LinkedHashMap<UUID, Trip> map = players.get(p.m_20148_()); if (map == null) return false;
        // An empty player map is removed so players with no trips leave no entry behind.
        Trip t = map.remove(door); if (map.isEmpty()) players.remove(p.m_20148_());
        // m_77762_ is called only when a trip was actually removed; a trip that never became far
        // returns false.
        if (t != null) m_77762_(); return t != null && t.far;
    }
    public void check(ServerPlayer p) {
        LinkedHashMap<UUID, Trip> map = players.get(p.m_20148_()); if (map == null) return;
        String dim = p.m_9236_().m_46472_().m_135782_().toString();
        // far only ever changes from false to true, so a player who comes back near the door after
        // going far still counts as having been far.
        for (Trip t : map.values())
            if (!t.far && farEnough(t.dimension, t.pos, dim, p.m_20182_())) { t.far = true; m_77762_(); }
    }
    @Override public CompoundTag m_7176_(CompoundTag n) {
        ListTag list = new ListTag();
        // Trips are written as one flat list, each entry carrying its player UUID, and load groups
        // them again by that field.
        players.forEach((player, map) -> map.values().forEach(t -> {
            CompoundTag v = new CompoundTag(); v.m_128362_("Player", player); v.m_128362_("Door", t.door); v.m_128359_("Dimension", t.dimension); v.m_128356_("Position", t.pos.m_121878_()); v.m_128379_("Far", t.far); list.add(v);
        }));
        n.m_128365_("Trips", list); return n;
    }
    public static DoorJourneys load(CompoundTag n) {
        // Entries without both UUIDs are skipped, and at most the first 32 entries per player are
        // kept in list order, so the size cap still holds after loading.
        DoorJourneys d = new DoorJourneys(); for (Tag tag : n.m_128437_("Trips", 10)) { CompoundTag v = (CompoundTag)tag; if (!v.m_128403_("Player") || !v.m_128403_("Door")) continue; LinkedHashMap<UUID, Trip> map = d.players.computeIfAbsent(v.m_128342_("Player"), x -> new LinkedHashMap<>()); if (map.size() < 32) { UUID id = v.m_128342_("Door"); map.put(id, new Trip(id, v.m_128461_("Dimension"), BlockPos.m_122022_(v.m_128454_("Position")), v.m_128471_("Far"))); } }
        return d;
    }
    public record Gear(int useful, int other, boolean food, boolean tool, boolean weapon, int armor, int armorHash) {
        /** Tolerates a few more non-essential items when the worn armor has changed. */
        public boolean prepared(int previousArmor) {
            // Counts as changed only when a previous hash was given, it differs from the current
            // one and some armor is worn.
            boolean changed = previousArmor != 0 && armorHash != previousArmor && armor > 0;
            // Needs food, a tool or weapon, and armor or both a tool and a weapon; other items may
            // number max(8, 2 × useful), so 3 useful items allow 8, 6 allow 12, and changed armor
            // adds 4.
            return food && (tool || weapon) && (armor > 0 || tool && weapon) && other <= Math.max(8, useful * 2) + (changed ? 4 : 0);
        }
    }
    public static Gear inspect(ServerPlayer p) {
        int useful = 0, other = 0, armor = 0, hash = 1; boolean food = false, tool = false, weapon = false;
        // Both inventory lists are scanned together, so a stack in either one counts toward the
        // totals.
        java.util.ArrayList<ItemStack> carried = new java.util.ArrayList<>(p.m_150109_().f_35974_); carried.addAll(p.m_150109_().f_35976_);
        for (ItemStack s : carried) if (!s.m_41619_()) {
            Item i = s.m_41720_(); boolean f = s.m_41614_(), t = i instanceof DiggerItem || i instanceof ShearsItem || i instanceof FishingRodItem || i instanceof FlintAndSteelItem; boolean w = i instanceof SwordItem || i instanceof BowItem || i instanceof CrossbowItem || i instanceof TridentItem || i instanceof ShieldItem;
            food |= f; tool |= t; weapon |= w;
            // Armor and elytra count as useful without setting food, tool or weapon.
            if (f || t || w || i instanceof ArmorItem || i instanceof ElytraItem) useful++; else other++;
        }
        // Empty slots add 0 but still multiply the hash by 31, so the same items worn in different
        // slots give a different hash.
        for (ItemStack s : p.m_6168_()) { if (!s.m_41619_()) armor++; hash = 31 * hash + (s.m_41619_() ? 0 : ForgeRegistries.ITEMS.getKey(s.m_41720_()).hashCode()); }
        return new Gear(useful, other, food, tool, weapon, armor, hash);
    }
}
