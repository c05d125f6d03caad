package com.selvevel.dogshitskillsofdoomanddespair.skill;

import com.selvevel.dogshitskillsofdoomanddespair.TensuraNoBuenoSkills;

import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.SubordinateHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Shared helpers for skill implementations: skill damage, targeting checks,
 * movement, and effect and modifier cleanup.
 */
public final class SkillCombat {

    private SkillCombat() {
    }

    /** Nesting depth of skill damage currently being dealt. */
    private static int skillDamageDepth = 0;

    /**
     * Deals skill damage as indirect magic with the caster as both direct and
     * causing entity; {@link #isSkillDamage} is true while it lands.
     */
    public static boolean hurt(LivingEntity caster, LivingEntity target, float amount) {
        // A depth counter rather than a flag: a skill hit dealt from inside another keeps
        // isSkillDamage true until the outermost one returns. The finally restores it even when
        // hurt throws.
        skillDamageDepth++;
        try {
            return target.hurt(caster.damageSources().indirectMagic(caster, caster), amount);
        } finally {
            skillDamageDepth--;
        }
    }

    /**
     * Skill damage returned at an attacker; {@link #isReflecting} is true
     * while it lands.
     */
    public static void reflect(LivingEntity caster, LivingEntity target, float amount) {
        // Goes through hurt, so isSkillDamage is also true during a reflection.
        reflectDepth++;
        try {
            hurt(caster, target, amount);
        } finally {
            reflectDepth--;
        }
    }

    private static int reflectDepth = 0;

    /** The target of the {@link #spare} hit currently landing, or null. */
    private static LivingEntity spared = null;

    /**
     * A nonlethal skill hit: deals at most enough to leave the target at 1 HP,
     * and nothing when it is already there.
     */
    public static boolean spare(LivingEntity caster, LivingEntity target, float amount) {
        // Health 5 and amount 10 deal 4, leaving 1. At 1 HP or less nothing is dealt and false is
        // returned.
        float allowed = Math.min(amount, target.getHealth() - 1.0F);
        if (allowed <= 0.0F) {
            return false;
        }
        // Set only for the duration of this hurt call, so capSpared affects only hooks fired
        // inside it.
        spared = target;
        try {
            return hurt(caster, target, allowed);
        } finally {
            spared = null;
        }
    }

    /** For damage hooks: caps the amount so a spared target keeps at least
     *  1 HP (see {@link #spare}). */
    public static float capSpared(LivingEntity target, float amount) {
        if (target != spared) {
            return amount;
        }
        // Recomputed from health at hook time and never negative.
        return Math.min(amount, Math.max(0.0F, target.getHealth() - 1.0F));
    }

    /** The current exact strike's target and amount (null between strikes). */
    private static LivingEntity exactTarget = null;
    private static float exactAmount = 0.0F;

    private static boolean pierceLookupFailed = false;

    /**
     * Deals exactly {@code amount} as skill damage, clearing invulnerability
     * frames first. With {@code piercing}, Tensura's barrier and resistance
     * bypass levels are set on the source. Without an attacker the source is
     * plain magic.
     */
    public static boolean exact(LivingEntity caster, LivingEntity target, float amount,
                                 boolean piercing) {
        // Zero or negative amounts do nothing, not even clearing invulnerability frames.
        if (amount <= 0.0F) {
            return false;
        }
        // With no caster the source is the target's own plain magic, with no attacker.
        DamageSource source = caster != null
                ? caster.damageSources().indirectMagic(caster, caster)
                : target.damageSources().magic();
        if (piercing) {
            pierce(source);
        }
        // The outer strike's values are saved so a nested exact strike restores them on return,
        // and isExact and exactOr keep working for the outer hit.
        LivingEntity outerTarget = exactTarget;
        float outerAmount = exactAmount;
        exactTarget = target;
        exactAmount = amount;
        skillDamageDepth++;
        try {
            // Clear i-frames so the hit is not swallowed.
            target.invulnerableTime = 0;
            return target.hurt(source, amount);
        } finally {
            skillDamageDepth--;
            exactTarget = outerTarget;
            exactAmount = outerAmount;
        }
    }

    /** For damage hooks: the exact amount when {@code target} is the current
     *  exact strike's target, otherwise {@code amount}. */
    public static float exactOr(LivingEntity target, float amount) {
        // Compares identity, not equality.
        return target == exactTarget ? exactAmount : amount;
    }

    /** True while {@code target} is receiving the current exact strike. */
    public static boolean isExact(LivingEntity target) {
        return target == exactTarget;
    }

    /** True while any exact strike is landing. */
    public static boolean isScripted() {
        return exactTarget != null;
    }

    /** Sets Tensura's bypass levels by reflection; stops trying after the
     *  first failed lookup. */
    private static void pierce(DamageSource source) {
        // After one failed lookup piercing is never retried, and piercing strikes land as ordinary
        // skill damage.
        if (pierceLookupFailed) {
            return;
        }
        try {
            // Looked up on the source's runtime class, so these methods must exist there.
            source.getClass().getMethod("tensura$setBarrierBypassLevel", float.class).invoke(source, 3.0F);
            source.getClass().getMethod("tensura$setResistanceBypassLevel", float.class).invoke(source, 2.0F);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            pierceLookupFailed = true;
            TensuraNoBuenoSkills.LOGGER.warn("damage bypass lookup failed", e);
        }
    }

    /** Persistent-data keys for a temporary role, its expiry game time and
     *  its owner. */
    public static final String ROLE = "TnbRole";
    public static final String ROLE_UNTIL = "TnbRoleUntil";
    public static final String ROLE_OWNER = "TnbRoleOwner";

    public static final int ROLE_VILLAIN = 1;
    public static final int ROLE_EXTRA = 2;
    public static final int ROLE_COMPANION = 3;

    /** The entity's role, or 0 when it has none or the role has expired. */
    public static int roleOf(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        // The expiry is compared with game time. A role with no stored expiry reads as 0 and
        // counts as expired.
        if (!data.contains(ROLE) || entity.level().getGameTime() >= data.getLong(ROLE_UNTIL)) {
            return 0;
        }
        return data.getInt(ROLE);
    }

    /** True when {@code entity} holds the companion role for {@code owner}. */
    public static boolean isCompanionOf(LivingEntity entity, LivingEntity owner) {
        // Also requires a stored owner UUID that matches owner.
        return roleOf(entity) == ROLE_COMPANION
                && entity.getPersistentData().hasUUID(ROLE_OWNER)
                && entity.getPersistentData().getUUID(ROLE_OWNER)
                .equals(owner.getUUID());
    }

    /** True while skill damage is being dealt. */
    public static boolean isSkillDamage() {
        return skillDamageDepth > 0;
    }

    /** True while a reflected hit is being dealt. */
    public static boolean isReflecting() {
        return reflectDepth > 0;
    }

    /**
     * Clears the target's i-frames and applies short, hidden Fragility and
     * Magic Interference at amplifier 9.
     */
    public static void forceHit(LivingEntity target) {
        target.invulnerableTime = 0;
        // 20 ticks at amplifier 9, not ambient, with no particles.
        target.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY),
                20, 9, false, false));
        target.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_INTERFERENCE),
                20, 9, false, false));
    }

    /** Modifier id shared by {@link #cook} and {@link #removeCook}. */
    private static final ResourceLocation COOK_ID =
            ResourceLocation.fromNamespaceAndPath("tensura", "cook");

    /** Lowers the target's max health by {@code amount}, stacking on any
     *  earlier reduction, and clamps current health to the new maximum. */
    public static void cook(LivingEntity target, double amount) {
        AttributeInstance maxHealth = target.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth == null || amount <= 0) {
            return;
        }
        // Add onto the reduction already in place.
        AttributeModifier existing = maxHealth.getModifier(COOK_ID);
        // The stored amount is negative. For example, an existing -4 plus amount 6 gives a total
        // of 10, stored as -10.
        double total = (existing == null ? 0.0 : -existing.amount()) + amount;
        // The same id replaces the earlier modifier instead of adding a second one.
        maxHealth.addOrReplacePermanentModifier(new AttributeModifier(
                COOK_ID, -total, AttributeModifier.Operation.ADD_VALUE));
        // Current health is lowered if it now exceeds the reduced maximum.
        if (target.getHealth() > target.getMaxHealth()) {
            target.setHealth(target.getMaxHealth());
        }
    }

    /** Removes the whole max-health reduction. */
    public static void removeCook(LivingEntity target) {
        removeModifier(target, Attributes.MAX_HEALTH, COOK_ID);
    }

    /** Takes {@code percent} of max health directly, never below 2 HP.
     *  True when health was taken. */
    public static boolean strain(LivingEntity target, float percent) {
        // Spectators and creative players never lose health this way.
        if (target.isSpectator() || (target instanceof Player player && player.isCreative())) {
            return false;
        }
        float health = target.getHealth();
        if (health <= 2.0F) {
            return false;
        }
        // percent is a fraction of max health. With max 20, percent 0.25 and health 6, the result
        // 1 is raised to 2.
        target.setHealth(Math.max(2.0F, health - target.getMaxHealth() * percent));
        return true;
    }

    /**
     * Hostility check for skills: rejects the caster, dead or spectating
     * entities, creative players, allies, the caster's companions, the
     * caster's tamed pets and the caster's Tensura subordinates.
     */
    public static boolean isValidTarget(LivingEntity caster, LivingEntity target) {
        if (target == caster || !target.isAlive() || target.isSpectator()) return false;
        if (target instanceof Player player && player.isCreative()) return false;
        if (target.isAlliedTo(caster)) return false;
        if (isCompanionOf(target, caster)) return false;
        // Owner UUID may be null, so it is compared from the caster's side.
        if (target instanceof OwnableEntity pet && caster.getUUID().equals(pet.getOwnerUUID())) return false;
        return !SubordinateHelper.isSubordinate(caster, target);
    }

    /**
     * True while {@code caster} is alive, not removed and still in
     * {@code level}. Delayed skill steps check this before acting.
     */
    public static boolean stillCasting(LivingEntity caster, Level level) {
        return !caster.isRemoved() && caster.isAlive() && caster.level() == level;
    }

    /**
     * True when a delayed step should land: the cast is still running and
     * {@code target} is alive, not removed and in the same level.
     */
    public static boolean stillHittable(LivingEntity caster, LivingEntity target, Level level) {
        return stillCasting(caster, level)
                && !target.isRemoved() && target.isAlive() && target.level() == level;
    }

    /**
     * Pulls {@code target} horizontally toward {@code center} as added
     * momentum, weakened by knockback resistance. Targets within a block of
     * the center are left alone.
     */
    public static void pull(LivingEntity target, Vec3 center, double strength) {
        Vec3 toward = new Vec3(center.x - target.getX(), 0.0, center.z - target.getZ());
        double distance = toward.length();
        // Also avoids dividing by a near-zero distance.
        if (distance < 1.0) {
            return;
        }
        // Resistance is clamped to 0..1. Full resistance still leaves a quarter of the pull.
        double resist = Math.max(0.0, Math.min(1.0, target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE)));
        double force = strength * (1.0 - resist * 0.75);
        // Keeps half the current momentum and adds a pull of length force. Strength 1 with no
        // resistance adds 1 block per tick toward the center.
        Vec3 motion = target.getDeltaMovement().scale(0.5)
                .add(toward.scale(force / distance));
        // A grounded target well below the center gets a small upward kick.
        double lift = target.getY() < center.y - 2.0 && target.onGround() ? 0.16 : 0.0;
        target.setDeltaMovement(motion.add(0.0, lift, 0.0));
        target.hurtMarked = true; // push the velocity to the client immediately
        target.resetFallDistance();
    }

    /**
     * True when {@code entity} fits at {@code dest}: not below the minimum
     * build height, inside the world border, and free of collisions.
     */
    public static boolean canStandAt(LivingEntity entity, Vec3 dest) {
        // Only the lower build limit is checked.
        if (dest.y < entity.level().getMinBuildHeight()) {
            return false;
        }
        if (!entity.level().getWorldBorder().isWithinBounds(BlockPos.containing(dest))) {
            return false;
        }
        // The entity's current box is shifted to dest to test for collisions there.
        return entity.level().noCollision(entity,
                entity.getBoundingBox().move(dest.subtract(entity.position())));
    }

    /**
     * Removes {@code effect} only when it has exactly {@code amplifier} and is
     * infinite or practically endless.
     */
    public static void removeEndlessEffect(LivingEntity entity,
                                           Holder<MobEffect> effect, int amplifier) {
        MobEffectInstance current = entity.getEffect(effect);
        if (current == null || current.getAmplifier() != amplifier) {
            return;
        }
        if (current.isInfiniteDuration() || current.getDuration() > 0x3FFFFFFF) {
            entity.removeEffect(effect);
        }
    }

    /** Removes {@code effect} only when it has exactly {@code amplifier}, is
     *  hidden, not infinite, and ends within {@code maxDuration} ticks. */
    public static void removeTimedEffect(LivingEntity entity,
                                         Holder<MobEffect> effect, int amplifier,
                                         long maxDuration) {
        MobEffectInstance current = entity.getEffect(effect);
        if (current == null || current.getAmplifier() != amplifier) {
            return;
        }
        // Visible effects are left alone, even when the amplifier and duration match.
        if (!current.isVisible() && !current.isInfiniteDuration()
                && current.getDuration() <= maxDuration) {
            entity.removeEffect(effect);
        }
    }

    /**
     * Removes only the modifier with {@code id}, leaving any other modifiers
     * on the attribute in place.
     */
    public static void removeModifier(LivingEntity entity,
                                      Holder<Attribute> attribute,
                                      ResourceLocation id) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) {
            instance.removeModifier(id);
        }
    }
}
