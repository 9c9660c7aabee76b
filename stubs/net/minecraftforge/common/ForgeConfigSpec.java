// Stand-in for the host (the game and Forge), written for this mod: not the host's own code.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ForgeConfigSpec(Map<String, ConfigValue<?>> values) { this.values = values; }

    /** Values by dotted path (pushed sections joined with dots), in definition order. */
    public Map<String, ConfigValue<?>> getValues() { return values; }

    /**
     * Plumbing: reads "key = value" lines ("[a.b]" opens a section, "#" starts a comment). Unknown keys
     * are ignored; a value that does not parse or is out of range falls back to the default, as Forge corrects it.
     */
    public void load(List<String> lines) {
        String section = "";
        for (String raw : lines) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) { section = line.substring(1, line.length() - 1).strip() + "."; continue; }
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            ConfigValue<?> v = values.get(section + unquote(line.substring(0, eq)));
            if (v != null) v.parse(unquote(line.substring(eq + 1)));
        }
    }

    private static String unquote(String s) {
        s = s.strip();
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();

        /** Comments only annotate the config file, which the stand-in does not write. */
        public Builder comment(String... lines) { return this; }
        public Builder push(String name) { path.add(name); return this; }
        public Builder pop() { path.remove(path.size() - 1); return this; }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(key(name), def));
        }
        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(key(name), def, min, max));
        }
        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(key(name), def, min, max));
        }
        public ForgeConfigSpec build() { return new ForgeConfigSpec(values); }

        private String key(String name) { return path.isEmpty() ? name : String.join(".", path) + "." + name; }
        private <V extends ConfigValue<?>> V add(V v) {
            if (values.putIfAbsent(v.getPath(), v) != null) throw new IllegalArgumentException("Config value defined twice: " + v.getPath());
            return v;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T def;
        private final Function<String, T> reader;
        private final Predicate<T> valid;
        private T value;

        ConfigValue(String path, T def, Function<String, T> reader, Predicate<T> valid) {
            this.path = path; this.def = def; this.reader = reader; this.valid = valid;
        }

        /** The loaded value, or the default until one is loaded. */
        @Override public T get() { return value != null ? value : def; }
        /**
         * An invalid value becomes the default here; Forge's set stores it as given and throws
         * before the config is loaded.
         */
        public void set(T v) { value = valid.test(v) ? v : def; }
        public T getDefault() { return def; }
        public String getPath() { return path; }

        void parse(String text) {
            T v;
            try { v = reader.apply(text); } catch (RuntimeException e) { v = def; }
            set(v == null ? def : v);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean def) {
            super(path, def, s -> s.equals("true") ? Boolean.TRUE : s.equals("false") ? Boolean.FALSE : null, v -> true);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int def, int min, int max) {
            super(path, def, Integer::valueOf, v -> v >= min && v <= max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double def, double min, double max) {
            super(path, def, Double::valueOf, v -> v >= min && v <= max);
        }
    }
}
