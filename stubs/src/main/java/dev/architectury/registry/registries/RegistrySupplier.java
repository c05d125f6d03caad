// Stand-in for Architectury's registry supplier: the id of a registered entry and the entry itself.
package dev.architectury.registry.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public interface RegistrySupplier<T> extends Supplier<T> {
    ResourceLocation getId();

    /** True once the entry has been built (or can be built). */
    boolean isPresent();

    default T getOrNull() {
        return isPresent() ? get() : null;
    }
}
