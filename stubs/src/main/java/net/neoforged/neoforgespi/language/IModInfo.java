// Stand-in for NeoForge's mod metadata: id, display name and version.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    /** The version; its toString is the version text. */
    Object getVersion();
}
