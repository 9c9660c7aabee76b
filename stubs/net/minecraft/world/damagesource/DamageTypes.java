// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.damagesource;

import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;

public class DamageTypes {
    public static final ResourceKey<DamageType> f_268468_ = key("in_fire");
    public static final ResourceKey<DamageType> f_268631_ = key("on_fire");
    public static final ResourceKey<DamageType> f_268612_ = key("in_wall");
    public static final ResourceKey<DamageType> f_268671_ = key("fall");
    static final ResourceKey<DamageType> LAVA = key("lava"), GENERIC = key("generic"), MOB_ATTACK = key("mob_attack"),
            PLAYER_ATTACK = key("player_attack"), THROWN = key("thrown"), EXPLOSION = key("explosion"),
            PLAYER_EXPLOSION = key("player_explosion");
    /** The damage type tags the mod checks, with the types they hold. */
    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> TAGS = Map.of(
            DamageTypeTags.f_268745_, Set.of(f_268468_, f_268631_, LAVA),
            DamageTypeTags.f_268415_, Set.of(EXPLOSION, PLAYER_EXPLOSION));

    static ResourceKey<DamageType> key(String name) { return ResourceKey.m_135785_(Registries.DAMAGE_TYPE, new ResourceLocation(name)); }
    static boolean inTag(TagKey<DamageType> tag, ResourceKey<DamageType> type) { return TAGS.getOrDefault(tag, Set.of()).contains(type); }
}
