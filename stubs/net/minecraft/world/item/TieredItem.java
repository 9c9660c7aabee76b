// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tiers tier;
    public TieredItem(Tiers tier) { super(1, tier.uses); this.tier = tier; }
    public Tiers m_43314_() { return tier; }
}
