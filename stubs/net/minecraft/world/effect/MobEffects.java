// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class MobEffects {
    public static final MobEffect f_19607_ = BuiltInRegistries.MOB_EFFECT.register(new ResourceLocation("fire_resistance"), new MobEffect());
}
