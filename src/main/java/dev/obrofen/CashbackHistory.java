/*
 * Records, per player, the registry ids of items they craft, so other code can ask whether an item
 * was among a player's recent results. The crafted handler fetches the shared instance and calls
 * remember, which appends and trims the queue. contains looks items up by the same id string. load
 * and m_7176_ convert the map to and from a tag holding one string list per player UUID. load also
 * trims each list to its last 20 entries, so the cap survives a save.
 */
package dev.obrofen;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class CashbackHistory extends SavedData {
   /**
    * Per-player list of recently crafted or handed-back item ids in that order, oldest first,
    * capped at 20 entries.
    */
   private final Map<UUID, ArrayDeque<String>> recent = new HashMap<>();

   public static CashbackHistory get(ServerLevel level) {
      // Returns the instance already stored as tsundere_craft_history, or makes one through load
      // or the empty constructor, so every caller shares one map.
      net.minecraft.world.level.saveddata.DimensionDataStorage storage = level.m_7654_()
            .m_129783_()
            .m_8895_();
      return (CashbackHistory)storage.m_164861_(
         CashbackHistory::load, CashbackHistory::new, "tsundere_craft_history"
      );
   }

   public boolean contains(UUID player, Item result) {
      ArrayDeque<String> set = this.recent.get(player);
      // Compares by the item's registry id string, the same form remember stores. A player with no
      // entry yields false rather than an error.
      return set != null && set.contains(BuiltInRegistries.f_257033_.m_7981_(result).toString());
   }

   public void remember(UUID player, Item result) {
      ArrayDeque<String> set = this.recent.computeIfAbsent(
         player, id -> new ArrayDeque<>()
      );
      set.addLast(BuiltInRegistries.f_257033_.m_7981_(result).toString());

      // Keep only the 20 most recent entries per player
      while (set.size() > 20) {
         set.removeFirst();
      }

      // Flags the data as changed so the new entry is written on the next save.
      this.m_77762_();
   }

   @SubscribeEvent
   public static void crafted(PlayerEvent.ItemCraftedEvent event) {
      // Nothing is stored for an empty crafting result.
      if (event.getEntity() instanceof ServerPlayer player && !event.getCrafting().m_41619_()) {
         get(player.m_284548_())
            .remember(player.m_20148_(), event.getCrafting().m_41720_());
      }
   }

   public static CashbackHistory load(CompoundTag tag) {
      CashbackHistory result = new CashbackHistory();
      CompoundTag players = tag.m_128469_("Players");

      for (String key : players.m_128431_()) {
         UUID id;
         try {
            id = UUID.fromString(key);
         } catch (IllegalArgumentException invalid) {
            // Skip entries whose key is not a valid UUID
            continue;
         }

         ListTag names = players.m_128437_(key, 8);
         ArrayDeque<String> set = new ArrayDeque<>();

         // Starts far enough in to keep only the last 20 names: a saved list of 25 begins at index
         // 5 and loads indices 5 to 24.
         for (int i = Math.max(0, names.size() - 20); i < names.size(); i++) {
            set.addLast(names.m_128778_(i));
         }

         result.recent.put(id, set);
      }

      return result;
   }

   public CompoundTag m_7176_(CompoundTag tag) {
      CompoundTag players = new CompoundTag();
      this.recent
         .forEach((id, set) -> {
            ListTag names = new ListTag();
            set.forEach(name -> names.add(StringTag.m_129297_(name)));
            // Each player's queue is written oldest first, which is the order load expects when it
            // keeps the tail.
            players.m_128365_(id.toString(), names);
         });
      tag.m_128365_("Players", players);
      return tag;
   }
}
