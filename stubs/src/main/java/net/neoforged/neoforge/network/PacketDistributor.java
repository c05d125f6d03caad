// Stand-in for NeoForge's packet distributor: picks the receiving players as each method names and sends them the payloads.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.ArrayList;
import java.util.List;

public final class PacketDistributor {
    /** How far (horizontally) a player sees and tracks entities, in blocks. */
    private static final double TRACKING_RANGE = 128.0;

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(List.of(player), payload, payloads);
    }

    /** Every player in the level, except {@code excluded} (may be null), closer than {@code radius} to the point. */
    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z,
                                         double radius, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<ServerPlayer> receivers = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player == excluded) {
                continue;
            }
            double dx = x - player.getX();
            double dy = y - player.getY();
            double dz = z - player.getZ();
            if (dx * dx + dy * dy + dz * dz < radius * radius) {
                receivers.add(player);
            }
        }
        send(receivers, payload, payloads);
    }

    /** Every player in the level. */
    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload,
                                                CustomPacketPayload... payloads) {
        send(new ArrayList<>(level.players()), payload, payloads);
    }

    /** Players tracking the entity (same level, within the tracking range), plus the entity itself if it is a player. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload,
                                                          CustomPacketPayload... payloads) {
        List<ServerPlayer> receivers = tracking(entity);
        if (entity instanceof ServerPlayer self && !receivers.contains(self)) {
            receivers.add(0, self);
        }
        send(receivers, payload, payloads);
    }

    private static List<ServerPlayer> tracking(Entity entity) {
        List<ServerPlayer> receivers = new ArrayList<>();
        if (!(entity.level() instanceof ServerLevel level)) {
            return receivers;
        }
        for (ServerPlayer player : level.players()) {
            if (player == entity) {
                continue;
            }
            double dx = entity.getX() - player.getX();
            double dz = entity.getZ() - player.getZ();
            if (dx * dx + dz * dz <= TRACKING_RANGE * TRACKING_RANGE) {
                receivers.add(player);
            }
        }
        return receivers;
    }

    private static void send(List<ServerPlayer> receivers, CustomPacketPayload payload, CustomPacketPayload[] payloads) {
        for (ServerPlayer player : receivers) {
            ClientboundChannel.send(player, payload);
            for (CustomPacketPayload more : payloads) {
                ClientboundChannel.send(player, more);
            }
        }
    }
}
