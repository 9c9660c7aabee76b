/*
 * Rebuilds, from the mod's tables and fixed lists, every translation key the code can form, then
 * loads en_us.json from the test classpath and asserts none is absent or blank. Counts come from
 * private fields read by reflection and from tables such as DoorAudio.TICKS and
 * LighterCompanion.CAPTIONS. Adding a variant there without a lang line therefore fails the test.
 */
package dev.obrofen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Every translation key the mod's code can build has a line in the English lang file. */
class LangKeysTest {
    /**
     * Prefix shared by every subtitle key built below.
     */
    private static final String S = "subtitle.tsundereblocks.";

    /** The lang file's keys and texts; it is a flat object of string pairs. */
    private static Map<String, String> lang() throws Exception {
        // getResourceAsStream returns null when the file is not on the classpath, hence the assert
        // before reading.
        try (InputStream in = LangKeysTest.class.getResourceAsStream("/assets/tsundereblocks/lang/en_us.json")) {
            assertNotNull(in, "lang file on the classpath");
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> out = new HashMap<>();
            // Matches each "key": "value" pair and allows backslash escapes inside either string.
            // Escapes are kept as written, not decoded, which is enough to test whether a key is
            // present.
            Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
            while (m.find()) out.put(m.group(1), m.group(2));
            return out;
        }
    }

    private static void add(List<String> keys, String prefix, String... names) {
        for (String n : names) keys.add(prefix + n);
    }

    private static void numbered(List<String> keys, String event, int from, int to) {
        for (int i = from; i <= to; i++) keys.add(S + event + "_" + i);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> owner, String name) throws Exception {
        var f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(null);
    }

    static List<String> keys() throws Exception {
        List<String> keys = new ArrayList<>();
        // Dialogue: every counted event gets variants _1.._n; BlockVoices' furnace_spoiled is not counted.
        Map<String, Integer> counts = field(Dialogue.class, "COUNTS");
        // An event with count 3 adds keys ending _1, _2 and _3.
        counts.forEach((event, n) -> numbered(keys, event, 1, n));
        add(keys, S, "furnace_spoiled", "chest_slam", "chest_jealous", "home_bound", "home_single", "home_foreign",
                "furnace_not_done", "furnace_scene_2", "furnace_no_space", "bed_no_space");
        // Jealousy.check / breakScene / ChestTantrums.failureReason, as SceneCommands and Jealousy send them.
        String[] target = {"disabled", "player", "sneaking", "no_home", "active", "pending", "single", "own_home",
                "other_player", "protected", "locked", "far", "rhythm", "cooldown"};
        // The same reasons are added under both chest_check_ and chest_break_; each prefix then
        // gets its own extra reasons.
        add(keys, S + "chest_check_", target);
        add(keys, S + "chest_check_", "ready", "look");
        add(keys, S + "chest_break_", target);
        add(keys, S + "chest_break_", "creative", "griefing", "open", "unknown", "busy", "chance", "changed");
        add(keys, S + "chest_scene_", "player", "active", "no_home", "open", "ammo", "space");
        // ShyVeins
        numbered(keys, "ore_touch", 1, 3); numbered(keys, "ore_after", 1, 3); numbered(keys, "ore_heart", 1, 3);
        numbered(keys, "ore_line", 1, 11); numbered(keys, "ore_unlocked", 1, 3);
        // TntVoices: ignition cues, ShyTnt's idle and flint clips, explosion, fizzle and aftermath.
        for (int roll = 0; roll < 3; roll++) keys.add(S + "tnt_" + TntVoices.ignitionCue(roll));
        add(keys, S + "tnt_", "afraid", "dizzy", "ah", "oh", "hic", "explode_1", "explode_2",
                "puff_1", "puff_2", "whine_1", "whine_2", "done");
        // LighterClient: variants 0..2, and one caption per LighterCompanion cue.
        numbered(keys, "lighter_tease", 0, 2); numbered(keys, "lighter_laugh", 0, 2);
        keys.add(S + "lighter_cool");
        add(keys, S + "lighter_reaction_", LighterCompanion.CAPTIONS);
        // DoorFace: every clip line but 56, which has no clip.
        for (int n = 1; n < DoorAudio.TICKS.length; n++) if (n != 56) keys.add(S + DoorAudio.name(n));
        // MommyBed lines and BedChatter's bed_talk_<id>_<variant>.
        add(keys, S + "bed_", "chase", "blanket", "push", "escape", "done", "joke");
        // The length of SOUNDS gives the number of bed talk ids, and each id has variants 1 to 3,
        // such as bed_talk_0_1.
        int ids = ((String[]) field(BedChatter.class, "SOUNDS")).length;
        for (int id = 0; id < ids; id++) numbered(keys, "bed_talk_" + id, 1, 3);
        add(keys, "gui.tsundereblocks.", "bond", "wakefulness", "catch", "cashback");
        add(keys, "command.tsundereblocks.", "rhythm_off", "rhythm_paused", "rhythm_quiet", "rhythm_active",
                "chest_scene_scheduled");
        add(keys, "entity.tsundereblocks.", "walking_chest", "running_furnace", "mommy_bed", "shy_tnt", "ore_pet",
                "jealous_chest", "chest_thrown_item");
        return keys;
    }

    @Test void everyKeyTheCodeBuildsIsTranslated() throws Exception {
        Map<String, String> lang = lang();
        List<String> missing = new ArrayList<>();
        // An absent key falls back to a blank value, so it is reported the same way as a key whose
        // text is only whitespace.
        for (String key : keys()) if (lang.getOrDefault(key, "").isBlank()) missing.add(key);
        // Comparing with an empty list puts every missing key in one failure message.
        assertEquals(List.of(), missing);
    }
}
