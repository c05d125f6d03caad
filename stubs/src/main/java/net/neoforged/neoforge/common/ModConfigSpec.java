// Stand-in for NeoForge's config spec: typed values with defaults and ranges, loaded from and saved to a TOML file.
package net.neoforged.neoforge.common;

import net.neoforged.fml.config.IConfigSpec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private volatile Path file;
    private volatile boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> value : this.values) {
            value.spec = this;
        }
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    /** The file this spec was loaded from, or null before it is registered. */
    public Path getFile() {
        return file;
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
            String text = raw.get(value.key());
            if (!value.load(text)) {
                dirty = true;
            }
        }
        loaded = true;
        if (dirty) {
            save();
        }
    }

    /** Writes every value to the file; before the spec is registered there is no file and nothing is written. */
    @Override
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

    // ==================================================================================
    // Builder
    // ==================================================================================

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> comment = new ArrayList<>();
        private String translation;

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Objects.requireNonNull(defaultValue, "Default value can not be null");
            return add(new ConfigValue<>(fullPath(path), defaultValue));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), defaultValue));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(fullPath(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            checkRange(defaultValue, min, max, path);
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            checkRange(defaultValue, min, max, path);
            return add(new LongValue(fullPath(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            checkRange(defaultValue, min, max, path);
            return add(new DoubleValue(fullPath(path), defaultValue, min, max));
        }

        public Builder comment(String comment) {
            this.comment.addAll(Arrays.asList(comment.split("\n", -1)));
            return this;
        }

        public Builder comment(String... comment) {
            for (String line : comment) {
                comment(line);
            }
            return this;
        }

        public Builder translation(String translationKey) {
            this.translation = translationKey;
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(split(path));
            comment.clear();
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            }
            for (int i = 0; i < count; i++) {
                currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) {
                throw new IllegalStateException("Config builder was not popped back to the top: " + currentPath);
            }
            return new ModConfigSpec(values);
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            return full;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            for (ConfigValue<?> existing : values) {
                if (existing.getPath().equals(value.getPath())) {
                    throw new IllegalArgumentException("Config value " + value.key() + " is defined twice");
                }
            }
            value.comment = List.copyOf(comment);
            value.translation = translation;
            comment.clear();
            translation = null;
            values.add(value);
            return value;
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }

        private static <N extends Comparable<N>> void checkRange(N value, N min, N max, String path) {
            if (min.compareTo(max) > 0) {
                throw new IllegalArgumentException("Range min must be less than or equal to max for " + path);
            }
            if (value.compareTo(min) < 0 || value.compareTo(max) > 0) {
                throw new IllegalArgumentException("Default of " + path + " is outside its range");
            }
        }
    }

    // ==================================================================================
    // Values
    // ==================================================================================

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private volatile T value;
        ModConfigSpec spec;
        List<String> comment = List.of();
        String translation;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
        }

        /** The current value; the default until the spec is loaded. */
        @Override
        public T get() {
            T current = value;
            return current != null ? current : defaultValue;
        }

        /** Changes the value in memory; {@link #save()} or the spec's save writes it to the file. */
        public void set(T value) {
            this.value = Objects.requireNonNull(value, "Config value can not be set to null");
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        public ModConfigSpec getSpec() {
            return spec;
        }

        public String getTranslationKey() {
            return translation;
        }

        public List<String> getComment() {
            return comment;
        }

        public void save() {
            if (spec != null) {
                spec.save();
            }
        }

        String key() {
            return String.join(".", path);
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

        @Override
        public String toString() {
            return key() + "=" + get();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }

        public int getAsInt() {
            return get();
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

    public static class LongValue extends ConfigValue<Long> {
        private final long min;
        private final long max;

        LongValue(List<String> path, long defaultValue, long min, long max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        public long getAsLong() {
            return get();
        }

        @Override
        Long parse(String raw) {
            Long parsed = super.parse(raw);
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

        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        public double getMin() {
            return min;
        }

        public double getMax() {
            return max;
        }

        public double getAsDouble() {
            return get();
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

        EnumValue(List<String> path, T defaultValue) {
            super(path, defaultValue);
            this.clazz = defaultValue.getDeclaringClass();
        }

        public Class<T> getEnumClass() {
            return clazz;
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

    // ==================================================================================
    // A small TOML reader and writer for flat values and [sections]
    // ==================================================================================

    static final class Toml {
        private Toml() {
        }

        /** Maps each dotted key to its raw value text (comments stripped). */
        static Map<String, String> read(List<String> lines) {
            Map<String, String> out = new LinkedHashMap<>();
            String section = "";
            for (String line : lines) {
                String text = stripComment(line).trim();
                if (text.isEmpty()) {
                    continue;
                }
                if (text.startsWith("[") && text.endsWith("]")) {
                    section = unquoteKey(text.substring(1, text.length() - 1).trim());
                    continue;
                }
                int eq = indexOutsideQuotes(text, '=');
                if (eq < 0) {
                    continue;
                }
                String key = unquoteKey(text.substring(0, eq).trim());
                String value = text.substring(eq + 1).trim();
                out.put(section.isEmpty() ? key : section + "." + key, value);
            }
            return out;
        }

        static String write(List<ConfigValue<?>> values) {
            Map<String, List<ConfigValue<?>>> sections = new LinkedHashMap<>();
            sections.put("", new ArrayList<>());
            for (ConfigValue<?> value : values) {
                List<String> path = value.getPath();
                String section = String.join(".", path.subList(0, path.size() - 1));
                sections.computeIfAbsent(section, s -> new ArrayList<>()).add(value);
            }
            StringBuilder out = new StringBuilder();
            for (Map.Entry<String, List<ConfigValue<?>>> section : sections.entrySet()) {
                if (section.getValue().isEmpty()) {
                    continue;
                }
                if (!section.getKey().isEmpty()) {
                    out.append('\n').append('[').append(section.getKey()).append("]\n");
                }
                for (ConfigValue<?> value : section.getValue()) {
                    writeValue(out, value);
                }
            }
            return out.toString();
        }

        private static <T> void writeValue(StringBuilder out, ConfigValue<T> value) {
            for (String line : value.getComment()) {
                out.append('#').append(line).append('\n');
            }
            for (String line : value.describe()) {
                out.append('#').append(line).append('\n');
            }
            List<String> path = value.getPath();
            out.append(path.get(path.size() - 1)).append(" = ").append(value.format(value.get())).append('\n');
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
            if (value instanceof Enum<?> e) {
                return formatScalar(e.name());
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
            StringBuilder out = new StringBuilder();
            for (String part : key.split("\\.")) {
                String p = part.trim();
                if (p.length() >= 2 && (p.startsWith("\"") && p.endsWith("\"") || p.startsWith("'") && p.endsWith("'"))) {
                    p = p.substring(1, p.length() - 1);
                }
                out.append(out.length() == 0 ? "" : ".").append(p);
            }
            return out.toString();
        }
    }
}
