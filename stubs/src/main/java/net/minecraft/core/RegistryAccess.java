// Stand-in for Minecraft's RegistryAccess: the registries a level or server can reach, by key.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /** Every built-in registry, found through BuiltInRegistries' root. */
    RegistryAccess BUILT_IN = new RegistryAccess() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> Optional<? extends Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
            return Optional.ofNullable((Registry<T>) BuiltInRegistries.REGISTRY.get(registryKey.location()));
        }
    };

    default <T> Optional<Registry<T>> registry(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>lookup(key).map(r -> (Registry<T>) r);
    }

    default <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>registry(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }
}
