// Stand-in for FML's mod container: the mod's info, its mod bus, its extension points and its registered configs.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforgespi.language.IModInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ModContainer {
    private final String modId;
    private final IModInfo modInfo;
    private final IEventBus eventBus;
    private final Map<Class<?>, Object> extensionPoints = new IdentityHashMap<>();
    private final Map<ModConfig.Type, List<ModConfig>> configs = new EnumMap<>(ModConfig.Type.class);

    /** A loaded mod; it is added to {@link ModList} right away. */
    public ModContainer(String modId, String displayName, String version, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
        this.modInfo = new IModInfo() {
            @Override
            public String getModId() {
                return modId;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }

            @Override
            public Object getVersion() {
                return version;
            }

            @Override
            public String toString() {
                return modId + " " + version;
            }
        };
        // A constructed container is a loaded mod: it joins the mod list (a later one with the same id replaces it).
        ModList.get().add(this);
    }

    public String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    /** The mod's own bus (null for a container that has none, such as the game's). */
    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Stores an extension; a later registration for the same point replaces the earlier one. */
    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }

    /** Registers a config under the default file name ({@code <modid>-<type>.toml}) and loads it. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        addConfig(new ModConfig(type, spec, this));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        addConfig(new ModConfig(type, spec, this, fileName));
    }

    private void addConfig(ModConfig config) {
        configs.computeIfAbsent(config.getType(), t -> new ArrayList<>()).add(config);
        config.load();
    }

    public List<ModConfig> getConfigs(ModConfig.Type type) {
        return Collections.unmodifiableList(configs.getOrDefault(type, List.of()));
    }

    public List<ModConfig> getConfigs() {
        List<ModConfig> all = new ArrayList<>();
        configs.values().forEach(all::addAll);
        return all;
    }

    @Override
    public String toString() {
        return "ModContainer[" + modId + "]";
    }
}
