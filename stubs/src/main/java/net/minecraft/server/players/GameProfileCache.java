// Stand-in for Minecraft's GameProfileCache: the names and UUIDs of players who have joined, kept in usercache.json.
package net.minecraft.server.players;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.authlib.GameProfile;

/**
 * Keeps profiles by UUID and by lower-cased name, read once from the file and rewritten on every
 * add.
 */
public class GameProfileCache {
    /**
     * Only entries holding exactly a name and then a uuid match, so Minecraft's entries, which
     * also carry expiresOn, are skipped.
     */
    private static final Pattern ENTRY = Pattern.compile(
            "\\{\\s*\"name\"\\s*:\\s*\"([^\"]*)\"\\s*,\\s*\"uuid\"\\s*:\\s*\"([0-9a-fA-F-]+)\"\\s*}");

    private final Path file;
    private final Map<UUID, GameProfile> byUuid = new LinkedHashMap<>();
    private final Map<String, GameProfile> byName = new LinkedHashMap<>();

    public GameProfileCache(Path file) {
        this.file = file;
        load();
    }

    public synchronized void add(GameProfile profile) {
        GameProfile old = byUuid.put(profile.getId(), profile);
        if (old != null) byName.remove(old.getName().toLowerCase(Locale.ROOT));
        byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
        save();
    }

    /** The profile with that name (any case), if that player has joined. */
    public synchronized Optional<GameProfile> get(String name) {
        return Optional.ofNullable(byName.get(name.toLowerCase(Locale.ROOT)));
    }

    public synchronized Optional<GameProfile> get(UUID uuid) {
        return Optional.ofNullable(byUuid.get(uuid));
    }

    private void load() {
        if (file == null || !Files.exists(file)) return;
        try {
            Matcher m = ENTRY.matcher(Files.readString(file, StandardCharsets.UTF_8));
            while (m.find()) {
                GameProfile profile = new GameProfile(UUID.fromString(m.group(2)), m.group(1));
                byUuid.put(profile.getId(), profile);
                byName.put(profile.getName().toLowerCase(Locale.ROOT), profile);
            }
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("[GameProfileCache] could not read " + file + ": " + e);
        }
    }

    public synchronized void save() {
        if (file == null) return;
        StringBuilder out = new StringBuilder("[");
        boolean first = true;
        for (GameProfile profile : byUuid.values()) {
            if (!first) out.append(',');
            first = false;
            out.append("{\"name\":\"").append(profile.getName()).append("\",\"uuid\":\"").append(profile.getId())
                    .append("\"}");
        }
        out.append(']');
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("[GameProfileCache] could not write " + file + ": " + e);
        }
    }
}
