/*
 * Tracks item entities that carry a persistent-data flag and lifts their invulnerability once a
 * minimum time has passed and no hot block touches them. protect sets the flag and deadline, and
 * join re-adds flagged entities to the work list when they enter a server level. The server tick
 * calls advance only when an item's level time is a multiple of 10. The flag lives in persistent
 * data, while the identity set is only an in-memory work list that join rebuilds.
 */
package dev.obrofen;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Keeps a dropped lighter invulnerable until it is no longer near fire, lava or magma.
@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class LighterDropGuard {
    /**
     * TAG marks a guarded entity; UNTIL stores the absolute level tick before which release is
     * never checked.
     */
    private static final String TAG = "TsundereLighterDropGuard";
    private static final String UNTIL = "TsundereLighterDropUntil";
    /**
     * The set uses identity, so entities are tracked as distinct objects regardless of equals.
     */
    private static final Set<ItemEntity> guarded = Collections.newSetFromMap(new IdentityHashMap<>());

    public static void protect(ItemEntity item) {
        // Entities for which m_20147_ is already true are left untouched, and the flag is never
        // added to them.
        if (item.m_20147_()) return;
        item.getPersistentData().m_128379_(TAG, true);
        item.getPersistentData().m_128356_(UNTIL, item.m_9236_().m_46467_() + 200L);
        item.m_20331_(true);
        item.m_20095_();
        guarded.add(item);
    }

    @SubscribeEvent
    public static void join(EntityJoinLevelEvent e) {
        if (!e.getLevel().m_5776_() && e.getEntity() instanceof ItemEntity item
            && item.getPersistentData().m_128471_(TAG)) {
            item.m_20331_(true);
            guarded.add(item);
        }
    }

    public static void advance(ItemEntity item) {
        if (!item.getPersistentData().m_128471_(TAG)) return;
        item.m_20095_();
        if (item.m_9236_().m_46467_() < item.getPersistentData().m_128454_(UNTIL)) return;
        // The box is grown by 0.1 so that blocks merely touching the item also count.
        boolean hot = item.m_9236_().m_45556_(item.m_20191_().m_82400_(0.1)).anyMatch(s -> s.m_204336_(BlockTags.f_13076_)
            || s.m_60819_().m_205070_(FluidTags.f_13132_) || s.m_60713_(Blocks.f_50450_));
        if (hot) return;
        item.m_20331_(false);
        item.getPersistentData().m_128473_(TAG);
        item.getPersistentData().m_128473_(UNTIL);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || guarded.isEmpty()) return;
        var it = guarded.iterator();
        while (it.hasNext()) {
            ItemEntity item = it.next();
            // Entities that report m_213877_ are dropped from the list.
            if (item.m_213877_()) { it.remove(); continue; }
            // With checks every 10 ticks of each item's own level time, release can come up to 10
            // ticks after conditions allow it.
            if (item.m_9236_().m_46467_() % 10L == 0L) advance(item);
            // Leaves the list once the flag is gone, whether advance released the item or
            // something else cleared it.
            if (!item.getPersistentData().m_128471_(TAG)) it.remove();
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent e) { guarded.clear(); }
}
