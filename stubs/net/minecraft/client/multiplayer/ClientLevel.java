// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.WorldData;

/** The client's level (sharing a WorldData shares the clock); its local sounds play through the sound manager. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, WorldData data) { super(dimension, data); f_46443_ = true; }

    @Override
    public void m_245747_(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound, volume, pitch));
    }
}
