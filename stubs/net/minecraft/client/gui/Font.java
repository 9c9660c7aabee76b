// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Text measuring with a fixed glyph width; drawing goes through GuiGraphics. */
public class Font {
    public static final int GLYPH_WIDTH = 6;

    /**
     * Width here is code points times six; the game's Font sums each glyph's own advance, so
     * narrow letters differ.
     */
    public int m_92895_(String text) { return text.codePointCount(0, text.length()) * GLYPH_WIDTH; }
    public int m_92852_(Component text) { return m_92895_(text.getString()); }
    public int m_92724_(FormattedCharSequence text) { return m_92895_(text.text()); }

    /** Word-wraps the text into lines no wider than maxWidth (a word longer than a line is cut). */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int max = Math.max(1, maxWidth / GLYPH_WIDTH);
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > max) { lines.add(FormattedCharSequence.of(line.toString())); line.setLength(0); }
                while (word.length() > max) { lines.add(FormattedCharSequence.of(word.substring(0, max))); word = word.substring(max); }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(FormattedCharSequence.of(line.toString()));
        }
        return lines;
    }
}
