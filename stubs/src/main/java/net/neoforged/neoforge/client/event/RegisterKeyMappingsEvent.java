// Stand-in for NeoForge's key mapping registration: collects the mod's key mappings for the options to hold.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {

    private final List<KeyMapping> mappings = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
    }

    public void register(KeyMapping mapping) {
        if (mappings.contains(mapping)) {
            throw new IllegalStateException("Key mapping registered twice");
        }
        mappings.add(mapping);
    }

    /** The mappings registered, in order. */
    public List<KeyMapping> getKeyMappings() {
        return List.copyOf(mappings);
    }
}
