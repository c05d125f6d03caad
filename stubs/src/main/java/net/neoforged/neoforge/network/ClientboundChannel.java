// Stand-in for the connection between the integrated server and the one client in this JVM: payloads bound for the client's player are encoded, decoded and queued for the client thread.
package net.neoforged.neoforge.network;

import com.mojang.logging.LogUtils;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.slf4j.Logger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class ClientboundChannel {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Queue<Runnable> CLIENT_TASKS = new ConcurrentLinkedQueue<>();
    private static final Map<ResourceLocation, Integer> DELIVERED = new LinkedHashMap<>();
    private static final Set<ResourceLocation> WARNED = ConcurrentHashMap.newKeySet();

    /** Told about each payload sent to a player: {@code <type id> -> <player name> (<n> bytes)}. Default: nothing. */
    public static volatile Consumer<String> TRAFFIC = line -> { };

    private static volatile UUID clientPlayerId;
    private static volatile Supplier<? extends Player> clientPlayer = () -> null;

    private ClientboundChannel() {
    }

    /** Connects the client: payloads sent to the server player with this UUID reach the client's handlers. */
    public static void connect(UUID playerId, Supplier<? extends Player> localPlayer) {
        clientPlayerId = playerId;
        clientPlayer = localPlayer;
    }

    /** Disconnects the client and drops what it has not handled yet. */
    public static void disconnect() {
        clientPlayerId = null;
        clientPlayer = () -> null;
        CLIENT_TASKS.clear();
    }

    public static boolean isConnected(UUID playerId) {
        return playerId != null && playerId.equals(clientPlayerId);
    }

    /** Runs the queued payload handlers on the calling (client) thread, in arrival order; returns how many ran. */
    public static int runClientTasks() {
        int ran = 0;
        Runnable task;
        while ((task = CLIENT_TASKS.poll()) != null) {
            task.run();
            ran++;
        }
        return ran;
    }

    public static int pendingClientTasks() {
        return CLIENT_TASKS.size();
    }

    /** How many payloads of this type reached the client's queue so far. */
    public static synchronized int deliveredCount(ResourceLocation type) {
        return DELIVERED.getOrDefault(type, 0);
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
        if (!registration.accepts(PacketFlow.CLIENTBOUND)) {
            throw new IllegalStateException("Payload " + id + " is not registered to be sent to clients");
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
        TRAFFIC.accept(registration.type().id() + " -> " + player.getName().getString() + " (" + bytes.length + " bytes)");
        if (!isConnected(player.getUUID())) {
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
        synchronized (ClientboundChannel.class) {
            DELIVERED.merge(registration.type().id(), 1, Integer::sum);
        }
        CLIENT_TASKS.add(() -> registration.handler().handle(copy, new ClientContext()));
    }

    private static final class ClientContext implements IPayloadContext {
        @Override
        public Player player() {
            return clientPlayer.get();
        }

        @Override
        public PacketFlow flow() {
            return PacketFlow.CLIENTBOUND;
        }

        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (Throwable t) {
                return CompletableFuture.failedFuture(t);
            }
        }

        @Override
        public <T> CompletableFuture<T> enqueueWork(Supplier<T> task) {
            try {
                return CompletableFuture.completedFuture(task.get());
            } catch (Throwable t) {
                return CompletableFuture.failedFuture(t);
            }
        }
    }
}
