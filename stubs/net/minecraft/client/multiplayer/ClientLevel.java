// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.phys.AABB;

/**
 * The client's level (sharing a WorldData shares the clock); its local sounds play through the sound manager.
 * Plumbing: with a mirror set (the server's level of the same dimension) it shows that level's blocks, block
 * entities, entities and players, as the game's client would after the server sent them; its own block writes are dropped.
 */
public class ClientLevel extends Level {
    public Level mirror;

    public ClientLevel(ResourceKey<Level> dimension, WorldData data) { super(dimension, data); f_46443_ = true; }

    @Override
    public void m_245747_(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
        // The stub ignores the position and the delay flag; the game plays the sound at pos and
        // may delay it by distance.
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(sound, volume, pitch));
    }

    @Override public BlockState m_8055_(BlockPos p) { return mirror != null ? mirror.m_8055_(p) : super.m_8055_(p); }
    @Override public BlockEntity m_7702_(BlockPos p) { return mirror != null ? mirror.m_7702_(p) : super.m_7702_(p); }
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return mirror == null && super.m_7731_(pos, state, flags); }
    @Override public Collection<BlockEntity> blockEntities() { return mirror != null ? mirror.blockEntities() : super.blockEntities(); }
    @Override public Collection<Entity> entities() { return mirror != null ? mirror.entities() : super.entities(); }
    @Override public Entity m_6815_(int id) { return mirror != null ? mirror.m_6815_(id) : super.m_6815_(id); }
    @Override public Entity entity(UUID id) { return mirror != null ? mirror.entity(id) : super.entity(id); }
    @Override public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> test) { return mirror != null ? mirror.m_6443_(type, box, test) : super.m_6443_(type, box, test); }
    @Override public List<? extends Player> m_6907_() { return mirror != null ? mirror.m_6907_() : super.m_6907_(); }
}
