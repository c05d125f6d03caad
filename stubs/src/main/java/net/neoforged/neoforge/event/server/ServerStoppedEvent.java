// Stand-in for NeoForge's server stopped event: posted after the server has stopped and saved.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppedEvent extends Event {
}
