// Stand-in for Minecraft's interface of screens that carry a recipe book.
package net.minecraft.client.gui.screens.recipebook;

public interface RecipeUpdateListener {
    RecipeBookComponent getRecipeBookComponent();
}
