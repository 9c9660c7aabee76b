/*
 * Plays a chest or furnace voice line with a subtitle for a named block event. Each known event
 * maps to a calm or bright reaction listing candidate lines. say passes a per-scene gate and a
 * voice permit, chooses a line, then plays it either to nearby players once per scene or privately
 * with the subtitle only for this player. It returns false only for events with no reaction.
 */
package dev.obrofen;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

public final class BlockVoices {
    /**
     * sound is the sound name, and caption is the subtitle key part; interjections leave it empty.
     */
    private record Line(String sound, String caption) {}
    private record Reaction(boolean calm, List<Line> lines) {}
    private static final String PREFIX = "subtitle.tsundereblocks.";
    private static final String STATE = "NyaBlockVoices41";
    /**
     * For example, line("threat") gives sound block_threat and caption block_voice_threat.
     */
    private static Line line(String name) { return new Line("block_" + name, "block_voice_" + name); }
    private static Line interjection(String name) { return new Line("block_" + name, ""); }
    private static Reaction calm(Line... lines) { return new Reaction(true, List.of(lines)); }
    private static Reaction bright(Line... lines) { return new Reaction(false, List.of(lines)); }
    private static final Line EH = interjection("eh");
    private static final Line SURPRISED = interjection("surprised");
    private static final Line HMM = interjection("hmm");
    private static final Line TSK = interjection("tsk");
    private static final Line BLUSH = line("not_blushing");
    private static final Line USUAL = line("as_usual");
    private static final Line THREAT = line("threat");
    private static final Line TONE = line("tone");
    private static final Line WORK = line("work");

    /**
     * Any event not starting with chest_ is voiced with the furnace family.
     */
    private static final Map<String, Reaction> REACTIONS = Map.ofEntries(
        Map.entry("chest_welcome", calm(USUAL, HMM)),
        Map.entry("chest_gift", calm(BLUSH, SURPRISED, EH)),
        Map.entry("chest_food", calm(USUAL, HMM, BLUSH)),
        Map.entry("chest_home", calm(USUAL, HMM)),
        Map.entry("chest_empty_follow", calm(EH, SURPRISED, HMM)),
        Map.entry("chest_refuse", calm(TONE, TSK, HMM)),
        Map.entry("chest_cling", bright(TONE, TSK, EH)),
        Map.entry("chest_chase", bright(THREAT, TONE, new Line("scold", ""))),
        Map.entry("chest_throw_start", bright(THREAT, TONE, new Line("scold", ""))),
        Map.entry("chest_throw_cry", bright(SURPRISED, EH)),
        Map.entry("chest_throw_leave", bright(TSK, HMM)),
        Map.entry("furnace_idle", calm(TSK, TONE, HMM)),
        Map.entry("furnace_start", calm(WORK, HMM)),
        Map.entry("furnace_fire", bright(THREAT, TONE, TSK)),
        Map.entry("furnace_ash", bright(TSK, TONE, THREAT)),
        Map.entry("furnace_spoiled", bright(TSK, EH)));

    public static boolean say(ServerPlayer p, BlockPos pos, String event) {
        Reaction reaction = REACTIONS.get(event);
        if (reaction == null) return false;
        // This gate is keyed by event and player, so each player gets one try per event per scene;
        // later calls still report the event as handled.
        if (!Speech.sceneOnce(p, pos, "block_attempt_" + event + "_" + p.m_20148_())) return true;
        String family = event.startsWith("chest_") ? "chest" : "furnace";
        // A refusal always plays the huff line, and nearby players hear it only once per scene.
        if (event.equals("chest_refuse")) {
            if (Speech.sceneOnce(p, pos, event)) Speech.nearbyVoice(p, pos, family, "huff", 1.4F, PREFIX + Speech.caption(p, event, "huff"));
            return true;
        }
        // Routine events that aren't permitted a voice still get a private subtitle.
        boolean routine = event.equals("chest_welcome") || event.equals("chest_home")
            || event.equals("furnace_start");
        // Unpermitted routine events still show this player a subtitle; unpermitted others stay
        // silent.
        if (!Speech.permit(p, family, event, routine, 0.45F)) {
            if (routine) ModNetwork.say(p, pos, PREFIX + Speech.caption(p, event, ""));
            return true;
        }
        String selected = Speech.choose(p, family + "_voices", reaction.lines.stream().map(Line::sound).toList());
        String caption = Speech.caption(p, event, selected);
        // Bright reactions, and these calm events, are heard by nearby players once per scene; the
        // rest play privately with a private subtitle.
        boolean shared = !reaction.calm || event.equals("chest_refuse") || event.equals("chest_gift")
            || event.equals("chest_food") || event.equals("chest_empty_follow");
        if (shared) {
            if (!Speech.sceneOnce(p, pos, event)) return true;
            Speech.nearbyVoice(p, pos, family, selected, 1.4F, PREFIX + caption);
        } else {
            Speech.privateVoice(p, pos, family, selected, 1.4F);
            ModNetwork.say(p, pos, PREFIX + caption);
        }
        return true;
    }

    private BlockVoices() {}
}
