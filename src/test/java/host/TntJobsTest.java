/*
 * Drives a Host with typed lines (give, hold, use, tick, tp, look, frame and commands) and checks
 * the log lines it returns, each stamped "[t=N] ". Seeding the player's or the client level's
 * java.util.Random fixes which branch the mod's random rolls take, so fizzles, ore spotting and
 * tease variants come out the same on every run. Most tests begin with armed(), so reactions start
 * from a stopped rampage and a reset rhythm. frame() renders one frame, and FrameLog then shows
 * the objects, strings and textured quads that were drawn.
 */
package host;

import static org.junit.jupiter.api.Assertions.*;

import dev.obrofen.ModConfig;
import dev.obrofen.ShyTnt;
import dev.obrofen.client.ShyTntRenderer;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.renderer.FrameLog;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J19-J22: shy TNT and the flint and steel's tease, reactions and rampage, driven from typed lines. */
class TntJobsTest {
    /** Seeds of java.util.Random whose first four draws are: doubles >= 0.3 (no fizzle), booleans true, floats < 0.15. */
    private static final long NO_FIZZLE = 2, HEADS = 4, LOW_ROLLS = 10799;
    /**
     * Set by start() in each test; stop() finds the same host through Host.current().
     */
    private Host h;

    @AfterEach void stop() { if (Host.current() != null) Host.current().stop(); }

    /**
     * Runs the lines in order and returns only the output since the previous take, so earlier
     * calls' lines are never checked again.
     */
    private List<String> run(String... lines) { for (String l : lines) h.run(l); return h.take(); }

    /**
     * matches needs the whole line, so after the stamp a pattern must cover the rest of the line,
     * which is why most end in ".*".
     */
    private static boolean has(List<String> out, String regex) { return out.stream().anyMatch(l -> l.matches("\\[t=\\d+] " + regex)); }

    private static void seen(List<String> out, String... regexes) { for (String r : regexes) assertTrue(has(out, r), r + " in\n" + String.join("\n", out)); }

    private static void unseen(List<String> out, String... regexes) { for (String r : regexes) assertFalse(has(out, r), r + " in\n" + String.join("\n", out)); }

    /**
     * The drawn content is read afterwards from FrameLog; the returned lines only serve failure
     * messages.
     */
    private List<String> frame() { h.run("frame"); return h.take(); }

    /**
     * Tests that call this directly, rather than armed(), keep the first-hold rampage running.
     */
    private void start() throws Exception { h = Host.start(1L, Path.of("no-config"), null); }

    /** Alice holds flint and steel; the first-hold rampage it starts is stopped before it acts and the prank rhythm is reset. */
    private void armed() throws Exception {
        start();
        // The single "tick" lets the rampage begin before lighter_stop halts it.
        run("give minecraft:flint_and_steel", "hold 0", "tick", "/obrofen lighter_stop", "/obrofen rhythm reset");
    }

    private <T extends Entity> T only(Class<T> type) {
        // Entities for which m_213877_() is true are left out, so a fizzled or exploded TNT still
        // in the list does not count.
        List<T> found = h.player.m_284548_().entities().stream().filter(type::isInstance).map(type::cast).filter(e -> !e.m_213877_()).toList();
        assertEquals(1, found.size(), type.getSimpleName() + ": " + found);
        return found.get(0);
    }

    // J19

    @Test void j19ShyTntFizzlesFirstThenBlowsWhenUnwatched() throws Exception {
        // The player's random is not reseeded here, and the test relies on this first shy TNT
        // fizzling.
        armed();
        run("setblock 3 64 0 minecraft:tnt");
        List<String> out = run("use 3 64 0");
        // The shy TNT takes the block's centre, 3.50 64.00 0.50, and the block becomes air, with
        // no vanilla TNT spawned.
        seen(out, "spawn tsundereblocks:shy_tnt #\\d+ at 3.50 64.00 0.50", "block minecraft:air at 3 64 0");
        unseen(out, "spawn minecraft:tnt .*");
        assertSame(h.player, only(ShyTnt.class).m_19749_());
        // 85 ticks cover the build-up caption, the puff, the fizzle, the removal and the whine.
        out = run("tick 85");
        seen(out, "caption: Shy TNT (braces itself|tries to stay calm|heats up)", "sound tsundereblocks:tnt_puff_[12] .*",
                "caption: Shy TNT fizzles out", "remove tsundereblocks:shy_tnt #\\d+", "caption: Shy TNT whines");
        unseen(out, "sound minecraft:entity.generic.explode.*");

        run("setblock 3 64 0 minecraft:tnt");
        // With NO_FIZZLE the first double drawn is at least 0.3, so this second TNT does not
        // fizzle.
        h.player.m_217043_().m_188584_(NO_FIZZLE);
        out = run("use 3 64 0", "tick 120");
        ShyTnt tnt = only(ShyTnt.class);
        // After 120 ticks it is fully charged yet unexploded, because Alice is watching it.
        assertEquals(ShyTnt.READY_TICKS, tnt.charge());
        assertTrue(tnt.watched());
        unseen(out, "remove tsundereblocks:shy_tnt.*", "caption: Shy TNT explodes");
        // Drawn by ShyTntRenderer: the TNT block with its cheeks.
        out = frame();
        assertInstanceOf(ShyTntRenderer.class, h.mc.entityRenderDispatcher.m_114382_(tnt));
        List<String> drawn = FrameLog.objects();
        // In FrameLog's order, the object right after "entity ShyTnt" must be the TNT block.
        assertEquals("block minecraft:tnt", drawn.get(drawn.indexOf("entity ShyTnt") + 1), drawn.toString());
        assertTrue(FrameLog.quadCounts().keySet().stream().anyMatch(k -> k.contains("cheeks.png")), out.toString());

        // Flint and steel on it teases: a spark, a worn lighter, no blast.
        ItemStack lighter = h.player.m_21205_();
        // Read before the use, so damage + 1 below proves exactly one point of wear.
        int damage = lighter.m_41773_();
        out = run("useentity " + tnt.m_19879_(), "tick 5");
        seen(out, "use main_hand on tsundereblocks:shy_tnt #\\d+: CONSUME", "sound minecraft:item.flintandsteel.use .*");
        assertEquals(damage + 1, lighter.m_41773_());
        assertFalse(tnt.m_213877_());

        // From x = -5.5, looking towards x = -20 turns Alice away from the TNT at x = 3.5, so it
        // is unwatched and explodes within 30 ticks.
        out = run("tp -5.5 64 0.5", "look -20 64 0", "tick 30");
        seen(out, "sound tsundereblocks:tnt_explode_[12] .*", "caption: Shy TNT explodes", "sound minecraft:entity.generic.explode .*",
                "remove tsundereblocks:shy_tnt #\\d+");
        seen(run("tick 70"), "caption: Shy TNT sighs after the blast");
    }

    @Test void shyTntOffLeavesVanillaTnt() throws Exception {
        armed();
        // Switched off on the running host, after armed(), before the TNT is lit.
        ModConfig.SHY_TNT.set(false);
        run("setblock 4 64 0 minecraft:tnt");
        // 79 ticks pass without a blast and the next 3 bring it, which brackets the vanilla fuse.
        // The lighter's cue packet is still sent for plain TNT.
        List<String> out = run("use 4 64 0", "tick 79");
        seen(out, "spawn minecraft:tnt #\\d+ at 4.50 64.00 0.50", "packet -> Alice: LighterCue\\[hand=0, variant=0]");
        unseen(out, ".*shy_tnt.*", "sound minecraft:entity.generic.explode.*");
        // Watched or not, the vanilla fuse runs out.
        seen(run("tick 3"), "sound minecraft:entity.generic.explode .*", "remove minecraft:tnt #\\d+");
    }

    @Test void watchedTntAbortsItsCountdown() throws Exception {
        armed();
        // The first TNT fizzles as in j19 and the block is put back, so the reseeded second use is
        // the one that arms.
        run("setblock 3 64 0 minecraft:tnt", "use 3 64 0", "tick 85", "setblock 3 64 0 minecraft:tnt");
        h.player.m_217043_().m_188584_(NO_FIZZLE);
        run("use 3 64 0", "tick 80", "look -20 64 0", "tick");
        ShyTnt tnt = only(ShyTnt.class);
        // A countdown of 10 or more shows it armed while Alice looked away.
        assertTrue(tnt.countdown() >= 10, "armed: " + tnt.countdown());
        // Looking at the TNT's centre again sets the countdown to -1.
        List<String> out = run("look 3.5 64.5 0.5", "tick");
        assertEquals(-1, tnt.countdown());
        out = run("tick 40");
        unseen(out, "sound minecraft:entity.generic.explode.*");
        // A wall between them hides it as well as looking away.
        out = run("setblock 2 64 0 minecraft:stone", "setblock 2 65 0 minecraft:stone", "tick 25");
        seen(out, "sound minecraft:entity.generic.explode .*");
    }

    // J20

    @Test void j20LighterTeaseFaceSoundsAndBeats() throws Exception {
        armed();
        run("setblock 3 64 0 minecraft:tnt");
        // The client level's random is seeded because the face and the sound are chosen on the
        // client, and HEADS makes its first boolean true.
        h.clientLevel.f_46441_.m_188584_(HEADS);
        List<String> out = run("use 3 64 0");
        seen(out, "packet -> Alice: LighterCue\\[hand=0, variant=0]", "client sound tsundereblocks:lighter_tease");
        out = frame();
        assertTrue(FrameLog.strings().contains("Flint and steel teases"), out.toString());
        assertTrue(FrameLog.quadCounts().keySet().stream().anyMatch(k -> k.contains("lighter/expressions.png")), out.toString());
        // The cue moves on by itself: cool within 75 ticks, then one of three laughs within 41
        // more.
        seen(run("tick 75"), "client sound tsundereblocks:lighter_cool");
        frame();
        assertTrue(FrameLog.strings().contains("Flint and steel plays it cool"), FrameLog.strings().toString());
        seen(run("tick 41"), "client sound tsundereblocks:(lighter_laugh|lighter_pupu|lighter_ora_laugh)");
        frame();
        assertTrue(FrameLog.strings().contains("Flint and steel laughs"), FrameLog.strings().toString());
    }

    @Test void teaseRestsWhileBusyAndRotatesVariants() throws Exception {
        armed();
        // Three TNT blocks, so each use lights a fresh one.
        run("setblock 3 64 0 minecraft:tnt", "setblock 3 64 1 minecraft:tnt", "setblock 3 64 -1 minecraft:tnt");
        seen(run("use 3 64 0", "tick 100"), "packet -> Alice: LighterCue\\[hand=0, variant=0]");
        h.player.m_217043_().m_188584_(NO_FIZZLE);
        // Within 180 ticks of a cue the lighter keeps quiet.
        List<String> out = run("use 3 64 1", "tick 80");
        seen(out, "spawn tsundereblocks:shy_tnt .*");
        unseen(out, "packet -> Alice: LighterCue.*");
        // By now 100 + 80 = 180 ticks have passed, so a cue is sent again, and its variant moves
        // from 0 to 1.
        seen(run("use 3 64 -1"), "packet -> Alice: LighterCue\\[hand=0, variant=1]");
    }

    // J21

    @Test void j21FireLitThenRelightPrankThenBored() throws Exception {
        armed();
        // LOW_ROLLS makes the first float rolls fall below 0.15; the test expects the first fire
        // to bring the ore cue, 9.
        h.player.m_217043_().m_188584_(LOW_ROLLS);
        // Clicking the top face of the block at y 63 lights fire in the air above it, at y 64.
        List<String> out = run("use 2 63 0", "tick 2");
        seen(out, "block minecraft:fire at 2 64 0", "packet -> Alice: LighterReaction\\[cue=9, hand=0, positional=false, .*", "client sound tsundereblocks:lighter_ore");
        frame();
        assertTrue(FrameLog.strings().contains("Flint and steel spots ore"), FrameLog.strings().toString());
        // Waits out the ore cue, so the relight reaction is not held back.
        run("tick 40");
        // Attacking the fire puts it out, and the lighter relights it within 21 ticks with cue 0.
        out = run("attack 2 64 0", "tick 21");
        seen(out, "block minecraft:air at 2 64 0", "block minecraft:fire at 2 64 0", "packet -> Alice: LighterReaction\\[cue=0, .*",
                "client sound tsundereblocks:lighter_ora_laugh");
        frame();
        assertTrue(FrameLog.strings().contains("Flint and steel relights the fire"), FrameLog.strings().toString());
        // Put out again, the same fire stays out and the lighter is bored (once the last cue is over).
        out = run("attack 2 64 0", "tick 40");
        seen(out, "packet -> Alice: LighterReaction\\[cue=1, .*", "client sound tsundereblocks:lighter_bored");
        unseen(out, "block minecraft:fire .*");
    }

    @Test void waterNeedsThreeClicksWithinEightyTicks() throws Exception {
        armed();
        run("setblock 0 64 0 minecraft:water", "setblock 0 65 0 minecraft:water");
        // The first two clicks are 81 ticks apart from the next two, so at most two ever fall
        // inside 80 ticks and nothing reacts.
        List<String> out = run("useitem", "tick", "useitem", "tick 81", "useitem", "tick", "useitem");
        unseen(out, "packet -> Alice: LighterReaction.*");
        // The "use" makes a third click within two ticks of the last two, which brings cue 7.
        out = run("tick", "use 2 63 0");
        seen(out, "packet -> Alice: LighterReaction\\[cue=7, .*", "client sound tsundereblocks:lighter_pupu");
        frame();
        assertTrue(FrameLog.strings().contains("Flint and steel fears the water"), FrameLog.strings().toString());
    }

    @Test void portalLitThenEntered() throws Exception {
        armed();
        // Ten obsidian blocks in the plane z = 2 make a frame without corners, from x 0 to 3 and y
        // 63 to 67, around an opening two wide and three high.
        for (String p : new String[] {"1 63", "2 63", "1 67", "2 67", "0 64", "0 65", "0 66", "3 64", "3 65", "3 66"})
            run("setblock " + p.split(" ")[0] + " " + p.split(" ")[1] + " 2 minecraft:obsidian");
        List<String> out = run("use 1 63 2", "tick");
        // The portal must fill the whole opening, from its corner at 1 64 to its corner at 2 66.
        seen(out, "block minecraft:nether_portal at 1 64 2", "block minecraft:nether_portal at 2 66 2", "packet -> Alice: LighterReaction\\[cue=5, .*");
        frame();
        assertTrue(FrameLog.strings().contains("Flint and steel reacts to the portal"), FrameLog.strings().toString());
        // Stepping in once the portal cue is over.
        out = run("tp 1.5 64 2.5", "tick 85");
        seen(out, "packet -> Alice: LighterReaction\\[cue=6, hand=0, positional=false, pos=1, 64, 2]", "client sound tsundereblocks:lighter_go");
    }

    @Test void burningNextToOwnFire() throws Exception {
        armed();
        h.player.m_217043_().m_188584_(NO_FIZZLE);
        run("use 2 63 0", "tick 2");
        // Standing in the fire just lit costs 1.0 damage and brings cue 2.
        List<String> out = run("tp 2.5 64 0.5", "tick 3");
        seen(out, "Alice took 1.0 damage .*", "packet -> Alice: LighterReaction\\[cue=2, .*", "client sound tsundereblocks:lighter_mock");
        frame();
        assertTrue(FrameLog.strings().contains("Flint and steel reacts to the fire"), FrameLog.strings().toString());
    }

    @Test void tossThenPickUpTheSameLighter() throws Exception {
        armed();
        List<String> out = run("toss");
        // A toss reports a positional cue at 0 65 0.
        seen(out, "packet -> Alice: LighterReaction\\[cue=3, hand=0, positional=true, pos=0, 65, 0]", "client sound tsundereblocks:lighter_shrug");
        frame();
        assertTrue(FrameLog.strings().contains("Flint and steel is dropped"), FrameLog.strings().toString());
        // Alice walks onto the item only after 45 ticks, so that it can be picked up.
        run("tick 45");
        ItemEntity item = only(ItemEntity.class);
        // Locale.ROOT keeps a dot as the decimal mark, so the tp line parses whatever the JVM's
        // default locale is.
        out = run(String.format(java.util.Locale.ROOT, "tp %.2f 64 %.2f", item.m_20185_(), item.m_20189_()), "tick 2");
        seen(out, "remove minecraft:item #\\d+", "packet -> Alice: LighterReaction\\[cue=4, .*", "client sound tsundereblocks:lighter_soft_laugh");
        // The lighter is back in the main hand after the pickup.
        assertTrue(h.player.m_21205_().m_150930_(net.minecraft.world.item.Items.f_42409_));
    }

    // J22

    @Test void j22FirstHoldRampageLightsTntMobGroundAndSpotsUntilStopped() throws Exception {
        // Not armed(), so the first-hold rampage is left running.
        start();
        h.player.m_217043_().m_188584_(LOW_ROLLS);
        // Bob at 0.5 64 3.5 gives the rampage a mob to set alight, and the TNT at -2 64 0 is its
        // other target.
        run("player Bob", "tp 0.5 64 3.5", "player Alice", "setblock -2 64 0 minecraft:tnt", "give minecraft:flint_and_steel", "hold 0");
        // No fire appears in the first 40 ticks; the TNT is lit in ticks 41 to 42.
        List<String> out = run("tick 40");
        unseen(out, "block minecraft:fire .*");
        out = run("tick 2");
        seen(out, "block minecraft:air at -2 64 0", "spawn tsundereblocks:shy_tnt .*", "Alice hears minecraft:item.flintandsteel.use");
        out = run("tick 8");
        seen(out, "block minecraft:fire at 0 64 3");
        out = run("tick 30");
        // The rampage keeps going and lights at least two more fires within 30 ticks.
        assertTrue(out.stream().filter(l -> l.contains("block minecraft:fire at")).count() >= 2, out.toString());
        // After lighter_stop, no block is set alight for 40 ticks.
        out = run("/obrofen lighter_stop", "tick 40");
        unseen(out, "block minecraft:fire at .*");
    }

    @Test void lighterCommandDelaysAndChecksItsSeconds() throws Exception {
        armed();
        run("setblock -2 64 0 minecraft:tnt");
        // 4000 seconds is refused with a failed command.
        seen(run("/obrofen lighter 4000"), "command failed: .*");
        // One second is 20 ticks, so nothing happens in 19 ticks and the TNT is lit by tick 22.
        List<String> out = run("/obrofen lighter 1", "tick 19");
        unseen(out, "block minecraft:(fire|air) .*");
        seen(run("tick 3"), "block minecraft:air at -2 64 0");
    }

    @Test void lighterTossedDuringRampageIsGuarded() throws Exception {
        armed();
        // The second lighter lets one be tossed outside a rampage, with lava under all three spots
        // it can land on.
        run("give minecraft:flint_and_steel", "setblock 0 63 1 minecraft:lava", "setblock 0 63 2 minecraft:lava", "setblock 0 63 3 minecraft:lava");
        // Outside a rampage a lighter tossed into lava burns.
        seen(run("toss", "tick 30"), "remove minecraft:item #\\d+");
        // Holds the second lighter and starts a rampage, so the next toss happens during it.
        run("hold 1", "/obrofen lighter", "tick");
        // Thrown during the rampage, the lighter lies in lava for 150 ticks without burning or
        // setting fire.
        List<String> out = run("toss", "tick 150");
        unseen(out, "remove minecraft:item .*", "block minecraft:fire .*");
        ItemEntity item = only(ItemEntity.class);
        assertTrue(item.m_20147_());
        // Out of the lava, the guard ends once its 200 ticks are over.
        run("setblock 0 63 1 minecraft:air", "setblock 0 63 2 minecraft:air", "setblock 0 63 3 minecraft:air", "tick 40");
        // About 150 + 40 = 190 ticks after the toss, m_20147_() is still true; 20 more ticks pass
        // the 200-tick mark and it turns false.
        assertTrue(item.m_20147_());
        run("tick 20");
        assertFalse(item.m_20147_());
    }
}
