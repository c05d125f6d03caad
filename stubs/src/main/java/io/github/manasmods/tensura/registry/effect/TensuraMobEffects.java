// Stand-in for Tensura's mob effects, registered under tensura ids; getReference gives the registry holder.
package io.github.manasmods.tensura.registry.effect;

import java.util.LinkedHashMap;
import java.util.Map;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.tensura.registry.FixedSupplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class TensuraMobEffects {
    private static final Map<ResourceLocation, Holder<MobEffect>> HOLDERS = new LinkedHashMap<>();

    public static final RegistrySupplier<MobEffect> ANTI_MAGIC = harmful("anti_magic", 0x6A4C93);
    public static final RegistrySupplier<MobEffect> ANTI_SHOCK = beneficial("anti_shock", 0xE0D060);
    public static final RegistrySupplier<MobEffect> ANTI_SKILL = harmful("anti_skill", 0x4A2C73);
    public static final RegistrySupplier<MobEffect> BLACK_BURN = harmful("black_burn", 0x1A1A1A);
    public static final RegistrySupplier<MobEffect> BURDEN = harmful("burden", 0x5C4A3A);
    public static final RegistrySupplier<MobEffect> CHILL = harmful("chill", 0xA0D8F0);
    public static final RegistrySupplier<MobEffect> CONFUSION = harmful("confusion", 0x8F6FAF);
    public static final RegistrySupplier<MobEffect> CORROSION = harmful("corrosion", 0x6B8E23);
    public static final RegistrySupplier<MobEffect> CURSE = harmful("curse", 0x3B0A45);
    public static final RegistrySupplier<MobEffect> DISINTEGRATING = harmful("disintegrating", 0x9E9E9E);
    public static final RegistrySupplier<MobEffect> DROWSINESS = harmful("drowsiness", 0x7080A0);
    public static final RegistrySupplier<MobEffect> ENERGY_BLOCKADE = harmful("energy_blockade", 0x404060);
    public static final RegistrySupplier<MobEffect> FATAL_POISON = harmful("fatal_poison", 0x2E5E1E);
    public static final RegistrySupplier<MobEffect> FEAR = harmful("fear", 0x2B1B3B);
    public static final RegistrySupplier<MobEffect> FLASHED_BLINDNESS = harmful("flashed_blindness", 0xF0F0F0);
    public static final RegistrySupplier<MobEffect> FRAGILITY = harmful("fragility", 0xC0A080);
    public static final RegistrySupplier<MobEffect> FROST = harmful("frost", 0x80C0FF);
    public static final RegistrySupplier<MobEffect> HOLY_DAMAGE = harmful("holy_damage", 0xFFF3B0);
    public static final RegistrySupplier<MobEffect> HYPNOSIS = harmful("hypnosis", 0xC060C0);
    public static final RegistrySupplier<MobEffect> INFECTION = harmful("infection", 0x6F8F3F);
    public static final RegistrySupplier<MobEffect> INFINITE_IMPRISONMENT = harmful("infinite_imprisonment", 0x202040);
    public static final RegistrySupplier<MobEffect> INSANITY = harmful("insanity", 0x801060);
    public static final RegistrySupplier<MobEffect> MAGICULE_POISON = harmful("magicule_poison", 0x40A0A0);
    public static final RegistrySupplier<MobEffect> MAGIC_INTERFERENCE = harmful("magic_interference", 0x5050A0);
    public static final RegistrySupplier<MobEffect> MIND_CONTROL = harmful("mind_control", 0xA040A0);
    public static final RegistrySupplier<MobEffect> MOVEMENT_INTERFERENCE = harmful("movement_interference", 0x707070);
    public static final RegistrySupplier<MobEffect> OPPRESSION = harmful("oppression", 0x503030);
    public static final RegistrySupplier<MobEffect> PARALYSIS = harmful("paralysis", 0xE0E040);
    public static final RegistrySupplier<MobEffect> PETRIFICATION = harmful("petrification", 0x8A8A7A);
    public static final RegistrySupplier<MobEffect> PRESENCE_CONCEALMENT = beneficial("presence_concealment", 0x303030);
    public static final RegistrySupplier<MobEffect> RAMPAGE = beneficial("rampage", 0xB02020);
    public static final RegistrySupplier<MobEffect> SEVERANCE_BLADE = beneficial("severance_blade", 0xD0D0F0);
    public static final RegistrySupplier<MobEffect> SILENCE = harmful("silence", 0x606080);
    public static final RegistrySupplier<MobEffect> SLEEP = harmful("sleep", 0x303070);
    public static final RegistrySupplier<MobEffect> SOUL_DRAIN = harmful("soul_drain", 0x402050);
    public static final RegistrySupplier<MobEffect> SPATIAL_BLOCKADE = harmful("spatial_blockade", 0x204060);
    public static final RegistrySupplier<MobEffect> TRUE_BLINDNESS = harmful("true_blindness", 0x000000);
    public static final RegistrySupplier<MobEffect> WEBBED = harmful("webbed", 0xE8E8E8);

    /** The registry holder of the effect (the same one that entities' effect maps are keyed by). */
    public static Holder<MobEffect> getReference(RegistrySupplier<MobEffect> supplier) {
        Holder<MobEffect> holder = HOLDERS.get(supplier.getId());
        if (holder == null) throw new IllegalArgumentException("Not a Tensura effect: " + supplier.getId());
        return holder;
    }

    private static RegistrySupplier<MobEffect> harmful(String name, int color) {
        return register(name, MobEffectCategory.HARMFUL, color);
    }

    private static RegistrySupplier<MobEffect> beneficial(String name, int color) {
        return register(name, MobEffectCategory.BENEFICIAL, color);
    }

    private static RegistrySupplier<MobEffect> register(String name, MobEffectCategory category, int color) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", name);
        MobEffect effect = new MobEffect(category, color) {
        };
        effect.setDescriptionId("effect.tensura." + name);
        Holder<MobEffect> holder = Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, id, effect);
        HOLDERS.put(id, holder);
        return new FixedSupplier<>(id, effect);
    }

    /** Forces registration. */
    public static void init() {
    }
}
