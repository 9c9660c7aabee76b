// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * In the game this extends MenuConstructor; here it declares m_7208_ itself.
 */
public interface MenuProvider {
    Component m_5446_();
    AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player);
}
