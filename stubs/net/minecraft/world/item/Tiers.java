// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.item;

/** Tool tiers: mining level and durability. */
public enum Tiers {
    WOOD(0, 59), STONE(1, 131), IRON(2, 250), DIAMOND(3, 1561), GOLD(0, 32), NETHERITE(4, 2031);
    public final int level, uses;
    Tiers(int level, int uses) { this.level = level; this.uses = uses; }
}
