// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.event.entity.player;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** Whether the time allows sleeping: ALLOW lets the player sleep, DENY refuses, DEFAULT asks the day time. */
@Event.HasResult
public class SleepingTimeCheckEvent extends PlayerEvent {
    private final Optional<BlockPos> sleepingLocation;

    /**
     * Unlike Forge's event, this stub offers no getter for the sleeping location.
     */
    public SleepingTimeCheckEvent(Player player, Optional<BlockPos> sleepingLocation) { super(player); this.sleepingLocation = sleepingLocation; }

}
