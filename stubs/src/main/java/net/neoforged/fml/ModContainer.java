// Stand-in for FML's mod container: the mod's info, its extension points and its registered configs.
package net.neoforged.fml;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforgespi.language.IModInfo;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

public class ModContainer {
    private final String modId;
    private final IModInfo modInfo;
    private final Map<Class<?>, Object> extensionPoints = new IdentityHashMap<>();

    /** A loaded mod; it is added to {@link ModList} right away. */
    public ModContainer(String modId, String version) {
        this.modId = modId;
        this.modInfo = () -> version;
        ModList.get().add(this);
    }

    public String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    /** Stores an extension; a later registration for the same point replaces the earlier one. */
    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }

    /** Registers a config under the file name {@code <modid>-<type>.toml} and loads it. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        new ModConfig(type, spec, this).load();
    }

    @Override
    public String toString() {
        return "ModContainer[" + modId + "]";
    }
}
