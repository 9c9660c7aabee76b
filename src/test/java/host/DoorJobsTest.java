/*
 * Drives the talking doors through the same Host. Tests start the host themselves, place two-block
 * oak doors, run commands, and read the logged DoorCue packets, heard sounds, DoorStatus lines and
 * rendered FrameLog. cue checks that a batch holds one cue whose line falls in an expected
 * inclusive range and whose sound was heard. Speech is made deterministic by setting ModConfig
 * chances and /obrofen rhythm before the use that is checked.
 */
package host;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferBuilder;
import dev.obrofen.Bonds;
import dev.obrofen.DoorAudio;
import dev.obrofen.ModConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.client.renderer.FrameLog;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J26-J28: doors that talk, refuse, slap, lock, remember journeys and grab, as the host run drives them. */
class DoorJobsTest {
    /**
     * Groups: 1 pos, 2 line, 3 expression, 4 ticks, 5 slap. Given "DoorCue[pos=2, 64, 0, line=5,
     * expression=3, ticks=40, slap=false", group 2 is "5" and group 3 is "3".
     */
    private static final Pattern CUE = Pattern.compile("DoorCue\\[pos=([-0-9, ]+), line=(\\d+), expression=(\\d+), ticks=(\\d+), slap=(\\w+)");
    /**
     * The render key the door face quads are logged under; it is used for both vertices and quad
     * counts.
     */
    private static final String FACE = "entity_translucent(tsundereblocks:dynamic/door_pixels)";
    private Host h;

    @AfterEach void stop() { if (Host.current() != null) Host.current().stop(); }

    private Host start() throws Exception { h = Host.start(); h.take(); return h; }

    /**
     * Writes the same facing and hinge to the lower half at y 64 and the upper half at y 65, then
     * discards the setblock output so the next batch holds only the test's lines.
     */
    private void door(int x, int z, String facing, String hinge) {
        for (String half : new String[] {"lower", "upper"})
            h.run("setblock " + x + " " + (half.equals("lower") ? 64 : 65) + " " + z + " minecraft:oak_door[facing=" + facing + ",half=" + half + ",hinge=" + hinge + "]");
        h.take();
    }

    /**
     * Unlike ChestJobsTest.run, returns the raw list of lines, which cues and has scan one line at
     * a time.
     */
    private List<String> act(String... lines) { for (String l : lines) h.run(l); return h.take(); }

    /** The lines of the DoorCue packets sent to Alice. */
    private static List<Integer> cues(List<String> out) {
        List<Integer> lines = new ArrayList<>();
        // Counts only packets sent to Alice; find lets the pattern start anywhere in the line.
        for (String l : out) { Matcher m = CUE.matcher(l); if (l.contains("-> Alice") && m.find()) lines.add(Integer.parseInt(m.group(2))); }
        return lines;
    }

    /**
     * Needs exactly one cue in the batch, with its line in from..to inclusive, and checks that
     * Alice heard the matching DoorAudio sound.
     */
    private static int cue(List<String> out, int from, int to) {
        List<Integer> c = cues(out);
        assertEquals(1, c.size(), out.toString());
        assertTrue(c.get(0) >= from && c.get(0) <= to, "line " + c.get(0) + " not in " + from + ".." + to);
        assertTrue(has(out, "Alice hears tsundereblocks:" + DoorAudio.name(c.get(0))), out.toString());
        return c.get(0);
    }

    private static boolean has(List<String> out, String part) { return out.stream().anyMatch(l -> l.contains(part)); }

    /**
     * Runs through the dispatcher at permission 2, so the command's int result can be read (0
     * means it did nothing). h.report is then called before later h.take reads.
     */
    private int exec(String command) throws Exception {
        int r = h.dispatcher.execute(command, new CommandSourceStack(h.player, h.player.m_284548_(), 2));
        h.report();
        return r;
    }

    /** The face cell drawn most opaque in the last frame (cells are the 3x3 atlas). */
    private static int dominantCell() {
        Map<Integer, Integer> alpha = new HashMap<>();
        // Each vertex maps to a 3x3 cell: row (int)(v*3), column (int)(u*3). With v 0.5 and u 0.8
        // that gives row 1, column 2, cell 5. Each cell keeps its highest alpha.
        for (BufferBuilder.Vertex v : FrameLog.vertices(FACE)) alpha.merge((int) (v.v() * 3) * 3 + (int) (v.u() * 3), v.a(), Math::max);
        // Throws when no face vertices were drawn.
        return alpha.entrySet().stream().max(Map.Entry.comparingByValue()).orElseThrow().getKey();
    }

    // J26

    @Test void usingADoorIntroducesIt() throws Exception {
        start();
        door(2, 0, "west", "left");
        List<String> out = act("use 2 64 0");
        cue(out, 21, 24);
        // A first meeting sends an introduction line (21-24) with trust 0, no lock, and opens the
        // door.
        assertTrue(has(out, "DoorStatus[pos=2, 64, 0, trust=0, lockTicks=0]"), out.toString());
        assertTrue(has(out, "block minecraft:oak_door[facing=west,open=true"), "the door opens");
    }

    @Test void aSlapThenARefusalThatLocksTheDoorForEveryone() throws Exception {
        start();
        door(2, 0, "west", "left");
        List<Boolean> clientRefused = new ArrayList<>();
        // LOWEST priority with cancelled events received means the listener sees the final cancel
        // state after every other handler; it records that state for main-hand right clicks that
        // pass the level flag check.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, PlayerInteractEvent.RightClickBlock.class,
                e -> { if (e.getLevel().f_46443_ && e.getHand() == net.minecraft.world.InteractionHand.MAIN_HAND) clientRefused.add(e.isCanceled()); });
        // The first use opens the door and uses up the introduction.
        act("use 2 64 0");
        // The open door is closed: the first slap chance always lands, a short clip with the paw.
        List<String> out = act("use 2 64 0");
        int slap = cue(out, 48, 55);
        // A slap line (48-55) must be a short clip of at most 60 ticks.
        assertTrue(has(out, "slap=true") && DoorAudio.TICKS[slap] <= 60);
        assertTrue(has(out, "open=false"), "a slap lets the door close");
        // Opening it later: the first refusal always lands, the door stays shut and locks.
        out = act("tick 25", "use 2 64 0");
        cue(out, 57, 59);
        // The refusal costs one trust and sets a 200-tick lock.
        assertTrue(has(out, "DoorStatus[pos=2, 64, 0, trust=-1, lockTicks=200]"), out.toString());
        assertFalse(has(out, "block minecraft:oak_door"), "the door stays shut");
        // Locked: sneaking does not help, on the client or the server; the lock runs down.
        clientRefused.clear();
        out = act("sneak on", "use 2 64 0", "tick 50", "/obrofen affection 10");
        assertEquals(List.of(true), clientRefused);
        assertFalse(has(out, "block minecraft:oak_door"), out.toString());
        // Fifty ticks later the lock is down from 200 to 150, and trust can still be set while
        // locked.
        assertTrue(has(out, "DoorStatus[pos=2, 64, 0, trust=10, lockTicks=150]"), out.toString());
        clientRefused.clear();
        // 151 ticks outlast the 150 left on the lock, so the client click is no longer cancelled
        // and the door opens.
        out = act("/obrofen rhythm quiet 60", "tick 151", "use 2 64 0");
        assertEquals(List.of(false), clientRefused);
        assertTrue(has(out, "block minecraft:oak_door[facing=west,open=true"), out.toString());
    }

    @Test void passageSpeechFollowsTheChancesAndDoesNotTalkOverItself() throws Exception {
        start();
        door(2, 0, "west", "left");
        act("/obrofen rhythm quiet 3600", "use 2 64 0");
        ModConfig.DOOR_CHAT.set(1.0);
        // Even at full chat chance nothing is said while the meeting line is still playing.
        assertEquals(List.of(), cues(act("use 2 64 0")), "the meeting line is still playing");
        ModConfig.DOOR_SHORT.set(1.0);
        // With the short chance at 1 the line is 60 ticks or less; with it at 0 the next line is
        // longer.
        assertTrue(DoorAudio.TICKS[cue(act("tick 90", "use 2 64 0"), 1, 20)] <= 60);
        ModConfig.DOOR_SHORT.set(0.0);
        assertTrue(DoorAudio.TICKS[cue(act("tick 120", "use 2 64 0"), 1, 20)] > 60);
        ModConfig.DOOR_CHAT.set(0.0);
        assertEquals(List.of(), cues(act("tick 120", "use 2 64 0")));
    }

    @Test void aReturnIsGreetedAndADepartureJudgesTheGear() throws Exception {
        start();
        door(2, 0, "west", "left");
        // The teleport 200 blocks away counts as a journey for the return greeting (36-41).
        act("/obrofen rhythm quiet 3600", "use 2 64 0", "tp 200 64 0.5", "tick 100");
        // Back from 96+ blocks away: the first return line; this west side is now outside.
        cue(act("tp 0.5 64 0.5", "use 2 64 0"), 36, 41);
        // Opening from the inside with nothing packed: unprepared.
        cue(act("tick 120", "tp 4.5 64 0.5", "use 2 64 0"), 25, 31);
        ModConfig.DOOR_CHAT.set(0.0);
        // One opening with chat off says nothing before the prepared check.
        act("tick 120", "use 2 64 0");
        ModConfig.DOOR_CHAT.set(1.0);
        // With bread, sword and pickaxe the departure line comes from 32-35.
        cue(act("give minecraft:bread", "give minecraft:iron_sword", "give minecraft:iron_pickaxe", "use 2 64 0"), 32, 35);
    }

    @Test void aDoubleDoorIsOneCompanion() throws Exception {
        start();
        door(2, 1, "west", "right");
        // Trust 60 is given to the right leaf at z=1 before its partner exists.
        act("look 2.5 64.5 1.5", "/obrofen affection 60");
        door(2, 0, "west", "left");
        // Leaf z=0 is the root; the other leaf's bond folds into it.
        List<String> out = act("use 2 64 1");
        cue(out, 21, 24);
        // With both leaves placed, a use on the z=1 leaf reports the bond at z=0 with the trust
        // carried over.
        assertTrue(has(out, "DoorStatus[pos=2, 64, 0, trust=60"), out.toString());
        out = act("/obrofen rhythm quiet 3600", "tick 100", "use 2 65 0");
        assertTrue(has(out, "DoorStatus[pos=2, 64, 0, trust=60"), out.toString());
        // Using the upper half of the root leaf keeps the same trust and does not repeat the
        // introduction.
        assertTrue(cues(out).stream().noneMatch(n -> n >= 21 && n <= 24), "met once");
        ServerLevel l = h.player.m_284548_();
        assertEquals(Bonds.get(l).object(l, new BlockPos(2, 64, 0)), Bonds.get(l).object(l, new BlockPos(2, 64, 1)));
    }

    @Test void aDoorPlacedAgainFromItsDropKeepsItsTrust() throws Exception {
        start();
        door(2, 0, "west", "left");
        // The door is broken at trust 47, picked up, and placed again at 5 64 3.
        act("look 2.5 64.5 0.5", "/obrofen affection 47", "break 2 64 0", "tp 2.5 64 0.5", "tick 20", "hold 0", "tp 3.5 64 3.5", "place 5 64 3");
        List<String> out = act("use 5 64 3");
        assertTrue(has(out, "DoorStatus[pos=5, 64, 3, trust=47"), out.toString());
    }

    @Test void fullTrustGrabsTheOneWhoOpens() throws Exception {
        start();
        door(2, 0, "west", "left");
        List<String> out = act("look 2.5 64.5 0.5", "/obrofen affection 100", "use 2 64 0");
        // At trust 100 an open becomes a grab at stage 1, age 0, with a grab line (60-63), and the
        // door stays shut.
        assertTrue(has(out, "DoorGrip[") && has(out, "stage=1, age=0"), out.toString());
        cue(out, 60, 63);
        assertFalse(has(out, "block minecraft:oak_door"), "the door stays shut");
    }

    // J27

    @Test void doorGrabHoldsThePlayerUntilTapsEndItAtTick80() throws Exception {
        start();
        door(2, 0, "west", "left");
        Vec3 at = h.player.m_20182_();
        List<String> out = act("look 2.5 64.5 0.5", "/obrofen door_grab");
        assertTrue(has(out, "stage=1, age=0, yaw=90.0, taps=0"), out.toString());
        cue(out, 60, 63);
        // Walking forward is a tap, not a step; the view is held within 35 degrees of the door's yaw.
        out = act("key W down", "tick 10", "key W up");
        assertTrue(has(out, "taps=1"), out.toString());
        // 0.0144 is 0.12 squared, so Alice has to stay within 0.12 blocks of where she started.
        assertTrue(h.player.m_20182_().m_82557_(at) < 0.0144, "held in place");
        // The wrapped yaw difference from 90 must be at most 35 degrees.
        assertTrue(Math.abs(Mth.m_14177_(h.player.m_146908_() - 90f)) <= 35f, "yaw " + h.player.m_146908_());
        act("tick 40", "frame");
        assertTrue(FrameLog.quadCounts().containsKey("gui"), "the screen darkens");
        // The assertion expects the tap count to reach exactly 4 in this batch, with four
        // DoorGripTap packets.
        out = act("key S", "key A", "tick 3", "key D", "tick 3", "key SPACE", "tick 3", "key W");
        assertTrue(has(out, "taps=4") && !has(out, "taps=5"), out.toString());
        assertEquals(4, out.stream().filter(l -> l.contains("DoorGripTap")).count(), "taps 3 ticks apart on the client");
        assertFalse(has(out, "stage=2"), "not before tick 80");
        // 59 ticks have passed since the grab, so 25 more cross age 80 and the grip moves to stage
        // 2.
        out = act("tick 25");
        assertTrue(has(out, "stage=2, age=80"), out.toString());
    }

    @Test void doorReleaseCancelsAndOnlyADoorGrabs() throws Exception {
        start();
        door(2, 0, "west", "left");
        act("look 2.5 64.5 0.5", "/obrofen door_grab", "tick 20");
        List<String> out = act("/obrofen door_release");
        // Release at age 20 sets stage 0 and stops the grab sound.
        assertTrue(has(out, "stage=0, age=20"), out.toString());
        assertTrue(has(out, "StopSound[tsundereblocks:door_6"), out.toString());
        // Thirteen ticks later the dark overlay is gone and the door face is drawn again.
        act("tick 13", "frame");
        assertFalse(FrameLog.quadCounts().containsKey("gui"));
        assertTrue(FrameLog.quadCounts().containsKey(FACE), "the face is back");
        act("tick 200", "look 0.5 63.5 3");
        // Aiming at the ground instead of a door, door_grab returns 0 and sends no grip.
        assertEquals(0, exec("obrofen door_grab"));
        assertFalse(has(h.take(), "DoorGrip"));
    }

    // J28

    @Test void doorFaceShowsTheCueItsCaptionAndExpression() throws Exception {
        start();
        door(2, 0, "west", "left");
        door(12, 0, "west", "left");
        act("tick 20", "frame");
        // Of the two doors only the near one shows a face, drawn as 27 quads.
        assertEquals(27, FrameLog.quadCounts().get("door_trust"), "one face, the near door's");
        List<String> out = act("look 2.5 64.5 0.5", "/obrofen door_test 5");
        assertEquals(List.of(5), cues(out));
        Matcher m = CUE.matcher(out.stream().filter(l -> l.contains("DoorCue")).findFirst().orElseThrow());
        assertTrue(m.find());
        act("tick 4", "frame");
        assertTrue(FrameLog.strings().contains("Door talks"), FrameLog.summary());
        assertEquals(Integer.parseInt(m.group(3)), dominantCell());
        act("tick 80", "frame");
        // After the line ends the face falls back to cell 0 or cell 8.
        assertTrue(dominantCell() == 0 || dominantCell() == 8, "back to rest");
    }

    @Test void slapPawTrustHeartAndTheBondCommands() throws Exception {
        start();
        door(2, 0, "west", "left");
        act("look 2.5 64.5 0.5", "/obrofen door_test 50", "frame");
        // The slap line draws the paw as two oak plank objects.
        assertEquals(2, FrameLog.objects().stream().filter(o -> o.equals("block minecraft:oak_planks")).count(), "the paw");
        BufferBuilder.Vertex heart = FrameLog.vertices("door_trust").get(0);
        // The heart colour follows trust: (25, 15, 22) here at trust 0, and (255, 35, 50) after
        // affection 100.
        assertEquals(List.of(25, 15, 22), List.of(heart.r(), heart.g(), heart.b()));
        List<String> out = act("/obrofen affection 100", "frame");
        assertTrue(has(out, "BondMeter[pos=2, 64, 0, trust=100") && has(out, "DoorStatus[pos=2, 64, 0, trust=100, lockTicks=0]"), out.toString());
        heart = FrameLog.vertices("door_trust").get(0);
        assertEquals(List.of(255, 35, 50), List.of(heart.r(), heart.g(), heart.b()));
        out = act("setblock 0 64 3 minecraft:chest", "look 0.5 64.5 3.5", "/obrofen irritation 4");
        // Irritation on a chest changes its anger and sends no DoorStatus.
        assertTrue(has(out, "BondMeter[pos=0, 64, 3, trust=0, anger=4"), out.toString());
        assertFalse(has(out, "DoorStatus"));
        act("look 0.5 63.5 -3");
        // Aimed at the ground, affection returns 0 and sends no meter.
        assertEquals(0, exec("obrofen affection 50"));
        assertFalse(has(h.take(), "BondMeter"));
    }

    @Test void doorTestSpeaksOnlyKnownLinesOnDoors() throws Exception {
        start();
        door(2, 0, "west", "left");
        act("look 2.5 64.5 0.5");
        assertEquals(0, exec("obrofen door_test 56"));
        assertTrue(has(act("/obrofen door_test 72"), "command failed"));
        act("look 0.5 63.5 3");
        assertEquals(0, exec("obrofen door_test 5"));
        assertEquals(List.of(), cues(h.take()));
    }
}
