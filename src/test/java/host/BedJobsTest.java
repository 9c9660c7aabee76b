package host;

import static org.junit.jupiter.api.Assertions.*;

import dev.obrofen.ModConfig;
import dev.obrofen.MommyBed;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J23-J25: the living bed, driven from typed lines in the host run. */
class BedJobsTest {
    /**
     * A fresh config directory per test.
     */
    @TempDir Path config;
    Host h;

    /**
     * take drains the start-up output, so later checks see only their own lines.
     */
    @BeforeEach void start() throws Exception { h = Host.start(0L, config, null); h.take(); }
    /**
     * Stopping the current host lets the next test start a fresh one.
     */
    @AfterEach void stop() { if (Host.current() != null) Host.current().stop(); }

    private List<String> run(String... lines) { for (String l : lines) h.run(l); return new ArrayList<>(h.take()); }

    /**
     * Every output line starts with a [t=N] tick stamp; the regex must match the rest whole.
     */
    private static boolean has(List<String> out, String regex) { return out.stream().anyMatch(l -> l.matches("\\[t=\\d+] " + regex)); }

    private static String find(List<String> out, String regex) {
        Pattern p = Pattern.compile("\\[t=\\d+] " + regex);
        for (String l : out) { Matcher m = p.matcher(l); if (m.matches()) return m.group(1); }
        // fail throws, so no value is ever returned.
        return fail("no line " + regex + " in " + out);
    }

    /** Ticks one by one until a line matches (at most max ticks); returns every line printed. */
    private List<String> until(int max, String regex) {
        List<String> all = new ArrayList<>();
        // Stops at the first tick whose output matches.
        for (int i = 0; i < max && !has(all, regex); i++) all.addAll(run("tick"));
        assertTrue(has(all, regex), "no " + regex + " in " + all);
        return all;
    }

    /** A red bed (foot at x 64 0, head east of it) that Alice uses three times: her home bed. */
    private void homeBed(int x) {
        String use = "use " + x + " 64 0";
        List<String> out = run("setblock " + x + " 64 0 minecraft:red_bed[facing=east,part=foot]", "setblock " + (x + 1) + " 64 0 minecraft:red_bed[facing=east,part=head]",
                "tp " + (x - 1) + " 64 0.5", use, "tick 11", use, "tick 11", use, "tp 0.5 64 0.5");
        // NyaBedKnown marks the home bed as known.
        assertTrue(h.player.getPersistentData().m_128471_("NyaBedKnown"), out.toString());
    }

    private List<MommyBed> beds() {
        List<MommyBed> out = new ArrayList<>();
        // Removed entities still listed by a level are skipped.
        for (var l : h.server.m_129785_()) for (Entity e : l.entities()) if (e instanceof MommyBed b && !b.m_213877_()) out.add(b);
        return out;
    }

    private BlockPos pos(String xyz) { String[] a = xyz.split(" "); return new BlockPos(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2])); }

    // J31

    @Test void aClickShrugsTheBedAndItBlushes() {
        List<String> out = run("setblock 3 64 0 minecraft:red_bed[facing=east,part=foot]", "setblock 4 64 0 minecraft:red_bed[facing=east,part=head]",
                "tp 2 64 0.5", "use 3 64 0", "tick 2", "frame");
        // Reaction kind 2 is reported at the head, one block east of the foot.
        assertTrue(has(out, "packet -> Alice: Reaction\\[pos=4, 64, 0, kind=2, .*"), out.toString());
        assertTrue(has(out, "frame: .*entity_translucent_emissive\\(tsundereblocks:textures/effect/cheeks.png\\)=.*"), out.toString());
    }

    // J23

    @Test void homeBedWakesAtNightChasesTalksAndSlaps() {
        homeBed(6);
        // Config values persist between tests in this host, so each test sets the ones it relies
        // on.
        ModConfig.BED_SPEED.set(2.0);
        // Alice waits in a pit two blocks deep: in slapping reach, out of the bed's grasp.
        run("setblock 0 63 0 minecraft:air", "setblock 0 62 0 minecraft:air", "tp 0.5 62 0.5", "time 14000");
        List<String> out = until(25, "spawn tsundereblocks:mommy_bed .*");
        out.addAll(run("tick 2"));
        // Both halves become air when the bed turns into an entity.
        assertTrue(has(out, "block minecraft:air at 6 64 0") && has(out, "block minecraft:air at 7 64 0"), out.toString());
        assertTrue(has(out, "caption: Bed chases you"), out.toString());
        out = run("tick 80");
        assertTrue(has(out, "packet -> Alice: Caption\\[key=subtitle.tsundereblocks.bed_talk_\\d+_[123], .*"), out.toString());
        assertTrue(has(out, "Alice hears tsundereblocks:bed_slap") && has(out, "Alice took 1.0 damage .*"), out.toString());
        assertFalse(h.player.m_5803_());
        MommyBed bed = beds().get(0);
        // Bed speed is sqrt(player speed × 1.3 × bedSpeed); a player speed of 0.1 gives
        // sqrt(0.26), about 0.51.
        assertEquals(Math.sqrt(h.player.m_21133_(Attributes.f_22279_) * 1.3 * 2.0), bed.m_21133_(Attributes.f_22279_), 1e-6);
        // At 2 health the slaps go on but hurt no more.
        h.player.m_21153_(2.0f);
        h.report();
        // Drained so earlier damage lines cannot satisfy the check below.
        h.take();
        out = run("tick 100");
        assertTrue(has(out, "Alice hears tsundereblocks:bed_slap") && !has(out, "Alice took .*"), out.toString());
        assertEquals(2.0f, h.player.m_21223_());
    }

    /** Day, creative mode, a bed closer than 3 blocks and a monster nearby each keep the home bed still; bed_reset clears the spent night. */
    @Test void nightRulesKeepTheBedStill() {
        homeBed(6);
        // By day nothing spawns.
        assertFalse(has(run("time 1000", "tick 40"), "spawn .*"));
        // In creative mode nothing spawns.
        assertFalse(has(run("gamemode creative", "time 14000", "tick 40"), "spawn .*"));
        // One block from the bed nothing spawns.
        assertFalse(has(run("gamemode survival", "tp 5 64 0.5", "tick 40"), "spawn .*"));
        List<String> out = run("tp 0.5 64 0.5", "tick 40");
        assertFalse(has(out, "spawn .*"), "the night is spent: " + out);
        out = run("/obrofen bed_reset", "summon minecraft:zombie 0.5 64 -4.5", "tick 40");
        assertFalse(has(out, "spawn tsundereblocks.*"), out.toString());
        // The zombie is removed so the next reset tests the plain night.
        for (Entity e : h.player.m_284548_().entities()) if (e.m_6095_().toString().equals("minecraft:zombie")) e.m_146870_();
        out = run("/obrofen bed_reset", "tick 40");
        // The home bed spawns at its foot's centre.
        assertTrue(has(out, "spawn tsundereblocks:mommy_bed .* at 6.50 64.00 0.50"), out.toString());
    }

    /** Far from home the bed visits with bedDistantVisitChance, in the nether with bedNetherVisitChance; 0 disables either. */
    @Test void visitsFollowTheirChances() {
        homeBed(6);
        ModConfig.BED_VISIT.set(0.0);
        assertFalse(has(run("tp 40.5 64 0.5", "time 14000", "tick 40"), "spawn .*"));
        ModConfig.BED_VISIT.set(1.0);
        List<String> out = run("/obrofen bed_reset", "tick 40");
        // The visit spawns near her, around x 40, and the home foot turns to air.
        assertTrue(has(out, "spawn tsundereblocks:mommy_bed .* at 4\\d\\.50 64.00 .*") && has(out, "block minecraft:air at 6 64 0"), out.toString());
        assertTrue(beds().get(0).visiting());
        run("/obrofen bed_stop", "tick 40");
        assertTrue(beds().isEmpty());
        // bed_stop puts the home bed back, unoccupied.
        assertEquals("minecraft:red_bed[facing=east,part=foot,occupied=false]", h.server.m_129783_().m_8055_(new BlockPos(6, 64, 0)).toString());
        ModConfig.BED_NETHER.set(0.0);
        // The rhythm is reset too, so prank pacing cannot hide the zero chance.
        assertFalse(has(run("dimension nether", "/obrofen bed_reset", "/obrofen rhythm reset", "tick 40"), ".*spawn tsundereblocks.*"));
        ModConfig.BED_NETHER.set(1.0);
        out = run("/obrofen bed_reset", "tick 40");
        assertTrue(has(out, "the_nether: spawn tsundereblocks:mommy_bed .*"), out.toString());
    }

    // J24

    @Test void captureShowsTheWakeScreenAndFullBarEscapes() {
        homeBed(6);
        run("time 14000");
        List<String> out = until(120, "screen WakeScreen opened");
        // The foot found here is where the scene placed its bed, used again after the escape.
        String foot = find(out, "block minecraft:red_bed\\[facing=east,part=foot,occupied=true] at (.*)");
        assertTrue(h.player.m_5803_());
        assertTrue(has(out, "packet -> Alice: BedScene\\[entity=\\d+, .*stage=1, age=0, progress=0.0, foot=" + foot.replace(" ", ", ") + ", facing=east]"), out.toString());
        out = run("tick 40", "frame");
        assertTrue(has(out, "frame: .*gui_textured tsundereblocks:textures/gui/blanket.png=1.*screen WakeScreen; text Wakefulness \\| Leave Bed.*"), out.toString());
        assertFalse(has(out, "frame: .*hud crosshair.*"), "the scene hides the crosshair: " + out);
        // Each key press sends one BedWake packet; escape also sends one and does not close the
        // screen.
        out = run("key space", "tick 3", "key space", "tick 3", "key enter", "tick 3", "key escape");
        assertEquals(4, out.stream().filter(l -> l.matches("\\[t=\\d+] packet <- Alice: BedWake.*")).count(), out.toString());
        assertFalse(has(out, "screen closed"));
        out.addAll(run("tick 3", "mouse 213 210"));
        // The mouse click ends the scene: stage 0 and the screen closes.
        assertTrue(has(out, "packet -> Alice: BedScene\\[.*stage=0, .*") && has(out, "screen closed"), out.toString());
        assertFalse(h.player.m_5803_());
        // After the escape the bed takes its placed blocks back and chases again.
        out = run("tick 6");
        assertTrue(has(out, "block minecraft:air at " + foot), out.toString());
        assertEquals(0, beds().get(0).stage());
    }

    /** A bed woken by the command (never used) catches Alice; the night passes, so it stays as her new home; later visits come from there. */
    @Test void sceneEndsAndTheBedStaysAsTheNewHome() {
        // She looks at the bed so the command can find it.
        run("setblock 6 64 0 minecraft:red_bed[facing=east,part=foot]", "setblock 7 64 0 minecraft:red_bed[facing=east,part=head]", "time 14000", "tp 3.5 64 0.5", "look 6.5 64.3 0.5");
        List<String> out = run("/obrofen bed", "tick 2");
        assertTrue(has(out, "spawn tsundereblocks:mommy_bed .* at 6.50 64.00 0.50"), out.toString());
        out = until(120, "screen WakeScreen opened");
        String head = find(out, "block minecraft:red_bed\\[facing=east,part=head,occupied=true] at (.*)");
        out = until(130, "night skipped");
        out.addAll(run("tick 2"));
        assertTrue(has(out, "packet -> Alice: BedSignal\\[kind=2, ticks=0]") && has(out, "screen closed"), out.toString());
        assertTrue(beds().isEmpty());
        assertEquals("minecraft:red_bed[facing=east,part=head,occupied=false]", h.player.m_284548_().m_8055_(pos(head)).toString());
        // The head's packed position is stored as her home.
        assertEquals(pos(head).m_121878_(), h.player.getPersistentData().m_128454_("NyaBedHome"));
        // The new home knows its dimension, so a visit can borrow it.
        out = run("tp 40.5 64 0.5", "/obrofen bed_visit", "tick 2");
        assertFalse(has(out, ".*bed_no_space.*"), out.toString());
        assertTrue(has(out, "block minecraft:air at " + head), out.toString());
        assertTrue(beds().get(0).visiting());
    }

    // J25

    @Test void netherVisitExplodesAndLeavesAliceAtOneHealth() {
        homeBed(6);
        List<String> out = run("dimension nether", "/obrofen bed_visit", "tick 2");
        assertTrue(has(out, "block minecraft:air at 6 64 0") && has(out, "the_nether: spawn tsundereblocks:mommy_bed .*"), out.toString());
        out = until(200, "the_nether: sound minecraft:entity.generic.explode .*");
        assertTrue(has(out, "caption: Bed tucks you in"), out.toString());
        // The blast leaves exactly 1 health whatever its damage.
        assertTrue(has(out, "Alice took \\d+.0 damage \\(health 1.0\\)"), out.toString());
        assertTrue(h.player.m_6084_() && h.player.m_21023_(MobEffects.f_19607_));
        assertFalse(h.player.m_5803_());
        assertEquals(1.0f, h.player.m_21223_());
        // The blast leaves the nether's blocks, the bed goes back to its home in the overworld.
        assertEquals("minecraft:netherrack", h.player.m_284548_().m_8055_(h.player.m_20183_().m_7495_()).toString());
        out = run("tick 20");
        assertEquals("minecraft:red_bed[facing=east,part=foot,occupied=false]", h.server.m_129783_().m_8055_(new BlockPos(6, 64, 0)).toString());
        assertTrue(beds().isEmpty(), out.toString());
    }

    @Test void aVisitingBedCannotBeBrokenOrUsed() {
        homeBed(6);
        run("tp 40.5 64 0.5", "/obrofen bed_visit");
        List<String> out = until(120, "screen WakeScreen opened");
        BlockPos foot = pos(find(out, "block minecraft:red_bed\\[facing=east,part=foot,occupied=true] at (.*)"));
        // The foot is broken and the head, one east of it, is used.
        out = run("break " + foot.m_123341_() + " 64 " + foot.m_123343_(), "use " + (foot.m_123341_() + 1) + " 64 " + foot.m_123343_());
        assertTrue(has(out, "break minecraft:red_bed.*: false") && has(out, "use main_hand on minecraft:red_bed.*: SUCCESS"), out.toString());
        // Both attempts leave the scene bed occupied and her asleep.
        assertTrue(h.player.m_5803_() && h.player.m_284548_().m_8055_(foot).toString().contains("part=foot,occupied=true"));
    }

    /** /obrofen bed [s] waits its seconds and spawns a demo bed whose scene holds by day; bed_stop drops a waiting scene; bed_visit needs a home; a sleeping player is not chased. */
    @Test void commandsAndTheSleepingPlayer() {
        assertFalse(has(run("/obrofen bed_visit", "tick 30"), ".*spawn tsundereblocks.*"));
        List<String> out = run("/obrofen bed 1", "tick 19");
        // bed 1 waits 20 ticks, so 19 ticks spawn nothing and 2 more do.
        assertFalse(has(out, ".*spawn tsundereblocks.*"), out.toString());
        out = run("tick 2");
        assertTrue(has(out, "spawn tsundereblocks:mommy_bed .*"), out.toString());
        // By day the scene's sleep holds (the sleeping-time check allows it) until the scene ends; the demo bed leaves nothing.
        String foot = find(until(120, "screen WakeScreen opened"), "block minecraft:red_bed\\[.*part=foot,occupied=true] at (.*)");
        run("tick 60");
        assertTrue(h.player.m_5803_());
        out = until(80, "screen closed");
        assertTrue(has(out, "block minecraft:air at " + foot) && has(out, "remove tsundereblocks:mommy_bed .*"), out.toString());
        assertFalse(h.player.m_5803_());
        // bed_stop drops a waiting scene.
        assertFalse(has(run("/obrofen bed 1", "/obrofen bed_stop", "tick 30"), ".*spawn tsundereblocks.*"));
        // Alice asleep in her own bed at night: a bed comes and leaves at once; after Leave Bed it chases.
        run("setblock 20 64 0 minecraft:red_bed[facing=north,part=foot]", "setblock 20 64 -1 minecraft:red_bed[facing=north,part=head]",
                "time 14000", "tp 20.5 64 2", "use 20 64 0");
        out = run("tick 2", "/obrofen bed", "tick 3");
        // Already asleep, she is not chased: the bed spawns and is removed at once.
        assertTrue(has(out, "screen InBedChatScreen opened") && has(out, "spawn tsundereblocks:mommy_bed .*") && has(out, "remove tsundereblocks:mommy_bed .*"), out.toString());
        out = run("key escape", "tick 1", "/obrofen bed", "tick 20");
        assertTrue(has(out, "screen closed") && !h.player.m_5803_(), out.toString());
        // Out of bed again, a new bed stays and slaps.
        assertTrue(has(out, "Alice hears tsundereblocks:bed_slap") && !has(out, "remove tsundereblocks:mommy_bed .*"), out.toString());
    }
}
