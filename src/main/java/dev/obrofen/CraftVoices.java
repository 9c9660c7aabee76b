/*
 * Picks and delivers a voice line for a crafting event. Each event name maps to a pool of sound
 * and caption pairs. say passes each request through Speech's once-per-scene and permission checks
 * and through random gates before a sound is chosen. Calm events reach only the player, while the
 * others may play a voice nearby. Unknown events return false, and every known event returns true,
 * whether or not anything was said.
 */
package dev.obrofen;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

public final class CraftVoices {
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    private static final double SOUND_CHANCE = 0.4;
    private record Line(String sound, String caption) {
    }

    private static Line line(String s, String caption) {
        // Both parts get the craft_voice_ prefix, so line("ulalala", "welcome_back") gives sound
        // craft_voice_ulalala and caption craft_voice_welcome_back.
        return new Line("craft_voice_" + s, "craft_voice_" + caption);
    }

    private static final Map<String, List<Line>> POOLS = Map.ofEntries(
            Map.entry("craft_hello", List.of(line("welcome", "welcome"))),
            Map.entry("craft_return", List.of(line("welcome", "welcome"), line("ulalala", "welcome_back"))),
            Map.entry("craft_empty", List.of(line("grunt1", "empty"), line("grunt2", "empty"), line("grunt3", "empty"), line("grunt4", "empty"))),
            Map.entry("craft_work", List.of(line("grunt1", "working"), line("grunt2", "working"), line("grunt3", "working"), line("grunt4", "working"), line("one_two", "one_two"))),
            Map.entry("craft_panic", List.of(line("not_good", "not_good"), line("wait", "wait"))),
            Map.entry("craft_confused", List.of(line("not_good", "not_good"), line("surprise", "confused"))),
            Map.entry("craft_sorry", List.of(line("okay", "sorry"), line("surprise", "sorry"))),
            Map.entry("craft_proud", List.of(line("tada", "tada"), line("praise", "praise"), line("proud_laugh", "proud"), line("ulalala", "proud"))),
            Map.entry("craft_drop", List.of(line("wait", "drop"), line("surprise", "drop"))),
            Map.entry("craft_flight", List.of(line("play", "play"), line("best", "best"), line("faito", "best"), line("cheer", "cheer"), line("chuckle", "play"))),
            Map.entry("craft_caught", List.of(line("okay", "caught"), line("chuckle", "caught"), line("proud_laugh", "caught"))),
            Map.entry("craft_cashback", List.of(line("praise", "cashback"), line("tada", "cashback"), line("ulalala", "cashback"))));

    public static boolean say(ServerPlayer p, BlockPos pos, String event) {
        List<Line> pool = POOLS.get(event);
        if (pool == null) return false;
        // The scene key includes the player id, so each player has their own once-check per event.
        if (!Speech.sceneOnce(p, pos, "craft_attempt_" + event + "_" + p.m_20148_())) return true;
        boolean work = event.equals("craft_work");
        // craft_work and craft_proud are skipped half the time, and return, empty and panic go
        // through only when a random value falls below CRAFT_CHAT; a setting of 0.25 lets about a
        // quarter through.
        if (work || event.equals("craft_proud")) if (RANDOM.m_188499_()) return true;
        if (event.equals("craft_return") || event.equals("craft_empty") || event.equals("craft_panic"))
            if (RANDOM.m_188500_() >= ModConfig.CRAFT_CHAT.get()) return true;
        // craft_empty counts as calm for delivery but is not passed to permit as calm.
        boolean calm = work || event.equals("craft_hello") || event.equals("craft_return") || event.equals("craft_empty") || event.equals("craft_proud");
        if (!Speech.permit(p, "craft", event, calm && !event.equals("craft_empty"), work ? .3F : .6F)) {
            // On refusal, every event except craft_work still shows a caption, chosen with an
            // empty sound so no SPOKEN number is pinned.
            if (!work) ModNetwork.say(p, pos, "subtitle.tsundereblocks." + Speech.caption(p, event, ""));
            return true;
        }
        String chosen = Speech.choose(p, "craft_voices", pool.stream().map(Line::sound).toList());
        String caption = "subtitle.tsundereblocks." + Speech.caption(p, event, chosen);
        // The sound plays with a 40% chance, while the caption is shown either way.
        boolean playSound = RANDOM.m_188500_() < SOUND_CHANCE;
        if (calm) {
            if (playSound) Speech.privateVoice(p, pos, "craft", chosen, 1.1F);
            ModNetwork.say(p, pos, caption);
        } else {
            // Non-calm events need a second scene check, keyed by the event alone without the
            // player id, before anything is said.
            if (!Speech.sceneOnce(p, pos, event)) return true;
            if (playSound) Speech.nearbyVoice(p, pos, "craft", chosen, 1.1F, caption);
            else ModNetwork.say(p, pos, caption);
        }
        return true;
    }

    private CraftVoices() {
    }
}
