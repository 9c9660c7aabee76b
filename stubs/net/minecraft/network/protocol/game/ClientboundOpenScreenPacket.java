// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;

/** The server opened a menu for the player: the client opens its screen (type is null for a menu without one). */
public class ClientboundOpenScreenPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    public final int containerId;
    public final MenuType<?> type;
    public final Component title;
    public ClientboundOpenScreenPacket(int containerId, MenuType<?> type, Component title) { this.containerId = containerId; this.type = type; this.title = title; }
    public String toString() { return "OpenScreen[#" + containerId + " " + title.getString() + "]"; }
}
