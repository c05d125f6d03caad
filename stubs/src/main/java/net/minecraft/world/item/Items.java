// Stand-in for Minecraft's vanilla items: a few plain items and the swords and axes with their attack modifiers.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public class Items {
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");

    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item STICK = register("stick", new Item(new Item.Properties()));
    public static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    public static final Item APPLE = register("apple", new Item(new Item.Properties()));
    public static final Item BREAD = register("bread", new Item(new Item.Properties()));
    public static final Item WOODEN_SWORD = weapon("wooden_sword", 3.0, -2.4, 59);
    public static final Item STONE_SWORD = weapon("stone_sword", 4.0, -2.4, 131);
    public static final Item IRON_SWORD = weapon("iron_sword", 5.0, -2.4, 250);
    public static final Item GOLDEN_SWORD = weapon("golden_sword", 3.0, -2.4, 32);
    public static final Item DIAMOND_SWORD = weapon("diamond_sword", 6.0, -2.4, 1561);
    public static final Item NETHERITE_SWORD = weapon("netherite_sword", 7.0, -2.4, 2031);
    public static final Item WOODEN_AXE = weapon("wooden_axe", 6.0, -3.2, 59);
    public static final Item STONE_AXE = weapon("stone_axe", 8.0, -3.2, 131);
    public static final Item IRON_AXE = weapon("iron_axe", 8.0, -3.1, 250);
    public static final Item GOLDEN_AXE = weapon("golden_axe", 6.0, -3.0, 32);
    public static final Item DIAMOND_AXE = weapon("diamond_axe", 8.0, -3.0, 1561);
    public static final Item NETHERITE_AXE = weapon("netherite_axe", 9.0, -3.0, 2031);

    /**
     * Each weapon here is a plain Item with only durability and the two attack modifiers, unlike
     * Minecraft, where swords and axes are SwordItem and AxeItem instances that also carry a tool
     * component.
     */
    private static Item weapon(String name, double damage, double speed, int durability) {
        ItemAttributeModifiers modifiers = ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(BASE_ATTACK_DAMAGE_ID, damage,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED, new AttributeModifier(BASE_ATTACK_SPEED_ID, speed,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
        return register(name, new Item(new Item.Properties().durability(durability).attributes(modifiers)));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), item);
    }

}
