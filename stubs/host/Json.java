// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A small JSON reader: objects become Maps (in order), arrays Lists, then String, Double (or Long), Boolean or null. */
public final class Json {
    private final String s;
    private int i;

    private Json(String s) { this.s = s; }

    public static Object parse(String text) {
        Json j = new Json(text);
        Object v = j.value();
        if (j.skip() < text.length()) throw j.error("trailing text");
        return v;
    }

    private int skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; return i; }
    private IllegalArgumentException error(String what) { return new IllegalArgumentException("JSON: " + what + " at " + i); }
    private void expect(char c) { if (skip() >= s.length() || s.charAt(i) != c) throw error("expected '" + c + "'"); i++; }

    private Object value() {
        if (skip() >= s.length()) throw error("unexpected end");
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>(); i++;
            if (skip() < s.length() && s.charAt(i) == '}') { i++; return m; }
            do { skip(); String k = string(); expect(':'); m.put(k, value()); } while (more('}'));
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>(); i++;
            if (skip() < s.length() && s.charAt(i) == ']') { i++; return l; }
            do l.add(value()); while (more(']'));
            return l;
        }
        if (c == '"') return string();
        for (String w : new String[] {"true", "false", "null"})
            if (s.startsWith(w, i)) { i += w.length(); return w.equals("null") ? null : Boolean.valueOf(w.equals("true")); }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        if (start == i) throw error("unexpected '" + c + "'");
        String n = s.substring(start, i);
        // Digits with an optional leading minus give a Long and anything else a Double, so 12
        // gives Long 12 and 1e3 gives 1000.0; unlike standard JSON, this also accepts +1 (as 1.0)
        // and 01 (as Long 1).
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
    }

    private boolean more(char close) {
        if (skip() < s.length() && s.charAt(i) == ',') { i++; return true; }
        expect(close);
        return false;
    }

    private String string() {
        if (s.charAt(i) != '"') throw error("expected a string");
        StringBuilder b = new StringBuilder();
        for (i++; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') { i++; return b.toString(); }
            if (c != '\\') { b.append(c); continue; }
            char e = s.charAt(++i);
            // Escapes not listed below keep the character after the backslash, so \q gives q,
            // while standard JSON accepts only the listed escapes and \" \\ \/.
            switch (e) {
                case 'n' -> b.append('\n'); case 't' -> b.append('\t'); case 'r' -> b.append('\r');
                case 'b' -> b.append('\b'); case 'f' -> b.append('\f');
                case 'u' -> { b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
                default -> b.append(e);
            }
        }
        throw error("unterminated string");
    }
}
