// Stand-in for FML's registered config: a spec of one type bound to a file in the config folder.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;

import java.util.Locale;

public class ModConfig {
    public enum Type {
        CLIENT
    }

    private final IConfigSpec spec;
    private final String fileName;

    /** The file is {@code <modid>-<type>.toml}. */
    public ModConfig(Type type, IConfigSpec spec, ModContainer container) {
        this.spec = spec;
        this.fileName = container.getModId() + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    /** Loads the spec from its file under the config folder (writing the file with defaults if it is missing). */
    public void load() {
        spec.load(FMLPaths.CONFIGDIR.get().resolve(fileName));
    }
}
