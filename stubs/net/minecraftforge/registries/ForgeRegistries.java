// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.loot.IGlobalLootModifier;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = of(BuiltInRegistries.BLOCK);
    public static final IForgeRegistry<Item> ITEMS = of(BuiltInRegistries.ITEM);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = of(BuiltInRegistries.SOUND_EVENT);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = of(BuiltInRegistries.MENU);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = of(BuiltInRegistries.ENTITY_TYPE);

    /** Forge's own registries, which have no vanilla counterpart. */
    public static final class Keys {
        /**
         * Here the key holds the registry itself, unlike Forge, where entries of
         * ForgeRegistries.Keys are ResourceKeys naming a registry that Forge creates.
         */
        public static final IForgeRegistry<Codec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS = own();
    }

    /** A view of a vanilla registry: entries go into it and are found in it. */
    private static <V> IForgeRegistry<V> of(Registry<V> vanilla) {
        return new IForgeRegistry<>() {
            public void register(ResourceLocation key, V value) { vanilla.register(key, value); }
            public ResourceLocation getKey(V value) { return vanilla.m_7981_(value); }
            public V getValue(ResourceLocation key) { return vanilla.m_7745_(key); }
        };
    }

    private static <V> IForgeRegistry<V> own() {
        Map<ResourceLocation, V> map = new LinkedHashMap<>();
        return new IForgeRegistry<>() {
            public void register(ResourceLocation key, V value) {
                if (map.putIfAbsent(key, value) != null) throw new IllegalStateException("Duplicate registration " + key);
            }
            public ResourceLocation getKey(V value) {
                for (Map.Entry<ResourceLocation, V> e : map.entrySet()) if (e.getValue() == value) return e.getKey();
                return null;
            }
            public V getValue(ResourceLocation key) { return map.get(key); }
        };
    }
}
