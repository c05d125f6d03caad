package com.selvevel.dogshitskillsofdoomanddespair.network;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side senders. Position-based effects reach players within {@value #VIEW_RANGE} blocks;
 * entity-bound ones go to players tracking the entity; tints and banners go to one player only.
 */
public final class Vfx {
    private static final double VIEW_RANGE = 128.0;
    private static final double CINEMA_RANGE = 56.0;

    private Vfx() {}

    private static void near(ServerLevel level, VfxPayload payload) {
        Vec3 pos = payload.pos();
        // A null excluded player means the sender also receives its own effect.
        PacketDistributor.sendToPlayersNear(level, null, pos.x, pos.y, pos.z, VIEW_RANGE, payload);
    }

    public static void at(ServerLevel level, int kind, Vec3 pos, double size, int color, int color2,
                          int ticks, int delay, int seed) {
        // Entity id -1 marks the effect as bound to no entity.
        near(level, new VfxPayload(kind, pos, Vec3.ZERO, (float) size, color, color2, ticks, delay, -1, seed, ""));
    }

    public static void between(ServerLevel level, int kind, Vec3 from, Vec3 to, double size, int color, int color2,
                               int ticks, int delay, int seed) {
        near(level, new VfxPayload(kind, from, to, (float) size, color, color2, ticks, delay, -1, seed, ""));
    }

    /** A visual bound to {@code entity}. */
    public static void follow(Entity entity, int kind, double size, int color, int color2, int ticks, int seed) {
        // This reaches every player tracking the entity, plus the entity itself if it is a player.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity,
                new VfxPayload(kind, entity.position(), Vec3.ZERO, (float) size, color, color2, ticks, 0, entity.getId(), seed, ""));
    }

    public static void toward(Entity entity, int kind, Vec3 to, double size, int color, int color2,
                              int ticks, int delay) {
        // Here the first vector is the target point rather than the entity's position, and the
        // seed is always 0.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity,
                new VfxPayload(kind, to, Vec3.ZERO, (float) size, color, color2, ticks, delay, entity.getId(), 0, ""));
    }

    /** Cancels a visual of this kind on {@code entity} by sending it with zero size and duration. */
    public static void stop(Entity entity, int kind) {
        follow(entity, kind, 0, 0, 0, 0, 0);
    }

    /** The Hakai-Ball flight broadcast. State 0 goes to players near the ball's head; any other state
        goes to the whole dimension. */
    public static void hakaiFlight(ServerLevel level, Vec3 origin, Vec3 direction, double travel,
                                   int seqId, int state) {
        // Kind 52. travel rides in the size slot, state in the ticks slot and seqId in the seed
        // slot.
        VfxPayload payload = new VfxPayload(VfxPayload.HAKAI_FLIGHT, origin, direction, (float) travel,
                0, 0, state, 0, -1, seqId, "");
        if (state == VfxPayload.FLIGHT_FLYING) {
            // The head sits at origin plus direction scaled by travel.
            Vec3 head = origin.add(direction.scale(travel));
            PacketDistributor.sendToPlayersNear(level, null, head.x, head.y, head.z, VIEW_RANGE, payload);
        } else {
            PacketDistributor.sendToPlayersInDimension(level, payload);
        }
    }

    public static void shake(ServerLevel level, Vec3 pos, double amount, double range, int ticks, int delay) {
        // Range goes in the size slot and amount goes as hundredths in the seed slot. An amount of
        // 0.25 sends 25, and anything under 0.01 truncates to 0.
        near(level, new VfxPayload(VfxPayload.SHAKE, pos, Vec3.ZERO, (float) range, 0, 0, ticks, delay, -1,
                (int) (amount * 100), ""));
    }

    /** Recolours the view of this player only. */
    public static void tint(Entity caster, int color, int ticks, int delay) {
        // Nothing is sent for a caster that is not a player.
        if (caster instanceof ServerPlayer self) {
            PacketDistributor.sendToPlayer(self, new VfxPayload(
                    VfxPayload.TINT, caster.position(), Vec3.ZERO, 0, color, color, ticks, delay, -1, 0, ""));
        }
    }

    /** Screen effects centred on a point, sent with a fixed range of {@value #CINEMA_RANGE}. */
    public static void cinema(ServerLevel level, int kind, Vec3 center, int color, int color2, int ticks, int delay, int seed) {
        cinema(level, kind, center, Vec3.ZERO, color, color2, ticks, delay, seed);
    }

    /** The directional version: {@code aim} is sent along as the payload's second vector. */
    public static void cinema(ServerLevel level, int kind, Vec3 pos, Vec3 aim, int color, int color2,
                              int ticks, int delay, int seed) {
        // CINEMA_RANGE only rides inside the payload. Delivery still uses VIEW_RANGE, 128 blocks.
        near(level, new VfxPayload(kind, pos, aim, (float) CINEMA_RANGE, color, color2, ticks, delay, -1, seed, ""));
    }

    /** Screen effects centred on a point, with a caller-chosen range. */
    public static void vista(ServerLevel level, int kind, Vec3 center, double range, int color, int color2,
                             int ticks, int delay, int seed) {
        near(level, new VfxPayload(kind, center, Vec3.ZERO, (float) range, color, color2, ticks, delay, -1, seed, ""));
    }

    /** A banner shown for 44 ticks. Goes to this player alone, same as {@link #tint}. */
    public static void banner(Entity caster, String text, int color, int color2) {
        if (caster instanceof ServerPlayer self) {
            PacketDistributor.sendToPlayer(self, new VfxPayload(
                    VfxPayload.BANNER, caster.position(), Vec3.ZERO, 0, color, color2, 44, 0, -1, 0, text));
        }
    }
}
