/*
 * Holds a TICKS table of 72 numbers and formats door sound names from an index.
 */
package dev.obrofen;

import java.util.Locale;

public final class DoorAudio {
    public static final int[] TICKS = {
            0, 20, 32, 31, 56, 77, 97, 115, 65, 69, 100, 61, 60, 83, 96, 71, 45, 65, 80, 72,
            72, 56, 45, 69, 87, 67, 61, 85, 80, 80, 80, 67, 116, 80, 147, 34, 87, 115,
            89, 52, 52, 87, 147, 85, 96, 61, 89, 129, 21, 26, 37, 21, 26, 23, 23, 26,
            0, 45, 58, 42, 33, 33, 25, 25, 53, 38, 85, 51, 140, 142, 142, 159
    };

    public static String name(int n) {
        // Pads to two digits, so 7 gives door_07, while 100 or more simply prints wider.
        return String.format(Locale.ROOT, "door_%02d", n);
    }
}
