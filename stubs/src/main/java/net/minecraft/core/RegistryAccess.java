// Stand-in for Minecraft's RegistryAccess: the registries a level or server can reach.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    /** The built-in registries (BuiltInRegistries), as every level here reaches them. */
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };
}
