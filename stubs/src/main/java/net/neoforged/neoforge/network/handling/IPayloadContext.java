// Stand-in for NeoForge's payload context: what a payload handler knows about where the payload arrived.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public interface IPayloadContext {
    /** The player of this side: the client's own player for a client-bound payload, the sender on the server. */
    Player player();

    PacketFlow flow();

    /** Runs the task on the main thread of this side (handlers already run there, so it runs now). */
    CompletableFuture<Void> enqueueWork(Runnable task);

    <T> CompletableFuture<T> enqueueWork(Supplier<T> task);
}
