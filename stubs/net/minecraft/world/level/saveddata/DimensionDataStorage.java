// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.world.level.saveddata;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;

/** Saved data by name; saving writes each one's tag under "data", later lookups load from it. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData d = cache.get(name);
        if (d == null) {
            CompoundTag tag = saved.get(name);
            d = tag != null ? load.apply(tag.m_128469_("data")) : create.get();
            cache.put(name, d);
        }
        return (T) d;
    }

    public void m_78151_() {
        cache.forEach((name, d) -> {
            // Writes clean data not saved before too; the game writes only dirty.
            if (!d.m_77764_() && saved.containsKey(name)) return;
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("data", d.m_7176_(new CompoundTag()));
            saved.put(name, tag);
            d.m_77760_(false);
        });
    }

    public void saveAndUnload() { m_78151_(); cache.clear(); }
}
