// Stand-in for Minecraft's resource: one asset that can be opened as a stream.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.ResourceLocation;

public class Resource {
    /** Opens the asset's bytes. */
    @FunctionalInterface
    public interface IoSupplier {
        InputStream get() throws IOException;
    }

    private final ResourceLocation location;
    private final IoSupplier streamSupplier;

    public Resource(ResourceLocation location, IoSupplier streamSupplier) {
        this.location = location;
        this.streamSupplier = streamSupplier;
    }

    public ResourceLocation location() {
        return this.location;
    }

    public InputStream open() throws IOException {
        return this.streamSupplier.get();
    }
}
