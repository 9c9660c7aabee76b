/*
 * Plays furnace scenes as a player would, by feeding text command lines to a started Host and
 * checking both its printed log and the live world. Each test first calls start(), which fills the
 * shared field h and places the furnace at AT. run() sends the lines in order and returns
 * everything the host printed since the previous take, so each assertion sees only the output of
 * its own batch. The helpers furnace(), slot() and load() read and fill that furnace through
 * h.player's level. The host that is current at the end of each test is stopped afterwards.
 */
package host;

import static org.junit.jupiter.api.Assertions.*;

import dev.obrofen.ModConfig;
import dev.obrofen.RunningFurnace;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.renderer.FrameLog;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J13 to J15: the furnace's menu reactions, food spoiling and escape, driven as a player through the host run. */
class FurnaceJobsTest {
    /**
     * Has to match the coordinates that start() passes to setblock, because slot() always reads
     * this position.
     */
    private static final BlockPos AT = new BlockPos(2, 64, 0);
    private Host h;

    /**
     * Runs after a test even when it failed, so the next test does not find the previous host
     * still current.
     */
    @AfterEach void stop() { if (Host.current() != null) Host.current().stop(); }

    /** The host as the host run starts it, with a furnace two blocks east of Alice. */
    private void start() throws Exception {
        h = Host.start();
        // The furnace faces west, toward the player two blocks away, and is unlit.
        run("setblock 2 64 0 minecraft:furnace[facing=west]");
    }

    private String run(String... lines) {
        for (String l : lines) h.run(l);
        // The lines are joined with newlines, so a contains() check can match text printed by any
        // line of the batch.
        return String.join("\n", h.take());
    }

    /**
     * The cast fails if the block entity at that position is not a furnace block entity.
     */
    private AbstractFurnaceBlockEntity furnace(BlockPos at) { return (AbstractFurnaceBlockEntity) h.player.m_284548_().m_7702_(at); }

    /**
     * Uses the vanilla furnace slot order: 0 is the input, 1 the fuel and 2 the result, as the
     * checks below rely on.
     */
    private ItemStack slot(int i) { return furnace(AT).m_8020_(i); }

    /** Opens the furnace at x y z, shift-clicks the input (hotbar 0) and the fuel (hotbar 1) into it and closes it. */
    private String load(String xyz, String input, int n, String fuel, int m) {
        // The menu lists the three furnace slots and then the player inventory, so menu slots 30
        // and 31 are hotbar slots 0 and 1, and a quick click sends the input and the fuel to their
        // own slots.
        return run("give minecraft:" + input + " " + n, "give minecraft:" + fuel + " " + m, "use " + xyz, "click 30 quick", "click 31 quick", "close");
    }

    /**
     * Counts matching lines, not matches, so two hits on one line count once.
     */
    private static long count(String out, String text) { return out.lines().filter(l -> l.contains(text)).count(); }

    @Test void j13IdleClosesSulkAndEveryThirdFlares() throws Exception {
        start();
        String first = run("use 2 64 0", "close", "tick 5");
        assertTrue(first.contains("caption: Furnace sulks at being left idle"), first);
        assertFalse(first.contains("furnace_fire") || first.contains("damage"), first);
        String second = run("use 2 64 0", "close", "tick 5");
        assertFalse(second.contains("furnace_fire") || second.contains("damage"), second);
        // This third close gets no trailing ticks, so the flare and its caption show up in this
        // batch.
        String third = run("use 2 64 0", "close");
        assertTrue(third.contains("Caption[key=subtitle.tsundereblocks.furnace_fire"), third);
        assertTrue(third.contains("caption: Furnace flares up in anger"), third);
        assertTrue(h.player.m_6060_());
        String burning = run("tick 70");
        // Exactly three fire hits land within 70 ticks, and the player is no longer burning
        // afterwards.
        assertEquals(3, count(burning, "Alice took 1.0 damage"), burning);
        assertFalse(h.player.m_6060_());
    }

    @Test void j13SmallBatchBurnsToAshSingesAndSmokesOnReopen() throws Exception {
        start();
        // A plain click on 30 picks up both sticks and a click on menu slot 1 drops them into the
        // fuel slot, which makes a two-item batch of plain fuel.
        String out = run("give minecraft:stick 2", "use 2 64 0", "click 30", "click 1", "close");
        assertTrue(out.contains("caption: Furnace burns the leftover fuel to ash"), out);
        assertTrue(out.contains("particles minecraft:ash") && out.contains("sound minecraft:block.fire.extinguish"), out);
        assertTrue(slot(1).m_41619_());
        assertTrue(h.player.m_6060_());
        out = run("tick 5", "use 2 64 0");
        assertTrue(out.contains("Alice took 1.0 damage"), out);
        assertTrue(out.contains("packet -> Alice: FurnacePuff[menu=2, mask=2]"), out);
        run("frame");
        // The GUI quad count with the puffs still showing, compared below with a frame drawn 25
        // ticks later.
        int smoky = FrameLog.quadCounts().get("gui");
        run("tick 25", "frame");
        assertEquals(16, smoky - FrameLog.quadCounts().get("gui"), "16 puffs over the fuel slot, gone after 24 ticks");
    }

    /** Only one or two plain fuel items burn, fuel already eaten by an idle furnace is put out, and the switch turns it all off. */
    @Test void smallBatchRules() throws Exception {
        start();
        // Three sticks exceed the one-or-two limit, so they stay in the slot and no ash appears.
        String out = run("give minecraft:stick 3", "use 2 64 0", "click 30", "click 1", "close");
        assertEquals(3, slot(1).m_41613_());
        assertFalse(out.contains("furnace_ash"), out);
        // A fresh host, so the earlier sticks and reactions do not carry over.
        start();
        // The tick runs while the menu is still open, so the stick has been eaten and the furnace
        // is lit before it closes.
        run("give minecraft:beef 1", "give minecraft:stick 1", "use 2 64 0", "click 30 quick", "click 31 quick", "tick 3");
        assertTrue(furnace(AT).isLit() && slot(1).m_41619_());
        out = run("close");
        assertTrue(out.contains("block minecraft:furnace[facing=west,lit=false]") && out.contains("furnace_ash"), out);
        assertFalse(furnace(AT).isLit());
        assertEquals(1, slot(0).m_41613_());
        start();
        // The config switch is set only after start(), on the fresh host.
        ModConfig.BURN_SMALL_BATCH.set(false);
        out = run("give minecraft:stick 2", "use 2 64 0", "click 30", "click 1", "close", "tick 5");
        assertEquals(2, slot(1).m_41613_());
        assertFalse(out.contains("furnace_ash") || out.contains("damage"), out);
    }

    @Test void j14FirstEligibleCloseBurnsOneCookedFood() throws Exception {
        start();
        load("2 64 0", "beef", 3, "coal", 4);
        // At 410 ticks two of the three beef are done, and the third is still cooking.
        run("tick 410");
        assertEquals(2, slot(2).m_41613_());
        String out = run("use 2 64 0", "close");
        assertTrue(out.contains("caption: Furnace burns the food"), out);
        assertTrue(out.contains("particles minecraft:large_smoke"), out);
        assertEquals(1, slot(2).m_41613_());
        assertTrue(slot(2).m_150930_(Items.f_42580_));
        assertTrue(run("use 2 64 0").contains("FurnacePuff[menu=3, mask=4]"));
    }

    /** Smelted ores are never touched; after the sure first time, 6 % per close and never inside the 6000-tick cooldown. */
    @Test void spoilingSparesOresAndWaitsOutItsCooldown() throws Exception {
        // First an ore run shows that smelted ore survives a close, then a second furnace holds
        // the food.
        start();
        ModConfig.PRANK_RHYTHM.set(false);
        load("2 64 0", "raw_iron", 2, "coal", 3);
        String out = run("tick 205", "use 2 64 0", "close");
        assertEquals(1, slot(2).m_41613_());
        assertFalse(out.contains("furnace_spoiled"), out);
        BlockPos food = new BlockPos(-2, 64, 0);
        run("setblock -2 64 0 minecraft:furnace[facing=east]");
        load("-2 64 0", "beef", 3, "coal", 4);
        // This first eligible close removes one of the two cooked items, which leaves 1.
        run("tick 410", "use -2 64 0", "close");
        assertEquals(1, furnace(food).m_8020_(2).m_41613_(), "the first eligible close is sure");
        long lucky = 0, unlucky = 0;
        while (RandomSource.m_216335_(lucky).m_188500_() >= 0.06) lucky++;
        while (RandomSource.m_216335_(unlucky).m_188500_() < 0.06) unlucky++;
        String[] closes = {"cooldown", "unlucky", "lucky"};
        int[] left = {1, 1, 0};
        for (int i = 0; i < 3; i++) {
            // Only before the second close does game time jump by 6000 ticks, so close 0 happens
            // inside the cooldown even with a lucky seed, while closes 1 and 2 happen after it.
            if (i == 1) h.server.m_129910_().gameTime += 6000;
            run("tick 2", "use -2 64 0");
            // Seeds the player's random right before the close, so the spoil roll draws the chosen
            // first double.
            h.player.m_217043_().m_188584_(i == 1 ? unlucky : lucky);
            out = run("close");
            assertEquals(left[i], furnace(food).m_8020_(2).m_41613_(), closes[i] + ": " + out);
        }
    }

    @Test void j15BrokenLitFurnaceRunsChasesBreathesAndGoesHome() throws Exception {
        start();
        load("2 64 0", "beef", 3, "coal", 4);
        // The teleport puts the player away from the furnace before it is broken.
        String out = run("tick 5", "tp 0.5 64 6.5", "break 2 64 0");
        assertTrue(out.contains("spawn tsundereblocks:running_furnace"), out);
        assertTrue(h.player.m_284548_().m_8055_(AT).m_60795_());
        // Low health, so the test can show that fire damage stops at 2.
        h.player.m_21153_(5f);
        out = run("tick 250");
        assertTrue(out.contains("caption: Running furnace confronts you") && out.contains("caption: Running furnace shouts in anger"), out);
        assertTrue(out.contains("particles minecraft:flame"), out);
        Matcher m = Pattern.compile("Alice took [0-9.]+ damage \\(health ([0-9.]+)\\)").matcher(out);
        float low = 20;
        while (m.find()) low = Math.min(low, Float.parseFloat(m.group(1)));
        assertEquals(2f, low, "burnt down to 2 health and no further");
        assertTrue(out.contains("block minecraft:furnace[facing=west,lit=true] at 2 64 0") && out.contains("remove tsundereblocks:running_furnace"), out);
        assertTrue(slot(0).m_150930_(Items.BEEF) && slot(0).m_41613_() == 3 && slot(1).m_41613_() == 3, "contents came home");
        // A second break right after the furnace comes home falls inside the cooldown.
        out = run("break 2 64 0");
        assertTrue(h.player.m_284548_().m_8055_(AT).m_60795_());
        assertTrue(out.contains("spawn minecraft:item") && !out.contains("running_furnace"), "inside the cooldown it breaks: " + out);
    }

    /** An unlit furnace, or a lit one with nothing to smelt, just breaks; a viewer's menu is closed without a reaction when it runs. */
    @Test void onlyALitLoadedFurnaceRuns() throws Exception {
        start();
        // Only beef is loaded, with no fuel, so the furnace stays unlit.
        run("give minecraft:beef 1", "use 2 64 0", "click 30 quick", "close");
        String out = run("break 2 64 0");
        assertTrue(out.contains("spawn minecraft:item") && !out.contains("running_furnace"), out);
        // Lit but empty: the break leaves air and spawns no runner.
        out = run("setblock 2 64 0 minecraft:furnace[facing=west,lit=true]", "break 2 64 0");
        assertTrue(out.contains("block minecraft:air at 2 64 0") && !out.contains("running_furnace"), out);
        run("setblock 2 64 0 minecraft:furnace[facing=west]");
        load("2 64 0", "beef", 2, "coal", 3);
        // Bob opens the menu, and control switches back to Alice before the break.
        run("player Bob", "tp 3.5 64 1.5", "use 2 64 0", "player Alice", "tick 2");
        out = run("break 2 64 0");
        assertTrue(out.contains("spawn tsundereblocks:running_furnace") && out.contains("Bob closed menu FurnaceMenu"), out);
        assertFalse(out.contains("furnace_idle") || out.contains("Caption"), out);
    }

    @Test void aRunningFurnaceOutlivesSaveLoad() throws Exception {
        start();
        load("2 64 0", "beef", 3, "coal", 4);
        run("tick 5", "tp 0.5 64 6.5", "break 2 64 0", "tick 20");
        // The save-load happens 20 ticks into the run, and the output after it must show the
        // runner again.
        String out = run("save-load", "tick 250");
        assertTrue(out.contains("spawn tsundereblocks:running_furnace"), out);
        assertTrue(out.contains("caption: Running furnace shouts in anger"), out);
        // The furnace comes back lit.
        assertTrue(h.player.m_284548_().m_8055_(AT).m_61143_(AbstractFurnaceBlock.f_48684_));
        assertEquals(3, slot(0).m_41613_());
    }

    /** /obrofen furnace s: a free running furnace after s seconds, or furnace_no_space where none can stand. */
    @Test void furnaceCommand() throws Exception {
        start();
        // At 20 ticks a second, one second means 20 ticks, so nothing has spawned after 19 ticks.
        assertFalse(run("/obrofen furnace 1", "tick 19").contains("running_furnace"));
        String out = run("tick 1");
        assertTrue(out.contains("[t=20] spawn tsundereblocks:running_furnace"), out);
        Entity runner = h.player.m_284548_().entities().stream().filter(e -> e instanceof RunningFurnace).findFirst().orElseThrow();
        // Points the camera at the runner's middle so the next frame draws it.
        h.look(runner.m_20185_(), runner.m_20186_() + .5, runner.m_20189_());
        assertTrue(run("frame").contains("drew entity RunningFurnace, block minecraft:furnace"));
        out = run("tick 60");
        assertTrue(out.contains("caption: Running furnace confronts you"), out);
        // High in the air, where no furnace can stand, so the command reports furnace_no_space.
        run("tp 0.5 200 0.5");
        out = run("/obrofen furnace 0", "tick");
        assertTrue(out.contains("Caption[key=subtitle.tsundereblocks.furnace_no_space") && !out.contains("spawn"), out);
    }
}
