// Stand-in for Minecraft's equipment slot group: where an item's attribute modifiers apply.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    ANY,
    MAINHAND,
    HAND
}
