// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.event.entity.item;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

/** A player tossed an item; cancelling puts it back. */
@Cancelable
public class ItemTossEvent extends net.minecraftforge.event.entity.EntityEvent {
    private final Player player;

    public ItemTossEvent(ItemEntity item, Player player) { super(item); this.player = player; }

    @Override public ItemEntity getEntity() { return (ItemEntity) super.getEntity(); }
    public Player getPlayer() { return player; }
}
