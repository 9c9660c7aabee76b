/*
 * Plays a voice line when a primed TNT entity matches the right-click that lit it. click records
 * the position, hand and tick of a click on Blocks.f_50077_ made with the item. ignited checks
 * that record against the TNT's owner, position and the current tick, and speak applies the
 * companion's gates before sending. attempts is cleared at the end of every server tick, so a
 * record only lives within its own tick.
 */
package dev.obrofen;

import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class LighterEvents {
    private record Attempt(BlockPos pos, InteractionHand hand, long tick) {}

    /**
     * Keyed weakly by player entity, so a stored attempt does not keep a player object alive.
     */
    private static final WeakHashMap<ServerPlayer, Attempt> attempts = new WeakHashMap<>();

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void click(PlayerInteractEvent.RightClickBlock e) {
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // Any right-click drops the previous record, so only the latest click can match.
        attempts.remove(p);
        if (e.getUseItem() == Event.Result.DENY || !e.getItemStack().m_150930_(Items.f_42409_)) return;
        if (!e.getLevel().m_8055_(e.getPos()).m_60713_(Blocks.f_50077_) || p.m_5833_()) return;
        attempts.put(p, new Attempt(e.getPos().m_7949_(), e.getHand(), p.m_9236_().m_46467_()));
    }

    // Only speaks when the TNT was lit by this player's click in the same tick.
    public static void ignited(PrimedTnt tnt) {
        if (!(tnt.m_19749_() instanceof ServerPlayer p)) return;
        Attempt a = attempts.remove(p);
        if (a == null || a.tick != p.m_9236_().m_46467_() || !a.pos.equals(tnt.m_20183_())) return;
        speak(p, a.hand);
    }

    public static void speak(ServerPlayer p, InteractionHand hand) {
        // Stays silent while LighterCompanion's own relight is running.
        if (LighterCompanion.relighting(p)) return;
        if (!LighterRampage.allowVoice(p)) return;
        // A running rampage bypasses the busy check; either way the companion is reserved for 180
        // ticks.
        if (LighterRampage.running(p) || LighterCompanion.available(p)) {
            LighterCompanion.reserve(p, 180);
            int sequence = p.getPersistentData().m_128451_("TsundereLighterDemo");
            // Stored values cycle 1, 2, 3: sequence 0 gives variant 0 and stores 1, 2 gives
            // variant 2 and stores 3, and 3 wraps back to variant 0.
            int variant = Math.floorMod(sequence, 3);
            p.getPersistentData().m_128405_("TsundereLighterDemo", variant + 1);
            // Sends 0 for the main hand and 1 for the off hand.
            ModNetwork.lighter(p, hand == InteractionHand.MAIN_HAND ? 0 : 1, variant);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase == TickEvent.Phase.END) attempts.clear();
    }
}
