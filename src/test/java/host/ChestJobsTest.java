/*
 * Drives the chest features end to end through the Host simulator. Each test starts a fresh host,
 * issues the text commands a player would, then checks both the host's logged output and the world
 * state. run sends a batch of commands and returns only the output logged since the last take, so
 * every assertion sees just its own batch. seed fixes the next chest roll before a use. home and
 * fill build the starting state that many tests share: a bound home chest with items inside it.
 */
package host;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.obrofen.JealousChest;
import dev.obrofen.WalkingChest;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J1-J8: the chest jobs, driven as the host run drives them (a chest at 2 64 0 next to Alice at 0.5 64 0.5). */
class ChestJobsTest {
    /** Seeds of Alice's random source that make the first chest roll open, slam or push. */
    private static final long SLAM = 1, OPEN = 2, PUSH = 3;
    /**
     * Host for the current test, created in start; take() right after creation discards the
     * startup output.
     */
    private Host h;

    @BeforeEach void start() throws Exception { h = Host.start(); h.take(); }
    /**
     * Stops whichever host is current rather than h, and does nothing when none is running, so a
     * start that failed does not throw a second time here.
     */
    @AfterEach void stop() { if (Host.current() != null) Host.current().stop(); }

    /**
     * The batch output is joined with newlines, so has and hasNot match substrings anywhere in it,
     * even across log lines.
     */
    private String run(String... lines) { for (String l : lines) h.run(l); return String.join("\n", h.take()); }
    private void seed(long s) { h.player.m_217043_().m_188584_(s); }
    /**
     * The message supplier builds the full output text only when the assertion fails.
     */
    private static void has(String out, String... parts) { for (String p : parts) assertTrue(out.contains(p), () -> "missing '" + p + "' in\n" + out); }
    private static void hasNot(String out, String... parts) { for (String p : parts) assertFalse(out.contains(p), () -> "unexpected '" + p + "' in\n" + out); }
    /**
     * The cast yields null where no block entity exists (for example after the chest walked off
     * and left air) and throws ClassCastException for any other kind of block entity.
     */
    private ChestBlockEntity chest(int x, int y, int z) { return (ChestBlockEntity) h.player.m_284548_().m_7702_(new BlockPos(x, y, z)); }
    /**
     * Returns the first entity of the type in Alice's level; orElseThrow fails the test when none
     * exists.
     */
    private Entity find(Class<?> type) { return h.player.m_284548_().entities().stream().filter(type::isInstance).findFirst().orElseThrow(); }

    /** Binds a chest at 2 64 0 as Alice's home with a poppy (hotbar slot 0). */
    private String home() { return run("setblock 2 64 0 minecraft:chest", "give minecraft:poppy", "sneak on", "use 2 64 0", "sneak off"); }

    /** Opens the chest at 2 64 0 at trust 10 (it always opens), moves the given hotbar slots into it and closes it. */
    private void fill(int... hotbar) {
        // The look comes first because /obrofen affection acts on the block in view; DoorJobsTest
        // shows it returning 0 when aimed at the ground.
        run("look 2.5 64.5 0.5", "/obrofen affection 10", "use 2 64 0");
        // In a single-chest menu the hotbar starts at menu index 54, so hotbar slot 1 is index 55;
        // a quick click moves it into the chest.
        for (int s : hotbar) run("click " + (54 + s) + " quick");
        // Closing here lets the next use open a fresh menu.
        run("close");
    }

    /** Turns Alice's back on the entity. */
    private void lookAwayFrom(Entity e) {
        Vec3 eye = h.player.m_146892_();
        // Mirrors the entity's horizontal position through the eye at eye height. With the eye at
        // x 0.5 and the entity at x 2.5, the look target is x -1.5.
        h.look(2 * eye.f_82479_ - e.m_20185_(), eye.f_82480_, 2 * eye.f_82481_ - e.m_20189_());
    }

    // J1

    @Test void j1RefusedChestSlamsShut() {
        run("setblock 2 64 0 minecraft:chest");
        seed(SLAM);
        // A refused chest still opens a menu at t=0; after 10 ticks it closes, slams, and deals
        // 3.0 damage, which leaves 17.0.
        has(run("use 2 64 0", "tick 10"), "[t=0] caption: Chest refuses to open", "[t=0] Alice opened menu NyaChestMenu #1",
                "[t=10] Alice closed menu NyaChestMenu #1", "[t=10] caption: Chest slams shut", "Reaction[pos=2, 64, 0, kind=0",
                "[t=10] sound minecraft:block.chest.close at 2.50 64.50 0.50 volume 1.10 pitch 1.35", "[t=10] Alice took 3.0 damage (health 17.0)");
    }

    @Test void j1PushKnocksBackAndSlamsNeverKill() {
        // The ender chest at 0 64 2 is a second target and opens a plain ChestMenu (see the slams
        // below).
        run("setblock 2 64 0 minecraft:chest", "setblock 0 64 2 minecraft:ender_chest");
        seed(PUSH);
        String out = run("use 2 64 0", "tick 10");
        has(out, "caption: Chest slams shut", "packet -> Alice: SetEntityMotion[");
        hasNot(out, "damage");
        // Slams are checked from low health from here on. At 2.0 the first slam leaves 1.0, and
        // the next slam deals no damage at all, so a slam never kills.
        h.player.m_21153_(2);
        run("tick");
        seed(SLAM);
        has(run("use 0 64 2", "tick 10"), "opened menu ChestMenu", "caption: Chest slams shut", "Alice took 1.0 damage (health 1.0)");
        seed(SLAM);
        out = run("use 0 64 2", "tick 10");
        has(out, "caption: Chest slams shut");
        hasNot(out, "damage");
    }

    @Test void j1RapidClicksDoubleChestsAndTrustAreLeftAlone() {
        // The left half at 4 64 0 is part of a double chest and must get no bond meter or caption.
        // The chest at 0 64 3 must open even on the SLAM seed once trust is 10.
        run("setblock 2 64 0 minecraft:chest", "setblock 4 64 0 minecraft:chest[type=left]", "setblock 0 64 3 minecraft:chest");
        seed(OPEN);
        has(run("use 2 64 0"), "caption: Chest lets you in", "opened menu NyaChestMenu #1");
        // A second use 4 ticks after an accepted open is consumed: no new menu and no caption.
        String out = run("tick 4", "use 2 64 0");
        has(out, "use main_hand on minecraft:chest[facing=north,type=single,waterlogged=false]: CONSUME");
        hasNot(out, "opened menu", "caption");
        out = run("use 4 64 0", "tick 10");
        has(out, "opened menu ChestMenu #2");
        hasNot(out, "BondMeter[pos=4", "caption");
        // The open double chest is closed first; the look aims the affection command at the third
        // chest.
        run("close", "look 0.5 64.5 3.5", "/obrofen affection 10");
        seed(SLAM);
        out = run("use 0 64 3", "tick 10");
        has(out, "opened menu NyaChestMenu #3");
        hasNot(out, "caption", "closed menu", "damage");
    }

    // J2

    @Test void j2PoppyBindsTheHomeChest() {
        // Binding creates a fresh bond: trust 0, anger 0, home=true.
        has(home(), "caption: Chest becomes your home chest", "BondMeter[pos=2, 64, 0, trust=0, anger=0, home=true");
        // The bond meter reaches the client: its heart and label are drawn on the chest screen.
        has(run("look 2.5 64.5 0.5", "/obrofen affection 10", "use 2 64 0", "frame"), "screen ContainerScreen", "| Bond");
        run("close", "player Bob", "give minecraft:poppy", "sneak on", "setblock 0 64 2 minecraft:ender_chest");
        // As Bob, both binds are refused with captions: on Alice's home chest, and on an ender
        // chest, which is not a single chest.
        String out = run("use 2 64 0", "use 0 64 2");
        has(out, "caption: Chest already belongs to another player", "caption: Only a single chest can be a home");
        hasNot(out, "home_bound", "opened menu");
    }

    // J3

    @Test void j3BrokenChestKeepsItsIdAndOwner() {
        // Places the chest from hotbar slot 0, then binds it with the poppy from slot 1.
        run("give minecraft:chest", "give minecraft:poppy", "place 2 64 0", "hold 1", "sneak on", "use 2 64 0", "sneak off");
        // The teleport onto the drop and the 12 ticks let Alice pick the chest item back up into
        // slot 0.
        has(run("break 2 64 0", "tp 2.5 64 0.5", "tick 12"), "spawn minecraft:item");
        ItemStack item = h.player.m_150109_().m_8020_(0);
        assertEquals("1 minecraft:chest", item.toString());
        CompoundTag tag = item.m_41783_();
        assertEquals(h.player.m_20148_(), tag.m_128342_("NyaOwner"));
        UUID id = tag.m_128342_("NyaId");
        // Placing the item again and using it without a poppy already shows home=true, so home
        // status travels with the item.
        has(run("hold 0", "place 4 64 0", "hold 1", "use 4 64 0"), "BondMeter[pos=4, 64, 0, trust=0, anger=0, home=true");
        // The item's NyaId becomes the TsundereId in the placed chest's persistent data.
        assertEquals(id, chest(4, 64, 0).getPersistentData().m_128342_("TsundereId"));
        has(run("close", "player Bob", "give minecraft:poppy", "sneak on", "use 4 64 0"), "caption: Chest already belongs to another player");
    }

    @Test void identityTagsOnlyTheBlocksOwnItem() {
        home();
        run("give minecraft:diamond", "give minecraft:crafting_table");
        fill(1);
        // hold 2 selects the crafting table, since home and fill leave the poppy in slot 0 and
        // move the diamond out of slot 1. Alice moves to 10 64 10 so she does not pick up the
        // drops.
        run("hold 2", "place 0 64 3", "tp 10 64 10", "break 2 64 0", "break 0 64 3");
        int tagged = 0;
        for (Entity e : h.player.m_284548_().entities())
            if (e instanceof ItemEntity drop) {
                ItemStack s = drop.m_32055_();
                // A stack counts as a placed block by its string suffix, e.g. "1
                // minecraft:crafting_table"; the diamond spilled from the chest is not one.
                boolean own = s.toString().endsWith("chest") || s.toString().endsWith("crafting_table");
                // An identity tag must appear exactly on the placed-block drops; the guarded check
                // treats untagged stacks as false.
                assertEquals(own, s.m_41782_() && s.m_41783_().m_128403_("NyaId"), s.toString());
                if (own) { assertEquals(h.player.m_20148_(), s.m_41783_().m_128342_("NyaOwner")); tagged++; }
            }
        // Exactly two drops are tagged: the broken chest and the crafting table.
        assertEquals(2, tagged);
    }

    // J4

    @Test void j4ChestMenuGiftsAndClings() {
        run("setblock 2 64 0 minecraft:chest", "give minecraft:diamond", "look 2.5 64.5 0.5", "/obrofen affection 10");
        // Quick-moving the diamond in from hotbar slot 0 is a gift cue, kind=0.
        has(run("use 2 64 0", "click 54 quick"), "opened menu NyaChestMenu #1",
                "packet -> Alice: ChestCue[menu=1, slot=0, kind=0, stack=1 minecraft:diamond]", "caption: Chest accepts the gift");
        // Taking it back sends a cling cue, kind=1, and the diamond stays in chest slot 0.
        has(run("click 0 quick"), "packet -> Alice: ChestCue[menu=1, slot=0, kind=1, stack=1 minecraft:diamond]", "caption: Chest clings to an item");
        assertEquals("1 minecraft:diamond", chest(2, 64, 0).m_8020_(0).toString());
        // After 10 ticks the chest lets go: the slot is empty and the diamond sits in hotbar slot
        // 8.
        run("tick 10");
        assertTrue(chest(2, 64, 0).m_8020_(0).m_41619_());
        has(run("hold 8"), "holding 1 minecraft:diamond");
    }

    @Test void j4ClosingTheHomeChestTossesFoodThenFollows() {
        home();
        run("give minecraft:bread 3", "give minecraft:iron_pickaxe");
        fill(1, 2);
        // With bread in chest slot 0 and the pickaxe in slot 1, taking the pickaxe and waiting 10
        // ticks lets the cling end.
        run("/obrofen affection 30", "use 2 64 0", "click 1 quick", "tick 10");
        assertTrue(chest(2, 64, 0).m_8020_(1).m_41619_(), "the pickaxe was taken");
        has(run("close"), "spawn minecraft:item", "caption: Chest tosses you food");
        // Of the three bread, one is left in slot 0 after the toss.
        assertEquals(1, chest(2, 64, 0).m_8020_(0).m_41613_());
        // Taking the last bread empties the home chest; on close it turns into a walking chest,
        // leaves air behind, and deals no damage.
        String out = run("tick 10", "use 2 64 0", "click 0 quick", "close", "tick 40");
        has(out, "spawn tsundereblocks:walking_chest", "block minecraft:air at 2 64 0", "caption: Empty chest follows you");
        hasNot(out, "damage");
    }

    @Test void emptiedChestThatIsNotHomeStays() {
        run("setblock 2 64 0 minecraft:chest", "give minecraft:bread");
        fill(0);
        String out = run("use 2 64 0", "click 0 quick", "tick 30", "close", "tick 5");
        // The emptied chest that is not home is still a chest block.
        assertTrue(chest(2, 64, 0).m_7983_());
        hasNot(out, "walking_chest", "block minecraft:air");
    }

    // J5

    @Test void j5WatchedHomeChestChasesAndGoesHome() {
        home();
        run("give minecraft:diamond");
        fill(1);
        // Trust 0 together with the PUSH seed makes the open a refusal; the look away after 15
        // ticks lets the watched chest wake.
        run("/obrofen affection 0");
        seed(PUSH);
        has(run("use 2 64 0", "tick 15", "look -5 64.5 0.5", "tick 1"),
                "spawn tsundereblocks:walking_chest", "block minecraft:air at 2 64 0", "caption: Chest chases you");
        int id = find(WalkingChest.class).m_19879_();
        h.player.m_21153_(5);
        // Sixty ticks of chasing hurt Alice, yet her health stops at exactly 1 from 5.
        has(run("tick 60"), "Alice took");
        assertEquals(1, h.player.m_21223_(), 1e-6);
        // Two entity uses one tick apart send the chest home; after 100 ticks it is a block again
        // with the diamond.
        has(run("useentity " + id, "tick 1", "useentity " + id), "caption: Chest walks home");
        has(run("tick 100"), "block minecraft:chest[facing=north,type=single,waterlogged=false] at 2 64 0", "remove tsundereblocks:walking_chest");
        assertEquals("1 minecraft:diamond", chest(2, 64, 0).m_8020_(0).toString());
        // Settled, the chest gives a grace: it opens whatever the roll.
        run("tp 0.5 64 0.5");
        seed(SLAM);
        String out = run("use 2 64 0", "tick 10");
        has(out, "caption: Chest lets you in");
        hasNot(out, "slams");
    }

    /**
     * A non-home chest never wakes. A refusing home chest stays asleep while Alice sneaks and
     * wakes one tick after sneaking ends.
     */
    @Test void onlyTheRefusingHomeChestWakesWhenUnwatched() {
        home();
        run("setblock -2 64 0 minecraft:chest");
        seed(PUSH);
        hasNot(run("use -2 64 0", "tick 15", "look 5 64.5 0.5", "tick 5"), "walking_chest");
        seed(PUSH);
        hasNot(run("use 2 64 0", "tick 10", "sneak on", "look -5 64.5 0.5", "tick 10"), "walking_chest");
        has(run("sneak off", "tick 1"), "spawn tsundereblocks:walking_chest");
    }

    // J6

    @Test void j6TantrumThrowsCriesLeavesAndTheHomeChestReturns() {
        home();
        run("give minecraft:diamond 5", "give minecraft:bread 3");
        fill(1, 2);
        // Starting the scene turns the home chest, with its diamonds and bread, into a jealous
        // chest entity and leaves air.
        has(run("/obrofen chest_scene"), "spawn tsundereblocks:jealous_chest", "block minecraft:air at 2 64 0", "caption: Jealous chest starts throwing");
        has(run("tick 140"), "spawn tsundereblocks:chest_thrown_item", "remove tsundereblocks:chest_thrown_item", "spawn minecraft:item",
                "Alice took 1.0 damage", "caption: Jealous chest cries", "caption: Jealous chest leaves");
        // The jealous chest returns only once Alice looks away from it.
        lookAwayFrom(find(JealousChest.class));
        has(run("tick 20"), "block minecraft:chest[facing=north,type=single,waterlogged=false] at 2 64 0", "remove tsundereblocks:jealous_chest");
        // After the tantrum one diamond of five is back in slot 0 and all three bread are in slot
        // 1.
        assertEquals("1 minecraft:diamond", chest(2, 64, 0).m_8020_(0).toString());
        assertEquals("3 minecraft:bread", chest(2, 64, 0).m_8020_(1).toString());
    }

    @Test void j6ClickOnAForeignChestStartsItAndFailuresAreTold() {
        // Each failure gets its own caption: no home, nothing to throw, home open, and a scene
        // already running.
        has(run("/obrofen chest_scene"), "caption: Chest scene: no home chest");
        home();
        has(run("/obrofen chest_scene"), "caption: Chest scene: home chest has nothing to throw");
        run("give minecraft:diamond");
        fill(1);
        // Using the home chest keeps its menu open, which blocks the scene.
        has(run("use 2 64 0", "/obrofen chest_scene"), "caption: Chest scene: home chest is open or locked");
        run("close", "setblock -2 64 0 minecraft:chest");
        // Using a foreign chest starts the scene in place of opening a menu.
        String out = run("use -2 64 0");
        has(out, "spawn tsundereblocks:jealous_chest", "block minecraft:air at 2 64 0", "caption: Jealous chest starts throwing");
        hasNot(out, "opened menu");
        has(run("/obrofen chest_scene"), "caption: Chest scene: a scene is already running");
    }

    // J7

    @Test void j7BreakAmbushDestroysTheForeignChest() {
        home();
        run("setblock -2 64 0 minecraft:chest", "look -1.5 64.5 0.5");
        has(run("/obrofen chest_break"), "packet -> Alice: Ambush[", "target=-2, 64, 0", "caption: Chest turns jealous", "sound tsundereblocks:scold");
        // The ambush lands 7 ticks after the command: the break event fires, air appears, and the
        // chest drops.
        has(run("tick 7"), "[t=7] level event 2001 at -2 64 0", "[t=7] block minecraft:air at -2 64 0", "spawn minecraft:item");
    }

    @Test void chestCheckAndBreakTellTheirReason() {
        run("setblock -2 64 0 minecraft:chest", "look -1.5 64.5 0.5");
        has(run("/obrofen chest_check"), "caption: Chest check: no home chest");
        home();
        has(run("look -1.5 64.5 0.5", "/obrofen chest_check"), "caption: Chest check: ready");
        has(run("look 2.5 64.5 0.5", "/obrofen chest_check"), "caption: Chest check: this is your home chest");
        // A pitch of -90 looks straight up, so no chest is targeted.
        has(run("tp 0.5 64 0.5 0 -90", "/obrofen chest_check"), "caption: Look at a chest");
        has(run("look -1.5 64.5 0.5", "/obrofen chest_break", "/obrofen chest_break"), "caption: Chest break: a scene is already running");
        // Replacing the target with a new chest before tick 7 aborts the break with "chest
        // changed", and no break event fires.
        String out = run("setblock -2 64 0 minecraft:air", "setblock -2 64 0 minecraft:chest", "tick 7");
        has(out, "caption: Chest break: chest changed");
        hasNot(out, "level event 2001");
    }

    // J8

    @Test void j8ResetAndDemo() {
        run("setblock 2 64 0 minecraft:chest", "look 2.5 64.5 0.5", "/obrofen affection 40");
        // reset drops the chest's trust from 40 back to 0.
        has(run("/obrofen reset", "use 2 64 0"), "BondMeter[pos=2, 64, 0, trust=0");
        // demo puts a red bed in hotbar slot 0 and 8 nether gold ore in slot 8.
        has(run("close", "/obrofen demo", "hold 0", "hold 8"), "holding 1 minecraft:red_bed", "holding 8 minecraft:nether_gold_ore");
    }

    @Test void demoNeedsPermissionTwoAndDropsWhatDoesNotFit() throws Exception {
        // Fills all 36 inventory slots, so the 13 demo items that do not fit drop as item
        // entities.
        for (int i = 0; i < 36; i++) h.give("minecraft:poppy", 64);
        h.take();
        assertEquals(13, run("/obrofen demo").lines().filter(l -> l.contains("spawn minecraft:item")).count());
        CommandSourceStack low = new CommandSourceStack(h.player, h.player.m_284548_(), 0);
        // At permission 0 the command is rejected; with no entity in the source, even permission 4
        // fails for reset.
        assertThrows(CommandSyntaxException.class, () -> h.dispatcher.execute("obrofen demo", low));
        assertThrows(Exception.class, () -> h.dispatcher.execute("obrofen reset", new CommandSourceStack(null, h.player.m_284548_(), 4)));
    }
}
