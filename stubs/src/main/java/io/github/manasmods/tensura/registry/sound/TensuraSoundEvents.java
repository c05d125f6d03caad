// Stand-in for Tensura's sound events, registered under tensura ids.
package io.github.manasmods.tensura.registry.sound;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.tensura.registry.FixedSupplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class TensuraSoundEvents {
    public static final RegistrySupplier<SoundEvent> BARRIER_BREAK = register("barrier_break");
    public static final RegistrySupplier<SoundEvent> DEBUFF_ACTIVATE = register("debuff_activate");
    public static final RegistrySupplier<SoundEvent> DEFENCE_ACTIVATE = register("defence_activate");
    public static final RegistrySupplier<SoundEvent> ENERGY_DRAIN = register("energy_drain");
    public static final RegistrySupplier<SoundEvent> GENERIC_CAST_FAIL = register("generic_cast_fail");
    public static final RegistrySupplier<SoundEvent> GENERIC_HEAL = register("generic_heal");
    public static final RegistrySupplier<SoundEvent> PRESENCE_CONCEALMENT = register("presence_concealment");
    public static final RegistrySupplier<SoundEvent> REFLECTION = register("reflection");

    private static RegistrySupplier<SoundEvent> register(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", name);
        SoundEvent sound = SoundEvent.createVariableRangeEvent(id);
        Registry.register(BuiltInRegistries.SOUND_EVENT, id, sound);
        return new FixedSupplier<>(id, sound);
    }
}
