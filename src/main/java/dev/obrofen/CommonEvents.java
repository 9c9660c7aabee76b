/*
 * Handles right-clicks on single chests and ender chests, and uses per-player bond state to decide
 * whether the chest opens freely or refuses. A refusal in interact stores an Opening keyed by
 * player id. If a ChestMenu then opens at the same dimension and m_46467_ value, opened turns it
 * into a Slam that is due 10 later on that counter. tick runs each Slam once it is due and drops
 * stale entries from both static collections, which all players share and which are cleared when
 * the server stops. Left-clicks are forwarded, and the obrofen commands are registered here.
 */
package dev.obrofen;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class CommonEvents {
    /**
     * Snapshot of a refused click, holding the dimension id as a string and the position from
     * m_7949_, so the later menu event and tick can match it without keeping the level; time is
     * the m_46467_ value at the click, and anger is already capped at 6 by interact.
     */
    private record Opening(String dimension, BlockPos pos, long time, int anger, Rules.ChestOpening outcome) {
    }

    /**
     * Pending close of one player's menu; due is compared with the player's level m_46467_ value
     * in tick, and menu is kept so slam can check that the player still has that same menu open.
     */
    private record Slam(UUID player, Opening opening, AbstractContainerMenu menu, long due) {
    }

    // Refused openings, waiting for the chest menu to open in the same tick
    private static final Map<UUID, Opening> OPENINGS = new HashMap<>();
    // Opened chests that will slam shut after a short delay
    private static final List<Slam> SLAMS = new ArrayList<>();

    /**
     * Puts the player's bond with this chest into a calm state: anger and idle are cleared,
     * attempts is set to 3, and grace is set 160 past the current m_46467_ value. Until grace
     * passes, interact lets the chest open with a welcome line instead of rolling. Afterwards
     * relocate is given the position and m_77762_ is called, as interact also does after changing
     * a bond.
     */
    public static void pacify(ServerLevel level, BlockPos pos, UUID owner) {
        Bonds data = Bonds.get(level);
        Bonds.Bond mood = data.bond(level, pos, owner);
        mood.anger = 0;
        mood.idle = 0;
        mood.attempts = 3;
        mood.grace = level.m_46467_() + 160L;
        data.relocate(level, pos);
        data.m_77762_();
    }

    @SubscribeEvent
    public static void mine(PlayerInteractEvent.LeftClickBlock event) {
        // Left-clicks are passed straight to ShyVeins; nothing else here handles them.
        ShyVeins.mine(event);
    }

    @SubscribeEvent
    public static void interact(PlayerInteractEvent.RightClickBlock event) {
        // Only server players using the main hand are handled, so the off-hand copy of the same
        // click never runs this logic a second time.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (player.m_5833_()) {
            return;
        }
        ServerLevel level = player.m_284548_();
        BlockPos pos = event.getPos();
        BlockState state = level.m_8055_(pos);
        boolean chest = state.m_60734_() instanceof ChestBlock || state.m_60734_() instanceof EnderChestBlock;
        if (!chest) {
            return;
        }
        // Double chests are left to vanilla; only chests whose type property is SINGLE, and ender
        // chests, get a mood.
        if (state.m_60734_() instanceof ChestBlock && state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
            return;
        }
        // Village loot is remembered for ordinary chests before any of the early returns below can
        // skip it.
        if (state.m_60734_() instanceof ChestBlock) {
            Jealousy.rememberVillageLoot(level, pos);
        }
        Bonds data = Bonds.get(level);
        // Sneaking with Items.f_41940_ in the main hand claims the chest: a chest owned by someone
        // else refuses with a caption, otherwise bind runs only if m_7966_ allows this player at
        // pos. The method returns here even when neither branch acted.
        if (player.m_6144_() && player.m_21205_().m_150930_(Items.f_41940_)) {
            UUID owner = data.owner(data.object(level, pos));
            if (owner != null && !owner.equals(player.m_20148_())) {
                ModNetwork.say(player, pos, "subtitle.tsundereblocks.home_foreign");
                deny(event);
            } else if (level.m_7966_(player, pos)) {
                data.bind(player, pos);
                deny(event);
            }
            return;
        }
        // A plain sneak-click falls through to vanilla without touching the bond.
        if (player.m_6144_()) {
            return;
        }
        // If Jealousy starts something for this click, the chest stays shut and the bond is left
        // unchanged.
        if (Jealousy.tryStart(player, pos)) {
            deny(event);
            return;
        }
        long now = level.m_46467_();
        Bonds.Bond mood = data.bond(level, pos, player.m_20148_());
        data.show(player, pos, mood);
        // The bond is fetched for this player and chest, shown to the player, then grown using the
        // m_46467_ value of the level that m_129783_ returns, not of the chest's own level.
        mood.grow(level.m_7654_().m_129783_().m_46467_());
        // A trust of 10 or more lets the click through uncancelled, sending an anger value of at
        // least 2.
        if (mood.trust >= 10) {
            ModNetwork.send(player, pos, 1, Direction.UP, Math.max(2, mood.anger));
            return;
        }
        // While the grace window set by pacify is still running, the click passes with a welcome
        // line and an anger value of at least 3.
        if (now < mood.grace) {
            ModNetwork.send(player, pos, 1, Direction.UP, Math.max(3, mood.anger));
            BlockVoices.say(player, pos, "chest_welcome");
            return;
        }
        // A click less than 5 after the last counted one is swallowed without a roll, so clicks at
        // now 100 and 103 deny the second; lastClick only moves for clicks that reach the roll.
        if (now - mood.lastClick < 5L) {
            deny(event);
            return;
        }
        mood.lastClick = now;
        // The outcome comes from a value from 0 to 99; how those values map to outcomes is up to
        // Rules.chestOpening.
        Rules.ChestOpening outcome = Rules.chestOpening(player.m_217043_().m_188503_(100));
        ModNetwork.send(player, pos, 1, Direction.UP, Math.max(2, mood.anger));
        // An OPEN resets attempts, drops this spot from AwakeChests and leaves the click
        // uncancelled so the chest opens normally.
        if (outcome == Rules.ChestOpening.OPEN) {
            mood.attempts = 0;
            AwakeChests.forget(level, pos);
            BlockVoices.say(player, pos, "chest_welcome");
        } else {
            // Attempts cycle 1, 2, 3, 1: from 0 it becomes 1 and from 3 it wraps back to 1. Anger
            // rises by one per refusal, up to 6.
            mood.attempts = mood.attempts % 3 + 1;
            mood.anger = Math.min(6, mood.anger + 1);
            // Only a chest that the data marks as this player's home is watched, with the current
            // attempt number.
            if (data.isHome(level, pos, player.m_20148_())) {
                AwakeChests.watch(player, pos, mood.attempts);
            }
            BlockVoices.say(player, pos, "chest_refuse");
            // The refusal does not cancel the click, so the menu still opens and the stored
            // Opening lets opened queue the slam; each player holds at most one, and a later
            // refusal replaces it.
            OPENINGS.put(player.m_20148_(), new Opening(level.m_46472_().m_135782_().toString(), pos.m_7949_(), now, mood.anger, outcome));
        }
        // Reached after every roll, whether it opened or refused.
        data.m_77762_();
    }

    /**
     * Cancels the click with CONSUME, so neither the block nor the held item acts on it.
     */
    private static void deny(PlayerInteractEvent.RightClickBlock event) {
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.CONSUME);
    }

    @SubscribeEvent
    public static void opened(PlayerContainerEvent.Open event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The pending opening is removed first, so it is used at most once even when the checks
        // below reject it.
        Opening opening = OPENINGS.remove(player.m_20148_());
        if (opening == null || !(event.getContainer() instanceof ChestMenu) || player.m_6144_()) {
            return;
        }
        ServerLevel level = player.m_284548_();
        // The menu has to open in the same dimension and at the same m_46467_ value as the refused
        // click; otherwise it comes from some other opening and no slam is queued.
        if (!opening.dimension.equals(level.m_46472_().m_135782_().toString()) || opening.time != level.m_46467_()) {
            return;
        }
        SLAMS.add(new Slam(player.m_20148_(), opening, event.getContainer(), level.m_46467_() + 10L));
    }

    public static void slam(ServerPlayer player, AbstractContainerMenu menu, BlockPos pos, int anger) {
        // Shortcut that always uses the SLAM outcome.
        slam(player, menu, pos, anger, Rules.ChestOpening.SLAM);
    }

    public static void slam(ServerPlayer player, AbstractContainerMenu menu, BlockPos pos, int anger, Rules.ChestOpening outcome) {
        // Nothing happens for an OPEN outcome, if the player's current menu is no longer the
        // recorded one, if m_5833_ or sneaking holds, or if m_20238_ to m_82512_ of pos is 36 or
        // more.
        if (outcome == Rules.ChestOpening.OPEN || player.f_36096_ != menu || player.m_5833_() || player.m_6144_() || player.m_20238_(Vec3.m_82512_(pos)) >= 36.0) {
            return;
        }
        // The block is read again because it may have changed during the delay; anything other
        // than a chest or ender chest cancels the slam.
        Block block = player.m_284548_().m_8055_(pos).m_60734_();
        if (!(block instanceof ChestBlock) && !(block instanceof EnderChestBlock)) {
            return;
        }
        player.m_6915_();
        ModNetwork.say(player, pos, "subtitle.tsundereblocks.chest_slam");
        ModNetwork.send(player, pos, 0, Direction.UP, anger);
        player.m_284548_().m_5594_(null, pos, SoundEvents.f_11747_, SoundSource.BLOCKS, 1.1F, 1.35F);
        // A SLAM outcome passes 3 to ChestDamage.hit and stops here; any other non-OPEN outcome
        // gets the push below instead.
        if (outcome == Rules.ChestOpening.SLAM) {
            ChestDamage.hit(player, player.m_269291_().m_269264_(), 3F);
            return;
        }
        // Push the player horizontally away from the chest
        Vec3 away = player.m_20182_().m_82546_(Vec3.m_82512_(pos)).m_82542_(1, 0, 1);
        // When the horizontal difference is nearly zero it cannot be normalised, so the negated
        // m_20154_, flattened the same way, is used instead.
        if (away.m_82556_() < 0.0001) {
            away = player.m_20154_().m_82542_(-1, 0, -1);
        }
        // The direction is scaled to horizontal length 0.85 with 0.28 upward; a player due east of
        // pos gets motion (0.85, 0.28, 0).
        away = away.m_82541_().m_82490_(0.85);
        player.m_5997_(away.f_82479_, 0.28, away.f_82481_);
        player.f_19864_ = true;
        // A ClientboundSetEntityMotionPacket goes straight to this player's connection so their
        // own client applies the push.
        player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase of each server tick.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Slams for players who left or changed dimension are dropped; the rest wait until their
        // level's m_46467_ reaches due, then run once and are removed.
        SLAMS.removeIf(slam -> {
            ServerPlayer player = server.m_6846_().m_11259_(slam.player);
            if (player == null || !player.m_9236_().m_46472_().m_135782_().toString().equals(slam.opening.dimension)) {
                return true;
            }
            if (player.m_9236_().m_46467_() < slam.due) return false;
            slam(player, slam.menu, slam.opening.pos, slam.opening.anger, slam.opening.outcome);
            return true;
        });
        // Openings whose menu never opened are removed once the player's level value has moved
        // past the click's time, or when the player is gone.
        OPENINGS.entrySet().removeIf(e -> {
            ServerPlayer player = server.m_6846_().m_11259_(e.getKey());
            return player == null || player.m_9236_().m_46467_() > e.getValue().time;
        });
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // reset calls Bonds.reset with the command player's id on their current level's data; demo
        // is gated by m_6761_(2) and hands out a fixed list of items.
        event.getDispatcher().register(Commands.m_82127_("obrofen")
                .then(Commands.m_82127_("reset").executes(c -> {
                    UUID id = c.getSource().m_81375_().m_20148_();
                    Bonds.get(c.getSource().m_81375_().m_284548_()).reset(id);
                    return 1;
                }))
                .then(Commands.m_82127_("demo").requires(s -> s.m_6761_(2)).executes(c -> {
                    ServerPlayer p = c.getSource().m_81375_();
                    for (Item item : List.of(Items.f_42570_, Items.f_42009_, Items.f_42108_, Items.f_41962_, Items.f_41960_, Items.f_42010_, Items.f_150994_, Items.f_42154_, Items.f_41836_, Items.f_42413_, Items.f_151050_, Items.f_41940_, Items.f_42385_)) {
                        // Items.f_42570_ is given as one, every other item as 8; if m_36356_
                        // returns false, the stack goes to m_36176_ instead.
                        ItemStack stack = new ItemStack(item, item == Items.f_42570_ ? 1 : 8);
                        if (!p.m_36356_(stack)) p.m_36176_(stack, false);
                    }
                    return 1;
                })));
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Both collections hold player ids and menus from this server run, so they are emptied
        // when it stops.
        OPENINGS.clear();
        SLAMS.clear();
    }
}
