// Stand-in for NeoForge's mod metadata: the mod's version.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    /** The version; its toString is the version text. */
    Object getVersion();
}
