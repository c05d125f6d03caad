// Stand-in for Minecraft's survival inventory screen: the player's inventory menu in a 176 x 166 panel, with a recipe book.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.gui.screens.recipebook.RecipeUpdateListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> implements RecipeUpdateListener {
    private final RecipeBookComponent recipeBookComponent = new RecipeBookComponent();

    public InventoryScreen(Player player) {
        super(player.inventoryMenu, Component.literal("Crafting"));
        this.titleLabelX = 97;
    }

    @Override
    protected void init() {
        // Adds no recipe book button, which Minecraft's init does.
        super.init();
        // With the book open the panel moves right to make room for it.
        if (this.recipeBookComponent.isVisible()) {
            this.leftPos = (this.width - this.imageWidth) / 2 + 77;
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Flat colour fills, where Minecraft draws the inventory texture and the player model that
        // follows the mouse.
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth, this.topPos + this.imageHeight,
                0xFFC6C6C6);
        // The 4 x 9 grid of inventory slots and the 2 x 2 crafting grid.
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 9; column++) {
                int x = this.leftPos + 7 + column * 18;
                int y = this.topPos + (row == 3 ? 141 : 83 + row * 18);
                graphics.fill(x, y, x + 18, y + 18, 0xFF8B8B8B);
            }
        }
        for (int slot = 0; slot < 4; slot++) {
            int x = this.leftPos + 97 + (slot % 2) * 18;
            int y = this.topPos + 17 + (slot / 2) * 18;
            graphics.fill(x, y, x + 18, y + 18, 0xFF8B8B8B);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, LABEL_COLOR, false);
    }

    @Override
    public RecipeBookComponent getRecipeBookComponent() {
        return this.recipeBookComponent;
    }
}
