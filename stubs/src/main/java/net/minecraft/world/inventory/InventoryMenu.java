// Stand-in for Minecraft's player inventory menu: the menu every player owns (container id 0).
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu() {
        super(0);
    }
}
