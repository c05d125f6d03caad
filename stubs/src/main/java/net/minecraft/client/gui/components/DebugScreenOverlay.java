// Stand-in for Minecraft's F3 debug overlay: only whether it is shown.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    private boolean shown;

    public boolean showDebugScreen() {
        return this.shown;
    }

    public void toggleOverlay() {
        this.shown = !this.shown;
    }
}
