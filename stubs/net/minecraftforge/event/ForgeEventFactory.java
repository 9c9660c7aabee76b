// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.event;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

public class ForgeEventFactory {
    /** Posts the sound event; the caller plays what the returned event holds unless it was cancelled. */
    public static PlayLevelSoundEvent.AtPosition onPlaySoundAtPosition(Level level, double x, double y, double z,
            Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        PlayLevelSoundEvent.AtPosition e = new PlayLevelSoundEvent.AtPosition(level, new Vec3(x, y, z), sound, source, volume, pitch);
        MinecraftForge.EVENT_BUS.post(e);
        return e;
    }
}
