// Stand-in for Minecraft's scrolling list of rows: its bounds and the two drawing steps around the rows (its background sheet and separators), which the mod's mixin hooks.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public abstract class AbstractSelectionList {
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;

    protected AbstractSelectionList(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** The dark sheet behind the rows. */
    protected void renderListBackground(GuiGraphics graphics) {
        graphics.fill(this.x, this.y, this.x + this.width, this.y + this.height, 0x80000000);
    }

    /** The lines above and below the list. */
    protected void renderListSeparators(GuiGraphics graphics) {
        graphics.fill(this.x, this.y - 1, this.x + this.width, this.y, 0xFF7F7F7F);
        graphics.fill(this.x, this.y + this.height, this.x + this.width, this.y + this.height + 1, 0xFF7F7F7F);
    }
}
