// Stand-in for NeoForge's main class: the game event bus that gameplay events are posted on.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    /** The game bus; it refuses listeners for mod-bus events (those go on a mod's own bus). */
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
        .classChecker(eventType -> {
            if (IModBusEvent.class.isAssignableFrom(eventType)) {
                throw new IllegalArgumentException(eventType + " is a mod bus event and cannot be used on the game bus");
            }
        })
        .build();

    private NeoForge() {
    }
}
