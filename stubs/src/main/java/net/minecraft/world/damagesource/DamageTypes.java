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

    ResourceKey<DamageType> IN_FIRE = register("in_fire", "inFire");
    ResourceKey<DamageType> ON_FIRE = register("on_fire", "onFire");
    ResourceKey<DamageType> LAVA = register("lava", "lava");
    ResourceKey<DamageType> IN_WALL = register("in_wall", "inWall");
    ResourceKey<DamageType> DROWN = register("drown", "drown");
    ResourceKey<DamageType> STARVE = register("starve", "starve");
    ResourceKey<DamageType> FALL = register("fall", "fall");
    ResourceKey<DamageType> FELL_OUT_OF_WORLD = register("fell_out_of_world", "outOfWorld");
    ResourceKey<DamageType> GENERIC = register("generic", "generic");
    ResourceKey<DamageType> MAGIC = register("magic", "magic");
    ResourceKey<DamageType> WITHER = register("wither", "wither");
    ResourceKey<DamageType> LIGHTNING_BOLT = register("lightning_bolt", "lightningBolt");
    ResourceKey<DamageType> EXPLOSION = register("explosion", "explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = register("player_explosion", "explosion.player");
    ResourceKey<DamageType> MOB_ATTACK = register("mob_attack", "mob");
    ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = register("mob_attack_no_aggro", "mob");
    ResourceKey<DamageType> PLAYER_ATTACK = register("player_attack", "player");
    ResourceKey<DamageType> ARROW = register("arrow", "arrow");
    ResourceKey<DamageType> THORNS = register("thorns", "thorns");
    ResourceKey<DamageType> INDIRECT_MAGIC = register("indirect_magic", "indirectMagic");
    ResourceKey<DamageType> SONIC_BOOM = register("sonic_boom", "sonic_boom");
    ResourceKey<DamageType> GENERIC_KILL = register("generic_kill", "genericKill");
    ResourceKey<DamageType> FREEZE = register("freeze", "freeze");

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
