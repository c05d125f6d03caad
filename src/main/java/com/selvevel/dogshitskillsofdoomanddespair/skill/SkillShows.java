/*
 * Builds the visual and sound cues for skill events on the server. Each public method takes the
 * entities or points involved and returns at once unless the entity's level is a ServerLevel. It
 * then issues a fixed run of Vfx calls (at, between, cinema, vista, shake, tint, banner, follow,
 * stop), usually ending with the matching SkillSounds call. Delays inside a run are staggered so
 * later layers start on the tick the blow lands, often through the shared hit constants. Some
 * methods pair up through a Vfx.follow id: a follow that one method starts is ended by another
 * through Vfx.stop with the same id, and aura re-applies follows every ten ticks from skill tag
 * state.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skill;

import com.selvevel.dogshitskillsofdoomanddespair.network.Vfx;
import com.selvevel.dogshitskillsofdoomanddespair.network.VfxPayload;
import com.selvevel.dogshitskillsofdoomanddespair.registry.ModSkills;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class SkillShows {

    /**
     * Tick offsets used as the delay argument of the impact layers, so the flash, shake and tint
     * of one skill start on the same tick. Being public, callers elsewhere can schedule against
     * the same moment.
     */
    public static final int SEVERANCE_HIT = 4;
    public static final int CONSUMPTION_HIT = 18;
    public static final int COLLAPSE_PULL_START = 8;
    public static final int COLLAPSE_HIT = 34;
    public static final int REND_HIT = 5;
    public static final int TOTALITY_HIT = 6;
    /**
     * Ground scorch sampling: one floor probe per SCORCH_STEP of beam length, each probe reaching
     * radius plus SCORCH_GRAZE downward. Spacing sets how many sampled blocks one scar mark stands
     * for.
     */
    private static final double SCORCH_STEP = 1.0, SCORCH_GRAZE = 1.75;
    private static final double SCORCH_SPACING = 7.0;
    /**
     * Packed colour ints shared by the themed skills below, passed wherever a Vfx call takes a
     * colour.
     */
    private static final int PAGE = 0xF4ECD8, STAR = 0x7FD6FF, INK = 0x14121C;
    public static final int SALVATION_HIT = 20;
    private static final int HALO = 0xFFF6E0, DEMON = 0xC0183C;
    private static final int NIGHT = 0x0C0610;
    private static final int ARC = 0x9FD8FF, DAWN = 0xF4F6FF, DUSK = 0x6A7CFF;
    private static final int LAMP = 0xFFE9A8, TUNNEL = 0x080A1C, TIDE = 0x8FE8FF;
    private static final int SCRIPT = 0xE0304C;

    private SkillShows() {}

    /**
     * Pattern match yields the server level or null. Every caller returns early on null, so all
     * cues are silently skipped when called with a client-side entity.
     */
    private static ServerLevel world(LivingEntity entity) {
        return entity.level() instanceof ServerLevel level ? level : null;
    }

    /**
     * Lifts the anchor 0.08 above the entity's position, so ground-level rings and decals sit just
     * over the block surface.
     */
    private static Vec3 feet(LivingEntity entity) {
        return entity.position().add(0, 0.08, 0);
    }

    /**
     * Anchor at 55% of the bounding-box height; for a 1.8-tall entity that is 0.99 above its feet.
     */
    private static Vec3 middle(LivingEntity entity) {
        return entity.position().add(0, entity.getBbHeight() * 0.55, 0);
    }

    /**
     * Start point for beams fired from the caster: 0.8 along the look vector from the eyes, then
     * dropped 0.35, roughly hand height in front of the body.
     */
    private static Vec3 muzzle(LivingEntity entity) {
        return entity.getEyePosition().add(entity.getLookAngle().scale(0.8)).add(0, -0.35, 0);
    }

    /**
     * Pure vertical offset, passed as the second vector of Vfx.between when that call takes a
     * direction or size rather than an end point.
     */
    private static Vec3 tall(double height) {
        return new Vec3(0, height, 0);
    }

    /**
     * Shared disintegration layer (kind 38) sized to the target. Width is clamped to at least 0.6
     * and height to at least 0.8, so tiny mobs still get a visible effect. The size rides in the x
     * and y of the vector slot, with z unused.
     */
    private static void dissolve(ServerLevel level, LivingEntity target, int color, int edge, int duration, int delay) {
        Vfx.between(level, 38, feet(target),
                new Vec3(Math.max(0.6, target.getBbWidth()), Math.max(0.8, target.getBbHeight()), 0),
                1.0, color, edge, duration, delay, 0);
    }

    /**
     * Switch-on burst, all at the feet: ring, column, pulse, shake, screen tint and banner. The
     * column and pulse are delayed 8 ticks so they follow the first ring.
     */
    public static void terminusOn(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        Vfx.at(level, 6, base, 4.5, 12968182, 3104417, 56, 0, 0);
        Vfx.between(level, 12, base, tall(2.2), 3.4, 6133719, 15267583, 46, 8, 14);
        Vfx.at(level, 13, base.add(0, 1.0, 0), 6.0, 6133719, 0xFFFFFF, 24, 8, 26);
        Vfx.shake(level, base, 0.7, 20, 10, 8);
        Vfx.tint(owner, 6133719, 22, 0);
        Vfx.banner(owner, "SEVERANCE COATING", 12968182, 3104417);
        SkillSounds.terminusOn(level, base);
    }

    /**
     * Switch-off needs only a single pulse at mid-body plus the off sound, with no banner or tint.
     */
    public static void terminusOff(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vfx.at(level, 13, middle(owner), 2.6, 3104417, 10275310, 14, 0, -14);
        SkillSounds.terminusOff(level, feet(owner));
    }

    /**
     * Dodge cue, skipped whenever SkillFx.ready refuses the "TnbTerminusDodgeFx" key, which keeps
     * rapid repeated dodges from stacking flashes. Sound pitch is randomised in 1.4 to 1.8.
     */
    public static void terminusDodge(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null || !SkillFx.ready(owner, "TnbTerminusDodgeFx", 8L)) return;
        Vfx.at(level, 13, middle(owner), 1.6, 10275310, 0xFFFFFF, 10, 0, 8);
        SkillSounds.terminusDodge(level, feet(owner), 1.4F + owner.getRandom().nextFloat() * 0.4F);
    }

    /**
     * Slash from caster to target. The slash layers share one random angle so the cut line, cinema
     * cut and after-image stay aligned. Impact layers are delayed by SEVERANCE_HIT, and a second,
     * weaker shake follows at tick 15.
     */
    public static void severance(LivingEntity caster, LivingEntity target) {
        ServerLevel level = world(caster);
        if (level == null) return;
        Vec3 center = middle(target);
        // Horizontal direction from the caster's eyes to the target: y is zeroed and 0.001 is
        // added to x, so a target straight above or below still gives a non-zero vector.
        Vec3 facing = center.subtract(caster.getEyePosition()).multiply(1, 0, 1).add(0.001, 0, 0);
        // Angle is 26 to 39 inclusive, since nextInt(14) returns 0..13.
        int angle = 26 + caster.getRandom().nextInt(14);
        // Slash size tracks target height with a floor of 3.0. For height 1.8 the product is 2.88,
        // so 3.0 is used; for height 3.0 it is 4.8.
        double size = Math.max(3.0, target.getBbHeight() * 1.6);
        Vfx.between(level, 36, center, facing, size, 10275310, 0xFFFFFF, 24, 0, angle);
        Vfx.cinema(level, 42, center, 10275310, 0xFFFFFF, 16, 0, angle);
        Vfx.cinema(level, 41, center, 15267583, 265759, 8, SEVERANCE_HIT, 0);
        Vfx.cinema(level, 50, center, 0, 0, 12, SEVERANCE_HIT, 100);
        Vfx.cinema(level, 43, center, 10275310, 3104417, 46, 7, angle);
        Vfx.shake(level, center, 1.2, 24, 11, SEVERANCE_HIT);
        Vfx.shake(level, center, 0.9, 24, 18, 15);
        Vfx.banner(caster, "BOUNDARY SEVERANCE", 12968182, 3104417);
        Vfx.tint(target, 3104417, 30, SEVERANCE_HIT);
        SkillSounds.severance(level, center);
    }

    /**
     * Follow-up sound once the cut resolves. A second sound plays only when the caller reports a
     * broken barrier.
     */
    public static void severanceLands(LivingEntity target, boolean brokeBarrier) {
        ServerLevel level = world(target);
        if (level == null) return;
        SkillSounds.severanceLands(level, middle(target));
        if (brokeBarrier) SkillSounds.severanceBarrier(level, middle(target));
    }

    /**
     * Rewind cue from the old position to the new one. A thin beam joins the two at chest height,
     * a ring sits at the destination floor (0.08 up) and a pulse at 1.0 up. Only the destination
     * gets shake and sound.
     */
    public static void conditionRestore(LivingEntity player, Vec3 from, Vec3 to) {
        ServerLevel level = world(player);
        if (level == null) return;
        Vec3 clock = to.add(0, 0.08, 0);
        Vec3 chest = to.add(0, 1.0, 0);
        Vfx.between(level, 0, from.add(0, 1.0, 0), chest,
                0.28, 10275310, 3104417, 22, 0, 0);
        Vfx.at(level, 6, clock, 3.6, 10275310, 0xFFFFFF, 44, 0, 1);
        Vfx.at(level, 13, chest, 4.0, 6133719, 0xFFFFFF, 26, 0, -30);
        Vfx.cinema(level, 45, chest, 10275310, 3104417, 22, 0, 0);
        Vfx.shake(level, to, 0.5, 10, 10, 0);
        Vfx.tint(player, 10275310, 30, 0);
        Vfx.banner(player, "CONDITION RESTORE", 0xFFFFFF, 10275310);
        SkillSounds.conditionRestore(level, clock);
    }

    /**
     * Teleport cue with markers at both ends and a line between them.
     */
    public static void spatialDomination(LivingEntity player, Vec3 from, Vec3 to) {
        ServerLevel level = world(player);
        if (level == null) return;
        Vec3 direction = to.subtract(from);
        // lengthSqr above 0.01 means the move exceeded 0.1 blocks. Shorter moves skip the three
        // directional layers, which would otherwise get a near-zero direction, but still shake and
        // tint.
        if (direction.lengthSqr() > 0.01) {
            Vfx.between(level, 5, from.add(0, 1.1, 0), direction,
                    1.0, 6133719, 330264, 14, 0, 0);
            Vfx.between(level, 5, to.add(0, 1.1, 0), direction,
                    1.0, 12968182, 330264, 12, 0, 1);
            Vfx.between(level, 0, from.add(0, 0.9, 0), to.add(0, 0.9, 0),
                    0.18, 10275310, 3104417, 9, 0, 0);
        }
        Vfx.shake(level, to, 0.3, 8, 5, 0);
        Vfx.tint(player, 3104417, 8, 0);
        SkillSounds.spatialDomination(level, from, to);
    }

    /**
     * Shift cue for both directions; entering only changes the banner text and the sound.
     */
    public static void liminalShift(LivingEntity owner, boolean entering) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        // Flattened look direction made unit length. The 0.001 x nudge means looking straight up
        // or down gives (1,0,0) instead of a zero vector. The gate layer is placed 3.2 ahead and
        // faces back at the owner.
        Vec3 look = owner.getLookAngle().multiply(1, 0, 1).add(0.001, 0, 0).normalize();
        Vfx.between(level, 18, base.add(look.scale(3.2)), look.scale(-1.0),
                4.0, 15253346, 1313792, 36, 0, 0);
        Vfx.at(level, 23, base, 2.4, 1708550, 15253346, 30, 6, 0);
        Vfx.tint(owner, 13931556, 22, 0);
        Vfx.banner(owner, entering ? "SPECTATOR SHIFT" : "RETURN", 16769952, 10775318);
        SkillSounds.liminalShift(level, base, entering);
    }

    public static void denialOn(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        // The follow layer (id 28) is the same one aura re-sends while "AbsoluteDenialExpiry" has
        // not passed, so it persists after this opening burst.
        Vfx.follow(owner, 28, 1.55, 15253346, 16773824, 16, 0);
        Vfx.at(level, 2, base, 6.0, 15253346, 13931556, 14, 0, 0);
        Vfx.shake(level, base, 0.4, 10, 8, 0);
        Vfx.tint(owner, 15253346, 24, 0);
        Vfx.banner(owner, "ABSOLUTE DENIAL", 16773824, 13931556);
        SkillSounds.denialOn(level, base);
    }

    /**
     * Ambient hum is sound only, with no visual layer.
     */
    public static void denialHum(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level != null) SkillSounds.denialHum(level, feet(owner));
    }

    /**
     * Per-block flash, skipped whenever SkillFx.ready refuses the "TnbDenialBlockFx" key.
     */
    public static void denialBlock(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null || !SkillFx.ready(owner, "TnbDenialBlockFx", 8L)) return;
        Vfx.at(level, 2, middle(owner), 2.2, 16773824, 13931556, 8, 0, 0);
        SkillSounds.denialBlock(level, feet(owner));
    }

    /**
     * Dodge flash skipped whenever SkillFx.ready refuses the "TnbLiminalDodgeFx" key; it has its
     * own key, separate from the terminus dodge.
     */
    public static void liminalDodge(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null || !SkillFx.ready(owner, "TnbLiminalDodgeFx", 8L)) return;
        Vfx.at(level, 13, middle(owner), 1.4, 6965776, 15253346, 10, 0, -9);
        SkillSounds.liminalDodge(level, feet(owner));
    }

    /**
     * Activation burst. The second ring and the shake are delayed 16 ticks and the tint 10, so the
     * blast reads after the charge-up ring. The sound is SkillSounds.genesisOn, matching
     * genesisOff below.
     */
    public static void pureDestruction(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        Vfx.at(level, 26, base, 8.0, 16724872, 11141324, 46, 0, 0);
        Vfx.at(level, 11, base, 6.5, 16711799, 1310750, 48, 16, 7);
        Vfx.cinema(level, 45, base.add(0, 3.4, 0), 16724872, 1310750, 18, 0, 0);
        Vfx.shake(level, base, 1.5, 28, 16, 16);
        Vfx.tint(owner, 11141324, 26, 10);
        Vfx.banner(owner, "PURE DESTRUCTION", 16724872, 11141324);
        SkillSounds.genesisOn(level, base);
    }

    public static void genesisOff(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level != null) SkillSounds.genesisOff(level, feet(owner));
    }

    /**
     * Activation ring and banner. The lasting glow comes from aura while the Avalon tag flag is
     * set.
     */
    public static void avalon(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        Vfx.at(level, 19, base, 1.5, 16766826, 16774872, 46, 0, 0);
        Vfx.tint(owner, 16766826, 24, 0);
        Vfx.banner(owner, "AVALON", 16773824, 15114272);
        SkillSounds.avalonOn(level, base);
    }

    public static void avalonOff(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level != null) SkillSounds.avalonOff(level, feet(owner));
    }

    /**
     * Stack-up cue. When stacks reach or pass maxStacks, it switches to the overdrive colour, adds
     * a second ring, and uses a longer tint and a different banner.
     */
    public static void timeAlter(LivingEntity owner, int stacks, int maxStacks) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        boolean overdrive = stacks >= maxStacks;
        int color = overdrive ? 16724016 : 6728447;
        // Ring grows 0.18 per stack: 3 stacks gives 1.4 + 0.54 = 1.94.
        Vfx.at(level, 6, base, 1.4 + stacks * 0.18, color, 0xFFFFFF, 18, 0, 0);
        if (overdrive) Vfx.at(level, 11, base, 3.5, 16724016, 2097152, 34, 0, 6);
        // Shake strength grows 0.06 per stack: 5 stacks gives 0.45.
        Vfx.shake(level, owner.position(), 0.15 + stacks * 0.06, 6, 8, 0);
        Vfx.tint(owner, color, overdrive ? 30 : 8, 0);
        // Below the cap the banner shows the count, e.g. "TIME ALTER x3".
        Vfx.banner(owner, overdrive ? "OVERDRIVE" : "TIME ALTER x" + stacks, 0xFFFFFF, color);
        SkillSounds.timeAlter(level, base, stacks, overdrive);
    }

    public static void timeAlterDown(LivingEntity owner, int stacks) {
        ServerLevel level = world(owner);
        if (level != null) SkillSounds.timeAlterDown(level, feet(owner), stacks);
    }

    /**
     * Small strain flicker running from the feet to 0.7 above mid-body.
     */
    public static void overdriveStrain(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        Vfx.between(level, 10, base, middle(owner).add(0, 0.7, 0),
                0.025, 16719904, 2097152, 8, 0, 2);
        SkillSounds.overdriveStrain(level, base);
    }

    /**
     * Shot from the caster's muzzle to the target's middle. legacy widens the beam and impact,
     * deepens the shake and adds two extra layers. The impact layers are delayed 3 to 8 ticks
     * after the beam, and a small recoil shake hits the caster.
     */
    public static void originRound(LivingEntity caster, LivingEntity target, boolean legacy) {
        ServerLevel level = world(caster);
        if (level == null) return;
        Vec3 shot = muzzle(caster);
        Vec3 hit = middle(target);
        int color = legacy ? 16717848 : 13649992;
        Vfx.between(level, 0, shot, hit,
                legacy ? 0.22 : 0.15, color, 1572864, 9, 3, 0);
        Vfx.at(level, 13, hit, legacy ? 3.2 : 2.4, 4194304, color, 16, 5, legacy ? 22 : 14);
        Vfx.at(level, 20, hit, legacy ? 3.2 : 2.4, color, 16766826, 34, 7, legacy ? 7 : 4);
        if (legacy) {
            Vfx.at(level, 25, hit, 2.4, color, 16765136, 34, 8, 0);
            Vfx.cinema(level, 48, hit, color, 16765136, 46, 8, 0);
        }
        Vfx.cinema(level, 50, hit, 0, 0, 6, 3, 70);
        Vfx.shake(level, hit, legacy ? 1.3 : 0.8, 20, 12, 5);
        Vfx.shake(level, caster.position(), 0.7, 5, 6, 3);
        Vfx.banner(caster, "ORIGIN ROUND", 0xFFFFFF, color);
        Vfx.tint(target, color, 24, 6);
        SkillSounds.originRound(level, shot, hit, legacy);
    }

    public static void stealthEngage(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        Vfx.at(level, 23, base, 2.2, 789522, 4210768, 28, 0, 0);
        SkillSounds.stealthEngage(level, base);
    }

    public static void stealthOff(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level != null) SkillSounds.stealthOff(level, feet(owner));
    }

    /**
     * Backstab cue. The cut angle is negative, -8 to -19, tilting the slash the opposite way from
     * severance.
     */
    public static void stealthKill(LivingEntity attacker, LivingEntity target) {
        ServerLevel level = world(attacker);
        if (level == null) return;
        Vec3 center = middle(target);
        int angle = -(8 + attacker.getRandom().nextInt(12));

        Vfx.at(level, 4, center, 3.0, 11534336, 16764108, 22, 0, 7);
        Vfx.at(level, 23, feet(target), 2.6, 1179652, 10027008, 30, 6, 0);

        Vfx.cinema(level, 41, center, 13373456, 327680, 8, 3, 0);
        Vfx.cinema(level, 42, center, 16724016, 0xFFFFFF, 22, 3, angle);
        Vfx.shake(level, center, 1.2, 14, 12, 3);
        Vfx.tint(attacker, 6684672, 18, 0);
        Vfx.banner(attacker, "STEALTH MURDER", 16729156, 5570560);
        SkillSounds.stealthKill(level, center);
    }

    /**
     * Single ring, shake and banner; the shake is delayed 8 ticks behind the ring.
     */
    public static void weaponMaster(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        Vfx.at(level, 9, base, 4.6, 12623968, 16773824, 64, 0, 16);
        Vfx.shake(level, base, 0.6, 14, 14, 8);
        Vfx.banner(owner, "WEAPON MASTER", 16770976, 12623968);
        SkillSounds.weaponMaster(level, base);
    }

    /**
     * One entry point for both directions. The off branch draws a small ring, plays the off sound
     * and returns before any activation layers run.
     */
    public static void rampage(LivingEntity owner, boolean on) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        if (!on) {
            Vfx.at(level, 23, base, 2.4, 2103316, 16737792, 30, 0, 0);
            SkillSounds.rampageOff(level, base);
            return;
        }
        Vfx.between(level, 21, base, tall(4.2),
                2.8, 16724736, 16768358, 44, 0, 30);
        Vfx.at(level, 11, base, 6.0, 16733440, 1704960, 54, 0, 7);
        Vfx.at(level, 2, base, 12.0, 16733440, 6689024, 16, 9, 0);
        Vfx.cinema(level, 50, base, 0, 0, 8, 9, 80);
        Vfx.shake(level, base, 1.4, 24, 20, 9);
        Vfx.tint(owner, 16724736, 30, 0);
        Vfx.banner(owner, "RAMPANT BEAST", 16755200, 16720384);
        SkillSounds.rampageOn(level, base);
    }

    /**
     * Long-lived surface mark (duration 200) drawn at a hit point on a block face. It is pushed
     * 0.04 out along the face normal so it sits just off the block instead of inside it.
     */
    private static void wound(ServerLevel level, Vec3 point, Vec3 normal, double radius, int color, int dark, int delay) {
        Vfx.between(level, 51, point.add(normal.scale(0.04)), normal,
                radius, color, dark, 200, delay, 0);
    }

    /**
     * Orb shot from muzzle to the burst point. A ground column and ring are added only if
     * SkillAim.floorBelow finds floor within 4.0 below the burst. A face mark is added only if the
     * shot struck a block face. Impact layers wait TOTALITY_HIT ticks.
     */
    public static void totalityOrb(LivingEntity caster, SkillAim.Shot shot) {
        ServerLevel level = world(caster);
        if (level == null) return;
        Vec3 landing = shot.burst();
        Vfx.between(level, 22, muzzle(caster), landing,
                5.0, 16738816, 16771488, 42, 0, 0);
        // Null means no floor within reach, e.g. an airburst high above the ground; the ground
        // layers are then skipped.
        Vec3 floor = SkillAim.floorBelow(caster, landing, 4.0);
        if (floor != null) {
            Vec3 ground = floor.add(0, 0.04, 0);
            Vfx.between(level, 21, ground, tall(2.4),
                    4.2, 16724736, 16755251, 56, 8, 26);
            Vfx.at(level, 11, ground, 6.5, 16742144, 1311488, 60, TOTALITY_HIT, 8);
        }
        // face() is null when the shot did not land on a block, so point() and normal() are only
        // read when there is a surface to mark.
        if (shot.face() != null) {
            wound(level, shot.point(), shot.normal(), 3.2, 16742144, 1311488, TOTALITY_HIT);
        }
        // Smoke layer at 0.8 above the burst point, delayed to tick 18, after the impact.
        Vfx.at(level, 23, landing.add(0, 0.8, 0), 4.5, 1577488, 16733440, 44, 18, 0);
        Vfx.cinema(level, 50, landing, 0, 0, 8, TOTALITY_HIT, 110);
        Vfx.shake(level, landing, 1.8, 32, 18, TOTALITY_HIT);
        Vfx.banner(caster, "TOTALITY ORB", 16768358, 16724736);
        SkillSounds.totalityOrb(level, caster.position(), landing);
    }

    /**
     * Wide pressure ring, a column with a 6-tick delay, a dark cinema layer and a shake, all from
     * the feet.
     */
    public static void intimidation(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        Vfx.at(level, 2, base, 10.0, 13369344, 3145728, 22, 0, 0);
        Vfx.between(level, 12, base, tall(2.0),
                7.5, 2752512, 16729088, 38, 6, 18);
        Vfx.cinema(level, 47, base, 2097152, 0, 34, 0, 0);
        Vfx.shake(level, base, 0.9, 18, 18, 0);
        Vfx.tint(owner, 10027008, 24, 0);
        Vfx.banner(owner, "INTIMIDATION FACTOR", 16729088, 7803136);
        SkillSounds.intimidationOn(level, base);
    }

    public static void intimidationOff(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level != null) SkillSounds.intimidationOff(level, feet(owner));
    }

    /**
     * Strike on the target. The heavy rings, flash, screen layer, shake and target tint are
     * delayed 12 ticks, behind the initial ring and column, so the hit lands as one moment.
     */
    public static void truePower(LivingEntity caster, LivingEntity target) {
        ServerLevel level = world(caster);
        if (level == null) return;
        Vec3 base = feet(target);
        Vec3 center = middle(target);
        Vfx.at(level, 1, base, 4.0, 16720384, 16755302, 30, 0, 7);
        Vfx.at(level, 24, base, 7.5, 13373440, 16755302, 46, 4, 0);
        Vfx.at(level, 11, base, 7.0, 16720384, 1048576, 48, 12, 9);
        Vfx.at(level, 13, base.add(0, 0.6, 0), 6.0, 3146752, 16733474, 26, 12, 30);
        Vfx.cinema(level, 47, center, 1573888, 0, 58, 0, 0);
        Vfx.cinema(level, 41, center, 16765562, 2754048, 9, 12, 2);
        Vfx.cinema(level, 50, center, 0, 0, 14, 12, 130);
        Vfx.shake(level, base, 2.0, 32, 22, 12);
        Vfx.banner(caster, "TRUE-POWER", 0xFFFFFF, 13369344);
        Vfx.tint(target, 8912896, 50, 12);
        SkillSounds.truePower(level, center);
    }

    /**
     * Toggle cue. Off is a small inward pulse at mid-body. On builds a sky structure 7.5 blocks
     * above the feet plus a wide floor ring, with the ring and shake delayed 24 ticks.
     */
    public static void nihilToggle(LivingEntity owner, boolean on) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        if (!on) {
            Vfx.at(level, 13, middle(owner), 3.0, 1441834, 13500642, 18, 0, -18);
            SkillSounds.nihilOff(level, base);
            return;
        }
        Vfx.at(level, 17, base.add(0, 7.5, 0), 1.6, 13500642, 262152, 76, 0, 0);
        Vfx.at(level, 13, base.add(0, 7.5, 0), 9.0, 1441834, 16738047, 40, 6, -34);
        Vfx.at(level, 2, base, 18.0, 13500642, 3145802, 24, 24, 0);
        Vfx.cinema(level, 45, base.add(0, 7.5, 0), 13500642, 262152, 40, 4, 0);
        Vfx.shake(level, base, 1.4, 30, 22, 24);
        Vfx.tint(owner, 8652968, 40, 0);
        Vfx.banner(owner, "THE UNBOUNDED", 16738047, 6686601);
        SkillSounds.nihilOn(level, base);
    }

    /**
     * Collapse around a chosen spot. The vista layers hang at the singularity height that
     * VfxPayload derives from radius. Two shakes and the main flash fire at COLLAPSE_HIT; pull and
     * aftermath layers sit before and after.
     */
    public static void absoluteCollapse(LivingEntity owner, Vec3 spot, double radius) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = spot.add(0, 0.08, 0);
        Vec3 eye = base.add(0, VfxPayload.singularityHeight(radius), 0);
        // Range for the vista layers grows with the collapse: radius 10 gives 56 + 15 = 71.
        double seen = 56.0 + radius * 1.5;
        Vfx.at(level, 16, base, radius, 13500642, 262152, 68, 0, 0);
        Vfx.at(level, 11, base, radius * 1.15, 16738047, 655378, 80, 0, 19);
        Vfx.at(level, 1, base, radius * 1.05, 13500642, 6686601, 40, 0, 9);
        Vfx.at(level, 2, base, radius * 1.7, 16738047, 3145802, 22, COLLAPSE_HIT, 0);
        Vfx.at(level, 2, base, radius * 1.2, 13500642, 1441834, 24, 42, 0);
        Vfx.vista(level, 47, eye, seen, 458766, 0, 100, 0, 0);
        Vfx.vista(level, 45, eye, seen, 13500642, 262152, 24, 10, 0);
        Vfx.vista(level, 41, eye, seen, 13500642, 262152, 8, 24, 0);
        Vfx.vista(level, 50, eye, seen, 0, 0, 5, 29, 80);
        Vfx.vista(level, 41, eye, seen, 15321343, 1179676, 6, COLLAPSE_HIT, 1);
        Vfx.vista(level, 49, eye, seen, 13500642, 0xFFFFFF, 9, COLLAPSE_HIT, 0);
        Vfx.vista(level, 46, eye, seen, 13500642, 393225, 60, 37, 0);
        Vfx.vista(level, 50, eye, seen, 0, 0, 18, COLLAPSE_HIT, 190);
        // Shake reach grows with radius: for radius 10 the early rumble reaches 35 and the hit
        // shake 42.
        Vfx.shake(level, base, 0.6, radius * 2.5 + 10.0, 34, 0);
        Vfx.shake(level, base, 2.8, radius * 3.0 + 12.0, 38, COLLAPSE_HIT);
        Vfx.tint(owner, 13500642, 20, COLLAPSE_HIT);
        Vfx.banner(owner, "ABSOLUTE COLLAPSE", 0xFFFFFF, 13500642);
        // Sound is placed halfway between the owner's middle and a point 1 above the collapse
        // base, so it is heard from between the caster and the spot.
        SkillSounds.absoluteCollapse(level, middle(owner).lerp(base.add(0, 1.0, 0), 0.5));
    }

    /**
     * Tether from the singularity point to a seized target, delayed 8 ticks.
     */
    public static void collapseSeize(LivingEntity target, Vec3 singularity) {
        ServerLevel level = world(target);
        if (level == null) return;
        Vfx.between(level, 0, singularity, middle(target),
                0.28, 13500642, 655378, 22, 8, 0);
    }

    /**
     * The follow layer (id 29) is the same one aura re-sends while "NihilismExpiry" has not
     * passed.
     */
    public static void nihilism(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        Vfx.follow(owner, 29, 1.8, 16738047, 1310750, 16, 0);
        Vfx.at(level, 13, middle(owner), 4.0, 3145802, 16738047, 20, 0, -22);
        Vfx.shake(level, base, 0.6, 14, 12, 0);
        Vfx.tint(owner, 11731161, 30, 0);
        Vfx.banner(owner, "NIHILISM", 16738047, 11731161);
        SkillSounds.nihilism(level, base);
    }

    /**
     * Reflect cue from owner to attacker, skipped whenever SkillFx.ready refuses the
     * "TnbNihilReflectFx" key. The attacker gets the impact flash and tint.
     */
    public static void nihilReflect(LivingEntity owner, LivingEntity attacker) {
        ServerLevel level = world(owner);
        if (level == null || !SkillFx.ready(owner, "TnbNihilReflectFx", 8L)) return;
        Vfx.between(level, 0, middle(owner), middle(attacker),
                0.2, 16738047, 3145802, 9, 0, 0);
        Vfx.at(level, 4, middle(attacker), 1.8, 13500642, 0xFFFFFF, 12, 2, 3);
        Vfx.tint(attacker, 13500642, 14, 0);
        SkillSounds.nihilReflect(level, middle(attacker));
    }

    /**
     * Nullify pulse, skipped whenever SkillFx.ready refuses the "TnbNihilNullifyFx" key.
     */
    public static void nihilNullify(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null || !SkillFx.ready(owner, "TnbNihilNullifyFx", 8L)) return;
        Vfx.at(level, 13, middle(owner), 1.5, 1441834, 13500642, 10, 0, -8);
        SkillSounds.nihilNullify(level, feet(owner));
    }

    /**
     * Redirect cue: a beam from owner to scapegoat and a ring at the scapegoat's feet. Skipped
     * whenever SkillFx.ready refuses the "TnbNihilRedirectFx" key.
     */
    public static void nihilRedirect(LivingEntity owner, LivingEntity scapegoat) {
        ServerLevel level = world(owner);
        if (level == null || !SkillFx.ready(owner, "TnbNihilRedirectFx", 8L)) return;
        Vfx.between(level, 0, middle(owner), middle(scapegoat),
                0.16, 8652968, 1441834, 12, 0, 0);
        Vfx.at(level, 23, feet(scapegoat), 1.4, 1179674, 13500642, 20, 3, 0);
        SkillSounds.nihilRedirect(level, middle(owner));
    }

    /**
     * The readiness key is checked on the attacker while the flash is drawn on the target.
     */
    public static void nihilStrike(LivingEntity attacker, LivingEntity target) {
        ServerLevel level = world(attacker);
        if (level == null || !SkillFx.ready(attacker, "TnbNihilStrikeFx", 8L)) return;
        Vfx.at(level, 4, middle(target), 1.4, 8652968, 16738047, 11, 0, 2);
    }

    /**
     * Consumption centred on a spot, with the mouth 1.0 above it. The toward call uses the caster
     * and a maw point from VfxPayload. Ground rings and vista layers are timed so the bite lands
     * at CONSUMPTION_HIT.
     */
    public static void boundaryConsumption(LivingEntity caster, Vec3 spot, double radius) {
        ServerLevel level = world(caster);
        if (level == null) return;
        Vec3 base = spot.add(0, 0.08, 0);
        Vec3 mouth = spot.add(0, 1.0, 0);
        Vfx.toward(caster, 61, VfxPayload.maw(mouth, radius),
                radius, 13500642, 655378, 36, 19);
        // Same range formula as absoluteCollapse: radius 8 gives 68.
        double seen = 56.0 + radius * 1.5;
        Vfx.between(level, 37, base, mouth,
                radius, 11867608, 524302, 40, 0, 0);
        Vfx.at(level, 1, base, radius * 1.2, 11867608, 6686601, 24, 0, 4);
        Vfx.at(level, 11, base, radius * 1.1, 13500642, 524302, 56, CONSUMPTION_HIT, 17);
        Vfx.at(level, 2, base, radius * 1.6, 13500642, 1441834, 22, CONSUMPTION_HIT, 0);

        Vfx.vista(level, 44, mouth, seen, 13500642, 524302, 32, 0, 0);
        Vfx.vista(level, 41, mouth, seen, 16751871, 655378, 8, CONSUMPTION_HIT, 0);
        Vfx.vista(level, 50, mouth, seen, 0, 0, 13, CONSUMPTION_HIT, -150);
        Vfx.vista(level, 47, mouth, seen, 655378, 0, 62, 0, 0);
        Vfx.shake(level, base, 0.6, radius * 2.5 + 12.0, 18, 0);
        Vfx.shake(level, base, 2.2, radius * 3.0 + 14.0, 24, CONSUMPTION_HIT);
        Vfx.banner(caster, "BOUNDARY CONSUMPTION", 16738047, 10552262);
        SkillSounds.boundaryConsumption(level, base);
    }

    /**
     * Per-target aftermath chosen by the caller's result code. Code 1 dissolves the target and
     * runs a line back toward the maw point derived from spot and radius. Codes 2 and 3 draw one
     * ring each. Any other code draws nothing.
     */
    public static void boundaryResult(LivingEntity target, int result, Vec3 spot, double radius) {
        ServerLevel level = world(target);
        if (level == null) return;
        Vec3 center = middle(target);
        switch (result) {
            case 1 -> {
                dissolve(level, target, 655378, 16738047, 30, 0);
                Vfx.at(level, 2, feet(target), 4.5, 16738047, 3145802, 16, 0, 0);
                Vfx.between(level, 0, center, VfxPayload.maw(spot.add(0, 1.0, 0), radius),
                        0.4, 13500642, 655378, 12, 0, 0);
            }
            case 2 -> Vfx.at(level, 20, center,
                    2.8, 10552262, 16738047, 44, 0, 4);
            case 3 -> Vfx.at(level, 23, feet(target),
                    2.1, 1441822, 10552262, 32, 0, 0);
            default -> {}
        }
    }

    /**
     * No level check here: the follow and tint calls take the entity directly and run whatever
     * side the caller is on.
     */
    public static void boundaryEmpower(LivingEntity caster) {
        Vfx.follow(caster, 40, 1.0, 14236671, 1310750, 80, 0);
        Vfx.tint(caster, 13500642, 36, 0);
    }

    /**
     * Erosion beam from muzzle to target. A marker floats 1.8 above the target's head, and the
     * impact layers wait 5 ticks. The target tint lasts 60 ticks, longer than most tints in this
     * class.
     */
    public static void conceptErosion(LivingEntity caster, LivingEntity target) {
        ServerLevel level = world(caster);
        if (level == null) return;
        Vec3 center = middle(target);
        Vfx.between(level, 0, muzzle(caster), center,
                0.2, 8652968, 262152, 14, 0, 0);
        Vfx.at(level, 27, center, 2.2, 13500642, 786452, 34, 5, 1);
        Vfx.at(level, 3, target.position().add(0, target.getBbHeight() + 1.8, 0),
                0.5, 13500642, 0, 38, 8, 0);
        Vfx.cinema(level, 45, center, 8652968, 262152, 24, 5, 0);
        Vfx.shake(level, center, 0.8, 12, 12, 5);
        Vfx.banner(caster, "CONCEPT EROSION", 13500642, 6686601);
        Vfx.tint(target, 3145802, 60, 0);
        SkillSounds.conceptErosion(level, center);
    }

    /**
     * Ascend and descend cue. A horizon layer 8 above the feet faces the flattened look direction,
     * nudged on x like severance so a vertical look still has a direction. The pulse's last
     * argument flips sign between entering and leaving.
     */
    public static void viewOfGod(LivingEntity player, boolean entering) {
        ServerLevel level = world(player);
        if (level == null) return;
        Vec3 base = feet(player);
        Vec3 facing = player.getLookAngle().multiply(1, 0, 1).add(0.001, 0, 0);
        Vfx.between(level, 8, base.add(0, 8.0, 0), facing,
                4.0, 0xFFFFFF, 13500642, 46, 0, 0);
        Vfx.at(level, 13, base.add(0, 1.0, 0), 4.0, 13500642, 0xFFFFFF, 22, 0, entering ? -24 : 24);
        Vfx.tint(player, 0xFFFFFF, 16, 0);
        Vfx.banner(player, entering ? "VIEW OF A GOD" : "DESCENT", 0xFFFFFF, 13500642);
        SkillSounds.viewOfGod(level, base, entering);
    }

    /**
     * Five lightning strikes around the owner, each with a matching sound through
     * SkillFx.soundLater, then a central column, wide ring and screen layers timed to land after
     * the last strike.
     */
    public static void unapproachableOn(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        for (int i = 0; i < 5; i++) {
            // Successive strikes step 2.51 radians plus up to 0.7 of jitter, scattering them
            // around the circle instead of clustering.
            double angle = i * 2.51 + owner.getRandom().nextDouble() * 0.7;
            // Strike distance 4 to 9 blocks; the bolt starts 18 above with up to ±2 horizontal
            // drift.
            double reach = 4.0 + owner.getRandom().nextDouble() * 5.0;
            Vec3 ground = base.add(Math.cos(angle) * reach, 0, Math.sin(angle) * reach);
            Vec3 sky = ground.add(owner.getRandom().nextDouble() * 4.0 - 2.0, 18,
                    owner.getRandom().nextDouble() * 4.0 - 2.0);
            // Strikes land at ticks 0, 3, 6, 9 and 12, and the sound pitch rises 0.08 per strike
            // from 0.5.
            int delay = i * 3;
            Vfx.between(level, 10, sky, ground, 0.09, 16718362, 524300, 10, delay, 2);
            Vfx.at(level, 11, ground, 2.2, 16722474, 327686, 44, delay, 5);
            SkillFx.soundLater(level, ground, delay, SoundEvents.LIGHTNING_BOLT_IMPACT, 0.8F, 0.5F + i * 0.08F);
        }
        Vfx.between(level, 12, base, tall(2.8),
                5.5, 655374, 11534336, 52, 14, 13);
        Vfx.at(level, 2, base, 22.0, 9109504, 2752576, 24, 15, 0);
        Vfx.cinema(level, 47, base, 1048580, 0, 44, 0, 0);
        Vfx.cinema(level, 50, base, 0, 0, 10, 15, 120);
        Vfx.shake(level, base, 2.0, 40, 26, 14);
        Vfx.tint(owner, 6946816, 40, 0);
        Vfx.banner(owner, "UNAPPROACHABLE", 16722474, 6950317);
        SkillSounds.unapproachableOn(level, base);
    }

    public static void unapproachableOff(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level != null) SkillSounds.unapproachableOff(level, feet(owner));
    }

    /**
     * Charge-up tick. The follow id differs by mode (31 for hakai, 30 otherwise); hakaiLaunch and
     * completeCollapse stop those ids. Shake strength scales from 0.08 at no charge to 0.53 at
     * full. A full-charge sound plays once progress reaches 1.0.
     */
    public static void vantaCharge(LivingEntity owner, double progress, boolean hakai) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        // Progress is truncated to a whole percent: 0.376 gives 37.
        int percent = (int) (progress * 100.0);
        if (hakai) {
            Vfx.follow(owner, 31, 1.0, 16726544, 655364, 14, percent);
            SkillSounds.chargeHakai(level, base, (float) progress);
        } else {
            Vfx.follow(owner, 30, 1.0, 16718362, 196614, 14, percent);
            // Only the rift mode adds a ring, growing 3 to 7 with progress. Its last argument is
            // -(5 + int(12·progress)), e.g. -11 at progress 0.5.
            Vfx.at(level, 13, base.add(0, 0.4, 0), 3.0 + progress * 4.0, 1312266, 11540504, 14,
                    0, -(5 + (int) (progress * 12.0)));
            SkillSounds.chargeRift(level, base, (float) progress);
        }
        Vfx.shake(level, owner.position(), 0.08 + progress * 0.45, 10, 10, 0);
        if (progress >= 1.0) SkillSounds.chargeFull(level, base);
    }

    /**
     * Beam of given width and length from origin along look. It stops the rift charge follow (id
     * 30), then lays the beam, seven staggered rings, ground scorch and an end ring. It adds a
     * face mark if face is non-null, then hit-timed screen layers and three shakes.
     */
    public static void completeCollapse(LivingEntity caster, Vec3 origin, Vec3 look,
                                        double width, double length, Direction face) {
        ServerLevel level = world(caster);
        if (level == null) return;
        Vec3 forward = look.normalize();
        // Beam start is pulled forward by the smaller of 0.8 and 40% of the length, then dropped
        // 0.45. Length 10 starts 0.8 out; length 1 starts 0.4 out.
        Vec3 start = origin.add(forward.scale(Math.min(0.8, length * 0.4))).add(0, -0.45, 0);
        Vec3 end = origin.add(forward.scale(length));
        Vec3 middlePoint = origin.add(forward.scale(length * 0.3));
        // Half the width with a floor of 0.5: width 3 gives 1.5, width 0.4 gives 0.5.
        double radius = Math.max(0.5, width / 2.0);

        Vfx.stop(caster, 30);
        Vfx.between(level, 15, start, end, radius,
                16718362, 196614, 40, 0, 0);
        // Ring i sits at (i - 0.3)/7 of the length, from 0.1 to about 0.96. Its delay 5 + i plus
        // 0..3 gives 6 to 15, so the rings roll outward.
        for (int i = 1; i <= 7; i++) {
            Vec3 along = origin.add(forward.scale(length * (i - 0.3) / 7.0));
            int delay = 5 + i + caster.getRandom().nextInt(4);
            Vfx.at(level, 13, along, radius + 2.5,
                    655364, 11540504, 30, delay, 9 + (int) width);
        }
        // Scorch is drawn before the end and face layers; it draws only where floor is found under
        // the beam.
        scorch(level, caster, origin, forward, length, width, radius);
        Vfx.at(level, 23, end, radius + 2.0, 524298, 9109504, 60, 14, 0);
        if (face != null) {
            // The block face direction becomes a unit normal vector for the surface mark.
            Vec3 normal = Vec3.atLowerCornerOf(face.getNormal());
            wound(level, end, normal, radius + 1.6, 14687260, 327683, REND_HIT);
            Vfx.at(level, 13, end.add(normal.scale(0.4)), radius + 3.0,
                    655364, 16722474, 40, REND_HIT, 24 + (int) width * 2);
        }

        Vfx.cinema(level, 41, middlePoint, 16722474, 196610, 12, REND_HIT, 0);
        Vfx.cinema(level, 50, middlePoint, 0, 0, 20, REND_HIT, 170);
        Vfx.cinema(level, 47, middlePoint, 786432, 0, 140, REND_HIT, 0);
        // Shake strength grows with width: width 5 gives 2.0. Shakes come at the caster, at the
        // end, and a long low one mid-beam at tick 30.
        double strength = 1.0 + width * 0.2;
        Vfx.shake(level, caster.position(), strength, 40, 36, REND_HIT);
        Vfx.shake(level, end, strength, 40, 32, 10);
        Vfx.shake(level, middlePoint, 0.5, 40, 70, 30);
        Vfx.tint(caster, 9109504, 30, REND_HIT);
        Vfx.banner(caster, "COMPLETE COLLAPSE", 16722474, 6950317);
        SkillSounds.completeCollapse(level, caster.position(), middlePoint, end);
    }

    /**
     * Probes the floor under the beam every SCORCH_STEP and groups consecutive hits into
     * stretches. Each stretch goes to scorchStretch with where it starts along the beam. Example:
     * length 10 gives samples 0..10; misses at 4 and 5 give one stretch of samples 0–3 and another
     * of 6–10.
     */
    private static void scorch(ServerLevel level, LivingEntity caster, Vec3 origin, Vec3 forward,
                               double length, double width, double radius) {
        double touch = radius + SCORCH_GRAZE;
        // At least one step, so a zero or tiny length still gives samples at 0 and at the end.
        int steps = Math.max(1, (int) Math.ceil(length / SCORCH_STEP));
        List<Vec3> stretch = new ArrayList<>();
        int first = 0;
        for (int i = 0; i <= steps; i++) {
            // The last sample is held 0.05 short of the full length, so it probes just inside the
            // beam end.
            double along = Math.min(length * i / steps, length - 0.05);
            Vec3 floor = SkillAim.floorBelow(caster, origin.add(forward.scale(along)), touch);
            if (floor != null) {
                // first records the sample index that opened the current stretch; startsAt is
                // computed from it.
                if (stretch.isEmpty()) first = i;
                stretch.add(floor.add(0, 0.04, 0));
            }
            // A gap closes a supported stretch: each one scars across its own
            // span rather than one mark bridging the hole.
            if (!stretch.isEmpty() && (floor == null || i == steps)) {
                // The stretch's start distance is length·first/steps; with length 10 and first 6
                // that is 6.0.
                scorchStretch(level, caster, forward, stretch, length * first / steps, length, width, radius);
                stretch.clear();
            }
        }
    }

    /**
     * Spreads scar marks evenly across one stretch. Each mark gets a decal, a ring and a
     * dissolve-style flare, delayed by how far along the beam it sits so scars appear in sweep
     * order.
     */
    private static void scorchStretch(ServerLevel level, LivingEntity caster, Vec3 forward,
                                      List<Vec3> stretch, double startsAt,
                                      double length, double width, double radius) {
        // Covered distance counts one SCORCH_STEP per sampled floor point: 5 points give 5.0.
        double covered = stretch.size() * SCORCH_STEP;
        // One scar per SCORCH_SPACING, rounded, with a minimum of one: 11 points give round(11/7)
        // = 2 scars, 3 points give 1.
        int scars = Math.max(1, (int) Math.round(covered / SCORCH_SPACING));
        // Scar size is capped at max(2, radius + 1) and otherwise grows with coverage. Radius 1.5
        // with 11 covered gives min(2.5, 3.985) = 2.5.
        double size = Math.min(Math.max(2.0, radius + 1.0), Math.max(1.0, covered / 3.4 + radius * 0.5));
        for (int n = 0; n < scars; n++) {
            // Marks sit at the centres of equal slices: with 2 scars, 0.25 and 0.75 of the
            // stretch, i.e. points 2 and 8 of 11.
            double where = (n + 0.5) / scars;
            Vec3 ground = stretch.get((int) (where * stretch.size()));
            double along = startsAt + where * covered;
            // Delay runs from 6 at the beam origin to 13 at its end, plus 0..3 random, so scars
            // appear from 6 to 16.
            int delay = 6 + (int) (7.0 * Math.min(1.0, along / length)) + caster.getRandom().nextInt(4);
            Vfx.between(level, 39, ground, forward,
                    size, 14687260, 327683, 230, delay + 2, 0);
            Vfx.at(level, 11, ground, Math.min(radius + 2.5, size + 1.5),
                    12062736, 327683, 130, delay + 2, 6);
            Vfx.between(level, 38, ground,
                    new Vec3(Math.min(radius + 0.8, size), 1.4 + width * 0.15, 0),
                    1.0, 1312266, 13639712, 44, delay, 0);
        }
    }

    /**
     * Target breakdown when the collapse beam kills or breaks it: a dissolve plus a thin bolt from
     * 3 above its middle down to its feet.
     */
    public static void collapseBreak(LivingEntity target) {
        ServerLevel level = world(target);
        if (level == null) return;
        dissolve(level, target, 655364, 16722474, 40, 0);
        Vfx.between(level, 10, middle(target).add(0, 3.0, 0),
                feet(target), 0.06, 16718362, 196614, 12, 2, 2);
    }

    /**
     * Hakai impact tick grows with radius: radius 4.7 gives 17 + 4 = 21. hakaiImpact and
     * hakaiErase both use it so the erase lands with the burst.
     */
    private static int hakaiFold(double radius) {
        return 17 + (int) radius;
    }

    /**
     * Launch ends the hakai charge follow (id 31) that vantaCharge started, then shows the banner
     * and launch sound; all impact visuals wait for hakaiImpact.
     */
    static void hakaiLaunch(LivingEntity caster) {
        ServerLevel level = world(caster);
        if (level == null) return;
        Vfx.stop(caster, 31);
        Vfx.banner(caster, "HAKAI", 16729156, 6946816);
        SkillSounds.hakaiLaunch(level, caster.position());
    }

    /**
     * Burst at the aimed point. A face mark appears if a block face was hit. Pre-burst layers
     * start at once; flash, rings, floor scorch and the main shake wait fold ticks. The floor
     * scorch is drawn only if a downward ray finds ground.
     */
    public static void hakaiImpact(LivingEntity caster, SkillAim.Shot aim, double radius) {
        ServerLevel level = world(caster);
        if (level == null) return;
        Vec3 landing = aim.burst();
        int fold = hakaiFold(radius);
        if (aim.face() != null) {
            wound(level, aim.point(), aim.normal(), radius * 0.6 + 1.2, 16726544, 655364, fold);
        }
        Vfx.between(level, 14, landing, landing,
                radius, 16726544, 655364, fold + 3, 0, 0);
        Vfx.cinema(level, 45, landing, 16726544, 655364, fold, 0, 0);
        Vfx.cinema(level, 41, landing, 16769232, 1573888, 7, 0, 1);
        Vfx.cinema(level, 47, landing, 655616, 0, fold + 38, 0, 0);
        Vfx.cinema(level, 41, landing, 16734760, 327936, 10, fold, 0);
        Vfx.cinema(level, 50, landing, 0, 0, 18, fold, 150);
        Vfx.at(level, 2, landing, radius * 2.2 + 4.0, 16733474, 3147776, 22, fold, 0);
        Vfx.at(level, 13, landing, radius * 1.6 + 2.0, 655364, 16736304, 40, fold, 22 + (int) radius * 2);
        Vfx.at(level, 23, landing, radius * 0.9 + 1.0, 1181192, 16726544, 64, fold + 1, 0);
        // Ray from 0.5 above the burst down to radius + 2 below, hitting block collision shapes
        // and passing through fluids, cast for the caster's context.
        BlockHitResult floor = level.clip(new ClipContext(landing.add(0, 0.5, 0), landing.add(0, -radius - 2.0, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (floor.getType() != HitResult.Type.MISS) {
            Vfx.at(level, 11, floor.getLocation().add(0, 0.04, 0),
                    radius * 1.3 + 1.0, 16726544, 655364, 80, fold, 9);
        }
        Vfx.shake(level, landing, 0.9, 32, 8, 0);
        Vfx.shake(level, landing, 1.0 + radius * 0.18, 40, 30, fold);
        SkillSounds.hakaiImpact(level, landing, fold);
    }

    /**
     * Per-target erase using the same fold delay as the impact, so victims dissolve on the burst
     * tick.
     */
    public static void hakaiErase(LivingEntity target, double radius) {
        ServerLevel level = world(target);
        if (level != null) dissolve(level, target, 655364, 16736304, 36, hakaiFold(radius));
    }

    /**
     * Activation: a high marker 6.5 above, then a wide ring, column and shake at 8 ticks.
     */
    public static void ratched(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        Vfx.at(level, 8, base.add(0, 6.5, 0), 3.0, 0xFF0000, 262144, 44, 0, 1);
        Vfx.at(level, 2, base, 15.0, 11141120, 2097152, 26, 8, 0);
        Vfx.between(level, 21, base, tall(1.6),
                6.0, 7340032, 16722474, 40, 8, 34);
        Vfx.cinema(level, 47, base, 1310720, 0, 36, 0, 0);
        Vfx.shake(level, base, 0.9, 22, 18, 8);
        Vfx.tint(owner, 11141120, 24, 0);
        Vfx.banner(owner, "RATCHED INTIMIDATION", 0xFF0000, 9109504);
        SkillSounds.ratchedOn(level, base);
    }

    public static void ratchedOff(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level != null) SkillSounds.ratchedOff(level, feet(owner));
    }

    /**
     * Shared by remembrance and destroy. Destroy changes colours, banner text and the layer's last
     * argument, then returns after its sound, so only remembrance gets the delayed tint.
     */
    public static void remembrance(LivingEntity owner, boolean destroyed) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        Vfx.at(level, 27, middle(owner), 2.8,
                destroyed ? 16729088 : 16768256, 1310750,
                34, 0, destroyed ? 1 : 0);
        Vfx.banner(owner, destroyed ? "DESTROY" : "REMEMBRANCE",
                destroyed ? 16755200 : 16768256, destroyed ? 16729088 : 4915330);
        if (destroyed) {
            SkillSounds.destroyMemory(level, base);
            return;
        }
        Vfx.tint(owner, 16768256, 14, 22);
        SkillSounds.remembrance(level, base);
    }

    /**
     * Strike on a target in two beats. A tether from target to caster and an initial flash come
     * first; at tick 14 a bolt from 24 above, rings, flash, heavy shake and both tints arrive.
     */
    public static void originShatter(LivingEntity caster, LivingEntity target) {
        ServerLevel level = world(caster);
        if (level == null) return;
        Vec3 base = feet(target);
        Vec3 center = middle(target);
        Vfx.at(level, 25, center, 6.0, 11534336, 16746632, 46, 0, 0);
        Vfx.between(level, 0, center, muzzle(caster),
                0.14, 10170623, 2752576, 18, 4, 0);
        Vfx.between(level, 10, center.add(0, 24, 0), center,
                0.18, 16720384, 196614, 14, 14, 3);
        Vfx.at(level, 11, base, 10.0, 16720384, 327686, 60, 14, 11);
        Vfx.at(level, 13, center, 9.0, 1310730, 16733508, 30, 14, 44);

        Vfx.cinema(level, 48, center, 13637656, 16769248, 76, 0, 0);
        Vfx.cinema(level, 41, center, 16765136, 1966086, 10, 14, 1);
        Vfx.cinema(level, 50, center, 0, 0, 18, 14, 160);
        Vfx.shake(level, base, 0.5, 32, 14, 0);
        Vfx.shake(level, base, 2.8, 48, 40, 14);
        Vfx.tint(caster, 9109504, 28, 14);
        Vfx.tint(target, 2752576, 70, 14);
        Vfx.banner(caster, "ORIGIN SHATTER", 0xFFFFFF, 13369344);
        SkillSounds.originShatter(level, center);
    }

    /**
     * Raise and lower cue. Both draw the page layer with a differing size and last argument; only
     * raising adds ring, tint and banner.
     */
    public static void fourthWall(LivingEntity owner, boolean raised) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        Vfx.at(level, 27, middle(owner), raised ? 2.4 : 1.8,
                PAGE, INK, 34, 0, raised ? 0 : 1);
        if (raised) {
            Vfx.at(level, 2, base, 3.5, STAR, PAGE, 18, 8, 0);
            Vfx.tint(owner, STAR, 16, 0);
            Vfx.banner(owner, "THE FOURTH WALL", PAGE, STAR);
        }
        SkillSounds.fourthWall(level, base, raised);
    }

    /**
     * Holding flash, skipped whenever SkillFx.ready refuses the "TnbFourthWallFx" key; the key is
     * checked with 10L, while the other gated cues here use 8L.
     */
    public static void fourthWallHolds(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null || !SkillFx.ready(owner, "TnbFourthWallFx", 10L)) return;
        Vfx.at(level, 13, middle(owner), 1.8, PAGE, STAR, 14, 0, 12);
        SkillSounds.fourthWallHolds(level, feet(owner));
    }

    /**
     * Read beam from reader to target, plus a page layer sized to at least 1.4 or 1.8 times the
     * target's width.
     */
    public static void characterProfile(LivingEntity reader, LivingEntity target) {
        ServerLevel level = world(reader);
        if (level == null) return;
        Vec3 center = middle(target);
        Vfx.between(level, 0, muzzle(reader), center,
                0.06, STAR, PAGE, 14, 0, 0);
        Vfx.at(level, 27, center, Math.max(1.4, target.getBbWidth() * 1.8),
                PAGE, STAR, 40, 4, 0);
        Vfx.tint(target, PAGE, 20, 4);
        Vfx.banner(reader, "CHARACTER PROFILE", PAGE, STAR);
        SkillSounds.characterProfile(level, center);
    }

    /**
     * Copy cue running target to reader: a page at the target, a beam at 6 ticks, a page at the
     * reader at 14 and the reader's tint at 14.
     */
    public static void bookmark(LivingEntity reader, LivingEntity target) {
        ServerLevel level = world(reader);
        if (level == null) return;
        Vec3 from = middle(target);
        Vec3 to = middle(reader);
        Vfx.at(level, 27, from, 1.6, PAGE, INK, 26, 0, 1);
        Vfx.between(level, 0, from, to,
                0.14, PAGE, STAR, 20, 6, 0);
        Vfx.at(level, 27, to, 2.2, PAGE, STAR, 36, 14, 0);
        Vfx.tint(reader, PAGE, 18, 14);
        Vfx.banner(reader, "BOOKMARK", PAGE, 13154448);
        SkillSounds.bookmark(level, to);
    }

    /**
     * Dash cue from one point to another, at 1.0 above ground.
     */
    public static void windAndWhiteStar(LivingEntity owner, Vec3 from, Vec3 to) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 start = from.add(0, 1.0, 0);
        Vec3 end = to.add(0, 1.0, 0);
        // Squared distance above 0.25 means the move is longer than 0.5 blocks; shorter moves skip
        // the trail and bolts but keep the arrival layers.
        if (from.distanceToSqr(to) > 0.25) {
            Vfx.between(level, 0, start, end,
                    0.35, 0xFFFFFF, STAR, 16, 0, 0);
            // Four bolts at 0, 1/3, 2/3 and the full path, dropping from 3.5 above with delays 0,
            // 2, 4 and 6.
            for (int i = 0; i <= 3; i++) {
                Vec3 along = from.lerp(to, i / 3.0);
                Vfx.between(level, 10, along.add(0, 3.5, 0), along,
                        0.05, 0xFFFFFF, STAR, 10, i * 2, 2);
            }
        }
        Vfx.at(level, 13, end, 3.0, 0xFFFFFF, STAR, 22, 3, 24);
        Vfx.shake(level, to, 0.6, 16, 10, 0);
        Vfx.tint(owner, STAR, 20, 0);
        Vfx.banner(owner, "WAY OF THE WIND & WHITE STAR", 0xFFFFFF, STAR);
        SkillSounds.windAndWhiteStar(level, to);
    }

    public static void whiteStarHit(LivingEntity target) {
        ServerLevel level = world(target);
        if (level != null) {
            Vfx.at(level, 13, middle(target), 1.4, 0xFFFFFF, STAR, 14, 0, 12);
        }
    }

    /**
     * Open and close cue. Closing sends the follow (id 32) with last argument 9 and an inward
     * pulse. Opening sends it with 6, the same id aura uses through attach, then lays rings, a sky
     * beam and shake.
     */
    public static void watcher(LivingEntity owner, boolean opened) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        if (!opened) {
            Vfx.follow(owner, 32, 1.0, HALO, DEMON, 18, 9);
            Vfx.at(level, 13, middle(owner), 2.4, HALO, DEMON, 16, 0, -16);
            SkillSounds.watcher(level, base, false);
            return;
        }
        // On opening, the follow layer is skipped when the owner is a spectator, invisible or
        // under presence concealment, the same test aura uses before attaching follows.
        if (!owner.isSpectator()
                && !owner.isInvisible()
                && !owner.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT))) {
            Vfx.follow(owner, 32, 1.0, HALO, DEMON, 16, 6);
        }
        Vfx.at(level, 53, base, 4.5, HALO, DEMON, 56, 0, 0);
        Vfx.at(level, 2, base, 6.0, HALO, 6309936, 22, 10, 0);
        Vfx.at(level, 2, base, 4.0, DEMON, NIGHT, 22, 15, 0);
        Vfx.between(level, 0, base, base.add(0, 14.0, 0),
                0.22, HALO, DEMON, 24, 10, 0);
        Vfx.shake(level, base, 0.6, 18, 14, 10);
        Vfx.tint(owner, HALO, 22, 8);
        Vfx.banner(owner, "WATCHER OF LIGHT AND DARKNESS", HALO, DEMON);
        SkillSounds.watcher(level, base, true);
    }

    /**
     * Main bolt from 34 above, then six bolts evenly spaced 5 blocks out at 60° steps, landing at
     * ticks 5, 7, ... 15, plus rings and shake from tick 1–2.
     */
    public static void electrification(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        Vfx.between(level, 10, base.add(0, 34, 0), base,
                0.22, 0xFFFFFF, ARC, 18, 0, 4);
        for (int i = 0; i < 6; i++) {
            double angle = Math.PI * 2 * i / 6.0;
            Vec3 strike = base.add(Math.cos(angle) * 5.0, 0, Math.sin(angle) * 5.0);
            Vfx.between(level, 10, strike.add(0, 14, 0), strike,
                    0.07, ARC, HALO, 12, 5 + i * 2, 2);
        }
        Vfx.at(level, 2, base, 9.0, ARC, 1058888, 20, 2, 0);
        Vfx.at(level, 11, base, 6.5, ARC, NIGHT, 52, 2, 9);
        Vfx.at(level, 13, middle(owner), 5.0, 0xFFFFFF, ARC, 28, 2, 34);
        Vfx.cinema(level, 41, middle(owner), 15267583, 266268, 7, 1, 1);
        Vfx.shake(level, base, 1.5, 30, 22, 1);
        Vfx.tint(owner, ARC, 26, 0);
        Vfx.banner(owner, "ELECTRIFICATION", 0xFFFFFF, ARC);
        SkillSounds.electrification(level, base);
    }

    /**
     * Chain arc from attacker to target and a short bolt from 6 above, then a small flash and
     * shake at tick 2.
     */
    public static void arcStrike(LivingEntity attacker, LivingEntity target) {
        ServerLevel level = world(attacker);
        if (level == null) return;
        Vec3 center = middle(target);
        Vfx.between(level, 10, middle(attacker), center,
                0.07, ARC, HALO, 9, 0, 3);
        Vfx.between(level, 10, center.add(0, 6, 0), center,
                0.09, 0xFFFFFF, ARC, 10, 2, 2);
        Vfx.at(level, 13, center, 2.0, 0xFFFFFF, ARC, 14, 2, 14);
        Vfx.shake(level, center, 0.45, 14, 7, 2);
        SkillSounds.arcStrike(level, center);
    }

    /**
     * Six beams from a ring 3.2 out and 4.5 up converge on the owner's middle, alternating the two
     * palettes on even and odd indices, with delays 0..5. Follow id 54 is the layer aura re-sends
     * while "SalvationFaithExpiry" has not passed.
     */
    public static void unbrokenFaith(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        Vec3 hand = middle(owner);
        Vfx.between(level, 0, hand.add(0, 11, 0), hand,
                0.18, HALO, 0xFFFFFF, 16, 0, 0);
        for (int i = 0; i < 6; i++) {
            double angle = Math.PI * 2 * i / 6.0;
            Vec3 from = base.add(Math.cos(angle) * 3.2, 4.5, Math.sin(angle) * 3.2);
            Vfx.between(level, 0, from, hand,
                    0.07, i % 2 == 0 ? HALO : DEMON, i % 2 == 0 ? 16767096 : NIGHT,
                    12, i, 0);
        }
        Vfx.at(level, 1, base, 2.8, 16767096, DEMON, 34, 0, 7);
        Vfx.at(level, 13, hand, 2.6, HALO, DEMON, 10, 0, -26);
        Vfx.at(level, 53, base, 3.2, HALO, DEMON, 36, 8, 0);
        Vfx.at(level, 2, base, 3.5, HALO, 5259296, 18, 8, 0);
        Vfx.at(level, 2, base, 2.4, DEMON, NIGHT, 16, 11, 0);
        Vfx.at(level, 13, hand, 2.4, HALO, 0xFFFFFF, 24, 8, 22);
        Vfx.at(level, 13, hand, 1.8, DEMON, NIGHT, 22, 9, 14);
        Vfx.follow(owner, 54, 1.0, HALO, DEMON, 16, 0);
        Vfx.shake(level, base, 0.5, 14, 10, 8);
        Vfx.tint(owner, HALO, 18, 6);
        Vfx.banner(owner, "UNBROKEN FAITH", 0xFFFFFF, 16767096);
        SkillSounds.unbrokenFaith(level, base);
    }

    /**
     * Per-hit cue on a target, layering two flashes, a falling beam and rings within a 2-tick
     * window.
     */
    public static void faithHit(LivingEntity target) {
        ServerLevel level = world(target);
        if (level == null) return;
        Vec3 center = middle(target);
        Vfx.at(level, 4, center, 2.0, HALO, 16767096, 10, 0, 2);
        Vfx.at(level, 4, center, 1.4, 5244952, DEMON, 10, 2, 2);
        Vfx.between(level, 0, center.add(0, 4, 0), feet(target),
                0.12, HALO, 16767096, 8, 1, 0);
        Vfx.at(level, 13, center, 1.7, HALO, DEMON, 12, 1, 14);
        Vfx.at(level, 2, feet(target), 1.8, 16767096, DEMON, 10, 1, 0);
        Vfx.shake(level, center, 0.25, 8, 5, 0);
        SkillSounds.faithHit(level, center);
    }

    /**
     * Two-tone beams from target to reader, offset 0.35 above and below the target's middle and
     * delayed 8 and 11 ticks. Arrival layers and tint at the reader start at ticks 16–18.
     */
    public static void constellationBookmark(LivingEntity reader, LivingEntity target) {
        ServerLevel level = world(reader);
        if (level == null) return;
        Vec3 from = middle(target);
        Vec3 to = middle(reader);
        Vfx.at(level, 53, feet(target), 2.8, HALO, DEMON, 40, 0, 0);
        Vfx.at(level, 27, from, 1.8, PAGE, NIGHT, 28, 0, 1);
        Vfx.between(level, 0, from.add(0, 0.35, 0), to,
                0.12, HALO, HALO, 22, 8, 0);
        Vfx.between(level, 0, from.add(0, -0.35, 0), to,
                0.12, DEMON, DEMON, 22, 11, 0);
        Vfx.at(level, 27, to, 2.4, HALO, DEMON, 40, 18, 0);
        Vfx.at(level, 53, feet(reader), 3.4, HALO, DEMON, 42, 16, 0);
        Vfx.tint(reader, HALO, 20, 18);
        Vfx.banner(reader, "BOOKMARK: CONSTELLATION GRADE", HALO, 14731408);
        SkillSounds.constellationBookmark(level, to);
    }

    /**
     * Area finale around the caster. Opening layers start at once; everything after is delayed
     * from SALVATION_HIT, copied into hit to keep the offsets short. The first shake lasts hit
     * ticks and the second starts at hit.
     */
    public static void salvationsEnd(LivingEntity caster, double radius) {
        ServerLevel level = world(caster);
        if (level == null) return;
        Vec3 base = feet(caster);
        Vec3 center = middle(caster);
        int hit = SALVATION_HIT;
        Vfx.at(level, 53, base, radius, HALO, DEMON, 76, 0, 1);
        Vfx.at(level, 13, center, radius * 0.8, HALO, DEMON, hit, 0, -44);
        Vfx.cinema(level, 47, center, NIGHT, 0, hit + 26, 0, 0);
        Vfx.cinema(level, 41, center, HALO, NIGHT, 9, hit, 0);
        Vfx.cinema(level, 50, center, 0, 0, 16, hit, 150);
        Vfx.at(level, 2, base, radius + 3.0, HALO, 6309936, 24, hit, 0);
        Vfx.at(level, 2, base, radius, DEMON, NIGHT, 28, hit + 5, 0);
        Vfx.between(level, 0, base, base.add(0, 34.0, 0),
                0.9, HALO, DEMON, 28, hit, 0);
        Vfx.between(level, 10, base.add(0, 30, 0), base,
                0.2, DEMON, NIGHT, 18, hit + 2, 4);
        Vfx.at(level, 11, base, radius, DEMON, NIGHT, 84, hit, 12);
        Vfx.at(level, 13, center, radius, HALO, DEMON, 40, hit, 60);
        Vfx.shake(level, base, 0.4, 30, hit, 0);
        Vfx.shake(level, base, 2.4, 44, 34, hit);
        Vfx.tint(caster, DEMON, 32, hit);
        Vfx.banner(caster, "SALVATION'S END", HALO, DEMON);
        SkillSounds.salvationsEnd(level, base, hit);
    }

    /**
     * Rescue marker on an ally: a ring, a 6-block rising beam and a tint, with no sound.
     */
    public static void saved(LivingEntity ally) {
        ServerLevel level = world(ally);
        if (level == null) return;
        Vfx.at(level, 53, feet(ally), 1.8, HALO, 16767096, 36, 0, 0);
        Vfx.between(level, 0, feet(ally), feet(ally).add(0, 6, 0),
                0.2, HALO, 16767096, 22, 2, 0);
        Vfx.tint(ally, HALO, 24, 0);
    }

    /**
     * Beam from the ally back to the protector, with the pulse and tint on the protector.
     */
    public static void sacrifice(LivingEntity protector, LivingEntity ally) {
        ServerLevel level = world(protector);
        if (level == null) return;
        Vfx.between(level, 0, middle(ally), middle(protector),
                0.2, DEMON, NIGHT, 18, 0, 0);
        Vfx.at(level, 53, feet(ally), 2.0, HALO, DEMON, 28, 0, 0);
        Vfx.at(level, 13, middle(protector), 2.2, DEMON, NIGHT, 18, 6, -18);
        Vfx.tint(protector, DEMON, 22, 4);
        SkillSounds.sacrifice(level, middle(protector));
    }

    /**
     * Revival cue: a tall beam, ring, flash, shake, tint and banner all from tick 0–3.
     */
    public static void salvaged(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        Vfx.between(level, 0, base, base.add(0, 26, 0),
                0.6, HALO, 16767096, 30, 0, 0);
        Vfx.at(level, 53, base, 6.0, HALO, DEMON, 52, 0, 0);
        Vfx.at(level, 2, base, 7.0, HALO, 6309936, 22, 3, 0);
        Vfx.cinema(level, 41, middle(owner), HALO, NIGHT, 7, 0, 0);
        Vfx.shake(level, base, 1.2, 24, 20, 0);
        Vfx.tint(owner, HALO, 34, 0);
        Vfx.banner(owner, "NOT YET THE END", HALO, DEMON);
        SkillSounds.salvaged(level, base);
    }

    /**
     * Open and close cue. Closing is a pulse and the close sound; opening lays three staggered
     * ground layers, a delayed tint and the banner.
     */
    public static void dreamscape(LivingEntity owner, boolean opened) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vec3 base = feet(owner);
        if (!opened) {
            Vfx.at(level, 13, middle(owner), 2.4, DAWN, DUSK, 18, 0, -16);
            SkillSounds.dreamscape(level, base, false);
            return;
        }
        Vfx.at(level, 60, base, 4.2, LAMP, TUNNEL, 62, 0, 0);
        Vfx.at(level, 53, base, 5.5, DAWN, DUSK, 60, 4, 1);
        Vfx.at(level, 2, base, 7.0, DAWN, TUNNEL, 30, 14, 0);
        Vfx.tint(owner, DUSK, 30, 4);
        Vfx.banner(owner, "SUBCONSCIOUS DREAMSCAPE", DAWN, DUSK);
        SkillSounds.dreamscape(level, base, true);
    }

    /**
     * Small pulse 0.5 above the owner's head.
     */
    public static void fragment(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null) return;
        Vfx.at(level, 13, owner.position().add(0, owner.getBbHeight() + 0.5, 0),
                0.9, DAWN, TIDE, 14, 0, -7);
        SkillSounds.fragment(level, feet(owner));
    }

    /**
     * Flash skipped whenever SkillFx.ready refuses the "TnbAlreadyReadFx" key.
     */
    public static void alreadyRead(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level == null || !SkillFx.ready(owner, "TnbAlreadyReadFx", 8L)) return;
        Vfx.at(level, 27, middle(owner), 1.3, DAWN, DUSK, 16, 0, 1);
        SkillSounds.alreadyRead(level, feet(owner));
    }

    public static void rolePicked(LivingEntity owner) {
        ServerLevel level = world(owner);
        if (level != null) SkillSounds.rolePicked(level, feet(owner));
    }

    /**
     * Colour per role: ROLE_VILLAIN gives SCRIPT, ROLE_COMPANION gives TIDE, and any other value
     * gives LAMP.
     */
    private static int roleColor(int role) {
        return role == SkillCombat.ROLE_VILLAIN ? SCRIPT : role == SkillCombat.ROLE_COMPANION ? TIDE : LAMP;
    }

    /**
     * Casting cue on the target in the role's colour. It ends by starting the role follow through
     * roleHolds, so the marker shows from the first tick.
     */
    public static void castingCall(LivingEntity caster, LivingEntity target, int role) {
        ServerLevel level = world(caster);
        if (level == null) return;
        int color = roleColor(role);
        Vec3 base = feet(target);
        Vfx.between(level, 0, base.add(0, 12, 0), base,
                0.5, color, DAWN, 18, 0, 0);
        // Ring is at least 1.8 wide, or twice the target's width for larger targets.
        Vfx.at(level, 1, base, Math.max(1.8, target.getBbWidth() * 2.0),
                color, TUNNEL, 34, 4, 5);
        Vfx.at(level, 27, middle(target), 1.8, DAWN, color, 30, 6, 0);
        Vfx.at(level, 2, base, 3.0, color, TUNNEL, 18, 8, 0);
        Vfx.tint(target, color, 26, 4);
        Vfx.banner(caster, "CASTING CALL", DAWN, color);
        roleHolds(target, role);
        SkillSounds.castingCall(level, base, role);
    }

    /**
     * Follow id 58 carries the role number as its last argument along with the role colour;
     * callers can repeat it to keep the marker up.
     */
    public static void roleHolds(LivingEntity cast, int role) {
        Vfx.follow(cast, 58, 1.0, roleColor(role), DAWN, 16, role);
    }

    /**
     * Marks the target and starts the follow bar at zero fill through cliffhangerHolds.
     */
    public static void cliffhanger(LivingEntity caster, LivingEntity target) {
        ServerLevel level = world(caster);
        if (level == null) return;
        Vec3 center = middle(target);
        Vfx.between(level, 0, muzzle(caster), center,
                0.08, SCRIPT, DAWN, 14, 0, 0);
        Vfx.at(level, 27, center, 2.0, DAWN, SCRIPT, 30, 3, 1);
        Vfx.at(level, 2, feet(target), 2.6, DAWN, TUNNEL, 16, 4, 0);
        Vfx.tint(target, SCRIPT, 22, 3);
        Vfx.banner(caster, "CLIFFHANGER", DAWN, SCRIPT);
        cliffhangerHolds(target, 0.0F);
        SkillSounds.cliffhanger(level, center);
    }

    /**
     * Fill is clamped to 0..1 before scaling to a percent: 1.3 sends 100, -0.2 sends 0, 0.456
     * sends 45.
     */
    public static void cliffhangerHolds(LivingEntity target, float fill) {
        Vfx.follow(target, 59, 1.0, DAWN, SCRIPT, 10,
                (int) (Math.max(0.0F, Math.min(1.0F, fill)) * 100.0F));
    }

    /**
     * Ends the bar by stopping follow id 59, then shows a marker 1.6 above the head. The strike
     * layers, rings and shake are added only when hurt is true; the sound plays either way.
     */
    public static void cliffhangerFalls(LivingEntity target, boolean hurt) {
        ServerLevel level = world(target);
        if (level == null) return;
        Vfx.stop(target, 59);
        Vec3 center = middle(target);
        Vec3 above = target.position().add(0, target.getBbHeight() + 1.6, 0);
        Vfx.at(level, 27, above, 3.0, DAWN, SCRIPT, 36, 0, 0);
        if (hurt) {
            Vfx.at(level, 4, center, 4.0, SCRIPT, DAWN, 14, 2, 3);
            Vfx.between(level, 0, above.add(0, 8, 0), feet(target),
                    0.45, SCRIPT, DAWN, 16, 2, 0);
            Vfx.at(level, 2, feet(target), 5.0, SCRIPT, TUNNEL, 22, 3, 0);
            Vfx.at(level, 11, feet(target), 4.0, SCRIPT, TUNNEL, 46, 3, 8);
            Vfx.at(level, 13, center, 4.0, DAWN, SCRIPT, 26, 3, 30);
            Vfx.cinema(level, 41, center, DAWN, 1573896, 8, 2, 0);
            Vfx.shake(level, center, 1.4, 26, 18, 2);
        }
        SkillSounds.cliffhangerFalls(level, center, hurt);
    }

    /**
     * Ring at the victim's feet at least 0.9 wide, else 1.2 times its width, lasting 60 ticks.
     */
    public static void omen(LivingEntity victim) {
        ServerLevel level = world(victim);
        if (level == null) return;
        Vfx.at(level, 1, feet(victim), Math.max(0.9, victim.getBbWidth() * 1.2),
                DUSK, TUNNEL, 60, 0, 3);
    }

    public static void omenLands(LivingEntity victim) {
        ServerLevel level = world(victim);
        if (level == null) return;
        Vec3 center = middle(victim);
        Vfx.at(level, 4, center, 2.2, DAWN, DUSK, 10, 0, 1);
        Vfx.at(level, 13, center, 1.6, DAWN, DUSK, 14, 1, 12);
        SkillSounds.omenLands(level, center);
    }

    /**
     * Track from start to end, both lifted 0.08. The track lasts rails + travel + 26 ticks and
     * takes rails as its last argument. Both shakes start after rails ticks and last travel ticks,
     * so the rumble matches the train's run.
     */
    public static void lastTrain(LivingEntity caller, Vec3 start, Vec3 end, int rails, int travel) {
        ServerLevel level = world(caller);
        if (level == null) return;
        Vec3 from = start.add(0, 0.08, 0);
        Vec3 to = end.add(0, 0.08, 0);
        Vfx.between(level, 55, from, to,
                1.0, LAMP, TUNNEL, rails + travel + 26, 0, rails);
        Vfx.at(level, 60, from, 3.0, LAMP, TUNNEL, 30, 0, 0);
        Vfx.shake(level, from, 0.7, 24, travel, rails);
        Vfx.shake(level, to, 0.7, 24, travel, rails);
        Vfx.banner(caller, "THE LAST TRAIN", LAMP, TIDE);
        SkillSounds.lastTrain(level, from, to, rails, travel);
    }

    /**
     * Small pulse and a 30-tick tint on each entity the train picks up.
     */
    public static void trainTakes(LivingEntity passenger) {
        ServerLevel level = world(passenger);
        if (level == null) return;
        Vfx.at(level, 13, middle(passenger), 1.8, LAMP, DAWN, 14, 0, 14);
        Vfx.tint(passenger, TUNNEL, 30, 0);
    }

    /**
     * Arrival burst centred 1.2 above the end point, with every layer starting at once.
     */
    public static void trainArrives(LivingEntity caller, Vec3 end) {
        ServerLevel level = world(caller);
        if (level == null) return;
        Vec3 center = end.add(0, 1.2, 0);
        Vfx.at(level, 2, end.add(0, 0.08, 0), 7.0, LAMP, TUNNEL, 22, 0, 0);
        Vfx.at(level, 13, center, 5.0, LAMP, DAWN, 26, 0, 36);
        Vfx.at(level, 11, end.add(0, 0.08, 0), 5.0, TIDE, TUNNEL, 46, 0, 9);
        Vfx.cinema(level, 41, center, LAMP, TUNNEL, 7, 0, 1);
        Vfx.cinema(level, 50, center, 0, 0, 12, 0, 130);
        Vfx.shake(level, center, 1.8, 30, 20, 0);
        SkillSounds.trainArrives(level, center);
    }

    /**
     * Area opener. The dome lasts ticks + 20, outliving the effect by 20 ticks. A pillar rises
     * from the base to 18 above the crown at 0.9·radius. Rings, flash and shake come at 16 to 22.
     */
    public static void apocalypse(LivingEntity caster, Vec3 center, double radius, int ticks) {
        ServerLevel level = world(caster);
        if (level == null) return;
        Vec3 base = center.add(0, 0.08, 0);
        Vec3 crown = center.add(0, radius * 0.9, 0);
        Vfx.at(level, 56, base, radius, DAWN, DUSK, ticks + 20, 0, 0);
        Vfx.at(level, 53, base, radius, DAWN, DUSK, 76, 0, 1);
        Vfx.between(level, 0, base, crown.add(0, 18, 0),
                1.1, DAWN, DUSK, 30, 6, 0);
        Vfx.at(level, 2, base, radius + 4.0, DAWN, TUNNEL, 30, 16, 0);
        Vfx.at(level, 2, base, radius, LAMP, TUNNEL, 34, 22, 0);
        Vfx.cinema(level, 47, crown, TUNNEL, 0, 60, 0, 0);
        Vfx.cinema(level, 41, middle(caster), DAWN, TUNNEL, 9, 16, 0);
        Vfx.cinema(level, 50, middle(caster), 0, 0, 16, 16, 150);
        Vfx.shake(level, base, 2.0, 48, 30, 16);
        Vfx.tint(caster, DUSK, 40, 0);
        Vfx.banner(caster, "STAR STREAM APOCALYPSE", DAWN, DUSK);
        SkillSounds.apocalypse(level, base);
    }

    /**
     * Per-wave cue: markers on up to 12 targets with delays cycling 0..4, then four random strikes
     * inside the area.
     */
    public static void starfall(LivingEntity caster, Vec3 center, double radius, List<LivingEntity> targets) {
        ServerLevel level = world(caster);
        if (level == null) return;
        // Only the first 12 targets get markers; any beyond are skipped.
        for (int i = 0; i < Math.min(12, targets.size()); i++) {
            Vfx.at(level, 57, feet(targets.get(i)),
                    1.5, DAWN, DUSK, 14, i % 5, 0);
        }
        RandomSource random = caster.getRandom();
        for (int i = 0; i < 4; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // The square root of a uniform draw spreads strike points evenly over the disc instead
            // of bunching at the centre; reach stays within 92% of radius.
            double reach = Math.sqrt(random.nextDouble()) * radius * 0.92;
            Vec3 spot = center.add(Math.cos(angle) * reach, 0.08, Math.sin(angle) * reach);
            // Searches from 6 above the point down to 16. If no floor is found, the strike stays
            // at center height plus 0.08. Strikes land at ticks 3, 7, 11 and 15.
            Vec3 floor = SkillAim.floorBelow(caster, spot.add(0, 6.0, 0), 16.0);
            if (floor != null) spot = floor.add(0, 0.08, 0);
            Vfx.at(level, 57, spot, 0.9,
                    i % 2 == 0 ? LAMP : TIDE, DUSK, 14, 3 + i * 4, 0);
        }
        Vfx.shake(level, center, 0.35, 30, 10, 2);
        SkillSounds.starfall(level, center);
    }

    /**
     * Runs every 10th tick of the player's life for one skill instance. It stays silent while the
     * player is spectating, invisible or concealed, then sends the lasting layer for whichever
     * skill the instance holds. The branches form an else-if chain on the skill, so one instance
     * feeds one branch. Within that branch, toggles, tag flags and expiry times decide which
     * layers go out.
     */
    public static void aura(ManasSkillInstance instance, ServerPlayer player) {
        if (player.tickCount % 10 != 0) return;
        if (player.isSpectator()
                || player.isInvisible()
                || player.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT))) {
            return;
        }

        ManasSkill skill = instance.getSkill();
        CompoundTag tag = instance.getOrCreateTag();
        // Expiry tags store game times; a layer is sent while the current game time is still
        // before the stored value. A missing key reads 0, so it never shows.
        long now = player.level().getGameTime();

        if (skill == ModSkills.VANTA.get() && tag.getBoolean("VantaUnapproachable")) {
            attach(player, 0, 14686232, 458762);
        } else if (skill == ModSkills.NIHIL.get()) {
            if (instance.isToggled()) attach(player, 1, 13500642, 786452);
            if (now < tag.getLong("NihilismExpiry")) Vfx.follow(player, 29, 1.8, 16738047, 1310750, 16, 0);
        } else if (skill == ModSkills.PRINCIPAL.get() && instance.isToggled()) {
            attach(player, 2, 14696458, 16762976);
        } else if (skill == ModSkills.TERMINUS.get() && instance.isToggled()) {
            attach(player, 3, 6133719, 15267583);
        } else if (skill == ModSkills.GENESIS.get() && instance.isToggled()) {
            attach(player, 4, 16724872, 11141324);
        } else if (skill == ModSkills.LIMINALITY.get()) {
            // Liminality's lasting layer depends on the skill sitting in a slot rather than on a
            // toggle.
            if (ModSkills.LIMINALITY.get().isInSlot(player, instance)) attach(player, 10, 15253346, 1839620);
            if (now < tag.getLong("AbsoluteDenialExpiry")) Vfx.follow(player, 28, 1.55, 15253346, 16773824, 16, 0);
        } else if (skill == ModSkills.KIRITSUGU.get() && tag.getBoolean("KiritsuguAvalon")) {
            attach(player, 5, 6990079, 14542064);
        } else if (skill == ModSkills.ASSASSIN_EMIYA.get() && tag.getBoolean("AssassinAvalon")) {
            attach(player, 11, 13378082, 1574406);
        } else if (skill == ModSkills.KING_OF_NO_KILLING.get() && instance.isToggled()) {
            attach(player, 12, PAGE, STAR);
        } else if (skill == ModSkills.DEMON_KING_OF_SALVATION.get()) {
            if (instance.isToggled()) attach(player, 6, HALO, DEMON);
            if (now < tag.getLong("SalvationElectricExpiry")) attach(player, 7, ARC, 0xFFFFFF);
            if (now < tag.getLong("SalvationFaithExpiry")) Vfx.follow(player, 54, 1.0, HALO, DEMON, 16, 0);
        } else if (skill == ModSkills.OLDEST_DREAM.get()) {
            if (instance.isToggled()) attach(player, 8, DAWN, LAMP);
            if (now < tag.getLong("SalvationElectricExpiry")) attach(player, 7, ARC, 0xFFFFFF);
            if (now < tag.getLong("SalvationFaithExpiry")) Vfx.follow(player, 54, 1.0, HALO, DEMON, 16, 0);
        }
    }

    /**
     * Every attached layer uses follow id 32 at size 1.0 with 16 as the duration argument; style
     * picks the variant, and watcher sends the same id with styles 6 and 9.
     */
    private static void attach(ServerPlayer player, int style, int color, int color2) {
        Vfx.follow(player, 32, 1.0, color, color2, 16, style);
    }
}
