// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class ClientboundSoundPacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
    public final Holder<SoundEvent> sound;
    public final SoundSource source;
    /**
     * The game stores these as whole eighths of a block; this stub keeps the exact doubles.
     */
    public final double x, y, z;
    public final float volume, pitch;
    public final long seed;
    public ClientboundSoundPacket(Holder<SoundEvent> sound, SoundSource source, double x, double y, double z, float volume, float pitch, long seed) {
        this.sound = sound; this.source = source; this.x = x; this.y = y; this.z = z; this.volume = volume; this.pitch = pitch; this.seed = seed;
    }
    public String toString() { return String.format(java.util.Locale.ROOT, "Sound[%s %s at %.1f %.1f %.1f vol %.2f pitch %.2f]", sound.m_203334_(), source, x, y, z, volume, pitch); }
}
