// Stand-in for Minecraft's DamageTypeTags: damage type tags with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY =
            create("bypasses_invulnerability", "fell_out_of_world", "generic_kill");
    public static final TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor",
            "on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "wither", "dragon_breath",
            "starve", "fall", "freeze", "stalagmite", "magic", "indirect_magic", "fell_out_of_world",
            "generic_kill", "sonic_boom", "outside_border");
    public static final TagKey<DamageType> IS_FIRE = create("is_fire",
            "in_fire", "on_fire", "lava", "hot_floor", "unattributed_fireball", "fireball", "campfire");
    public static final TagKey<DamageType> IS_PROJECTILE = create("is_projectile",
            "arrow", "trident", "mob_projectile", "unattributed_fireball", "fireball", "wither_skull",
            "thrown", "wind_charge");
    public static final TagKey<DamageType> IS_EXPLOSION = create("is_explosion",
            "fireworks", "explosion", "player_explosion", "bad_respawn_point");
    public static final TagKey<DamageType> IS_FALL = create("is_fall", "fall", "stalagmite");
    public static final TagKey<DamageType> IS_DROWNING = create("is_drowning", "drown");
    public static final TagKey<DamageType> IS_FREEZING = create("is_freezing", "freeze");
    public static final TagKey<DamageType> IS_LIGHTNING = create("is_lightning", "lightning_bolt");
    public static final TagKey<DamageType> WITCH_RESISTANT_TO = create("witch_resistant_to",
            "magic", "indirect_magic", "sonic_boom", "thorns");
    public static final TagKey<DamageType> BYPASSES_EFFECTS = create("bypasses_effects", "starve");
    public static final TagKey<DamageType> BYPASSES_RESISTANCE = create("bypasses_resistance",
            "fell_out_of_world", "generic_kill");
    public static final TagKey<DamageType> BYPASSES_COOLDOWN = create("bypasses_cooldown");
    public static final TagKey<DamageType> BYPASSES_SHIELD = create("bypasses_shield",
            "falling_anvil", "falling_stalactite");
    public static final TagKey<DamageType> NO_KNOCKBACK = create("no_knockback",
            "explosion", "player_explosion", "bad_respawn_point", "in_fire", "lightning_bolt", "on_fire",
            "lava", "hot_floor", "in_wall", "cramming", "drown", "starve", "cactus", "fall", "fly_into_wall",
            "fell_out_of_world", "generic", "magic", "wither", "dragon_breath", "dry_out", "sweet_berry_bush",
            "freeze", "stalagmite", "outside_border", "generic_kill", "campfire");

    private DamageTypeTags() {
    }

    private static TagKey<DamageType> create(String name, String... members) {
        TagKey<DamageType> tag = TagKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(name));
        for (String member : members) tag.add(ResourceLocation.withDefaultNamespace(member));
        return tag;
    }
}
