/*
 * Listens at lowest priority for entities joining a server level and swaps primed TNT of exactly
 * the vanilla class for a ShyTnt made through inherit. The original's join is cancelled only when
 * the copy is added. LighterEvents.ignited gets the original on every path past the class check.
 */
package dev.obrofen;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tsundereblocks")
public final class ShyTntEvents {
    // Replaces exact vanilla primed TNT with shy TNT on the server.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void primed(EntityJoinLevelEvent event) {
        // The exact-class test skips subclasses, ShyTnt included, so an added copy is never
        // replaced again.
        if (event.getLevel().f_46443_ || event.getEntity().getClass() != PrimedTnt.class) return;
        PrimedTnt original = (PrimedTnt)event.getEntity();
        if (!ModConfig.SHY_TNT.get()) { LighterEvents.ignited(original); return; }
        ShyTnt shy = ((EntityType<ShyTnt>)TsundereBlocks.SHY_TNT.get()).m_20615_(event.getLevel());
        if (shy == null) { LighterEvents.ignited(original); return; }
        shy.inherit(original);
        if (event.getLevel().m_7967_(shy)) event.setCanceled(true);
        LighterEvents.ignited(original);
    }
}
