package com.selvevel.dogshitskillsofdoomanddespair.skill;

import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.DemonKingOfSalvationSkill;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * The Last Train: a train that runs along a track of up to {@link #LENGTH}
 * blocks in the caster's facing direction, carrying enemies and crouching
 * allies with it. On arrival enemies take the cast's damage and allies are
 * given slow falling. A crouching caster boards the train too.
 */
public final class LastTrain {

    /** Full track length in blocks. */
    public static final double LENGTH = 40.0;

    /** The head's travel in blocks per tick. */
    public static final double SPEED = 2.0;

    /** Rail count for the track effect; also the ticks before the train departs. */
    public static final int RAILS = 10;

    /** Riding ground: entities this close to the track ride the train. */
    private static final double HALF_WIDTH = 1.8;

    /** Shortest track the train will run on. */
    private static final double MIN_LENGTH = 3.0;

    /**
     * across is the sideways seat offset, back the distance behind the head. Enemies take damage
     * on arrival and the rest get slow falling. Only carried riders are moved each tick.
     */
    private record Passenger(LivingEntity entity, double across, double back,
                             boolean enemy, boolean carried) {
    }

    /** State of one running train. */
    private static final class Ride {
        private ServerPlayer caller;
        private ServerLevel level;
        private net.minecraft.world.phys.Vec3 start;
        private net.minecraft.world.phys.Vec3 direction;
        private double length;
        private float damage;
        private double head;
        private final List<Passenger> passengers = new ArrayList<>();
        /**
         * UUIDs already considered for boarding, so an entity boards at most once per ride.
         */
        private final Set<UUID> met = new HashSet<>();
    }

    private LastTrain() {
    }

    /**
     * Lays a track from the caster's feet in the horizontal direction they
     * face, shortened to stop just before the first block in the way.
     *
     * @param damage    what enemies on board take when the train arrives
     * @return false if the track is shorter than {@link #MIN_LENGTH}: no train
     *         departs
     */
    public static boolean depart(ServerPlayer caller, float damage) {
        // Vertical part dropped so the track stays level.
        net.minecraft.world.phys.Vec3 look = caller.getLookAngle().multiply(1, 0, 1);
        // Looking straight up or down leaves almost no horizontal part, so the yaw alone gives the
        // direction.
        if (look.lengthSqr() < 1.0E-4) {
            look = net.minecraft.world.phys.Vec3.directionFromRotation(0.0F, caller.getYRot());
        }
        net.minecraft.world.phys.Vec3 direction = look.normalize();
        net.minecraft.world.phys.Vec3 start = caller.position();

        // Shorten the track so it ends just short of the first block in the way.
        net.minecraft.world.phys.Vec3 eye = start.add(0.0, 1.1, 0.0);
        // The filter rejects every entity, so only blocks can shorten the track.
        SkillAim.Shot track = SkillAim.sweep(caller, eye,
                eye.add(direction.scale(LENGTH)), e -> false);
        // Stops 0.6 short of the struck face: a face 10 blocks ahead gives a 9.4-block track.
        double length = track.face() == null ? LENGTH
                : Math.max(0.0, eye.distanceTo(track.point()) - 0.6);
        if (length < MIN_LENGTH) {
            caller.displayClientMessage(net.minecraft.network.chat.Component
                    .literal("The Last Train: there is no track that way.")
                    .withStyle(s -> s.withColor(0x9AA0C0)), true);
            return false;
        }

        Ride ride = new Ride();
        ride.caller = caller;
        ride.level = caller.serverLevel();
        ride.start = start;
        ride.direction = direction;
        ride.length = length;
        ride.damage = damage;
        // A crouching caster is seated 1.0 behind the head on the centre line and marked as met,
        // so boarding skips it.
        if (caller.isShiftKeyDown()) {
            ride.met.add(caller.getUUID());
            ride.passengers.add(new Passenger(caller, 0.0, 1.0, false, true));
        }

        // Travel ticks for the show: 40 / 2 = 20, or ceil(9.4 / 2) = 5.
        SkillShows.lastTrain(caller, start,
                start.add(direction.scale(length)), RAILS,
                (int) Math.ceil(length / SPEED));
        // The train waits RAILS ticks before moving.
        SkillFx.later(RAILS, () -> advance(ride));
        return true;
    }

    private static void advance(Ride ride) {
        // If the caster is gone the ride just stops: no arrival, no damage, no slow falling.
        if (!SkillCombat.stillCasting(ride.caller, ride.level)) {
            return;
        }
        double previous = ride.head;
        // Clamped so the head ends exactly at the track's end and arrival runs on that same tick.
        ride.head = Math.min(ride.length, ride.head + SPEED);
        // Boarding runs before carrying, so a new rider is moved on the tick it boards.
        board(ride, previous, ride.head);
        for (Passenger passenger : ride.passengers) {
            if (passenger.carried()) {
                carry(ride, passenger);
            }
        }
        if (ride.head < ride.length) {
            SkillFx.later(1, () -> advance(ride));
        } else {
            arrive(ride);
        }
    }

    /** Boards anything the head passed since the last tick. */
    private static void board(Ride ride, double from, double to) {
        net.minecraft.world.phys.Vec3 a = ride.start.add(ride.direction.scale(from));
        net.minecraft.world.phys.Vec3 b = ride.start.add(ride.direction.scale(to));
        net.minecraft.world.phys.Vec3 side = new net.minecraft.world.phys.Vec3(
                -ride.direction.z, 0.0, ride.direction.x);
        // A coarse query box. The exact along, across and height tests follow.
        AABB span = new AABB(a, b).inflate(HALF_WIDTH + 1.0, 3.0, HALF_WIDTH + 1.0);

        for (LivingEntity entity : ride.level.getEntitiesOfClass(LivingEntity.class, span,
                e -> e.isAlive() && !e.isSpectator() && !ride.met.contains(e.getUUID()))) {
            net.minecraft.world.phys.Vec3 offset =
                    entity.position().subtract(ride.start);
            double along = offset.dot(ride.direction);
            double across = offset.dot(side);
            // The 0.5 overlap with the neighbouring strides is harmless because met stops repeat
            // boarding. Wider entities may sit farther off the centre line.
            if (along < from - 0.5 || along > to + 0.5
                    || Math.abs(across) > HALF_WIDTH + entity.getBbWidth() * 0.5
                    || offset.y < -1.5 || offset.y > 3.0) {
                continue;
            }
            boolean enemy = SkillCombat.isValidTarget(ride.caller, entity);
            boolean ally = entity == ride.caller
                    || DemonKingOfSalvationSkill.isAlly(ride.caller, entity)
                    || SkillCombat.isCompanionOf(entity, ride.caller);
            // A skipped entity is not added to met, so a later tick can still take it if it falls
            // within that tick's stride.
            if (!enemy && (!ally || !entity.isShiftKeyDown())) {
                continue;
            }
            ride.met.add(entity.getUUID());
            // Bosses are taken on board but not carried along.
            boolean carried = !entity.getType().is(net.neoforged.neoforge.common.Tags.EntityTypes.BOSSES);
            // Seats rotate through 0.5, 1.2, 1.9 and 2.6 blocks behind the head, then repeat. The
            // count includes a boarded caster.
            double back = 0.5 + ride.passengers.size() % 4 * 0.7;
            // Riders are seated within one block of the centre line, whatever their original
            // offset.
            ride.passengers.add(new Passenger(entity,
                    Math.max(-MAX_SEAT_ACROSS, Math.min(MAX_SEAT_ACROSS, across)),
                    back, enemy, carried));
            if (enemy) {
                SkillShows.trainTakes(entity);
            }
        }
    }

    private static final double MAX_SEAT_ACROSS = 1.0;

    /** Seats a rider behind the head, trying a few heights; a rider with no
     *  free spot stays where it is. */
    private static void carry(Ride ride, Passenger passenger) {
        LivingEntity entity = passenger.entity();
        if (!entity.isAlive() || entity.isRemoved() || entity.level() != ride.level) {
            return;
        }
        net.minecraft.world.phys.Vec3 side = new net.minecraft.world.phys.Vec3(
                -ride.direction.z, 0.0, ride.direction.x);
        net.minecraft.world.phys.Vec3 seat = ride.start
                .add(ride.direction.scale(Math.max(0.0, ride.head - passenger.back())))
                .add(side.scale(passenger.across()));
        // Tries heights 0.1, 0.7 and 1.3 above the seat.
        for (double lift = 0.1; lift <= 1.3; lift += 0.6) {
            net.minecraft.world.phys.Vec3 spot = seat.add(0.0, lift, 0.0);
            if (!SkillCombat.canStandAt(entity, spot)) {
                continue;
            }
            // Dismounts first so the entity itself is moved. Velocity is then zeroed and synced,
            // and fall distance cleared so the ride does not add fall damage.
            entity.stopRiding();
            entity.teleportTo(spot.x, spot.y, spot.z);
            entity.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
            entity.hurtMarked = true;
            entity.resetFallDistance();
            return;
        }
    }

    private static void arrive(Ride ride) {
        SkillShows.trainArrives(ride.caller,
                ride.start.add(ride.direction.scale(ride.length)));
        for (Passenger passenger : ride.passengers) {
            LivingEntity entity = passenger.entity();
            // Skips riders that died, left or changed level, and every rider if the caster is
            // gone.
            if (!SkillCombat.stillHittable(ride.caller, entity, ride.level)) {
                continue;
            }
            entity.resetFallDistance();
            if (passenger.enemy()) {
                // Invulnerability frames are cleared so a recent hit cannot absorb the arrival
                // damage.
                entity.invulnerableTime = 0;
                SkillCombat.hurt(ride.caller, entity, ride.damage);
            } else {
                // 80 ticks of slow falling at amplifier 0, with no particles but with the icon
                // shown.
                entity.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 80, 0, false, false, true));
            }
        }
    }
}
