/*
 * Replaces the opening of single chests with the mod's own menu and reacts when a player closes
 * one of their home chests. open handles a main-hand right click by a server player, opens
 * NyaChestMenu and cancels the event. closed checks home and open-count conditions, then either
 * wakes the emptied chest into a walking chest or tosses a little food toward a trusted player.
 * Both outcomes go through roll, which keeps a per-player, per-event cooldown in the chest's
 * persistent data, tied to the Bonds event epoch. speak voices the outcome, falling back to a
 * subtitle message.
 */
package dev.obrofen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class ChestInteractions {
   @SubscribeEvent(priority = EventPriority.LOWEST)
   public static void open(PlayerInteractEvent.RightClickBlock event) {
      if (event.getEntity() instanceof ServerPlayer player && !player.m_5833_() && event.getHand() == InteractionHand.MAIN_HAND) {
         if (!player.m_6144_()) {
            ServerLevel level = player.m_284548_();
            BlockPos pos = event.getPos();
            BlockState state = level.m_8055_(pos);
            // Only single chests are handled, and m_7966_ must allow the player at pos.
            // Double-chest halves fall through to normal handling.
            if (state.m_60734_() instanceof ChestBlock type
               && state.m_61143_(ChestBlock.f_51479_) == ChestType.SINGLE
               && level.m_7702_(pos) instanceof ChestBlockEntity chest
               && level.m_7966_(player, pos)) {
               // Returns without cancelling, leaving normal handling in place, when the block
               // gives no menu or the chest refuses the player through m_7525_.
               if (type.m_7246_(state, level, pos) == null || !chest.m_7525_(player)) {
                  return;
               }

               chest.m_59640_(player);
               // The menu wraps the chest entity itself and takes the chest's display name as its
               // title.
               player.m_5893_(new SimpleMenuProvider((id, inventory, openedBy) -> new NyaChestMenu(id, inventory, chest), chest.m_5446_()));
               // One stat is awarded for the block kind tested here and another for every other
               // chest.
               player.m_36220_(state.m_60713_(Blocks.f_50325_) ? Stats.f_12962_ : Stats.f_12968_);
               // Cancelling with SUCCESS keeps the default right-click handling from opening the
               // chest a second time.
               event.setCanceled(true);
               event.setCancellationResult(InteractionResult.SUCCESS);
            }
         }
      }
   }

   public static boolean valuable(ItemStack stack) {
      return !stack.m_41619_()
         && (
            stack.m_150930_(Items.f_42415_)
               || stack.m_150930_(Items.f_42616_)
               || stack.m_150930_(Items.f_42418_)
               || stack.m_150930_(Items.f_42417_)
         );
   }

   public static boolean travelTool(ItemStack stack) {
      return stack.m_41720_() instanceof TieredItem
         || stack.m_41720_() instanceof BowItem
         || stack.m_41720_() instanceof CrossbowItem
         || stack.m_41720_() instanceof TridentItem;
   }

   public static boolean food(ItemStack stack) {
      // Stacks for which m_41782_ holds never count as food, whatever their item.
      return !stack.m_41782_()
         && (
            stack.m_150930_(Items.f_42406_)
               || stack.m_150930_(Items.f_42580_)
               || stack.m_150930_(Items.f_42486_)
               || stack.m_150930_(Items.f_42582_)
               || stack.m_150930_(Items.f_42659_)
               || stack.m_150930_(Items.f_42698_)
               || stack.m_150930_(Items.f_42674_)
               || stack.m_150930_(Items.f_42530_)
               || stack.m_150930_(Items.f_42531_)
         );
   }

   // Per-player cooldown stored on the chest, reset whenever the event epoch changes
   public static boolean roll(ServerPlayer player, ChestBlockEntity chest, String event, double baseChance, int cooldown) {
      // The two named events also need PrankRhythm's permission for their kind. Other event names
      // skip this gate.
      if (event.equals("chest_cling") && !PrankRhythm.allows(player, PrankRhythm.Kind.CHEST_CLING)
         || event.equals("chest_empty_follow") && !PrankRhythm.allows(player, PrankRhythm.Kind.CHEST_CHASE)) {
         return false;
      } else {
         Bonds bonds = Bonds.get(player.m_284548_());
         CompoundTag data = chest.getPersistentData();
         long now = player.m_284548_().m_7654_().m_129783_().m_46467_();
         // The key joins the event and the player UUID, so each player has an independent cooldown
         // per event on each chest.
         String key = event + "/" + String.valueOf(player.m_20148_());
         CompoundTag state = data.m_128469_(key);
         // A cooldown recorded in an older epoch is ignored. With now 1000 and cooldown 2400,
         // After becomes 3400, and calls before tick 3400 in the same epoch return false.
         if (state.m_128454_("Epoch") == bonds.eventEpoch() && now < state.m_128454_("After")) {
            return false;
         } else {
            // The cooldown starts before the chance roll, so a failed roll still blocks retries
            // until After.
            state.m_128356_("After", now + cooldown);
            state.m_128356_("Epoch", bonds.eventEpoch());
            data.m_128365_(key, state);
            chest.m_6596_();
            return bonds.chance(player, event, baseChance);
         }
      }
   }

   public static void speak(ServerPlayer player, BlockPos pos, String event) {
      if (!BlockVoices.say(player, pos, event)) {
         ModNetwork.say(player, pos, "subtitle.tsundereblocks." + event);
      }
   }

   public static void closed(ServerPlayer player, ChestBlockEntity chest, boolean wasNonempty, boolean takenRelevant) {
      ServerLevel level = player.m_284548_();
      BlockPos pos = chest.m_58899_();
      Bonds bonds = Bonds.get(level);
      // Acts only on ordinary closes of the player's home chest when the open count for pos is
      // zero, meaning no one else still has it open.
      if (!ChestTantrums.forcedClose(player)
         && bonds.isHome(level, pos, player.m_20148_())
         && ChestBlockEntity.m_59086_(level, pos) <= 0) {
         // roll runs only when the chest went from holding items to empty. If any part fails,
         // control falls to the food branch below.
         if (wasNonempty && chest.m_7983_() && roll(player, chest, "chest_empty_follow", 0.4, 2400)) {
            WalkingChest cling = WalkingChest.awaken(level, pos, player.m_20148_(), true);
            // awaken may return null. In that case no prank is committed and nothing is said,
            // though the cooldown set by roll already applies.
            if (cling != null) {
               PrankRhythm.commit(player, PrankRhythm.Kind.CHEST_CHASE);
               cling.peaceful();
               AwakeChests.forget(level, pos);
               speak(player, pos, "chest_empty_follow");
            }
         } else {
            if (takenRelevant) {
               // Trust below 30 ends here with no gift.
               if (bonds.bond(level, pos, player.m_20148_()).trust < 30) {
                  return;
               }

               // Scans the 27 slots in order and acts on the first food stack only. A failed roll
               // there ends the search rather than trying later slots.
               for (int slot = 0; slot < 27; slot++) {
                  if (food(chest.m_8020_(slot))) {
                     if (!roll(player, chest, "chest_food", 0.35, 2400)) {
                        return;
                     }

                     // Toss up to two of the food item toward the player
                     ItemStack stack = chest.m_8020_(slot);
                     ItemStack gift = stack.m_41777_();
                     // Copies at most two items: a stack of 1 gives 1, a stack of 16 gives 2.
                     gift.m_41764_(Math.min(2, stack.m_41613_()));
                     // Builds a horizontal unit vector from the chest centre toward the player,
                     // zeroing the vertical part before normalising.
                     Vec3 toward = player.m_20182_().m_82546_(Vec3.m_82512_(pos)).m_82542_(1.0, 0.0, 1.0).m_82541_();
                     ItemEntity entity = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, gift);
                     // The launch velocity is 0.3 toward the player plus 0.25 upward. m_32010_ is
                     // then given 25.
                     entity.m_20256_(toward.m_82490_(0.3).m_82520_(0.0, 0.25, 0.0));
                     entity.m_32010_(25);
                     // If the entity is not added, the chest stack is left untouched, so no items
                     // vanish.
                     if (!level.m_7967_(entity)) {
                        return;
                     }

                     // Removes exactly the gifted count from the chest stack, then marks the chest
                     // changed and announces the gift.
                     stack.m_41774_(gift.m_41613_());
                     chest.m_6596_();
                     speak(player, pos, "chest_food");
                     ModNetwork.send(player, pos, 0, Direction.UP, 4);
                     level.m_8767_(ParticleTypes.f_123748_, pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, 5, 0.2, 0.15, 0.2, 0.02);
                     break;
                  }
               }
            }
         }
      }
   }

   private ChestInteractions() {
   }
}
