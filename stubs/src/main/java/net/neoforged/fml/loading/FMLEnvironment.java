// Stand-in for FML's environment facts: which physical side this JVM is.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** One JVM holds the integrated server and the client, so this is CLIENT unless the launcher says otherwise. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
