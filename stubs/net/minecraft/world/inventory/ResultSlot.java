// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** The crafting result: taking it posts ItemCraftedEvent, then uses one of each ingredient. */
public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots; private final Player player;
    public ResultSlot(Player player, CraftingContainer craftSlots, Container result, int slot, int x, int y) {
        super(result, slot, x, y); this.player = player; this.craftSlots = craftSlots;
    }
    @Override public boolean m_5857_(ItemStack s) { return false; }
    @Override public void m_142406_(Player p, ItemStack taken) {
        if (!taken.m_41619_()) MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(p, taken, craftSlots));
        for (int i = 0; i < craftSlots.m_6643_(); i++) {
            ItemStack in = craftSlots.m_8020_(i); if (in.m_41619_()) continue;
            ItemStack rest = in.getCraftingRemainingItem(); craftSlots.m_7407_(i, 1);
            if (rest.m_41619_()) continue;
            // Leftovers never merge into a matching stack here, unlike the game's slot.
            if (craftSlots.m_8020_(i).m_41619_()) craftSlots.m_6836_(i, rest); else player.m_150109_().m_150079_(rest);
        }
        m_6654_();
    }
}
