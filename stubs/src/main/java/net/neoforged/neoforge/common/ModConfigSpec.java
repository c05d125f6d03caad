// Stand-in for NeoForge's config spec: typed values with defaults and ranges, loaded from and saved to a TOML file.
package net.neoforged.neoforge.common;

import net.neoforged.fml.config.IConfigSpec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private volatile Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /**
     * Reads each value from the file; a missing or invalid entry (wrong type, out of range, unknown enum name) takes
     * its default. The file is written back when it was missing or anything had to be corrected.
     */
    @Override
    public synchronized void load(Path file) {
        this.file = file;
        Map<String, String> raw = new LinkedHashMap<>();
        boolean dirty = !Files.exists(file);
        if (!dirty) {
            try {
                raw = Toml.read(Files.readAllLines(file, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not read config " + file, e);
            }
        }
        for (ConfigValue<?> value : values) {
            if (!value.load(raw.get(value.key))) {
                dirty = true;
            }
        }
        if (dirty) {
            save();
        }
    }

    /** Writes every value to the file; before the spec is registered there is no file and nothing is written. */
    public synchronized void save() {
        Path target = file;
        if (target == null) {
            return;
        }
        try {
            if (target.getParent() != null) {
                Files.createDirectories(target.getParent());
            }
            Files.writeString(target, Toml.write(values), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not write config " + target, e);
        }
    }

    /** Builds a spec of top-level keys. */
    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * The key is kept whole as one top-level key in this stub, so a dotted key such as "a.b"
         * stays a single flat entry, while NeoForge splits a path on dots into nested sections.
         */
        public <T> ConfigValue<T> define(String key, T defaultValue) {
            Objects.requireNonNull(defaultValue, "Default value can not be null");
            return add(new ConfigValue<>(key, defaultValue));
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(key, defaultValue));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String key, V defaultValue) {
            return add(new EnumValue<>(key, defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            checkRange(defaultValue, min, max, key);
            return add(new IntValue(key, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            checkRange(defaultValue, min, max, key);
            return add(new DoubleValue(key, defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> existing : values) {
                if (existing.key.equals(value.key)) {
                    throw new IllegalArgumentException("Config value " + value.key + " is defined twice");
                }
            }
            values.add(value);
            return value;
        }

        private static <N extends Comparable<N>> void checkRange(N value, N min, N max, String key) {
            if (min.compareTo(max) > 0) {
                throw new IllegalArgumentException("Range min must be less than or equal to max for " + key);
            }
            if (value.compareTo(min) < 0 || value.compareTo(max) > 0) {
                throw new IllegalArgumentException("Default of " + key + " is outside its range");
            }
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final String key;
        private final T defaultValue;
        private volatile T value;

        ConfigValue(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }

        /** The current value; the default until the spec is loaded. */
        @Override
        public T get() {
            // A value read before the spec is loaded gives its default in this stub, unlike
            // NeoForge, which throws an IllegalStateException when a config value is read before
            // its config is loaded.
            T current = value;
            return current != null ? current : defaultValue;
        }

        /** Changes the value in memory; the spec's save writes it to the file. */
        public void set(T value) {
            this.value = Objects.requireNonNull(value, "Config value can not be set to null");
        }

        public T getDefault() {
            return defaultValue;
        }

        /** Loads from the raw TOML text; returns false when the default had to be used. */
        boolean load(String raw) {
            T parsed = raw == null ? null : parse(raw);
            if (parsed == null) {
                value = defaultValue;
                return false;
            }
            value = parsed;
            return true;
        }

        /** Parses a raw TOML value, or null when it is not a valid value for this entry. */
        @SuppressWarnings("unchecked")
        T parse(String raw) {
            Object parsed = Toml.parseScalar(raw);
            if (parsed == null) {
                return null;
            }
            if (defaultValue instanceof Integer && parsed instanceof Long l && l == l.intValue()) {
                parsed = l.intValue();
            } else if (defaultValue instanceof Double && parsed instanceof Long l) {
                parsed = l.doubleValue();
            }
            return defaultValue.getClass().isInstance(parsed) ? (T) parsed : null;
        }

        String format(T v) {
            return Toml.formatScalar(v);
        }

        List<String> describe() {
            return List.of();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String key, boolean defaultValue) {
            super(key, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String key, int defaultValue, int min, int max) {
            super(key, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer parse(String raw) {
            Integer parsed = super.parse(raw);
            return parsed != null && parsed >= min && parsed <= max ? parsed : null;
        }

        @Override
        List<String> describe() {
            return List.of("Range: " + min + " ~ " + max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String key, double defaultValue, double min, double max) {
            super(key, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Double parse(String raw) {
            Double parsed = super.parse(raw);
            return parsed != null && !parsed.isNaN() && parsed >= min && parsed <= max ? parsed : null;
        }

        @Override
        List<String> describe() {
            return List.of("Range: " + min + " ~ " + max);
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> clazz;

        EnumValue(String key, T defaultValue) {
            super(key, defaultValue);
            this.clazz = defaultValue.getDeclaringClass();
        }

        /** Enum values are stored by constant name; reading ignores case. */
        @Override
        T parse(String raw) {
            Object parsed = Toml.parseScalar(raw);
            if (!(parsed instanceof String name)) {
                return null;
            }
            for (T constant : clazz.getEnumConstants()) {
                if (constant.name().equalsIgnoreCase(name)) {
                    return constant;
                }
            }
            return null;
        }

        @Override
        String format(T v) {
            return Toml.formatScalar(v.name());
        }

        @Override
        List<String> describe() {
            StringBuilder allowed = new StringBuilder("Allowed Values: ");
            T[] constants = clazz.getEnumConstants();
            for (int i = 0; i < constants.length; i++) {
                allowed.append(i == 0 ? "" : ", ").append(constants[i].name());
            }
            return List.of(allowed.toString());
        }
    }

    /** A small TOML reader and writer for top-level values. */

    static final class Toml {
        private Toml() {
        }

        /** Maps each key to its raw value text (comments stripped). */
        static Map<String, String> read(List<String> lines) {
            Map<String, String> out = new LinkedHashMap<>();
            for (String line : lines) {
                String text = stripComment(line).trim();
                int eq = indexOutsideQuotes(text, '=');
                if (eq > 0) {
                    out.put(unquoteKey(text.substring(0, eq).trim()), text.substring(eq + 1).trim());
                }
            }
            return out;
        }

        static String write(List<ConfigValue<?>> values) {
            StringBuilder out = new StringBuilder();
            for (ConfigValue<?> value : values) {
                writeValue(out, value);
            }
            return out.toString();
        }

        private static <T> void writeValue(StringBuilder out, ConfigValue<T> value) {
            for (String line : value.describe()) {
                out.append('#').append(line).append('\n');
            }
            out.append(value.key).append(" = ").append(value.format(value.get())).append('\n');
        }

        static String formatScalar(Object value) {
            if (value instanceof String s) {
                StringBuilder out = new StringBuilder("\"");
                for (char c : s.toCharArray()) {
                    switch (c) {
                        case '"' -> out.append("\\\"");
                        case '\\' -> out.append("\\\\");
                        case '\n' -> out.append("\\n");
                        case '\t' -> out.append("\\t");
                        case '\r' -> out.append("\\r");
                        default -> {
                            if (c < 0x20) {
                                out.append(String.format(Locale.ROOT, "\\u%04X", (int) c));
                            } else {
                                out.append(c);
                            }
                        }
                    }
                }
                return out.append('"').toString();
            }
            return String.valueOf(value);
        }

        /** A Boolean, Long, Double or String for a TOML scalar, or null when the text is not one. */
        static Object parseScalar(String raw) {
            String text = raw.trim();
            if (text.isEmpty()) {
                return null;
            }
            if (text.equals("true")) {
                return Boolean.TRUE;
            }
            if (text.equals("false")) {
                return Boolean.FALSE;
            }
            if (text.startsWith("\"")) {
                return unescape(text);
            }
            if (text.startsWith("'")) {
                return text.length() >= 2 && text.endsWith("'") ? text.substring(1, text.length() - 1) : null;
            }
            String number = text.replace("_", "");
            try {
                if (number.matches("[+-]?\\d+")) {
                    return Long.parseLong(number);
                }
                if (number.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
                    return Double.parseDouble(number);
                }
            } catch (NumberFormatException e) {
                return null;
            }
            return null;
        }

        private static String unescape(String text) {
            if (text.length() < 2 || !text.endsWith("\"")) {
                return null;
            }
            StringBuilder out = new StringBuilder();
            for (int i = 1; i < text.length() - 1; i++) {
                char c = text.charAt(i);
                if (c == '"') {
                    return null;
                }
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                if (++i >= text.length() - 1) {
                    return null;
                }
                char e = text.charAt(i);
                switch (e) {
                    case '"' -> out.append('"');
                    case '\\' -> out.append('\\');
                    case 'n' -> out.append('\n');
                    case 't' -> out.append('\t');
                    case 'r' -> out.append('\r');
                    case 'b' -> out.append('\b');
                    case 'f' -> out.append('\f');
                    case 'u' -> {
                        if (i + 4 >= text.length()) {
                            return null;
                        }
                        try {
                            out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                        } catch (NumberFormatException ex) {
                            return null;
                        }
                        i += 4;
                    }
                    default -> {
                        return null;
                    }
                }
            }
            return out.toString();
        }

        private static String stripComment(String line) {
            int hash = indexOutsideQuotes(line, '#');
            return hash < 0 ? line : line.substring(0, hash);
        }

        private static int indexOutsideQuotes(String text, char target) {
            boolean inDouble = false;
            boolean inSingle = false;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (inDouble) {
                    if (c == '\\') {
                        i++;
                    } else if (c == '"') {
                        inDouble = false;
                    }
                } else if (inSingle) {
                    if (c == '\'') {
                        inSingle = false;
                    }
                } else if (c == '"') {
                    inDouble = true;
                } else if (c == '\'') {
                    inSingle = true;
                } else if (c == target) {
                    return i;
                }
            }
            return -1;
        }

        private static String unquoteKey(String key) {
            boolean quoted = key.length() >= 2
                    && (key.startsWith("\"") && key.endsWith("\"") || key.startsWith("'") && key.endsWith("'"));
            return quoted ? key.substring(1, key.length() - 1) : key;
        }
    }
}
