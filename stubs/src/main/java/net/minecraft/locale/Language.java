// Stand-in for Minecraft's Language: translation keys to text, read from assets/<ns>/lang/en_us.json resources.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Language {
    /** Namespaces whose en_us.json is looked for when the language first loads. */
    public static final List<String> NAMESPACES = List.of("minecraft", "tensuranobuenoskills", "tensura", "manascore");

    private static volatile Language instance;

    private final Map<String, String> entries = new ConcurrentHashMap<>();

    /**
     * Built on first call from the en_us.json of each namespace in NAMESPACES, with later
     * resources overwriting earlier keys; the game's default language reads only the minecraft
     * file.
     */
    public static Language getInstance() {
        Language current = instance;
        if (current == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    Language loaded = new Language();
                    for (String ns : NAMESPACES) loaded.load(ns);
                    instance = loaded;
                }
                current = instance;
            }
        }
        return current;
    }

    /** Reads every assets/<ns>/lang/en_us.json the context class loader can see; returns the count of keys read. */
    public int load(String namespace) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Language.class.getClassLoader();
        int count = 0;
        try {
            Enumeration<URL> urls = loader.getResources("assets/" + namespace + "/lang/en_us.json");
            for (URL url : Collections.list(urls)) {
                try (InputStream in = url.openStream()) {
                    Map<String, String> read = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    entries.putAll(read);
                    count += read.size();
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("[Language] could not read " + namespace + " lang: " + e);
        }
        return count;
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }

    /** A flat JSON object of string values (nested values are skipped). */
    static Map<String, String> parse(String json) {
        Map<String, String> out = new LinkedHashMap<>();
        int[] pos = {skip(json, 0)};
        if (pos[0] >= json.length() || json.charAt(pos[0]) != '{') throw new IllegalArgumentException("Expected {");
        pos[0] = skip(json, pos[0] + 1);
        if (json.charAt(pos[0]) == '}') return out;
        while (true) {
            String key = string(json, pos);
            pos[0] = skip(json, pos[0]);
            if (json.charAt(pos[0]) != ':') throw new IllegalArgumentException("Expected : at " + pos[0]);
            pos[0] = skip(json, pos[0] + 1);
            if (json.charAt(pos[0]) == '"') {
                // String values are kept as written here; the game's loader rewrites placeholders
                // such as %d or %1$f to the matching %s form before storing them.
                out.put(key, string(json, pos));
            } else {
                // A number or boolean is dropped here, where the game keeps it as text, and an
                // object or array is skipped here, where the game fails the load.
                skipValue(json, pos);
            }
            pos[0] = skip(json, pos[0]);
            char c = json.charAt(pos[0]);
            if (c == '}') return out;
            if (c != ',') throw new IllegalArgumentException("Expected , at " + pos[0]);
            pos[0] = skip(json, pos[0] + 1);
        }
    }

    private static int skip(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private static void skipValue(String s, int[] pos) {
        int depth = 0;
        while (pos[0] < s.length()) {
            char c = s.charAt(pos[0]);
            if (c == '"') {
                string(s, pos);
                continue;
            }
            if (c == '{' || c == '[') depth++;
            if (c == '}' || c == ']') {
                if (depth == 0) return;
                depth--;
            }
            if (c == ',' && depth == 0) return;
            pos[0]++;
        }
    }

    private static String string(String s, int[] pos) {
        if (s.charAt(pos[0]) != '"') throw new IllegalArgumentException("Expected \" at " + pos[0]);
        StringBuilder out = new StringBuilder();
        int i = pos[0] + 1;
        while (true) {
            char c = s.charAt(i++);
            if (c == '"') break;
            if (c == '\\') {
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> out.append('\n');
                    case 't' -> out.append('\t');
                    case 'r' -> out.append('\r');
                    case 'b' -> out.append('\b');
                    case 'f' -> out.append('\f');
                    case 'u' -> {
                        out.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                    }
                    default -> out.append(e);
                }
            } else {
                out.append(c);
            }
        }
        pos[0] = i;
        return out.toString();
    }
}
