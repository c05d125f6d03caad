// Stand-in for Minecraft's DamageTypeTags: damage type tags with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Each tag's members are fixed here in code, where Minecraft fills tags from data packs, so loaded
 * data never changes them.
 */
public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY =
            create("bypasses_invulnerability", "fell_out_of_world", "generic_kill");
    public static final TagKey<DamageType> BYPASSES_EFFECTS = create("bypasses_effects", "starve");
    public static final TagKey<DamageType> BYPASSES_RESISTANCE = create("bypasses_resistance",
            "fell_out_of_world", "generic_kill");
    public static final TagKey<DamageType> BYPASSES_COOLDOWN = create("bypasses_cooldown");
    public static final TagKey<DamageType> NO_KNOCKBACK = create("no_knockback",
            "explosion", "player_explosion", "bad_respawn_point", "in_fire", "lightning_bolt", "on_fire",
            "lava", "hot_floor", "in_wall", "cramming", "drown", "starve", "cactus", "fall", "fly_into_wall",
            "fell_out_of_world", "generic", "magic", "wither", "dragon_breath", "dry_out", "sweet_berry_bush",
            "freeze", "stalagmite", "outside_border", "generic_kill", "campfire");

    private static TagKey<DamageType> create(String name, String... members) {
        TagKey<DamageType> tag = TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
        for (String member : members) tag.add(ResourceLocation.withDefaultNamespace(member));
        return tag;
    }
}
