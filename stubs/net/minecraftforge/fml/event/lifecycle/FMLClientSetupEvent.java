// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends net.minecraftforge.eventbus.api.Event {
}
