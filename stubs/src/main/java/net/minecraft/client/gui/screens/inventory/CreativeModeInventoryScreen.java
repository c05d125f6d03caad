// Stand-in for Minecraft's creative inventory screen: the player's inventory in the 195 x 136 creative panel with tab rows.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<InventoryMenu> {

    public CreativeModeInventoryScreen(Player player) {
        // Shows the player's inventory menu, where Minecraft's creative screen uses its own item
        // picker menu.
        super(player.inventoryMenu, Component.literal("Creative Inventory"));
        this.imageWidth = 195;
        this.imageHeight = 136;
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Tab rows above and below the panel.
        for (int tab = 0; tab < 7; tab++) {
            int x = this.leftPos + tab * 29;
            graphics.fill(x, this.topPos - 28, x + 26, this.topPos, 0xFFA0A0A0);
            graphics.fill(x, this.topPos + this.imageHeight, x + 26, this.topPos + this.imageHeight + 28, 0xFFA0A0A0);
        }
        // Flat colour fills, where Minecraft draws textures.
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight,
                0xFFC6C6C6);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, 8, 6, LABEL_COLOR, false);
    }
}
