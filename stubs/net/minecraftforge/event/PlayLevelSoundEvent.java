// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.event;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Cancelable;

/** A sound about to be played in a level; listeners may change or cancel it. */
@Cancelable
public class PlayLevelSoundEvent extends net.minecraftforge.eventbus.api.Event {
    private final Level level;
    private Holder<SoundEvent> sound;
    private SoundSource source;
    /**
     * Unlike Forge's event, this one has no setters for sound, source, volume or pitch.
     */
    private float newVolume, newPitch;

    public PlayLevelSoundEvent(Level level, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        this.level = level; this.sound = sound; this.source = source; newVolume = volume; newPitch = pitch;
    }

    public Level getLevel() { return level; }
    public Holder<SoundEvent> getSound() { return sound; }
    public SoundSource getSource() { return source; }
    public float getNewVolume() { return newVolume; }
    public float getNewPitch() { return newPitch; }

    public static class AtPosition extends PlayLevelSoundEvent {
        private final Vec3 position;
        public AtPosition(Level level, Vec3 position, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
            super(level, sound, source, volume, pitch); this.position = position;
        }
        public Vec3 getPosition() { return position; }
    }
}
