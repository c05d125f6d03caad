// Stand-in for FML's list of loaded mods, looked up by mod id.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Adds a loaded mod (the launcher calls this for each mod it constructs or provides). */
    public synchronized void add(ModContainer container) {
        containers.put(container.getModId(), container);
    }

    public synchronized void remove(String modId) {
        containers.remove(modId);
    }

    public synchronized Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    public synchronized boolean isLoaded(String modId) {
        return containers.containsKey(modId);
    }

    public synchronized int size() {
        return containers.size();
    }

    public synchronized List<ModContainer> getSortedMods() {
        return new ArrayList<>(containers.values());
    }
}
