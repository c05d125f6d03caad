// Stand-in for NeoForge's own registrations: the attributes it adds to players (creative flight).
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class NeoForgeMod {
    public static final String MOD_ID = "neoforge";

    /** On (1) lets a player fly as in creative mode; players have it, defaulting to off. */
    public static final Holder<Attribute> CREATIVE_FLIGHT = Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE,
        ResourceLocation.fromNamespaceAndPath(MOD_ID, "creative_flight"),
        new BooleanAttribute("neoforge.creative_flight", false).setSyncable(true));

    private NeoForgeMod() {
    }
}
