// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.item.enchantment;

public class Enchantment {
    public final String id;
    public Enchantment(String id) { this.id = id; }
}
