// Stand-in for the connection between the integrated server and the one client in this JVM: payloads bound for the client's player are encoded, decoded and queued for the client thread.
package net.neoforged.neoforge.network;

import com.mojang.logging.LogUtils;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.slf4j.Logger;

import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class ClientboundChannel {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Queue<Runnable> CLIENT_TASKS = new ConcurrentLinkedQueue<>();
    private static final Set<ResourceLocation> WARNED = ConcurrentHashMap.newKeySet();

    private static volatile UUID clientPlayerId;

    private ClientboundChannel() {
    }

    /** Connects the client: payloads sent to the server player with this UUID reach the client's handlers. */
    public static void connect(UUID playerId) {
        clientPlayerId = playerId;
    }

    /** Disconnects the client and drops what it has not handled yet. */
    public static void disconnect() {
        clientPlayerId = null;
        CLIENT_TASKS.clear();
    }

    /** Runs the queued payload handlers on the calling (client) thread, in arrival order. */
    public static void runClientTasks() {
        Runnable task;
        while ((task = CLIENT_TASKS.poll()) != null) {
            task.run();
        }
    }

    /**
     * Sends one payload to one player: encodes it through its registered codec, and if that player is the
     * connected client, decodes a copy and queues its handler for the client thread.
     */
    static void send(ServerPlayer player, CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        NetworkRegistry.PayloadRegistration<?> registration = NetworkRegistry.get(id);
        if (registration == null) {
            if (WARNED.add(id)) {
                LOGGER.warn("Dropping payload {}: it was never registered", id);
            }
            return;
        }
        sendRegistered(registration, player, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void sendRegistered(NetworkRegistry.PayloadRegistration<T> registration,
                                                                     ServerPlayer player, CustomPacketPayload payload) {
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = registration.codec();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        codec.encode(buffer, (T) payload);
        byte[] bytes = buffer.toByteArray();
        if (!player.getUUID().equals(clientPlayerId)) {
            return;
        }
        T copy;
        RegistryFriendlyByteBuf received = new RegistryFriendlyByteBuf(bytes);
        try {
            copy = codec.decode(received);
        } catch (RuntimeException e) {
            LOGGER.error("Client could not decode payload {}", registration.type().id(), e);
            return;
        }
        if (received.isReadable()) {
            LOGGER.error("Payload {} was larger than its decoder read: {} bytes left over",
                registration.type().id(), received.readableBytes());
            return;
        }
        CLIENT_TASKS.add(() -> registration.handler().handle(copy, new IPayloadContext() { }));
    }
}
