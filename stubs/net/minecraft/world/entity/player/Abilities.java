// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.entity.player;

/** instabuild (creative), mayBuild, invulnerable, flying, mayfly. */
public class Abilities {
    /**
     * No walking or flying speed fields, unlike the game's Abilities.
     */
    public boolean f_35934_, f_35935_, f_35936_, f_35937_, f_35938_ = true;
}
