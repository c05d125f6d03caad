// Stand-in for Minecraft's recipe book panel beside a crafting screen: only whether it is shown.
package net.minecraft.client.gui.screens.recipebook;

public class RecipeBookComponent {
    private boolean visible;

    public boolean isVisible() {
        return this.visible;
    }
}
