// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class FurnaceMenu extends AbstractFurnaceMenu {
    public FurnaceMenu(int id, Inventory inv) { this(id, inv, new SimpleContainer(3), new SimpleContainerData(4)); }
    public FurnaceMenu(int id, Inventory inv, Container furnace, ContainerData data) { super(MenuType.f_39964_, id, inv, furnace, data); }
}
