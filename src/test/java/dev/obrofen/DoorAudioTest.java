package dev.obrofen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DoorAudioTest {
    @Test void clipNamesArePaddedAndClip56HasNoLength() {
        assertEquals("door_07", DoorAudio.name(7));
        assertEquals("door_71", DoorAudio.name(71));
        assertEquals(72, DoorAudio.TICKS.length);
        assertEquals(0, DoorAudio.TICKS[56]);
    }
}
