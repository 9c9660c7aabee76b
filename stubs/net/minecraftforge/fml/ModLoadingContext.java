// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();
    private String activeNamespace = "minecraft";

    public static ModLoadingContext get() { return INSTANCE; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) { configs.add(new ModConfig(type, spec, activeNamespace)); }

    /** Plumbing: every config registered so far, for the host run to load. */
    public List<ModConfig> getConfigs() { return configs; }
    public void setActiveNamespace(String modId) { activeNamespace = modId; }
}
