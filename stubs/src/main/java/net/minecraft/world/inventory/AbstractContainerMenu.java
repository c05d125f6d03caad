// Stand-in for Minecraft's container menu: the server-and-client model behind a container screen (its id).
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public final int containerId;
    public final java.util.List<Slot> slots = new java.util.ArrayList<>();

    /** The stack held on the mouse cursor while this menu is open. */
    private net.minecraft.world.item.ItemStack carried = net.minecraft.world.item.ItemStack.EMPTY;

    public net.minecraft.world.item.ItemStack getCarried() {
        return carried;
    }

    public void setCarried(net.minecraft.world.item.ItemStack stack) {
        this.carried = stack;
    }

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        this.slots.add(slot);
        return slot;
    }
}
