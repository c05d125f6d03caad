package com.selvevel.dogshitskillsofdoomanddespair.skill;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Shared "what is the player pointing at" queries. An entity in front of the
 * first block hit takes priority over the block face.
 */
public final class SkillAim {

    /** Slack around the bounding box: forgiving aim at range and pace. */
    private static final double ASSIST = 0.3;

    private SkillAim() {
    }

    /**
     * What a shot struck: an entity, the face of a block, or neither. Callers
     * that need a position to spawn something at should use {@link #burst}.
     */
    public record Shot(Vec3 point, LivingEntity entity, Direction face) {
        /** The hit surface's outward normal, or null for an entity/miss. */
        public Vec3 normal() {
            // The block normal as a vector, e.g. UP gives (0, 1, 0).
            return face == null ? null : Vec3.atLowerCornerOf(face.getNormal());
        }

        /**
         * The entity's mid-height for an entity hit, a point just off the
         * struck face for a block, or the end point for a miss.
         */
        public Vec3 burst() {
            if (entity != null) {
                return entity.position().add(0, entity.getBbHeight() * 0.5, 0);
            }
            // 0.3 off the face so whatever spawns there starts outside the block.
            return face == null ? point : point.add(normal().scale(0.3));
        }

    }

    private static BlockHitResult clip(LivingEntity source, Vec3 from, Vec3 to) {
        // Fluids are ignored, so shots pass through water and lava.
        return source.level().clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, source));
    }

    /** Whatever {@code source} is looking at, out to {@code range} blocks. */
    public static Shot fire(LivingEntity source, double range,
                            Predicate<LivingEntity> filter) {
        Vec3 from = source.getEyePosition();
        return sweep(source, from, from.add(source.getLookAngle().scale(range)),
                filter);
    }

    /** Everything ALONG a segment, not just its endpoint: a fast projectile must
     *  not miss whatever it flew through. */
    public static Shot sweep(LivingEntity source, Vec3 from, Vec3 to,
                             Predicate<LivingEntity> filter) {
        Level level = source.level();
        BlockHitResult block = clip(source, from, to);
        boolean blocked = block.getType() != HitResult.Type.MISS;
        // Entities are searched only up to the first block hit, so nothing behind a wall is
        // struck.
        Vec3 stop = blocked ? block.getLocation() : to;

        LivingEntity struck = null;
        Vec3 struckAt = null;
        double nearest = Double.MAX_VALUE;
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(from, stop).inflate(1.0),
                e -> e != source && e.isAlive() && !e.isSpectator() && filter.test(e))) {
            AABB box = candidate.getBoundingBox().inflate(ASSIST);
            // A segment starting inside the padded box counts as a hit at its start point.
            Optional<Vec3> entry = box.contains(from)
                    ? Optional.of(from) : box.clip(from, stop);
            if (entry.isEmpty()) {
                continue;
            }
            // Squared distances are enough to pick the nearest.
            double distance = from.distanceToSqr(entry.get());
            if (distance < nearest) {
                nearest = distance;
                struck = candidate;
                struckAt = entry.get();
            }
        }

        if (struck != null) {
            // An entity hit has no face, even when a block lies beyond it.
            return new Shot(struckAt, struck, null);
        }
        // On a miss the point is the segment's end and the face is null.
        return new Shot(stop, null, blocked ? block.getDirection() : null);
    }

    /** The living entity under the crosshair, or null. */
    public static LivingEntity target(LivingEntity source, double range) {
        return fire(source, range, e -> true).entity();
    }

    /**
     * The first colliding block surface within {@code depth} below
     * {@code point}, or null when there is none.
     */
    public static Vec3 floorBelow(LivingEntity source, Vec3 point, double depth) {
        BlockHitResult floor = clip(source, point, point.add(0, -depth, 0));
        return floor.getType() == HitResult.Type.MISS ? null : floor.getLocation();
    }

    /** The ground beneath a shot: the hit point on a top face, otherwise the
     *  floor below the entity, the struck face or the end point (or that
     *  start point itself when no floor is within reach). */
    public static Vec3 ground(LivingEntity source, Shot shot) {
        // A hit on a top face is already the ground.
        if (shot.face() == Direction.UP) {
            return shot.point();
        }
        Vec3 start;
        if (shot.entity() != null) {
            // Starts half a block above the entity's feet so the probe finds the floor it stands
            // on.
            start = shot.entity().position().add(0, 0.5, 0);
        } else if (shot.face() != null) {
            // Step off the struck face so the probe starts outside the block.
            start = shot.point().add(shot.normal().scale(0.5));
        } else {
            start = shot.point();
        }
        Vec3 floor = floorBelow(source, start, FLOOR_REACH);
        // With no floor within 12 blocks, the probe's start point is returned.
        return floor != null ? floor : start;
    }

    /** How far {@link #ground} probes downward. */
    private static final double FLOOR_REACH = 12.0;

    /** True when no solid block interrupts the segment (e.g. blink paths). */
    public static boolean clearPath(LivingEntity source, Vec3 from, Vec3 to) {
        return clip(source, from, to).getType() == HitResult.Type.MISS;
    }
}
