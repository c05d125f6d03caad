// Stand-in for Tensura's attributes (mastery gain, barriers, resistances...), registered under tensura ids.
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class TensuraAttributes {
    // Gains: multipliers, 1 by default.
    public static final Holder<Attribute> ABILITY_MASTERY_GAIN = register("ability_mastery_gain", 1.0D, 0.0D, 1_000_000.0D);
    public static final Holder<Attribute> ABILITY_LEARNING_GAIN = register("ability_learning_gain", 1.0D, 0.0D, 1_000_000.0D);
    public static final Holder<Attribute> MAGICULE_GAIN = register("magicule_gain", 1.0D, 0.0D, 1_000_000.0D);
    public static final Holder<Attribute> MAGICULE_REGENERATION_MULTIPLIER = register("magicule_regeneration_multiplier", 1.0D, 0.0D, 1_000_000.0D);
    public static final Holder<Attribute> AURA_REGENERATION_MULTIPLIER = register("aura_regeneration_multiplier", 1.0D, 0.0D, 1_000_000.0D);

    // Barriers: points of protection, 0 by default.
    public static final Holder<Attribute> MAGIC_BARRIER = register("magic_barrier", 0.0D, 0.0D, 1_000_000_000.0D);
    public static final Holder<Attribute> PHYSICAL_BARRIER = register("physical_barrier", 0.0D, 0.0D, 1_000_000_000.0D);
    public static final Holder<Attribute> MULTILAYER_BARRIER = register("multilayer_barrier", 0.0D, 0.0D, 1_000_000_000.0D);

    // Combat chances and interference.
    public static final Holder<Attribute> DODGE_NEGATE_CHANCE = register("dodge_negate_chance", 0.0D, 0.0D, 1_000.0D);
    public static final Holder<Attribute> MAGIC_INTERFERENCE = register("magic_interference", 0.0D, 0.0D, 1_000_000.0D);

    // Degradation of the target's resistances, 0 by default.
    public static final Holder<Attribute> RESISTANCE_DEGRADATION = register("resistance_degradation", 0.0D, 0.0D, 1_000_000.0D);
    public static final Holder<Attribute> PHYSICAL_RESIST_DEGRADATION = register("physical_resist_degradation", 0.0D, 0.0D, 1_000_000.0D);
    public static final Holder<Attribute> LAW_DEGRADATION = register("law_degradation", 0.0D, 0.0D, 1_000_000.0D);
    public static final Holder<Attribute> EARTH_RESIST_DEGRADATION = register("earth_resist_degradation", 0.0D, 0.0D, 1_000_000.0D);
    public static final Holder<Attribute> DARKNESS_RESIST_DEGRADATION = register("darkness_resist_degradation", 0.0D, 0.0D, 1_000_000.0D);
    public static final Holder<Attribute> FLAME_RESIST_DEGRADATION = register("flame_resist_degradation", 0.0D, 0.0D, 1_000_000.0D);
    public static final Holder<Attribute> LIGHT_RESIST_DEGRADATION = register("light_resist_degradation", 0.0D, 0.0D, 1_000_000.0D);
    public static final Holder<Attribute> SPACE_RESIST_DEGRADATION = register("space_resist_degradation", 0.0D, 0.0D, 1_000_000.0D);
    public static final Holder<Attribute> WATER_RESIST_DEGRADATION = register("water_resist_degradation", 0.0D, 0.0D, 1_000_000.0D);
    public static final Holder<Attribute> WIND_RESIST_DEGRADATION = register("wind_resist_degradation", 0.0D, 0.0D, 1_000_000.0D);
    public static final Holder<Attribute> GRAVITY_RESIST_DEGRADATION = register("gravity_resist_degradation", 0.0D, 0.0D, 1_000_000.0D);
    public static final Holder<Attribute> LIGHTNING_RESIST_DEGRADATION = register("lightning_resist_degradation", 0.0D, 0.0D, 1_000_000.0D);

    private static Holder<Attribute> register(String name, double defaultValue, double min, double max) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE,
                ResourceLocation.fromNamespaceAndPath("tensura", name),
                new RangedAttribute("attribute.tensura." + name, defaultValue, min, max));
    }
}
