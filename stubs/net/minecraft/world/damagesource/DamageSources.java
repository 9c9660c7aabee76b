// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** The level's damage source factory (Level.m_269111_). */
public class DamageSources {
    private static DamageSource make(ResourceKey<DamageType> key, String msgId, float exhaustion, Entity direct, Entity causing) {
        return new DamageSource(key, new DamageType(msgId, exhaustion), direct, causing);
    }

    public DamageSource m_269264_() { return make(DamageTypes.GENERIC, "generic", 0.0F, null, null); }
    public DamageSource m_269387_() { return make(DamageTypes.f_268468_, "inFire", 0.1F, null, null); }
    public DamageSource m_269549_() { return make(DamageTypes.f_268631_, "onFire", 0.0F, null, null); }
    public DamageSource m_269233_() { return make(DamageTypes.LAVA, "lava", 0.1F, null, null); }
    public DamageSource m_268989_() { return make(DamageTypes.f_268671_, "fall", 0.0F, null, null); }
    public DamageSource m_269333_(LivingEntity mob) { return make(DamageTypes.MOB_ATTACK, "mob", 0.1F, mob, mob); }
    public DamageSource m_269075_(Player player) { return make(DamageTypes.PLAYER_ATTACK, "player", 0.1F, player, player); }
    public DamageSource m_269390_(Entity projectile, Entity thrower) { return make(DamageTypes.THROWN, "thrown", 0.1F, projectile, thrower); }
    public DamageSource m_269036_(Entity source, Entity causing) {
        return make(causing != null && source != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION,
                causing != null && source != null ? "explosion.player" : "explosion", 0.1F, source, causing);
    }
}
