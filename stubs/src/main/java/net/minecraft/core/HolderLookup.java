// Stand-in for Minecraft's HolderLookup: the registry access handed to saved-data codecs.
package net.minecraft.core;

public interface HolderLookup {
    /** Access to the registries; the saved data here reads none of them, so it offers no lookups. */
    interface Provider {
    }
}
