// Stand-in for Minecraft's scrolling list of rows: only the two drawing steps the mod's mixin hooks (its background sheet and separators); no screen here opens a list.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public abstract class AbstractSelectionList {

    /** The dark sheet behind the rows. */
    protected void renderListBackground(GuiGraphics graphics) {
    }

    /** The lines above and below the list. */
    protected void renderListSeparators(GuiGraphics graphics) {
    }
}
