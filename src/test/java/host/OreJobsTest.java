package host;

import static org.junit.jupiter.api.Assertions.*;

import dev.obrofen.ModConfig;
import dev.obrofen.OrePet;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J16-J18: shy ore veins, holding the heart until the vein calms, ore pets. */
class OreJobsTest {
    /** A vein of three iron ores; a first click on 2 64 0 makes 3 65 0 (the farthest block) its heart. */
    private static final String[] VEIN = {"setblock 2 64 0 minecraft:iron_ore", "setblock 3 64 0 minecraft:iron_ore",
            "setblock 3 65 0 minecraft:iron_ore", "give minecraft:iron_pickaxe", "hold 0"};
    private Host h;

    @AfterEach void stop() { if (Host.current() != null) Host.current().stop(); }

    private List<String> start(String... lines) throws Exception {
        // A fixed seed of 0 keeps the vein's behaviour repeatable between runs.
        h = Host.start(0L, Path.of("no-config"), null);
        run(VEIN);
        return run(lines);
    }

    private List<String> run(String... lines) { for (String l : lines) h.run(l); return h.take(); }

    /**
     * The regex must match the whole line after the "[t=N] " prefix, which is why patterns end in
     * .* where more follows.
     */
    private static boolean has(List<String> lines, String regex) { return lines.stream().anyMatch(l -> l.matches("\\[t=\\d+] " + regex)); }

    private static void see(List<String> lines, String... regexes) { for (String r : regexes) assertTrue(has(lines, r), r + " in " + lines); }

    private String block(int x, int y, int z) { return h.player.m_284548_().m_8055_(new BlockPos(x, y, z)).toString(); }

    /**
     * Removed entities are left out, so harvested pets and picked-up drops do not count.
     */
    private List<Entity> all(Class<?> type) { return h.player.m_284548_().entities().stream().filter(type::isInstance).filter(e -> !e.m_213877_()).toList(); }

    private List<String> drops() { return all(ItemEntity.class).stream().map(e -> ((ItemEntity) e).m_32055_().toString()).toList(); }

    private String frame() { return run("frame").stream().filter(l -> l.contains("] frame: ")).findFirst().orElseThrow(); }

    private int wear() { return h.player.m_21205_().m_41773_(); }

    /** The first vein is shy; the heart is held until it breaks and the vein calms. */
    private List<String> release() { return run("attack 2 64 0", "hold-attack 3 65 0 110"); }

    @Test void j16FirstPickaxeClickMakesTheVeinShy() throws Exception {
        List<String> out = start("hold-attack 2 64 0 20");
        see(out, "left click cancelled on the server", "packet -> Alice: BlockUpdate\\[2, 64, 0 minecraft:iron_ore]",
                "packet <- Alice: OreTouch\\[pos=2, 64, 0]", "packet -> Alice: OreSkin\\[pos=2, 64, 0, .*animate=true, locked=true]",
                "packet -> Alice: Reaction\\[pos=3, 65, 0, kind=5, .*", "caption: Ore shies away",
                "sound minecraft:block.note_block.basedrum at 3.50 65.50 0.50 .*");
        assertEquals("minecraft:iron_ore", block(2, 64, 0));
        // The client turned the touched ore: its model now draws the host rock, and the frame draws the turned face and the heart.
        BlockPos pos = new BlockPos(2, 64, 0);
        BlockState state = h.clientLevel.m_8055_(pos);
        BakedModel model = h.mc.m_91289_().m_110910_(state);
        ModelData data = model.getModelData(h.clientLevel, pos, state, ModelData.EMPTY);
        // The turned face's top quad now uses the stone sprite, not the iron ore's.
        assertEquals("minecraft:block/stone", model.getQuads(state, Direction.UP, null, data, null).get(0).m_173410_().name().toString());
        String frame = frame();
        assertTrue(frame.contains("cheeks.png") && frame.contains("tsundere_heart_surface"), frame);
    }

    @Test void j17HoldingTheHeartFor80TicksReleasesTheVein() throws Exception {
        start();
        List<String> out = release();
        see(out, "packet <- Alice: Hold\\[pos=3, 65, 0]", "packet -> Alice: Reaction\\[pos=3, 65, 0, kind=5, face=up, anger=5, .*",
                "level event 2001 at 3 65 0 break minecraft:iron_ore",
                "packet -> Alice: Caption\\[key=subtitle.tsundereblocks.ore_unlocked_[123], .*", "caption: Ore vein calms down");
        assertEquals("minecraft:air", block(3, 65, 0));
        assertEquals(List.of("1 minecraft:raw_iron"), drops());
        // Breaking the heart wears the pickaxe exactly once.
        assertEquals(1, wear());
        // The rest of the vein is calm now and mines as plain ore.
        see(run("hold-attack 3 64 0 200"), "mining minecraft:iron_ore at 3 64 0", "break minecraft:iron_ore: true");
    }

    @Test void j18CalmVeinWakesAsPetsThatFollowFightAndAreHarvested() throws Exception {
        start();
        release();
        run("tick 20");
        assertTrue(all(OrePet.class).isEmpty(), "no pets while the player stays by the heart");
        // Stepping away wakes the calm vein: its two remaining ores become air and spawn as pets.
        List<String> out = run("tp -8 64 0", "tick 5");
        see(out, "spawn tsundereblocks:ore_pet #\\d+ at 2.50 64.00 0.50", "block minecraft:air at 2 64 0", "block minecraft:air at 3 64 0");
        run("tp -20 64 5", "tick 200");
        List<Entity> pets = all(OrePet.class);
        assertEquals(2, pets.size());
        for (Entity pet : pets) assertTrue(pet.m_20280_(h.player) < 16, "pet follows: " + pet.m_20182_());
        assertTrue(frame().contains("drew entity OrePet, block minecraft:iron_ore"));
        // Bob hits Alice: her pets fight him.
        run("player Bob", "tp -19 64 7", "hit " + h.players.get("Alice").m_19879_(), "player Alice");
        see(run("tick 100"), "Bob took 2.0 damage .*");
        // Idle, the pets speak now and then (every 600 to 1200 ticks).
        see(run("tick 1300"), "Alice hears tsundereblocks:.*");
        // Hitting a pet as its owner harvests it: the ore's drops, tool wear.
        int worn = wear();
        OrePet pet = (OrePet) pets.get(0);
        see(run("hit " + pet.m_19879_(), "tick"), "remove tsundereblocks:ore_pet #" + pet.m_19879_() + ".*", "level event 2001 at .* break minecraft:iron_ore");
        assertTrue(drops().contains("1 minecraft:raw_iron"), drops().toString());
        assertEquals(worn + 1, wear());
        assertEquals(1, all(OrePet.class).size());
    }

    @Test void laterVeinsFollowShyVeinChanceUntilEventsReset() throws Exception {
        start("attack 2 64 0");
        // The first vein is shy regardless; chance 0 only affects veins after it.
        ModConfig.SHY_CHANCE.set(0.0);
        // A second vein with chance 0 is calm: mined and broken as plain ore, no touch.
        List<String> out = run("setblock 0 64 3 minecraft:coal_ore", "hold-attack 0 64 3 100");
        see(out, "mining minecraft:coal_ore at 0 64 3", "break minecraft:coal_ore: true");
        assertFalse(has(out, "packet -> Alice: OreSkin.*"), out.toString());
        // events_reset: the next new vein is the player's first again, so shy whatever the chance.
        see(run("/obrofen events_reset", "setblock 0 64 -3 minecraft:coal_ore", "attack 0 64 -3"), "left click cancelled on the server");
        ModConfig.SHY_CHANCE.set(1.0);
        // With chance 1.0, a later vein is always shy.
        see(run("setblock -3 64 0 minecraft:gold_ore", "attack -3 64 0"), "left click cancelled on the server");
    }

    @Test void withoutAPickaxeTheOreIsPlainOre() throws Exception {
        List<String> out = start("give minecraft:iron_axe", "hold 1", "hold-attack 2 64 0 10");
        see(out, "holding 1 minecraft:iron_axe", "mining minecraft:iron_ore at 2 64 0", "stopped mining");
        assertFalse(has(out, "packet .*(OreSkin|OreTouch|Reaction).*"), out.toString());
        // The same vein is still new: a pickaxe click now makes it shy.
        see(run("hold 0", "attack 2 64 0"), "left click cancelled on the server");
    }

    @Test void aShyVeinOnlyOpensThroughItsHeart() throws Exception {
        start("attack 2 64 0");
        // Breaking a member outright is refused; holding a member (not the heart) charges nothing.
        see(run("break 3 64 0"), "break minecraft:iron_ore: false");
        List<String> out = run("hold-attack 3 64 0 100");
        assertFalse(has(out, "packet <- Alice: Hold.*"), out.toString());
        assertEquals("minecraft:iron_ore", block(3, 64, 0));
        // Save and load keep the vein, its heart and its shyness.
        run("save-load");
        see(run("break 3 64 0"), "break minecraft:iron_ore: false");
    }

    @Test void walkingAwayOrSwitchingToolsCancelsTheRelease() throws Exception {
        start("attack 2 64 0");
        for (String leave : new String[] {"tp 20 64 0", "hold 1"}) {
            // Each round restores the position and the pickaxe, then charges the heart to anger 5
            // before leaving.
            see(run("tp 0.5 64 0.5", "hold 0", "hold-attack 3 65 0 90"), "packet -> Alice: Reaction\\[pos=3, 65, 0, kind=5, face=up, anger=5, .*");
            List<String> out = run(leave, "tick 30");
            // Leaving resets anger to 0 and the heart stays unbroken.
            see(out, "packet -> Alice: Reaction\\[pos=3, 65, 0, kind=5, face=up, anger=0, .*");
            assertFalse(has(out, ".*caption: Ore vein calms down"), out.toString());
            assertEquals("minecraft:iron_ore", block(3, 65, 0), leave);
        }
    }

    @Test void thePackOutlastsSaveLoadAndAStrangersHitOnlyHurtsAPet() throws Exception {
        start();
        release();
        run("tp -8 64 0", "tick 5", "save-load", "tick 40");
        assertEquals(2, all(OrePet.class).size());
        OrePet pet = (OrePet) all(OrePet.class).get(0);
        List<String> before = drops();
        // A stranger's hit only takes the pet from 3.0 to 2.0 health; it is neither harvested nor
        // drops anything.
        see(run("player Bob", "hit " + pet.m_19879_()), "hit tsundereblocks:ore_pet #\\d+ \\(health 3.0 -> 2.0\\)");
        assertFalse(pet.m_213877_());
        assertEquals(before, drops());
    }
}
