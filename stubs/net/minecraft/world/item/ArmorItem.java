// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.item;

public class ArmorItem extends Item {
    public enum Type { HELMET, CHESTPLATE, LEGGINGS, BOOTS }
    private final Type type;
    public ArmorItem(Type type, int durability) { super(1, durability); this.type = type; }
}
