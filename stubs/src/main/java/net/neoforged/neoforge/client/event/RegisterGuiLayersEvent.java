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

    /** The layers in draw order, bottom first; none at the start. */
    private final List<Entry> layers = new ArrayList<>();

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

    /** The layers in draw order, bottom first. */
    public List<Entry> getLayers() {
        return List.copyOf(layers);
    }

    private void checkNew(ResourceLocation id) {
        for (Entry entry : layers) {
            if (entry.id().equals(id)) {
                throw new IllegalStateException("GUI layer " + id + " is already registered");
            }
        }
    }
}
