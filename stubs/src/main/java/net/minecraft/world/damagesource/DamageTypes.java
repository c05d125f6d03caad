// Stand-in for Minecraft's damage type keys, and the registry of their damage types.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    /** The damage types by key; vanilla loads these from data, here they are registered in code. */
    Registry<DamageType> REGISTRY = new MappedRegistry<>(Registries.DAMAGE_TYPE);

    ResourceKey<DamageType> FALL = register("fall", "fall");
    ResourceKey<DamageType> GENERIC = register("generic", "generic");
    ResourceKey<DamageType> MAGIC = register("magic", "magic");
    ResourceKey<DamageType> WITHER = register("wither", "wither");
    ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob");
    ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player");
    ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic");

    private static ResourceKey<DamageType> register(String name, String msgId) {
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
        REGISTRY.register(key, new DamageType(msgId));
        return key;
    }

    static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        return REGISTRY.getHolderOrThrow(key);
    }

    /** Finds a damage type by id ("magic" or "minecraft:magic"); null when unknown. */
    static ResourceKey<DamageType> byName(String name) {
        ResourceLocation id = name.contains(":") ? ResourceLocation.parse(name) : ResourceLocation.withDefaultNamespace(name);
        return REGISTRY.containsKey(id) ? ResourceKey.create(Registries.DAMAGE_TYPE, id) : null;
    }
}
