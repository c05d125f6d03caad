// Stand-in for FML's well-known folders: the game directory and the folders under it, set by the launcher.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(null),
    MODSDIR("mods"),
    CONFIGDIR("config");

    private final String relative;
    private Path explicit;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** The folder: an explicitly set path, else the game directory (or the folder under it). */
    public Path get() {
        if (explicit != null) {
            return explicit;
        }
        if (relative == null) {
            return Path.of("").toAbsolutePath().normalize();
        }
        return GAMEDIR.get().resolve(relative);
    }

    /** Sets this folder explicitly (for GAMEDIR, the others follow it unless set themselves). */
    public void set(Path path) {
        this.explicit = path == null ? null : path.toAbsolutePath().normalize();
    }

    /** Sets the game directory, clears the other explicit folders and creates the config folder. */
    public static void setGameDir(Path gameDir) {
        for (FMLPaths path : values()) {
            path.explicit = null;
        }
        GAMEDIR.set(gameDir);
        try {
            Files.createDirectories(CONFIGDIR.get());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
