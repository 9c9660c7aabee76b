// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    /** The mod registers only a server config. */
    public enum Type { SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) { this.type = type; this.spec = spec; this.modId = modId; }

    public ForgeConfigSpec getSpec() { return spec; }
    /** As Forge names it: modid-type.toml. */
    public String getFileName() { return modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"; }

    /** Plumbing: loads the values from this config's file in dir when it exists; returns whether it did. */
    public boolean load(Path dir) throws IOException {
        Path file = dir.resolve(getFileName());
        if (!Files.exists(file)) return false;
        spec.load(Files.readAllLines(file));
        return true;
    }
}
