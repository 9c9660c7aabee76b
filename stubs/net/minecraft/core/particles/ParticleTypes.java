// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final ParticleType<DustParticleOptions> DUST = reg("dust", new ParticleType<>());
    public static final SimpleParticleType f_123744_ = simple("flame");
    public static final SimpleParticleType f_123748_ = simple("happy_villager");
    public static final SimpleParticleType f_123750_ = simple("heart");
    public static final SimpleParticleType f_123755_ = simple("large_smoke");
    public static final SimpleParticleType f_123759_ = simple("poof");
    public static final SimpleParticleType f_123762_ = simple("smoke");
    public static final SimpleParticleType f_123769_ = simple("splash");
    public static final SimpleParticleType f_123790_ = simple("ash");
    public static final SimpleParticleType f_123796_ = simple("cloud");
    public static final SimpleParticleType f_123810_ = simple("end_rod");
    public static final SimpleParticleType f_175834_ = simple("small_flame");

    private static SimpleParticleType simple(String id) { return reg(id, new SimpleParticleType()); }
    /**
     * The registry gets these twelve types only once this class loads; the game's registry holds
     * every vanilla type from bootstrap on.
     */
    private static <T extends ParticleType<?>> T reg(String id, T type) { BuiltInRegistries.PARTICLE_TYPE.register(new ResourceLocation(id), type); return type; }
}
