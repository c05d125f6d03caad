// Stand-in for NeoForge's tooltip events: posted before an item's tooltip draws, with the item it is for; cancelling Pre skips it.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderTooltipEvent extends Event {

    private final ItemStack itemStack;

    protected RenderTooltipEvent(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    /** The item the tooltip is for. */
    public ItemStack getItemStack() {
        return itemStack;
    }

    public static class Pre extends RenderTooltipEvent implements ICancellableEvent {
        public Pre(ItemStack itemStack) {
            super(itemStack);
        }
    }
}
