// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** The level's damage source factory (Level.m_269111_). */
public class DamageSources {
    /**
     * Each call builds a new source here, while the game's factory keeps one shared instance for
     * each source that has no entities, such as in fire or fall.
     */
    private static DamageSource make(ResourceKey<DamageType> key, String msgId, Entity direct, Entity causing) {
        return new DamageSource(key, new DamageType(msgId), direct, causing);
    }

    public DamageSource m_269264_() { return make(DamageTypes.GENERIC, "generic", null, null); }
    public DamageSource m_269387_() { return make(DamageTypes.f_268468_, "inFire", null, null); }
    public DamageSource m_269549_() { return make(DamageTypes.f_268631_, "onFire", null, null); }
    public DamageSource m_269233_() { return make(DamageTypes.LAVA, "lava", null, null); }
    public DamageSource m_268989_() { return make(DamageTypes.f_268671_, "fall", null, null); }
    public DamageSource m_269333_(LivingEntity mob) { return make(DamageTypes.MOB_ATTACK, "mob", mob, mob); }
    public DamageSource m_269075_(Player player) { return make(DamageTypes.PLAYER_ATTACK, "player", player, player); }
    public DamageSource m_269390_(Entity projectile, Entity thrower) { return make(DamageTypes.THROWN, "thrown", projectile, thrower); }
    public DamageSource m_269036_(Entity source, Entity causing) {
        return make(causing != null && source != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION,
                causing != null && source != null ? "explosion.player" : "explosion", source, causing);
    }
}
