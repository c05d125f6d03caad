// Stand-in for Minecraft's layered HUD drawing: named layers drawn in order, each a little in front of the one before.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.resources.ResourceLocation;

public class LayeredDraw {
    /** How far each layer is pushed towards the viewer. */
    public static final float Z_SEPARATION = 200.0F;

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }

    private final List<Layer> layers = new ArrayList<>();

    public LayeredDraw add(ResourceLocation id, Layer layer) {
        this.layers.add(layer);
        return this;
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        graphics.pose().pushPose();
        for (Layer layer : new ArrayList<>(this.layers)) {
            layer.render(graphics, deltaTracker);
            graphics.pose().translate(0.0F, 0.0F, Z_SEPARATION);
        }
        graphics.pose().popPose();
    }
}
