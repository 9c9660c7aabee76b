// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraft.locale;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The loaded translations (key to text). */
public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new ConcurrentHashMap<>();

    public static Language m_128107_() { return INSTANCE; }
    public String m_6834_(String key) { return entries.getOrDefault(key, key); }
    /** Stand-in plumbing: adds these translations (later loads win). */
    public static void load(Map<String, String> translations) { INSTANCE.entries.putAll(translations); }
}
