// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParam<T> {
    private final String name;

    public LootContextParam(String name) { this.name = name; }
    @Override public String toString() { return "<parameter minecraft:" + name + ">"; }
}
