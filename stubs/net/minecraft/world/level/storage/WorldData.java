// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.GameRules;

/** What the levels of one world share: seed, clocks and game rules. */
public class WorldData {
    public final long seed;
    public long gameTime, dayTime;
    public final GameRules rules = new GameRules();

    public WorldData(long seed) { this.seed = seed; }
}
