// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem() { super(1, 465); }
}
