// Stand-in helper for Tensura's registries: a RegistrySupplier of an entry that already exists.
package io.github.manasmods.tensura.registry;

import dev.architectury.registry.registries.RegistrySupplier;

import net.minecraft.resources.ResourceLocation;

public record FixedSupplier<T>(ResourceLocation id, T value) implements RegistrySupplier<T> {
    @Override
    public ResourceLocation getId() {
        return id;
    }

    @Override
    public T get() {
        return value;
    }
}
