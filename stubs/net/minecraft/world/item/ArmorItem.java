// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public ArmorItem(int durability) { super(1, durability); }
}
