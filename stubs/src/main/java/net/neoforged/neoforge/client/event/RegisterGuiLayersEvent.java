// Stand-in for NeoForge's GUI layer registration: an ordered list of named HUD layers, drawn bottom to top each frame.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {

    /** One named layer. */
    public record Entry(ResourceLocation id, LayeredDraw.Layer layer) {
    }

    private final List<Entry> layers;

    /** Starts with no layers. */
    public RegisterGuiLayersEvent() {
        this(new ArrayList<>());
    }

    /** Registers into the given ordered list (bottom first), which may already hold the game's own layers. */
    public RegisterGuiLayersEvent(List<Entry> layers) {
        this.layers = layers;
    }

    /** Draws under every layer registered so far. */
    public void registerBelowAll(ResourceLocation id, LayeredDraw.Layer layer) {
        checkNew(id);
        layers.add(0, new Entry(id, layer));
    }

    /** Draws over every layer registered so far. */
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        checkNew(id);
        layers.add(new Entry(id, layer));
    }

    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        checkNew(id);
        layers.add(indexOf(other), new Entry(id, layer));
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        checkNew(id);
        layers.add(indexOf(other) + 1, new Entry(id, layer));
    }

    /** The layers in draw order, bottom first. */
    public List<Entry> getLayers() {
        return List.copyOf(layers);
    }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).id().equals(id)) return i;
        }
        throw new IllegalArgumentException("No GUI layer registered as " + id);
    }

    private void checkNew(ResourceLocation id) {
        for (Entry entry : layers) {
            if (entry.id().equals(id)) {
                throw new IllegalStateException("GUI layer " + id + " is already registered");
            }
        }
    }
}
