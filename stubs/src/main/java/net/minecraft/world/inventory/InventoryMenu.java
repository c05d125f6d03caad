// Stand-in for Minecraft's player inventory menu: the menu every player owns (container id 0).
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
    /** The player's main rows (inventory 9-35) and hotbar (0-8), where the inventory screen's panel shows them. */
    public InventoryMenu(net.minecraft.world.entity.player.Inventory inventory) {
        super(0);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + (row + 1) * 9, 8 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, 8 + column * 18, 142));
        }
    }
}
