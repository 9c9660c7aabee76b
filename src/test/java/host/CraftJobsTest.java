/*
 * Drives the crafting table end to end through a Host: each test sends the same text lines a
 * player would (use, click, tick, mouse, frame) and asserts on the printed lines that come back.
 * Every test starts with a fresh host, a placed table at 2 64 0 and startup output drained, so
 * run() returns only the lines its own commands caused. Chance outcomes are pinned by seed()
 * before the click that rolls them. Results count menus from #1 per test, so later opens in one
 * test are expected as menu 2 and 3.
 */
package host;

import static org.junit.jupiter.api.Assertions.*;

import dev.obrofen.ModConfig;
import dev.obrofen.NyaCraftMenu;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J9 to J12: the crafting table's menu, voices, cashback, result mishaps and grid pranks, driven as a player. */
class CraftJobsTest {
    private Host h;

    @BeforeEach void start() throws Exception {
        h = Host.start(0L, Path.of("no-config"), null);
        // Drains startup output so the first run() in a test sees nothing left over.
        h.take();
        h.run("setblock 2 64 0 minecraft:crafting_table");
    }

    /**
     * Stops whichever host is current rather than h, and does nothing when there is none.
     */
    @AfterEach void stop() { if (Host.current() != null) Host.current().stop(); }

    /** Runs the lines and returns what was printed, one string. */
    private String run(String... lines) {
        for (String l : lines) h.run(l);
        // take() hands back what was printed since the last take, so joined lines belong to these
        // commands only.
        return String.join("\n", h.take());
    }

    /**
     * Fixes the player's random roll, so a chance outcome repeats; tests reseed with the same
     * value before each click they compare.
     */
    private void seed(long seed) { h.player.m_217043_().m_188584_(seed); }

    /** Opens the table and lays one oak log from the first hotbar slot into grid slot 1 (a one-item recipe: no grid prank). */
    private String openWithLog() { return run("use 2 64 0", "click 37", "click 1 right", "click 37"); }

    /** Where the client last drew this item on the screen (top left), from the frame summary. */
    private int[] drawn(String frame, String item) {
        Matcher m = Pattern.compile("item " + item + " at (\\d+),(\\d+)").matcher(frame);
        int[] at = null;
        while (m.find()) at = new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
        assertNotNull(at, frame);
        return at;
    }

    /** A frame drawn a little later, as a client draws many a second: the flying item has eased onto its place. */
    private String settledFrame() {
        // An interrupt is rethrown unchecked so the test fails instead of reading a frame too
        // early.
        try { Thread.sleep(60); } catch (InterruptedException e) { throw new IllegalStateException(e); }
        return run("frame");
    }

    /**
     * The cast fails if the client's open screen is not a menu screen, so calling this after a
     * close would throw.
     */
    private NyaCraftMenu screenMenu() { return (NyaCraftMenu) ((MenuAccess<?>) h.mc.f_91080_).m_6262_(); }

    @Test void j9TableOpensTheMenuWithVoicesAndRemembersAMovedTable() {
        String out = run("use 2 64 0");
        assertTrue(out.contains("opened menu tsundereblocks:nya_crafting #1"), out);
        assertTrue(out.contains("screen NyaCraftScreen opened"), out);
        assertTrue(out.contains("caption: Crafting table greets you"), out);
        // A first visit reads 0; the moved table below reads 1, then 0 again on the next visit.
        assertEquals(0, screenMenu().familiar.m_6501_());
        assertTrue(run("frame").contains("screen NyaCraftScreen"));
        // The table is broken, picked up and placed elsewhere: it still knows the player.
        run("close", "break 2 64 0", "tp 2.5 64 0.5", "tick 15", "hold 0", "place 0 64 2");
        out = run("use 0 64 2");
        assertTrue(out.contains("particles minecraft:heart x3 at 0.50 65.15 2.50"), out);
        assertEquals(1, screenMenu().familiar.m_6501_(), "the screen shows the familiar highlight");
        out = run("close", "use 0 64 2");
        // The hearts come only on the first open after the move, not on every reopen.
        assertFalse(out.contains("minecraft:heart"), out);
        assertEquals(0, screenMenu().familiar.m_6501_());
    }

    @Test void j11FirstResultDropsSecondFliesAndIsCaught() {
        run("give minecraft:oak_log 3");
        openWithLog();
        // The first result taken from this table drops as an item and closes menu #1.
        String out = run("tick", "click 0");
        assertTrue(out.contains("spawn minecraft:item"), out);
        assertTrue(out.contains("caption: Crafting table drops the result"), out);
        assertTrue(out.contains("closed menu tsundereblocks:nya_crafting #1"), out);
        openWithLog();
        out = run("tick 45", "click 0");
        // The second craft, in menu 2, flies instead of dropping.
        assertTrue(out.contains("CraftFlightState[menu=2") && out.contains("active=true, stack=4 minecraft:oak_planks]"), out);
        assertTrue(out.contains("caption: Crafted item flies off"), out);
        // The first frame tells the table where the pointer is (the item jumps on screen), the next shows it there.
        out = run("tick 4", "frame", "tick 2");
        assertTrue(out.contains("CraftFlightFrame[menu=2") && out.contains("CraftPointer[menu=2"), out);
        out = settledFrame();
        assertTrue(out.contains("Catch it!"), out);
        int[] at = drawn(out, "minecraft:oak_planks");
        // Adding 8 to the top left aims at the middle of the 16 pixel item, e.g. drawn at 100,40
        // gives mouse 108 48.
        out = run("mouse " + (at[0] + 8) + " " + (at[1] + 8));
        assertTrue(out.contains("CraftCatch[menu=2"), out);
        assertTrue(out.contains("caption: Crafted item caught"), out);
        assertEquals("4 minecraft:oak_planks", h.player.f_36096_.m_142621_().toString(), "the caught result is on the cursor");
    }

    @Test void j10TrustedTableHandsAnIngredientBack() {
        ModConfig.CRAFTING_MISHAPS.set(false);
        run("give minecraft:oak_planks 2", "look 2.5 64.5 0.5");
        // Trust 30 is the level cashback needs; the cashback test shows nothing below it.
        assertTrue(run("/obrofen affection 30").contains("trust=30"));
        // Planks in slots 1 and 4 stack vertically, the stick recipe.
        run("use 2 64 0", "click 37", "click 1 right", "click 4 right", "tick");
        seed(64352);
        String out = run("click 0");
        assertTrue(out.contains("caption: Crafting table hands an ingredient back"), out);
        assertTrue(out.contains("carried 4 minecraft:stick"), "with craftingMishaps off the result is taken plainly: " + out);
        // Slot 38 takes the sticks off the cursor, so the next frame shows the cashback cell at
        // 276,55.
        out = run("click 38", "frame");
        assertTrue(out.contains("item minecraft:oak_planks at 276,55"), "the cashback cell shows the plank: " + out);
        assertTrue(run("click 46").contains("carried 1 minecraft:oak_planks"));
        // The handed-back plank goes into slot 1 again with one new plank under it; under the same
        // seed it must not come back a second time.
        run("click 1 right", "give minecraft:oak_planks 1", "click 37", "click 4 right", "tick");
        seed(64352);
        assertTrue(run("click 0").contains("carried 4 minecraft:stick"));
        assertFalse(run("frame").contains("item minecraft:oak_planks at 276,55"), "a plank handed back is not handed back again");
    }

    /** Opens the table and lays four planks, one in each of the grid's top left slots 1, 2, 4 and 5. */
    private String openWithPlanks() { return run("use 2 64 0", "click 37", "click 1 right", "click 2 right", "click 4 right", "click 5 right", "click 37"); }

    @Test void j12IngredientMovesAndAFakeResultShowsUntilTapped() {
        run("give minecraft:oak_planks 12");
        openWithPlanks();
        long sent = System.nanoTime();
        String out = run("tick");
        assertTrue(out.contains("CraftVisual[menu=1, item=-1, from=1, to=9, stack=1 minecraft:oak_planks]"), out);
        out = run("frame");
        // If more than 250 ms passed, the slide may already be over, so the in-flight check below
        // is waived.
        boolean inTime = System.nanoTime() - sent < 250_000_000L; // the slide lasts 300 ms of the client's clock
        assertTrue(out.contains("item minecraft:oak_planks at 191,90"), "slot 9 holds the plank: " + out);
        Matcher m = Pattern.compile("item minecraft:oak_planks at (\\d+),(\\d+)").matcher(out);
        boolean sliding = false;
        while (m.find()) sliding |= Integer.parseInt(m.group(1)) < 191 && Integer.parseInt(m.group(2)) < 90 && Integer.parseInt(m.group(2)) >= 54 && Integer.parseInt(m.group(1)) >= 155;
        assertTrue(sliding || !inTime, "the plank is drawn on its way from slot 1 to slot 9: " + out);
        out = run("click 9");
        assertTrue(out.contains("caption: Crafting table apologizes"), out);
        // Put back, then the drop and the flight: once both were seen, the table may show a fake result.
        run("click 1", "tick 25", "click 0");
        openWithPlanks();
        out = run("tick 45", "click 0", "key ESCAPE");
        // Menu 2 flies its result, and Escape during the flight drops it and closes the screen.
        assertTrue(out.contains("spawn minecraft:item") && out.contains("screen closed"), "Escape in flight drops the result: " + out);
        run("tick 40");
        openWithPlanks();
        out = run("tick", "tick 20", "frame");
        assertTrue(out.contains("caption: Crafting table is confused"), out);
        // from=-1 marks a shown item that came from no grid slot: the fake result.
        assertTrue(Pattern.compile("CraftVisual\\[menu=3, item=\\d+, from=-1").matcher(out).find(), out);
        assertTrue(Pattern.compile("item (?!minecraft:crafting_table)\\S+ at 249,72").matcher(out).find(), "a fake result covers the real one: " + out);
        // 249,72 plus 8 on each axis hits the middle of the fake result.
        out = run("mouse 257 80");
        assertTrue(out.contains("CraftTap[menu=3]") && out.contains("CraftVisual[menu=3, item=-1"), out);
        assertFalse(Pattern.compile("item (?!minecraft:crafting_table)\\S+ at 249,72").matcher(run("frame")).find());
        // Once tapped away, the real result of four planks is taken.
        assertTrue(run("click 0").contains("carried 1 minecraft:crafting_table"));
    }

    // the rules these jobs rest on

    @Test void routineTableSpeechFollowsItsChance() {
        ModConfig.CRAFT_CHAT.set(0.0);
        // Three visits at chance 0 print only the greeting, never a routine line.
        String out = run("use 2 64 0", "tick 3", "close", "tick 3", "use 2 64 0", "tick 3", "close", "tick 3", "use 2 64 0", "tick 3");
        assertTrue(out.contains("caption: Crafting table greets you"), out);
        for (String routine : new String[] {"grumbles at the empty grid", "welcomes you back", "panics"}) assertFalse(out.contains(routine), out);
        ModConfig.CRAFT_CHAT.set(1.0);
        // With chance 1, the fourth visit after three idle ones panics.
        out = run("close", "tick 3", "use 2 64 0");
        assertTrue(out.contains("caption: Crafting table panics"), "three idle visits make it panic: " + out);
    }

    @Test void cashbackNeedsTrustAndAnIngredientNotJustCrafted() {
        ModConfig.CRAFTING_MISHAPS.set(false);
        // A single log laid in slot 1 crafts planks with trust still below 30.
        run("give minecraft:oak_log 1", "use 2 64 0", "click 37", "click 1", "tick");
        seed(64352);
        String out = run("click 0");
        assertTrue(out.contains("carried 4 minecraft:oak_planks") && !out.contains("hands an ingredient back"), "no cashback below trust 30: " + out);
        // Two of the crafted planks make sticks; slot 38 stores the other two before trust is
        // raised.
        run("click 1 right", "click 4 right", "click 38", "tick", "/obrofen affection 30");
        seed(64352);
        out = run("click 0");
        assertTrue(out.contains("carried 4 minecraft:stick") && !out.contains("hands an ingredient back"), "planks just crafted are not handed back: " + out);
        // The cursor still holds the sticks: the cashback cell neither takes them nor has a plank
        // to give.
        assertTrue(run("click 46").contains("carried 4 minecraft:stick"), "the cashback cell takes nothing in");
        assertFalse(run("frame").contains(" at 276,55"));
    }

    @Test void aMissedFlightIgnoresClicksAndDropsAtTheEnd() {
        run("give minecraft:oak_log 3");
        openWithLog();
        run("tick", "click 0");
        openWithLog();
        run("tick 45", "click 0", "tick 2", "frame");
        // Neither a slot click nor a mouse far from the item counts as a catch while it flies.
        String out = run("click 37", "mouse 5 5");
        assertTrue(out.contains("carried 0 minecraft:air") && !out.contains("CraftCatch"), "a click in flight does nothing: " + out);
        // The flight runs out in these ticks and ends with the same drop and close as a first
        // result.
        out = run("tick 139");
        assertTrue(out.contains("caption: Crafting table drops the result") && out.contains("spawn minecraft:item") && out.contains("closed menu"), out);
        assertTrue(out.contains("CraftFlightState[menu=2") && out.contains("active=false"), out);
    }

    @Test void aMovedIngredientComesBackWhenTheGridStaysAsItWas() {
        run("give minecraft:oak_planks 4");
        openWithPlanks();
        // Under this seed the first tick moves the plank from slot 1 to 9.
        seed(8919);
        assertTrue(run("tick").contains("from=1, to=9"));
        // For the next 34 ticks nothing moves while the grid stays as it was.
        String out = run("tick 34");
        assertFalse(out.contains("CraftVisual"), out);
        // On the tick after, the plank returns from 9 to 1.
        out = run("tick");
        assertTrue(out.contains("CraftVisual[menu=1, item=-1, from=9, to=1, stack=1 minecraft:oak_planks]"), out);
        assertTrue(run("click 0").contains("spawn minecraft:item"), "the square is whole again: the result can be taken (and dropped)");
    }
}
