/*
 * Unit checks of BedRules' arithmetic and of BedChatter's line drawing, run without a world. Each
 * test calls the static helpers, or a fresh BedChatter fed by a seeded RandomSource, and asserts
 * exact values or properties over many rounds.
 */
package dev.obrofen;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.util.RandomSource;
import org.junit.jupiter.api.Test;

class BedRulesTest {
    @Test void wakefulnessDecaysAndClicksAreClamped() {
        // One decay scales by 0.995, as the next assert shows. A value as small as 0.003 is
        // expected to come back as exactly 0 rather than 0.003 × 0.995.
        assertEquals(0f, BedRules.decay(0.003f));
        assertEquals(0.995f, BedRules.decay(1f), 1e-6);
        // Two clicks from 0 reach 0.48, and a click from 0.9 is expected to stop at 1 instead of
        // passing it.
        assertEquals(0.48f, BedRules.click(BedRules.click(0)), 1e-6);
        assertEquals(1f, BedRules.click(0.9f));
    }

    @Test void chaseAccelerationRampsToConfiguredSpeed() {
        double max = ModConfig.BED_SPEED.get();
        // The expected values read the live BED_SPEED, so they follow the config. A negative input
        // gives 0.8, 20 gives halfway from 0.8 to that speed, and 400 gives the speed itself.
        assertEquals(0.8, BedRules.acceleration(-5), 1e-9);
        assertEquals(0.8 + (max - 0.8) / 2, BedRules.acceleration(20), 1e-9);
        assertEquals(max, BedRules.acceleration(400), 1e-9);
    }

    @Test void chatterDrawsEveryLineOncePerBagAndNeverRepeatsAcrossBags() {
        // Seed 7 makes all thirty rounds repeatable. Each round builds a fresh BedChatter, so
        // nothing carries over between rounds.
        RandomSource r = RandomSource.m_216335_(7);
        for (int round = 0; round < 30; round++) {
            BedChatter c = new BedChatter();
            Set<String> sounds = new HashSet<>();
            String last = "";
            java.util.Map<String, String> variants = new java.util.HashMap<>();
            // Twelve draws are expected to be one bag with no sound repeated. For a caption such
            // as bed_talk_2_3, splitting on "_" gives "2" at index 2, the line id; ids below 4
            // mark compliments, and the last field is the variant 1 to 3.
            for (int i = 0; i < 12; i++) {
                BedChatter.Line l = c.next(r);
                assertTrue(sounds.add(l.sound()), "no sound twice in one bag");
                assertTrue(l.caption().matches("bed_talk_\\d+_[123]"));
                assertEquals(l.compliment(), Integer.parseInt(l.caption().split("_")[2]) < 4);
                last = l.sound();
                variants.put(l.caption().substring(0, l.caption().lastIndexOf('_')), l.caption());
            }
            // The thirteenth draw opens the next bag. It must not repeat the last sound, nor the
            // caption variant last used for its line id.
            BedChatter.Line again = c.next(r);
            assertNotEquals(last, again.sound(), "a new bag does not start with the line just said");
            String id = again.caption().substring(0, again.caption().lastIndexOf('_'));
            assertNotEquals(variants.get(id), again.caption(), "a line's next variant differs from its last");
        }
    }

    @Test void heardBedOkCountsAsIiyo() {
        RandomSource r = RandomSource.m_216335_(7);
        for (int round = 0; round < 40; round++) {
            BedChatter c = new BedChatter();
            // Hearing bed_ok before any draw is expected to keep bed_iiyo out of the next line,
            // checked over forty fresh chatters.
            c.heard("bed_ok");
            assertNotEquals("bed_iiyo", c.next(r).sound());
        }
    }
}
