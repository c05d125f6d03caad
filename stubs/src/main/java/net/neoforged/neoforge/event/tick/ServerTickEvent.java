// Stand-in for NeoForge's server tick events: Pre before the levels tick, Post after.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

import java.util.function.BooleanSupplier;

/** The time budget and server are what the game passes; no listener here asks for them. */
public abstract class ServerTickEvent extends Event {
    public static class Pre extends ServerTickEvent {
        public Pre(BooleanSupplier haveTime, MinecraftServer server) {
        }
    }

    public static class Post extends ServerTickEvent {
        public Post(BooleanSupplier haveTime, MinecraftServer server) {
        }
    }
}
