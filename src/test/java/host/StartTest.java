/*
 * Starts the host twice in one JVM: first with a config folder whose server file sets
 * shyVeinChance, then with a path that holds no such file. Each run checks that the seven entity
 * types, the crafting menu, the huff sound, the reactions channel with its three message types and
 * one loot modifier are registered. It also checks that the config value is read and that /obrofen
 * rhythm answers at tick 0.
 */
package host;

import static org.junit.jupiter.api.Assertions.*;

import dev.obrofen.ModNetwork;
import dev.obrofen.TsundereBlocks;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J0: the host loads the mod as Forge does and starts a world with Alice; a second start in the same JVM works too. */
class StartTest {
    @AfterEach void stop() { if (Host.current() != null) Host.current().stop(); }

    /**
     * Builds an id in the mod's namespace, for example tsundereblocks:huff.
     */
    private static ResourceLocation id(String path) { return new ResourceLocation(TsundereBlocks.ID, path); }

    @Test void loadsTheMod(@TempDir Path config) throws Exception {
        // Only the first run reads this file, so SHY_CHANCE must be 0.5 there and 0.17 in the
        // second run, which has no file.
        Files.writeString(config.resolve("tsundereblocks-server.toml"), "# test\nshyVeinChance = 0.5\n");
        for (int run = 0; run < 2; run++) {
            Host h = Host.start(7L, run == 0 ? config : config.resolve("none"), null);
            for (String e : new String[] {"walking_chest", "running_furnace", "mommy_bed", "shy_tnt", "ore_pet", "jealous_chest", "chest_thrown_item"})
                assertTrue(BuiltInRegistries.ENTITY_TYPE.m_7804_(id(e)), e);
            // assertSame requires the registry to hold the very object that CRAFT_MENU supplies,
            // not an equal copy.
            assertSame(TsundereBlocks.CRAFT_MENU.get(), BuiltInRegistries.MENU.m_7745_(id("nya_crafting")));
            assertTrue(BuiltInRegistries.SOUND_EVENT.m_7804_(id("huff")));
            assertEquals(run == 0 ? 0.5 : 0.17, dev.obrofen.ModConfig.SHY_CHANCE.get(), 1e-9);
            // orElseThrow fails the test if no channel is named tsundereblocks:reactions.
            SimpleChannel channel = SimpleChannel.channels().stream().filter(c -> c.name().equals(id("reactions"))).findFirst().orElseThrow();
            assertTrue(channel.messageTypes().containsAll(java.util.List.of(ModNetwork.Caption.class, ModNetwork.Reaction.class, ModNetwork.CraftTap.class)));
            assertEquals(1, h.lootModifiers.size());
            h.take();
            h.run("/obrofen rhythm");
            // The "[t=0]" prefix requires the feedback before any tick has run.
            assertTrue(h.take().stream().anyMatch(l -> l.matches("\\[t=0] feedback: Prank rhythm .*")), h.lines.toString());
        }
    }
}
