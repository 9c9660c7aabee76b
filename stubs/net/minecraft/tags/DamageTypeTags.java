// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
    public static final TagKey<DamageType> f_268415_ = TagKey.of(Registries.DAMAGE_TYPE, "is_explosion");
    public static final TagKey<DamageType> f_268745_ = TagKey.of(Registries.DAMAGE_TYPE, "is_fire");
}
