// Stand-in for Minecraft's resource manager: finds an asset (assets/<namespace>/<path>) among the loaded resources.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation location);

    /** Reads assets from a class loader's resources (the mod's jar and the game's). */
    static ResourceManager fromClassLoader(ClassLoader loader) {
        return location -> {
            String path = "assets/" + location.getNamespace() + "/" + location.getPath();
            URL url = loader.getResource(path);
            return url == null ? Optional.empty() : Optional.of(new Resource());
        };
    }
}
