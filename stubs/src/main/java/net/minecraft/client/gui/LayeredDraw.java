// Stand-in for Minecraft's layered HUD drawing: named layers drawn in order, each a little in front of the one before.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.DeltaTracker;
import net.minecraft.resources.ResourceLocation;

public class LayeredDraw {
    /** How far each layer is pushed towards the viewer. */
    public static final float Z_SEPARATION = 200.0F;

    @FunctionalInterface
    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }

    private record Entry(ResourceLocation id, Layer layer) {
    }

    private final List<Entry> layers = new ArrayList<>();

    public LayeredDraw add(Layer layer) {
        this.layers.add(new Entry(null, layer));
        return this;
    }

    public LayeredDraw add(ResourceLocation id, Layer layer) {
        this.layers.add(new Entry(id, layer));
        return this;
    }

    /** Adds a layer at a position: 0 is drawn first (below all). */
    public LayeredDraw add(int index, ResourceLocation id, Layer layer) {
        this.layers.add(Math.max(0, Math.min(this.layers.size(), index)), new Entry(id, layer));
        return this;
    }

    /** Adds another stack of layers, drawn only while the condition holds. */
    public LayeredDraw add(LayeredDraw inner, BooleanSupplier condition) {
        return add((graphics, delta) -> {
            if (condition.getAsBoolean()) {
                inner.renderInner(graphics, delta);
            }
        });
    }

    /** The ids of the named layers, in draw order. */
    public List<ResourceLocation> ids() {
        List<ResourceLocation> ids = new ArrayList<>();
        for (Entry entry : this.layers) {
            if (entry.id() != null) {
                ids.add(entry.id());
            }
        }
        return ids;
    }

    public int size() {
        return this.layers.size();
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        graphics.pose().pushPose();
        renderInner(graphics, deltaTracker);
        graphics.pose().popPose();
    }

    private void renderInner(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (Entry entry : new ArrayList<>(this.layers)) {
            entry.layer().render(graphics, deltaTracker);
            graphics.pose().translate(0.0F, 0.0F, Z_SEPARATION);
        }
    }
}
