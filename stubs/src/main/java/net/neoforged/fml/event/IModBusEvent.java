// Stand-in for FML's marker for events that are posted on a mod's own bus, not on the game bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
