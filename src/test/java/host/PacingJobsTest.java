package host;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import dev.obrofen.ModConfig;
import dev.obrofen.ModNetwork;
import dev.obrofen.Speech;
import dev.obrofen.TsundereBlocks;
import java.util.*;
import net.minecraft.client.renderer.FrameLog;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J29 prank rhythm, J30 speech and captions, J31 client drawing, driven as the host run drives them. */
class PacingJobsTest {
    /**
     * Render type under which FrameLog collects the chest model's vertices; lockAway and lidHeight
     * read only this one.
     */
    private static final String CHEST = "entity_cutout(minecraft:textures/atlas/chest.png)";
    private Host h;

    /**
     * Stops whatever host a test left running, so the next test's start begins fresh; nothing is
     * done when no host was started.
     */
    @AfterEach void stop() { if (Host.current() != null) Host.current().stop(); }

    /**
     * Drops the lines printed while starting, so the first run returns only what its own lines
     * printed.
     */
    private Host start() throws Exception { h = Host.start(); h.take(); return h; }

    /** Runs the lines and returns what they printed. */
    private List<String> run(String... lines) { for (String l : lines) h.run(l); return h.take(); }

    /**
     * A substring match, so a check can name only part of a line, such as "paused for 29 s".
     */
    private static boolean has(List<String> out, String text) { return out.stream().anyMatch(l -> l.contains(text)); }

    /**
     * One assertion per text, each failing with the whole output; the order of the texts in the
     * output is not checked.
     */
    private static void seen(List<String> out, String... texts) { for (String t : texts) assertTrue(has(out, t), t + " in " + out); }

    /**
     * Only the lines a "frame" line prints; get(0) is the first frame of the batch.
     */
    private static List<String> frame(List<String> out) { return out.stream().filter(l -> l.contains("] frame: ")).toList(); }

    /** Alice binds a home chest at 3 64 0 and a foreign chest stands at the given spot. */
    private void homeAndForeignChest(String foreign) {
        // Sneaking while using the chest with the poppy binds it as home; sneak goes off again so
        // later uses open chests normally. The foreign chest is set only after the binding.
        seen(run("setblock 3 64 0 minecraft:chest", "give minecraft:poppy", "sneak on", "use 3 64 0", "sneak off",
                "setblock " + foreign + " minecraft:chest"), "caption: Chest becomes your home chest");
    }

    /**
     * The same seed with the same lines gives the same outcome: seed 0 makes a chest refuse, seed
     * 2 lets Alice in.
     */
    private void seed(long s) { h.player.m_217043_().m_188584_(s); }

    // J29

    @Test void rhythmCommandShowsPausesAndResets() throws Exception {
        start();
        // The foreign chest at -3 rather than -1 sets off no ambush, so the wave keeps all 4
        // pranks.
        homeAndForeignChest("-3 64 0");
        run("look -2.5 64.5 0.5");
        seen(run("/obrofen rhythm", "/obrofen chest_check"), "feedback: Prank rhythm active: 4 pranks left (activity", "caption: Chest check: ready");
        seen(run("/obrofen rhythm quiet 30", "/obrofen rhythm", "/obrofen chest_check"),
                "feedback: Prank rhythm paused for 30 s", "caption: Chest check: pranks are resting");
        // 600 ticks of quiet less 21 leaves 579, about 28.95 s, shown as 29 s.
        seen(run("tick 21", "/obrofen rhythm"), "paused for 29 s");
        seen(run("/obrofen rhythm reset", "/obrofen rhythm", "/obrofen chest_check"), "active: 4 pranks left", "caption: Chest check: ready");
        // Quiet takes 1 to 3600 seconds; Brigadier's integer argument rejects both ends before the
        // command runs.
        seen(run("/obrofen rhythm quiet 0", "/obrofen rhythm quiet 3601"), "command failed: Integer must not be less than 1, found 0",
                "command failed: Integer must not be more than 3600, found 3601");
    }

    @Test void waveEndsInQuietFromConfigAndActivityStartsTheNext() throws Exception {
        start();
        // With min 9 and max 5 the quiet comes out as exactly 9 s.
        ModConfig.QUIET_MIN.set(9);
        ModConfig.QUIET_MAX.set(5); // a max below the min collapses to the min
        homeAndForeignChest("-1 64 0");
        // The foreign chest within two blocks sets off the break ambush: a cost-4 prank spends the wave.
        seen(run("tick 20", "/obrofen rhythm"), "caption: Chest turns jealous", "block minecraft:air at -1 64 0",
                "feedback: Prank rhythm quiet for 9 s (activity 0/3)");
        // 180 ticks is the full 9 s, yet with activity at 0/3 the wave stays quiet: time alone
        // does not end it.
        seen(run("tick 180", "/obrofen rhythm"), "quiet for 0 s (activity 0/3)");
        // Moving four blocks counts as activity at most once per 100 ticks; full activity ends the quiet.
        seen(run("tp 0.5 64 5.5", "tick 100", "tp 0.5 64 10.5", "tick 100", "/obrofen rhythm"), "quiet for 0 s (activity 2/3)");
        // The third move fills activity to 3/3 and ends the quiet; the new wave starts again at 4
        // pranks and 0/3.
        seen(run("tp 0.5 64 15.5", "tick 20", "/obrofen rhythm"), "feedback: Prank rhythm active: 4 pranks left (activity 0/3)");
    }

    @Test void damageHoldsPranksFor200TicksAndRhythmOffLetsThemThrough() throws Exception {
        start();
        homeAndForeignChest("-3 64 0");
        run("look -2.5 64.5 0.5");
        int alice = h.player.m_19879_();
        // Switching back to Alice makes the following lines run as her.
        seen(run("player Bob", "hit " + alice, "player Alice"), "Alice took 1.0 damage");
        seen(run("/obrofen chest_check"), "caption: Chest check: pranks are resting");
        // Exactly 200 ticks after the hit the hold is over.
        seen(run("tick 200", "/obrofen chest_check"), "caption: Chest check: ready");
        // With the rhythm off, quiet 30 still answers but holds nothing back.
        ModConfig.PRANK_RHYTHM.set(false);
        seen(run("/obrofen rhythm", "/obrofen rhythm quiet 30", "/obrofen chest_check"), "feedback: Prank rhythm is off", "caption: Chest check: ready");
    }

    // J30

    @Test void voicesAndCaptionsReachThePlayerAndKeepTheirStateThroughSaveLoad() throws Exception {
        start();
        run("setblock 2 64 0 minecraft:chest");
        // Seed 0 makes this use a refusal: voice, caption, the screen opening and, 12 ticks later,
        // the slam.
        seed(0);
        List<String> out = run("use 2 64 0", "frame");
        seen(out, "Alice hears tsundereblocks:huff", "caption: Chest refuses to open", "screen ContainerScreen opened");
        // The first frame draws the screen title and the caption in one text list.
        assertTrue(frame(out).get(0).contains("screen ContainerScreen; text Chest | Chest refuses to open"), out.toString());
        out = run("tick 12", "frame");
        seen(out, "caption: Chest slams shut", "screen closed");
        assertTrue(frame(out).get(0).endsWith("hud chat_panel; text Chest slams shut"), "one line per spot, over the HUD: " + out);
        run("save-load");
        // The same seed after save and load repeats the refusal; the saved voice state still knows
        // the earlier huff, so it is stopped right before it plays again.
        seed(0);
        out = run("use 2 64 0");
        int stop = out.indexOf(out.stream().filter(l -> l.contains("packet -> Alice: StopSound[tsundereblocks:huff BLOCKS]")).findFirst().orElseThrow());
        assertTrue(out.get(stop + 1).contains("Alice hears tsundereblocks:huff"), out.toString());
    }

    @Test void speechPermitsAndPicksFromThePlayersSavedState() throws Exception {
        start();
        ServerPlayer p = h.player;
        assertTrue(Speech.permit(p, "chest", "chest_cling", false, 1f));
        assertFalse(Speech.permit(p, "chest", "chest_cling", false, 1f), "the same event within 2 ticks");
        // A spoken line quiets the family for 160 ticks; a third demand at least 10 ticks apart speaks anyway.
        assertFalse(Speech.permit(p, "chest", "chest_welcome", true, 1f));
        // Saving and loading between demands means the 160-tick quiet and the demand count must
        // survive a save: the third demand, 20 ticks after the first, speaks.
        run("tick 10", "save-load");
        assertFalse(Speech.permit(p, "chest", "chest_welcome", true, 1f));
        run("tick 10", "save-load");
        assertTrue(Speech.permit(p, "chest", "chest_welcome", true, 1f));
        // Ore events repeat no sooner than 40 ticks.
        assertTrue(Speech.permit(p, "ore", "touch", true, 1f));
        // One tick short of the 40-tick gap.
        run("tick 39");
        assertFalse(Speech.permit(p, "ore", "touch", true, 1f));
        run("tick 1");
        assertTrue(Speech.permit(p, "ore", "touch", true, 1f));
        // Picks avoid the last ones of the pool, also after a save and load.
        List<String> pool = List.of("a", "b", "c"), picks = new ArrayList<>();
        // Three picks from three lines with a save and load after each must all differ, so the
        // recent picks are saved with the player.
        for (int i = 0; i < 3; i++) { picks.add(Speech.choose(p, "test", pool)); run("save-load"); }
        assertEquals(Set.copyOf(pool), Set.copyOf(picks));
        // The fourth pick is the first again: the most recent picks are avoided, which leaves the
        // oldest.
        assertEquals(picks.get(0), Speech.choose(p, "test", pool));
        // A one-line pool still returns its line, even right after picking it.
        assertEquals("solo", Speech.choose(p, "one", List.of("solo")));
        assertEquals("solo", Speech.choose(p, "one", List.of("solo")));
    }

    @Test void privateVoicesStopTheFamilysLastClipOnly() throws Exception {
        start();
        BlockPos at = new BlockPos(2, 64, 0);
        // An unknown voice plays nothing, and scold after it in the same family sends no
        // StopSound.
        Speech.privateVoice(h.player, at, "ore", "no_such_voice", 1f);
        Speech.privateVoice(h.player, at, "ore", "scold", 1f);
        // Another family: this huff stops nothing of ore's.
        Speech.privateVoice(h.player, at, "door", "huff", 1f);
        h.report();
        List<String> out = h.take();
        assertFalse(has(out, "StopSound"), out.toString());
        seen(out, "Alice hears tsundereblocks:scold", "Alice hears tsundereblocks:huff");
        // The new ore clip stops only ore's last one, scold, and door's huff plays on: two lines,
        // the stop and the new clip.
        Speech.privateVoice(h.player, at, "ore", "huff", 1f);
        h.report();
        out = h.take();
        assertEquals(2, out.size(), out.toString());
        seen(out, "StopSound[tsundereblocks:scold BLOCKS]");
    }

    @Test void subtitlesShowThreeTranslatedLinesStyledByGroup() throws Exception {
        start();
        String k = "subtitle.tsundereblocks.";
        String[] keys = {"chest_slam", "tnt_hot", "furnace_scene_2", "lighter_cool", "lighter_laugh_1"};
        // Five captions at spots x 0 to 4, one per key.
        for (int i = 0; i < keys.length; i++) ModNetwork.say(h.player, new BlockPos(i, 64, 3), k + keys[i]);
        ModNetwork.say(h.player, new BlockPos(9, 64, 3), "chat.type.text");
        ModNetwork.say(h.player, new BlockPos(1, 64, 3), k + "bed_joke"); // replaces the caption at that spot
        run("frame");
        // At most three: the oldest goes, the newer lighter line replaces the older, the other key is not shown.
        List<String> text = FrameLog.strings();
        assertEquals(Set.of("Running furnace shouts in anger", "Flint and steel laughs", "Bed jokes"), Set.copyOf(text), text.toString());
        // Lighter (and door) lines are outlined (8 dark copies and the text), others sit on a dark box.
        assertEquals(9, Collections.frequency(text, "Flint and steel laughs"));
        // Two gui quads: the dark boxes behind the two lines that are not lighter lines.
        assertEquals(2, FrameLog.quadCounts().get("gui"));
        // 71 ticks after sending, every caption is gone.
        run("tick 71", "frame");
        assertTrue(FrameLog.strings().isEmpty(), FrameLog.strings().toString());
    }

    @Test void bondHeartShowsOverTheOpenChestOnlyFor160Ticks() throws Exception {
        start();
        run("setblock 2 64 0 minecraft:chest");
        // Seed 2 makes this use a welcome, which shows the bond meter with trust and anger at 0.
        seed(2);
        List<String> out = run("use 2 64 0", "frame");
        seen(out, "caption: Chest lets you in", "BondMeter[pos=2, 64, 0, trust=0, anger=0, home=false, menu=1]");
        assertTrue(FrameLog.strings().contains("Bond"), out.toString());
        // Gui quads while the heart shows, to compare once it is gone.
        int heart = FrameLog.quadCounts().get("gui");
        run("tick 159", "frame");
        assertTrue(FrameLog.strings().contains("Bond"));
        out = run("tick 1", "frame");
        // The chest screen is still open: only the heart went away.
        assertTrue(has(out, "screen ContainerScreen"), out.toString());
        assertFalse(FrameLog.strings().contains("Bond"), out.toString());
        assertEquals(heart - 28, FrameLog.quadCounts().getOrDefault("gui", 0), "heart pixels and caption box gone");
    }

    // J31

    /** Horizontal distance from the camera to the middle of the vertices (the view only turns about y: pitch 0). */
    private static double distance(List<Vertex> vs) {
        return Math.hypot(vs.stream().mapToDouble(Vertex::x).average().orElseThrow(), vs.stream().mapToDouble(Vertex::z).average().orElseThrow());
    }

    /** How much farther from the camera the chest's lock is than the chest: above 0 the chest has turned its front away. */
    private static double lockAway() {
        List<Vertex> vs = FrameLog.vertices(CHEST);
        // Each part is a box of 6 quads with 4 vertices, 24 per part; the lock's are the last 24.
        assertEquals(72, vs.size(), "bottom, lid and lock of one chest");
        // The lock sits on the front, so its mean distance minus the whole chest's is positive
        // when the front points away from the camera.
        return distance(vs.subList(48, 72)) - distance(vs);
    }

    private static double lidHeight() {
        List<Vertex> vs = FrameLog.vertices(CHEST);
        // Height of the chest model: 0.875 (14/16 of a block) when shut, above 1.2 with the lid
        // up.
        return vs.stream().mapToDouble(Vertex::y).max().orElseThrow() - vs.stream().mapToDouble(Vertex::y).min().orElseThrow();
    }

    @Test void chestTurnsAwayFacesTheCalmPlayerAndSnapsShut() throws Exception {
        start();
        // Yaw -90 faces +x, toward the chest at x 2, with pitch 0 as distance assumes.
        run("setblock 2 64 0 minecraft:chest", "tp 0.5 64 0.5 -90 0");
        // The turn is animated over frames; the vertices read after are those of the fourth frame.
        List<String> out = run("frame", "frame", "frame", "frame");
        assertTrue(frame(out).get(0).contains("entity_translucent_emissive(tsundereblocks:textures/effect/cheeks.png)=1"), "blushes while it turns: " + out);
        assertTrue(lockAway() > 0.3, "turned away: " + lockAway());
        seed(2);
        seen(run("use 2 64 0", "close", "tp 0.5 64 0.5 -90 0", "tick 12", "frame", "frame", "frame", "frame"), "caption: Chest lets you in");
        assertTrue(lockAway() < -0.3, "faces the player while calm: " + lockAway());
        seed(0);
        // Seed 0 refuses; 9 ticks in, the lid is still up, before the slam at 12.
        run("use 2 64 0", "tp 0.5 64 0.5 -90 0", "tick 9", "frame");
        assertTrue(lidHeight() > 1.2, "lid open: " + lidHeight());
        seen(run("tick 5", "frame", "frame", "frame", "frame"), "caption: Chest slams shut");
        assertEquals(0.875, lidHeight(), 1e-3, "the lid snapped shut");
        assertTrue(lockAway() > 0.3, "turned away after the slam: " + lockAway());
    }

    @Test void everyRegisteredRendererDrawsItsEntityOrBlockEntity() throws Exception {
        start();
        var types = List.of(TsundereBlocks.WALKING_CHEST, TsundereBlocks.RUNNING_FURNACE, TsundereBlocks.MOMMY_BED, TsundereBlocks.SHY_TNT,
                TsundereBlocks.ORE_PET, TsundereBlocks.JEALOUS_CHEST, TsundereBlocks.CHEST_THROWN_ITEM);
        int x = 3;
        List<String> names = new ArrayList<>();
        for (var type : types) {
            Entity e = ((EntityType<?>) type.get()).m_20615_(h.player.m_284548_());
            // Entities two blocks apart along x, starting at 3.
            e.m_7678_(x, 64, -2 + (x % 2) * 4, 0, 0);
            x += 2;
            // Flowered, so the jealous chest draws the flower counted below.
            if (e instanceof dev.obrofen.JealousChest jealous) jealous.flower(true);
            h.player.m_284548_().m_7967_(e);
            names.add("entity " + e.getClass().getSimpleName());
        }
        // A bed has two block entities, foot and head, hence two bed objects.
        run("setblock 4 64 0 minecraft:red_bed[facing=south,part=foot]", "setblock 4 64 1 minecraft:red_bed[facing=south,part=head]",
                "tp 0.5 64 0.5 -90 0", "frame");
        assertTrue(FrameLog.objects().containsAll(names), FrameLog.objects().toString());
        assertEquals(189, quads("entity_cutout_no_cull(minecraft:textures/misc/white.png)"), "the jealous chest's flower, pixel by pixel");
        assertEquals(2, Collections.frequency(FrameLog.objects(), "block entity minecraft:bed"), FrameLog.objects().toString());
        // A kick on the bed's head makes both halves shrug along its facing, 0.6 at the top of the half sine (7 ticks).
        List<Vertex> rest = FrameLog.vertices("entity_cutout(minecraft:textures/entity/bed/red.png)");
        // (No server path sends a reaction at a bed yet; the mod's own sender stands in for it.)
        ModNetwork.send(h.player, new BlockPos(4, 64, 1), 0, Direction.UP, 2);
        run("tick 7", "frame");
        List<Vertex> shrug = FrameLog.vertices("entity_cutout(minecraft:textures/entity/bed/red.png)");
        assertEquals(rest.size(), shrug.size());
        for (int i = 0; i < rest.size(); i++) {
            Vertex a = rest.get(i), b = shrug.get(i);
            // Every vertex moves by the same 0.6, so both halves shift as a whole without turning.
            assertEquals(0.6, Math.sqrt(Math.pow(a.x() - b.x(), 2) + Math.pow(a.y() - b.y(), 2) + Math.pow(a.z() - b.z(), 2)), 1e-3);
        }
    }

    private static int quads(String type) { return FrameLog.quadCounts().getOrDefault(type, 0); }

    @Test void worldEffectsDrawBlushFacesOreTurnsHeartsAndTheAmbush() throws Exception {
        start();
        String cheeks = "entity_translucent_emissive(tsundereblocks:textures/effect/cheeks.png)", blocks = "cutout(minecraft:textures/atlas/blocks.png)";
        // The furnace left idle sulks: a blush face (cheeks and eyes) on its front.
        seen(run("setblock 2 64 0 minecraft:furnace[facing=west]", "use 2 64 0", "close"), "Reaction[pos=2, 64, 0, kind=3");
        run("setblock 3 64 -2 minecraft:iron_ore", "setblock 3 64 -3 minecraft:iron_ore", "give minecraft:iron_pickaxe", "tp 0.5 64 0.5 -90 0", "frame");
        // Before the vein turns: one cheeks quad, the furnace's, and two heart-surface quads.
        assertEquals(1, quads(cheeks));
        assertEquals(2, quads("tsundere_heart_surface"));
        // Block quads before the ore turns, so the turned ore's own quads show as an increase.
        int ground = quads(blocks);
        // The first vein turns shy: its ore turns its face away (with a blush face) and shows a heart.
        seen(run("hold-attack 3 64 -2 10", "tp 0.5 64 0.5 -90 0", "frame"), "packet -> Alice: OreSkin[pos=3, 64, -2", "Reaction[pos=3, 64, -3, kind=5");
        assertTrue(quads(blocks) > ground && quads(cheeks) > 1, FrameLog.summary());
        assertTrue(quads("tsundere_heart_waves") > 0 && quads("tsundere_heart_surface") > 100, FrameLog.summary());
        // The break ambush: the home chest flies by with blushing cheeks, gone after 18 ticks.
        run("hold 1"); // the poppy goes to the free slot
        // This foreign chest is close enough to set off the ambush.
        homeAndForeignChest("-1 64 -1");
        run("tick 1", "tp 0.5 64 0.5 90 0", "frame");
        assertTrue(FrameLog.objects().contains("item minecraft:chest"), FrameLog.summary());
        // 21 ticks in all, past the 18-tick flight.
        run("tick 20", "frame");
        assertFalse(FrameLog.objects().contains("item minecraft:chest"), FrameLog.summary());
    }
}
