// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.registries;

/** Posted by the host on the mod bus once registries are open: every DeferredRegister registered on that bus fills its entries. */
public class RegisterEvent extends net.minecraftforge.eventbus.api.Event {
}
