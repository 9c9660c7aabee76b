/*
 * Builds caption keys of the form event_N for dialogue events. COUNTS gives how many numbered
 * variants an event has, and SPOKEN pins the number for a given event and sound pair, so the
 * caption matches the sound that plays. An event missing from COUNTS is returned unchanged by both
 * methods.
 */
package dev.obrofen;

import java.util.ArrayList;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

public final class Dialogue {
    private static final RandomSource RANDOM = RandomSource.m_216327_();
    private static final Map<String, Integer> COUNTS = Map.ofEntries(
            Map.entry("furnace_start", 2), Map.entry("furnace_idle", 2), Map.entry("furnace_fire", 3), Map.entry("furnace_ash", 3),
            Map.entry("chest_refuse", 2), Map.entry("chest_welcome", 2), Map.entry("chest_gift", 2), Map.entry("chest_cling", 2), Map.entry("chest_food", 2), Map.entry("chest_chase", 3), Map.entry("chest_home", 2),
            Map.entry("chest_throw_start", 3), Map.entry("chest_empty_follow", 1), Map.entry("chest_throw_cry", 1), Map.entry("chest_throw_leave", 1),
            Map.entry("craft_hello", 2), Map.entry("craft_return", 2), Map.entry("craft_empty", 2), Map.entry("craft_panic", 3), Map.entry("craft_work", 2),
            Map.entry("craft_confused", 3), Map.entry("craft_sorry", 2), Map.entry("craft_proud", 4), Map.entry("craft_drop", 1),
            Map.entry("craft_flight", 3), Map.entry("craft_caught", 1), Map.entry("craft_cashback", 1));

    private static final Map<String, Integer> SPOKEN = Map.ofEntries(
            Map.entry("craft_proud:craft_voice_tada", 1), Map.entry("craft_proud:craft_voice_praise", 2),
            Map.entry("craft_proud:craft_voice_proud_laugh", 3), Map.entry("craft_proud:craft_voice_ulalala", 4),
            Map.entry("craft_work:craft_voice_one_two", 2),
            Map.entry("craft_flight:craft_voice_play", 1), Map.entry("craft_flight:craft_voice_best", 2),
            Map.entry("craft_flight:craft_voice_faito", 2), Map.entry("craft_flight:craft_voice_cheer", 3),
            Map.entry("craft_panic:craft_voice_not_good", 3), Map.entry("craft_confused:craft_voice_not_good", 2),
            Map.entry("chest_refuse:block_tone", 2), Map.entry("chest_cling:block_tone", 2),
            Map.entry("chest_welcome:block_as_usual", 2), Map.entry("chest_gift:block_not_blushing", 2),
            Map.entry("chest_chase:block_threat", 2), Map.entry("chest_throw_start:block_threat", 2),
            Map.entry("furnace_fire:block_tone", 3), Map.entry("furnace_start:block_work", 2));

    /**
     * Unless the event and sound pair is pinned, N is drawn uniformly from 1 to count. For
     * example, furnace_fire with block_tone always gives furnace_fire_3, while any other sound
     * gives one of furnace_fire_1 to furnace_fire_3.
     */
    public static String caption(String event, String sound) {
        Integer count = COUNTS.get(event);
        if (count == null) return event;
        Integer fixed = SPOKEN.get(event + ":" + sound);
        return event + "_" + (fixed != null ? fixed : 1 + RANDOM.m_188503_(count));
    }

    /**
     * Same lookup, but when the pair is not pinned the choice goes to Speech.choose for this
     * player under the key caption_<event>, with every numbered option listed, instead of using
     * the shared random.
     */
    public static String caption(ServerPlayer p, String event, String sound) {
        Integer count = COUNTS.get(event);
        if (count == null) return event;
        Integer fixed = SPOKEN.get(event + ":" + sound);
        if (fixed != null) return event + "_" + fixed;
        ArrayList<String> options = new ArrayList<>();
        for (int i = 1; i <= count; i++) options.add(event + "_" + i);
        return Speech.choose(p, "caption_" + event, options);
    }

    private Dialogue() {
    }
}
