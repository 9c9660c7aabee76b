/*
 * Mod entry point that registers a loot modifier codec, a crafting menu type, every voice sound
 * and the entity types through deferred registers. Static initialisers add the entries when the
 * class loads. The constructor then attaches each register to the mod event bus, registers the
 * server config, gives five mob types their attributes and sets up networking. Other classes reach
 * the sounds through HUFF, SCOLD and VOICES, and the entity types through the public
 * RegistryObject fields.
 */
package dev.obrofen;

import com.mojang.serialization.Codec;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(TsundereBlocks.ID) public final class TsundereBlocks {
    public static final String ID = "tsundereblocks";
    /**
     * The loot codec is registered under the name identity and comes from IdentityLoot.
     */
    private static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT = DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, ID);
    static { LOOT.register("identity", () -> IdentityLoot.CODEC); }
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, ID);
    public static final RegistryObject<MenuType<CraftingMenu>> CRAFT_MENU = MENUS.register("nya_crafting", () -> new MenuType<>(NyaCraftMenu::new, FeatureFlags.f_244377_));
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, ID);
    /**
     * SOUNDS is declared above these fields, which matters because static fields initialise in
     * textual order and sound registers into SOUNDS.
     */
    public static final RegistryObject<SoundEvent> HUFF = sound("huff"), SCOLD = sound("scold");
    /**
     * Keys are the sound names and values their registry entries, kept in registration order.
     */
    public static final Map<String, RegistryObject<SoundEvent>> VOICES;
    static{
        java.util.LinkedHashMap<String,RegistryObject<SoundEvent>>map=new java.util.LinkedHashMap<>();
        // Each name becomes a sound whose id is the mod namespace plus that name, so the map key,
        // registry name and sound id match; Speech looks voices up by these keys and TntVoices by
        // tnt_ plus its cue key.
        for(String n:new String[]{"craft_voice_surprise","craft_voice_ulalala","craft_voice_grunt4","craft_voice_grunt3","craft_voice_grunt2","craft_voice_grunt1","craft_voice_wait","craft_voice_tada","craft_voice_welcome","craft_voice_one_two","craft_voice_praise","craft_voice_proud_laugh","craft_voice_chuckle","craft_voice_best","craft_voice_faito","craft_voice_cheer","craft_voice_okay","craft_voice_not_good","craft_voice_play","block_eh","block_surprised","block_not_blushing","block_as_usual","block_hmm","block_threat","block_tone","block_tsk","block_work","hawawawawawawa_01","eei_02","daijoubu_01","shii_01","fuunda_03","hya_02","uee_02","nnn_02","ee_05","uun_01","ya_02","uuuu_02","hawawa_01","doushiyou_04","aa_04","a_06","fuun_01","che_01","nfu_01","ee_04","ee_01","naninani_03","he_04","he_02","e_01","un_02","n_01","doto_01","doto_02","furnace_shout_1","furnace_shout_2","bed_ara","bed_escape","bed_question","bed_ok","bed_yes","bed_almost","bed_laugh4","bed_laugh3","bed_laugh2","bed_laugh1","bed_what","bed_try","bed_slap","bed_scream1","bed_scream2","bed_play","bed_waiting","bed_iiyo","bed_hit","bed_dont_blame","bed_care","bed_ara2","bed_dark_laugh","bed_dark_laugh2","bed_prime","tnt_prepare","tnt_calm","tnt_hot","tnt_explode_1","tnt_explode_2","tnt_done","tnt_dizzy","tnt_ah","tnt_oh","tnt_afraid","tnt_hic","lighter_tease","lighter_laugh","lighter_coward","lighter_cool","tnt_whine_1","tnt_whine_2","tnt_puff_1","tnt_puff_2","lighter_mock","lighter_shrug","lighter_soft_laugh","lighter_pupu","lighter_go","lighter_bored","lighter_ora_laugh","lighter_ready","lighter_ore","lighter_happy","lighter_wow"})map.put(n,sound(n));
        // Door sounds take their names from DoorAudio.name for each index from 1 to the last index
        // of DoorAudio.TICKS, skipping index 56.
        for(int n=1;n<DoorAudio.TICKS.length;n++)if(n!=56){String s=DoorAudio.name(n);map.put(s,sound(s));}
        VOICES=map;
    }
    /**
     * The supplier runs later, when the register handles registration on the mod bus, not when
     * this method returns.
     */
    private static RegistryObject<SoundEvent> sound(String s){return SOUNDS.register(s,()->SoundEvent.m_262824_(new ResourceLocation(ID,s)));}
    /**
     * Every static initialiser has run before this constructor, so attaching the registers to the
     * mod event bus here covers every entry they hold.
     */
    public TsundereBlocks() { MENUS.register(FMLJavaModLoadingContext.get().getModEventBus()); LOOT.register(FMLJavaModLoadingContext.get().getModEventBus()); ModLoadingContext.get().registerConfig(net.minecraftforge.fml.config.ModConfig.Type.SERVER, ModConfig.SPEC);
        SOUNDS.register(FMLJavaModLoadingContext.get().getModEventBus());
        ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());
        // Each listener gives one entity type the base mob attribute set with its own overridden
        // values, four of them for the ore pet and three for the others.
        FMLJavaModLoadingContext.get().getModEventBus().addListener((EntityAttributeCreationEvent e) -> e.put(WALKING_CHEST.get(), Mob.m_21552_().m_22268_(Attributes.f_22276_, 40).m_22268_(Attributes.f_22279_, 0.45).m_22268_(Attributes.f_22277_, 48).m_22265_()));
        FMLJavaModLoadingContext.get().getModEventBus().addListener((EntityAttributeCreationEvent e) -> e.put(RUNNING_FURNACE.get(), Mob.m_21552_().m_22268_(Attributes.f_22276_, 20).m_22268_(Attributes.f_22279_, 0.42).m_22268_(Attributes.f_22277_, 32).m_22265_()));
        FMLJavaModLoadingContext.get().getModEventBus().addListener((EntityAttributeCreationEvent e) -> e.put(MOMMY_BED.get(), Mob.m_21552_().m_22268_(Attributes.f_22276_, 40).m_22268_(Attributes.f_22279_, 0.13).m_22268_(Attributes.f_22277_, 48).m_22265_()));
        FMLJavaModLoadingContext.get().getModEventBus().addListener((EntityAttributeCreationEvent e) -> e.put(ORE_PET.get(), Mob.m_21552_().m_22268_(Attributes.f_22276_, 3).m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22281_, 2).m_22268_(Attributes.f_22277_, 24).m_22265_()));
        FMLJavaModLoadingContext.get().getModEventBus().addListener((EntityAttributeCreationEvent e) -> e.put(JEALOUS_CHEST.get(), Mob.m_21552_().m_22268_(Attributes.f_22276_, 40).m_22268_(Attributes.f_22279_, 0.36).m_22268_(Attributes.f_22277_, 48).m_22265_()));
        ModNetwork.register(); }

    /**
     * ENTITIES is declared below the constructor but, being static, is set before any instance
     * exists; it still has to precede the entity fields that register into it.
     */
    private static final DeferredRegister<net.minecraft.world.entity.EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, ID);
    /**
     * Each builder sets the type's category, its two size floats, tracking values and an id of the
     * form modid:name that matches the registered name.
     */
    public static final RegistryObject<net.minecraft.world.entity.EntityType<WalkingChest>> WALKING_CHEST = ENTITIES.register("walking_chest", () -> net.minecraft.world.entity.EntityType.Builder.<WalkingChest>m_20704_(WalkingChest::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.9f, 0.9f).m_20702_(10).m_20717_(2).m_20712_(ID + ":walking_chest"));
    public static final RegistryObject<net.minecraft.world.entity.EntityType<RunningFurnace>> RUNNING_FURNACE = ENTITIES.register("running_furnace", () -> net.minecraft.world.entity.EntityType.Builder.<RunningFurnace>m_20704_(RunningFurnace::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.9f, 0.95f).m_20719_().m_20702_(10).m_20717_(2).m_20712_(ID + ":running_furnace"));
    public static final RegistryObject<net.minecraft.world.entity.EntityType<MommyBed>> MOMMY_BED = ENTITIES.register("mommy_bed", () -> net.minecraft.world.entity.EntityType.Builder.<MommyBed>m_20704_(MommyBed::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.85f, 0.7f).m_20702_(12).m_20717_(1).m_20712_(ID + ":mommy_bed"));
    public static final RegistryObject<net.minecraft.world.entity.EntityType<ShyTnt>> SHY_TNT = ENTITIES.register("shy_tnt", () -> net.minecraft.world.entity.EntityType.Builder.<ShyTnt>m_20704_(ShyTnt::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.98f, 0.98f).m_20719_().m_20702_(10).m_20717_(2).m_20712_(ID + ":shy_tnt"));
    /**
     * The ore pet is the only type in the CREATURE category; the other types use MISC.
     */
    public static final RegistryObject<net.minecraft.world.entity.EntityType<OrePet>> ORE_PET = ENTITIES.register("ore_pet", () -> net.minecraft.world.entity.EntityType.Builder.<OrePet>m_20704_(OrePet::new, net.minecraft.world.entity.MobCategory.CREATURE).m_20699_(0.82f, 0.84f).m_20702_(8).m_20717_(3).m_20712_(ID + ":ore_pet"));
    public static final RegistryObject<net.minecraft.world.entity.EntityType<JealousChest>> JEALOUS_CHEST = ENTITIES.register("jealous_chest", () -> net.minecraft.world.entity.EntityType.Builder.<JealousChest>m_20704_(JealousChest::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.9f, 0.9f).m_20719_().m_20702_(12).m_20717_(2).m_20712_(ID + ":jealous_chest"));
    public static final RegistryObject<net.minecraft.world.entity.EntityType<ChestThrownItem>> CHEST_THROWN_ITEM = ENTITIES.register("chest_thrown_item", () -> net.minecraft.world.entity.EntityType.Builder.<ChestThrownItem>m_20704_(ChestThrownItem::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.35f, 0.35f).m_20719_().m_20702_(12).m_20717_(1).m_20712_(ID + ":chest_thrown_item"));
}
