// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** The game's registries; the owners of Blocks, Items, SoundEvents ... register their values here. */
public class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new HashMap<>();
    public static final Registry<Block> f_256975_ = make(Registries.f_256747_, "air"), BLOCK = f_256975_;
    public static final Registry<Item> f_257033_ = make(Registries.f_256913_, "air"), ITEM = f_257033_;
    public static final Registry<EntityType<?>> ENTITY_TYPE = make(Registries.key("entity_type"), "pig");
    public static final Registry<SoundEvent> SOUND_EVENT = make(Registries.key("sound_event"), null);
    public static final Registry<MenuType<?>> MENU = make(Registries.key("menu"), null);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = make(Registries.key("block_entity_type"), null);
    public static final Registry<MobEffect> MOB_EFFECT = make(Registries.key("mob_effect"), null);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = make(Registries.key("particle_type"), null);

    /**
     * Each registry starts empty here and holds only what owner classes have registered so far,
     * unlike the game, whose built-in registries are full once bootstrap has run.
     */
    private static <T> Registry<T> make(ResourceKey<Registry<T>> key, String defaultId) {
        Registry<T> r = new MappedRegistry<>(key, defaultId == null ? null : new ResourceLocation(defaultId));
        BY_KEY.put(key, r);
        return r;
    }
    /** Stand-in plumbing: the registry with this key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<? extends T>> key) { return (Registry<T>) BY_KEY.get(key); }
}
