// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/** A sound to be played by the client's sound manager. */
public interface SoundInstance {
    SoundEvent sound();

    float volume();

    float pitch();
}
