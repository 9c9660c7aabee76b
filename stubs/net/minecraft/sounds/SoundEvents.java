// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11747_ = sound("block.chest.close");
    public static final SoundEvent f_11874_ = sound("item.firecharge.use");
    public static final SoundEvent f_11909_ = sound("block.fire.extinguish");
    public static final SoundEvent f_11942_ = sound("item.flintandsteel.use");
    /**
     * The basedrum sound is a direct holder here, while the game's is a reference held by the
     * sound registry.
     */
    public static final Holder<SoundEvent> f_12208_ = Holder.m_205709_(sound("block.note_block.basedrum"));
    public static final SoundEvent f_12473_ = sound("entity.snowball.throw");
    public static final SoundEvent f_12503_ = sound("entity.spider.step");
    public static final SoundEvent f_12509_ = sound("block.stone.break");
    public static final SoundEvent f_12642_ = sound("block.wool.place");

    private static SoundEvent sound(String id) {
        ResourceLocation loc = new ResourceLocation(id);
        return BuiltInRegistries.SOUND_EVENT.register(loc, SoundEvent.m_262824_(loc));
    }
}
