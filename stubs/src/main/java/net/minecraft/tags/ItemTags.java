// Stand-in for Minecraft's ItemTags: item tags with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * The swords members are fixed here, not loaded from data packs.
 */
public final class ItemTags {
    public static final TagKey<Item> SWORDS = create("swords",
            "wooden_sword", "stone_sword", "iron_sword", "golden_sword", "diamond_sword", "netherite_sword");

    private static TagKey<Item> create(String name, String... members) {
        TagKey<Item> tag = TagKey.create(Registries.ITEM, ResourceLocation.withDefaultNamespace(name));
        for (String member : members) tag.add(ResourceLocation.withDefaultNamespace(member));
        return tag;
    }
}
