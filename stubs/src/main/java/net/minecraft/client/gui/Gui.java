// Stand-in for Minecraft's in-game HUD: its layers drawn each frame, and the heights the status bars take on the left and right.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;

public class Gui {
    /** Where the bars above the hotbar start, before any layer adds to them. */
    public static final int BASE_BAR_HEIGHT = 39;

    private final Minecraft minecraft;
    private final LayeredDraw layers = new LayeredDraw();
    public int leftHeight = BASE_BAR_HEIGHT;
    public int rightHeight = BASE_BAR_HEIGHT;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** The HUD layers, in draw order; the layer registration adds to these. */
    public LayeredDraw getLayers() {
        return this.layers;
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        this.leftHeight = BASE_BAR_HEIGHT;
        this.rightHeight = BASE_BAR_HEIGHT;
        if (this.minecraft.options.hideGui) {
            return;
        }
        this.layers.render(graphics, deltaTracker);
    }
}
