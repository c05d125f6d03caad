/*
 * Implements an ultimate skill with six modes, cycled by nextMode and run from key press, hold and
 * release, plus a per-tick loop for passive effects. All per-player state lives in the skill
 * instance's NBT tag: toggle flags, the active hold mode and its start tick, the tick each timed
 * effect last ran, and two lists of skill id strings. Being hit can copy an attacker's skill id
 * into the copied list, mode 3 learns one of those into the granted list, and mode 4 forgets the
 * newest granted one. Forgetting this skill, or respawning after a death, forgets every granted
 * skill.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate;

import com.selvevel.dogshitskillsofdoomanddespair.data.GenesisSavedData;
import com.selvevel.dogshitskillsofdoomanddespair.skill.HakaiFlight;
import com.selvevel.dogshitskillsofdoomanddespair.skill.PlayerTickingSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillAim;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillCombat;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillFx;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillShows;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.data.TensuraEntityTags;
import io.github.manasmods.tensura.event.TensuraSkillEvents;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Vanta, Purest Destruction — Ultimate Skill.
 */
public class VantaSkill extends Skill implements PlayerTickingSkill {

    /**
     * Keys into the instance's NBT tag. A missing boolean reads as false and a missing long reads
     * as 0, so both toggles start off and each LAST_* timer fires on the first playerTick once
     * game time has passed its interval.
     */
    private static final String UNAPPROACHABLE_TOGGLE  = "VantaUnapproachable";
    private static final String RATCHED_TOGGLE         = "VantaRatchedIntimidation";
    private static final String ACTIVE_MODE_KEY        = "VantaActiveMode";
    /**
     * Game tick recorded when mode 0 or 2 is pressed; onHeld and onRelease subtract it from the
     * current game time to get the charge time in ticks.
     */
    private static final String HOLD_START_TICK        = "VantaHoldStart";
    /**
     * Both lists hold skill ids as strings. The copied list is filled by tryAceEaterCopy. The
     * granted list records which copied skills Remembrance actually taught, so that only those are
     * forgotten later.
     */
    private static final String COPIED_SKILLS_KEY      = "VantaCopiedSkills";
    private static final String GRANTED_SKILLS_KEY     = "VantaGrantedSkills";
    private static final String LAST_LEARNING_KEY      = "VantaLastLearning";
    private static final String LAST_UNAPPROACHABLE_KEY= "VantaLastUnapproachable";
    private static final String LAST_RATCHED_KEY       = "VantaLastRatched";

    /**
     * Prerequisites: all five of these must be mastered before the skill can be learned, while
     * SAGE_ID only has to be held.
     */
    private static final ResourceLocation HAKI_ID        = ResourceLocation.fromNamespaceAndPath("tensura", "haki");
    private static final ResourceLocation PRINCIPAL_ID   = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "principal");
    private static final ResourceLocation ANTI_SKILL_ID  = ResourceLocation.fromNamespaceAndPath("tensura", "anti_skill");
    private static final ResourceLocation LAW_MANIP_ID   = ResourceLocation.fromNamespaceAndPath("tensura", "law_manipulation");
    private static final ResourceLocation MANA_MANIP_ID  = ResourceLocation.fromNamespaceAndPath("tensura", "mana_manipulation");
    private static final ResourceLocation SAGE_ID        = ResourceLocation.fromNamespaceAndPath("tensura", "sage");

    /**
     * Requirement checks reject values strictly below these, so a player with exactly 100,000,000
     * magicule and aura passes.
     */
    private static final double ACQUIRE_MAG  = 100_000_000.0;
    private static final double ACQUIRE_AURA = 100_000_000.0;

    // Permanent attribute mod IDs
    private static final ResourceLocation MOD_MASTERY_GAIN   = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "vanta_mastery_gain");
    /**
     * Fixed modifier ids let addOrReplacePermanentModifier replace, rather than stack, the
     * modifiers that are re-applied every 100 ticks. onForgetSkill removes modifiers by these same
     * ids.
     */
    private static final ResourceLocation MOD_EP_GAIN        = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "vanta_ep_gain");
    /**
     * One id is shared across all twelve RESIST_ATTRS entries; this works because each attribute
     * instance keeps its own modifiers.
     */
    private static final ResourceLocation MOD_RESIST_DEGRADE = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "vanta_resist_degrade");
    private static final ResourceLocation MOD_MAGIC_INTERFERE= ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "vanta_magic_interfere");
    private static final ResourceLocation MOD_DODGE_NEGATE   = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "vanta_dodge_negate");

    /**
     * Each of these twelve attributes gets the same +100 modifier in applyTotalAnnihilationBypass.
     */
    private static final List<Holder<Attribute>> RESIST_ATTRS = List.of(
        TensuraAttributes.RESISTANCE_DEGRADATION, TensuraAttributes.PHYSICAL_RESIST_DEGRADATION,
        TensuraAttributes.LAW_DEGRADATION, TensuraAttributes.EARTH_RESIST_DEGRADATION,
        TensuraAttributes.DARKNESS_RESIST_DEGRADATION, TensuraAttributes.FLAME_RESIST_DEGRADATION,
        TensuraAttributes.LIGHT_RESIST_DEGRADATION, TensuraAttributes.SPACE_RESIST_DEGRADATION,
        TensuraAttributes.WATER_RESIST_DEGRADATION, TensuraAttributes.WIND_RESIST_DEGRADATION,
        TensuraAttributes.GRAVITY_RESIST_DEGRADATION, TensuraAttributes.LIGHTNING_RESIST_DEGRADATION
    );

    // Auras
    private static final double UNAPPROACHABLE_RANGE = 30.0;
    /**
     * Both ranges inflate the player's bounding box, so the search area is a box and not a sphere.
     * An entity 29 blocks out on every axis, about 50 blocks away diagonally, is still inside the
     * Unapproachable area.
     */
    private static final double RATCHED_RANGE        = 15.0;

    // Cooldowns
    private static final float  ORIGIN_SHATTER_DAMAGE = 500f;
    /**
     * Passed to setCoolDown for mode index 0 of each skill that Remembrance grants.
     */
    private static final int REMEMBRANCE_COOLDOWN_S = 500;

    /**
     * Caps on unique-type ids in the copied list, as counted by countCopiedUniques. The count
     * covers every copied id, not only the granted ones.
     */
    private static final int MAX_UNIQUES_NORMAL   = 1;
    private static final int MAX_UNIQUES_MASTERED = 3;

    // Ace-Eater
    private static final float ACE_EATER_CHANCE   = 0.025f;
    /**
     * Compared against nextFloat on every hit taken: 0.025 starts a copy attempt on about one hit
     * in forty, and 0.05 on about one in twenty once mastered.
     */
    private static final float ACE_EATER_CHANCE_M = 0.05f;

    public VantaSkill() { super(SkillType.ULTIMATE); }

    @Override public int getMaxMastery() { return 100_000; }

    @Override
    public MutableComponent getColoredName() {
        return SkillFx.gradient("Vanta", 0xFF2A2A, 0x6A0DAD, true)
            .append(SkillFx.gradient(", Purest Destruction", 0x6A0DAD, 0x3A1A66, false));
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "textures/skill/ultimate/vanta.png");
    }

    @Override
    public net.minecraft.network.chat.MutableComponent getSkillDescription() {
        return SkillFx.description("Not a single soul in this reality can come close to touching me. The Absolute Concept of Complete Destruction.", 0xFF5555);
    }

    /**
     * The acquisition cost matches the magicule threshold enforced by the requirement checks.
     */
    public double getDefaultAcquiringMagiculeCost() { return ACQUIRE_MAG; }

    /**
     * Passes only when all five prerequisite skills are mastered, SAGE is held, and both magicule
     * and aura are at least 100,000,000.
     */
    public boolean checkAcquiringRequirement(Player player, double currentCost) {
        if (!hasMasteredSkill(player, HAKI_ID)) return false;
        if (!hasMasteredSkill(player, PRINCIPAL_ID)) return false;
        if (!hasMasteredSkill(player, ANTI_SKILL_ID)) return false;
        if (!hasMasteredSkill(player, LAW_MANIP_ID)) return false;
        if (!hasMasteredSkill(player, MANA_MANIP_ID)) return false;

        // If SAGE is not in the registry, the requirement fails instead of being skipped.
        ManasSkill sageSkill = SkillRegistry.SKILLS.get(SAGE_ID);
        if (sageSkill == null || !SkillUtils.hasSkill(player, sageSkill)) return false;
        double mp = TensuraStorages.getExistenceFrom(player).getMagicule();
        double aura = TensuraStorages.getExistenceFrom(player).getAura();
        if (mp < ACQUIRE_MAG) return false;
        if (aura < ACQUIRE_AURA) return false;
        return true;
    }

    /**
     * Same requirements as checkAcquiringRequirement, with more conditions first: the check runs
     * on the server only, the entity must be a server player, and the player must not already hold
     * this skill.
     */
    public boolean canLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return false;

        // Looks up this skill by its own registry id, so a player who already has it cannot learn
        // it again.
        ManasSkill vantaSkill = SkillRegistry.SKILLS.get(ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "vanta"));
        if (vantaSkill != null && SkillUtils.hasSkill(player, vantaSkill)) return false;

        if (!hasMasteredSkill(player, HAKI_ID)) return false;
        if (!hasMasteredSkill(player, PRINCIPAL_ID)) return false;
        if (!hasMasteredSkill(player, ANTI_SKILL_ID)) return false;
        if (!hasMasteredSkill(player, LAW_MANIP_ID)) return false;
        if (!hasMasteredSkill(player, MANA_MANIP_ID)) return false;

        ManasSkill sageSkill = SkillRegistry.SKILLS.get(SAGE_ID);
        if (sageSkill == null || !SkillUtils.hasSkill(player, sageSkill)) return false;

        // Any exception while reading the existence storage counts as failing the requirement, and
        // does not propagate.
        double mp;
        double aura;
        try {
            mp = TensuraStorages.getExistenceFrom(player).getMagicule();
            aura = TensuraStorages.getExistenceFrom(player).getAura();
        } catch (Exception ignored) {
            return false;
        }
        if (mp < ACQUIRE_MAG) return false;
        if (aura < ACQUIRE_AURA) return false;

        return true;
    }

    /**
     * An instance with negative mastery is treated as not learned. Toggling, interacting and
     * activating are all refused for it, and tryAceEaterCopy likewise skips attacker skills with
     * negative mastery.
     */
    private static boolean isActuallyLearned(ManasSkillInstance instance) {
        return instance.getMastery() >= 0;
    }

    public boolean canBeToggled(ManasSkillInstance i, LivingEntity e) {
        return isActuallyLearned(i);
    }

    @Override
    public boolean canInteractSkill(ManasSkillInstance i, LivingEntity e) {
        if (!isActuallyLearned(i)) return false;
        return super.canInteractSkill(i, e);
    }

    @Override
    public boolean canActivateSkill(ManasSkillInstance i, LivingEntity e, int m) {
        if (!isActuallyLearned(i)) return false;
        return super.canActivateSkill(i, e, m);
    }

    /**
     * Ticking is never gated here; playerTick does its own timing with the stored LAST_* ticks.
     */
    public boolean canTick(ManasSkillInstance i, LivingEntity e)  { return true; }

    /**
     * Modes are 0 to 5. nextMode wraps at both ends: going backward from 0 gives 5, and going
     * forward from 5 gives 0.
     */
    @Override public int getModes(ManasSkillInstance i) { return 6; }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        if (reverse) return mode <= 0 ? 5 : mode - 1;
        return mode >= 5 ? 0 : mode + 1;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // The mode ids follow the same indices that onPressed, onHeld and onRelease switch on. Any
        // index outside 0 to 5 falls back to the parent id.
        return switch (mode) {
            case 0 -> "complete_collapse";
            case 1 -> "ratched_intimidation";
            case 2 -> "hakai_ball";
            case 3 -> "remembrance";
            case 4 -> "destroy";
            case 5 -> "origin_shatter";
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        int color = switch (mode) {
            case 0 -> 0x660033;
            case 1 -> 0xFF0000;
            case 2 -> 0xAA0000;
            case 3 -> 0xFFDD00;
            case 4 -> 0xFF4400;
            case 5 -> 0xCC2200;
            default -> 0x4B0082;
        };
        // copy() gives a new component to restyle, instead of changing the one the parent
        // returned.
        return super.getModeName(instance, mode).copy()
            .withStyle(style -> style.withColor(color).withBold(true));
    }

    /**
     * Only sets the flag and shows feedback. The aura itself is applied by playerTick every 40
     * ticks while the flag is true. Client calls and non-player entities return before the flag is
     * set.
     */
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        instance.getOrCreateTag().putBoolean(UNAPPROACHABLE_TOGGLE, true);
        SkillShows.unapproachableOn(player);
        player.displayClientMessage(
            Component.literal("Unapproachable — Active")
                .withStyle(s -> s.withColor(0x4B0082).withBold(true)), true);
        instance.markDirty();
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        instance.getOrCreateTag().putBoolean(UNAPPROACHABLE_TOGGLE, false);
        SkillShows.unapproachableOff(player);
        player.displayClientMessage(
            Component.literal("Unapproachable — Off")
                .withStyle(s -> s.withColor(0x330033)), true);
        instance.markDirty();
    }


    /**
     * Key press entry point. Modes 0 and 2 only start a charge, mode 1 flips a toggle, and modes 3
     * to 5 act at once.
     */
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        CompoundTag tag = instance.getOrCreateTag();
        List<Integer> cdList = instance.getCooldownList();
        while (cdList.size() < getModes(instance)) cdList.add(0);

        switch (mode) {
            // Records which charge mode is active and when it started. Firing waits for onRelease,
            // and a second press restarts the charge from the current tick.
            case 0, 2 -> {
                tag.putInt(ACTIVE_MODE_KEY, mode);
                tag.putLong(HOLD_START_TICK, player.level().getGameTime());
                instance.markDirty();
            }
            case 1 -> {
                // A missing key reads as false, so the first press turns Ratched Intimidation on.
                // Its effect runs from playerTick every 100 ticks.
                boolean on = !tag.getBoolean(RATCHED_TOGGLE);
                tag.putBoolean(RATCHED_TOGGLE, on);
                if (on) {
                    SkillShows.ratched(player);
                    player.displayClientMessage(
                        Component.literal("Ratched Intimidation — Active")
                            .withStyle(s -> s.withColor(0xFF0000).withBold(true)), true);
                } else {
                    SkillShows.ratchedOff(player);
                    player.displayClientMessage(
                        Component.literal("Ratched Intimidation — Off")
                            .withStyle(s -> s.withColor(0x880000)), true);
                }
                instance.markDirty();
            }
            // These modes fire on press and need no hold.
            case 3 -> activateRemembrance(instance, player);
            case 4 -> activateDestroy(instance, player);
            case 5 -> activateOriginShatter(instance, player);
        }
    }

    /**
     * Runs every tick while the key is held, but only drives charge visuals. It does nothing
     * unless the held mode matches the one recorded by onPressed.
     */
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return false;
        if (!(player.level() instanceof ServerLevel level)) return false;

        int activeMode = getActiveHoldMode(instance);
        if (activeMode != mode) return true;

        // Charge time comes from the stored start tick rather than heldTicks, so onHeld and
        // onRelease measure the same span.
        long elapsed = level.getGameTime() - instance.getOrCreateTag().getLong(HOLD_START_TICK);
        // Throttle the charge visuals to one pulse every 10 ticks.
        boolean pulse = SkillFx.ready(player, "TnbVantaChargeFx", 10);
        // Stamp the tick of the latest hold.
        player.getPersistentData().putLong("TnbVantaHeldAt", level.getGameTime());

        if (activeMode == 0) {
            // The visual fraction is elapsed/200, capped at 1. For example, 100 ticks shows 0.5,
            // and 200 ticks, the point where collapseWidth reaches 10, shows 1.0.
            if (pulse) SkillShows.vantaCharge(player, Math.min(elapsed / 200.0, 1.0), false);
        } else if (activeMode == 2) {
            // Charge gains one point per two ticks, capped at 50. For example, 45 ticks gives 22
            // by integer division, so the visual shows 0.44; full charge is reached at 100 ticks.
            int charge = (int) Math.min(elapsed / 2L, 50L);
            if (pulse) SkillShows.vantaCharge(player, charge / 50.0, true);
        }

        return true;
    }

    /**
     * Worked values: 10 ticks gives 0.5, which is raised to 1.0; 100 ticks gives 5.0; 300 ticks
     * gives 15, which is capped at 10.0.
     */
    private static double collapseWidth(long elapsedTicks) {
        // Grows from ~1 block to ~10 blocks over ~10s; full effect at that point.
        return Math.max(1.0, Math.min(elapsedTicks / 20.0, 10.0));
    }


    /**
     * Returns -1 when no charge is active; onRelease writes -1 as well.
     */
    private static int getActiveHoldMode(ManasSkillInstance instance) {
        CompoundTag tag = instance.getOrCreateTag();
        return tag.contains(ACTIVE_MODE_KEY) ? tag.getInt(ACTIVE_MODE_KEY) : -1;
    }

    /**
     * Ignores releases of any mode other than the one charging, and of any mode other than 0 or 2.
     * The active mode is reset to -1 before firing, so a repeated release does nothing.
     */
    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        CompoundTag tag = instance.getOrCreateTag();
        int activeMode = getActiveHoldMode(instance);
        if (activeMode != mode || (mode != 0 && mode != 2)) return;

        tag.putInt(ACTIVE_MODE_KEY, -1);
        instance.markDirty();
        boolean mastered = instance.isMastered(player);

        long elapsed = player.level().getGameTime() - tag.getLong(HOLD_START_TICK);

        if (activeMode == 0) {
            fireCompleteCollapse(player, elapsed);
            double beamWidth = collapseWidth(elapsed);
            // Cooldown tiers by beam width: under 100 ticks held gives width below 5 and a
            // cooldown of 10, 100 to 199 ticks gives 20, and 200 ticks or more gives 40. A
            // collapse always sets a cooldown, even after a very short hold.
            int cd = (beamWidth >= 10.0) ? 40 : (beamWidth >= 5.0) ? 20 : 10;
            instance.setCoolDown(cd, 0);
            instance.markDirty();
        } else if (activeMode == 2) {
            fireHakaiBall(player, elapsed, mastered);
            // Repeats the charge formula used by fireHakaiBall. Below 10 charge (under 20 ticks
            // held), the ball was refused there, so no cooldown is set. Otherwise charge 10 to 29
            // gives 15, 30 to 49 gives 30, and 50 gives 45.
            int charge = (int) Math.min(elapsed / 2L, 50L);
            if (charge < 10) return;
            int cd = charge >= 50 ? 45 : charge >= 30 ? 30 : 15;
            instance.setCoolDown(cd, 2);
            instance.markDirty();
        }
    }

    /**
     * Runs three independent timers. Unorthodox Learning runs every 100 ticks with no condition,
     * Unapproachable every 40 ticks while its toggle is on, and Ratched every 100 ticks while its
     * toggle is on.
     */
    @Override
    public void playerTick(ManasSkillInstance instance, ServerPlayer player) {
        boolean mastered = instance.isMastered(player);
        CompoundTag tag = instance.getOrCreateTag();
        long tick = player.level().getGameTime();

        long lastLearning = tag.getLong(LAST_LEARNING_KEY);
        // Because this passive runs on every player who holds the skill, it also adds a mastery
        // point every 100 ticks.
        if (tick - lastLearning >= 100) {
            applyUnorthodoxLearning(player, instance, mastered);
            tag.putLong(LAST_LEARNING_KEY, tick);
            instance.markDirty();
        }

        if (tag.getBoolean(UNAPPROACHABLE_TOGGLE)) {
            long lastUnapproachable = tag.getLong(LAST_UNAPPROACHABLE_KEY);
            if (tick - lastUnapproachable >= 40) {
                applyUnapproachableAura(player, mastered);
                tag.putLong(LAST_UNAPPROACHABLE_KEY, tick);
            }
        }

        if (tag.getBoolean(RATCHED_TOGGLE)) {
            long lastRatched = tag.getLong(LAST_RATCHED_KEY);
            if (tick - lastRatched >= 100) {
                applyRatchedAura(player);
                tag.putLong(LAST_RATCHED_KEY, tick);
            }
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Calls the parent first, then cleans up on the server only. It forgets the granted skills
        // and removes every permanent modifier that applyUnorthodoxLearning added, including the
        // resist modifier on all twelve attributes.
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        removeGrantedSkills(instance, player);
        SkillCombat.removeModifier(player, TensuraAttributes.ABILITY_MASTERY_GAIN, MOD_MASTERY_GAIN);
        SkillCombat.removeModifier(player, TensuraAttributes.MAGICULE_GAIN,        MOD_EP_GAIN);
        SkillCombat.removeModifier(player, TensuraAttributes.MAGIC_INTERFERENCE,   MOD_MAGIC_INTERFERE);
        SkillCombat.removeModifier(player, TensuraAttributes.DODGE_NEGATE_CHANCE,  MOD_DODGE_NEGATE);
        for (Holder<Attribute> attr : RESIST_ATTRS) SkillCombat.removeModifier(player, attr, MOD_RESIST_DEGRADE);
    }

    /**
     * Every server-side hit this skill's owner deals forces the hit through on the target.
     */
    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target,
                                   DamageSource source, Changeable<Float> amount) {
        if (owner.level().isClientSide()) return super.onDamageEntity(instance, owner, target, source, amount);

        SkillCombat.forceHit(target);
        // The effect lasts 200 ticks at the lowest level and is shown only as an icon. Self-damage
        // does not grant it.
        if (owner != target) {
            owner.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SEVERANCE_BLADE), 200, 0, false, false, true));
        }
        return super.onDamageEntity(instance, owner, target, source, amount);
    }

    @Override
    public boolean onBeingDamaged(ManasSkillInstance instance, LivingEntity owner,
                                   DamageSource source, float amount) {
        // Each hit taken rolls against the Ace-Eater chance. A copy is attempted only when the
        // responsible entity is living and is not the player.
        if (owner.level().isClientSide()) return super.onBeingDamaged(instance, owner, source, amount);
        if (!(owner instanceof ServerPlayer player)) return super.onBeingDamaged(instance, owner, source, amount);

        boolean mastered  = instance.isMastered(player);
        float   chance    = mastered ? ACE_EATER_CHANCE_M : ACE_EATER_CHANCE;
        int     maxUniques= mastered ? MAX_UNIQUES_MASTERED : MAX_UNIQUES_NORMAL;

        if (player.getRandom().nextFloat() < chance) {
            Entity attacker = source.getEntity();
            if (attacker instanceof LivingEntity la && attacker != player) {
                tryAceEaterCopy(instance, player, la, maxUniques);
            }
        }
        return super.onBeingDamaged(instance, owner, source, amount);
    }

    /**
     * A respawn after leaving the End keeps the granted skills. Any other respawn forgets them
     * all.
     */
    public void onRespawn(ManasSkillInstance instance, ServerPlayer player, boolean conqueredEnd) {
        if (conqueredEnd) return;
        removeGrantedSkills(instance, player);
    }

    /**
     * Forgets each granted id that parses, is registered and is still held, then resets the list
     * to empty. Entries that could not be forgotten are dropped as well.
     */
    private static void removeGrantedSkills(ManasSkillInstance instance, ServerPlayer player) {
        CompoundTag tag = instance.getOrCreateTag();
        ListTag grantedList = tag.getList(GRANTED_SKILLS_KEY, Tag.TAG_STRING);
        for (int i = 0; i < grantedList.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(grantedList.getString(i));
            if (id == null) continue;
            ManasSkill skill = SkillRegistry.SKILLS.get(id);
            if (skill != null && SkillUtils.hasSkill(player, skill))
                SkillAPI.getSkillsFrom(player).forgetSkill(skill);
        }
        tag.put(GRANTED_SKILLS_KEY, new ListTag());
        instance.markDirty();
    }





    /**
     * The beam is 50 blocks long and deals a fixed 250 damage, whatever the mastery. Only the
     * width depends on how long the charge was held.
     */
    private static void fireCompleteCollapse(ServerPlayer player, long elapsed) {
        if (!(player.level() instanceof ServerLevel level)) return;
        double beamWidth  = collapseWidth(elapsed);
        double beamRadius = beamWidth / 2.0;
        double beamLength = 50.0;
        float  damage     = 250f;
        Vec3   origin     = player.getEyePosition();
        Vec3   look       = player.getLookAngle();

        // Blocks stop the particle stream: cap the beam length at the block hit.
        BlockHitResult wall = level.clip(new ClipContext(origin, origin.add(look.scale(beamLength)),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        boolean stopped = wall.getType() != HitResult.Type.MISS;
        // If the clip hits a block, reach is the distance to it, with a floor of 1 block so that a
        // wall at the eyes still leaves a short beam. For example, a wall 12 blocks away gives a
        // reach of 12.
        double reach = stopped ? Math.max(1.0, origin.distanceTo(wall.getLocation())) : beamLength;

        // Collect targets inside the beam that have a clear line from the eye
        // or from the nearest point on the beam axis.
        AABB search = new AABB(origin, origin.add(look.scale(reach))).inflate(beamWidth + 2.0);
        // The search box spans from the eye to the beam end, inflated by width + 2 on every side
        // to cover both the beam radius and the width of the entities. The loop below then does
        // the exact cylinder test.
        List<LivingEntity> caught = new ArrayList<>();
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, search,
                e -> SkillCombat.isValidTarget(player, e))) {
            Vec3 c = e.getBoundingBox().getCenter();
            Vec3 toT = c.subtract(origin);
            // along is the distance of the target's centre along the look vector. Example: centre
            // 8 blocks ahead and 2 to the side, beam width 5 (radius 2.5), entity width 0.6, gives
            // a side limit of 2.8, so the target is caught.
            double along = toT.dot(look);
            if (along < 0 || along > reach + e.getBbWidth() * 0.5) continue;
            if (toT.subtract(look.scale(along)).length() > beamRadius + e.getBbWidth() * 0.5) continue;
            // This point lies on the beam axis level with the target, clamped to 0.2 short of
            // reach so it stays in front of the wall. A target hidden from the eye but visible
            // from the beam still counts.
            Vec3 beside = origin.add(look.scale(Math.min(along, Math.max(0.0, reach - 0.2))));
            if (!SkillAim.clearPath(player, origin, c) && !SkillAim.clearPath(player, beside, c)) continue;
            caught.add(e);
        }

        // Show the beam, then punish the caught targets a few ticks later.
        SkillShows.completeCollapse(player, origin, look, beamWidth, reach,
            stopped ? wall.getDirection() : null);
        // The target list is fixed at cast time. After 5 ticks, each target is only re-checked
        // with stillHittable and isValidTarget, not re-tested against the beam geometry.
        SkillFx.later(5, () -> {
            if (!SkillCombat.stillCasting(player, level)) return;
            int shown = 0;
            for (LivingEntity target : caught) {
                if (!SkillCombat.stillHittable(player, target, level)
                        || !SkillCombat.isValidTarget(player, target)) continue;
                // Break visuals are limited to the first 12 targets hit; damage and effects apply
                // to all of them.
                if (shown++ < 12) SkillShows.collapseBreak(target);
                SkillCombat.forceHit(target);
                SkillCombat.hurt(player, target, damage);
                // Each effect lasts 200 ticks. Amplifiers 2, 2 and 3 mean levels 3, 3 and 4.
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.HOLY_DAMAGE),        200, 2, false, false));
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.DISINTEGRATING),    200, 2, false, false));
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY),         200, 3, false, false));
            }
        });
    }

    /** Fires the Hakai-Ball; blast radius and damage scale with the charge. */
    private static void fireHakaiBall(ServerPlayer player, long elapsed, boolean mastered) {
        if (!(player.level() instanceof ServerLevel level)) return;
        // Example: holding 70 ticks gives charge 35, which falls in the middle tier: radius 5,
        // with 500 damage, or 800 when mastered.
        int charge = (int) Math.min(elapsed / 2L, 50L);
        double radius;
        float damage;
        if (charge >= 50)      { radius = 10.0; damage = mastered ? 1000f : 750f; }
        else if (charge >= 30) { radius =  5.0; damage = mastered ?  800f : 500f; }
        else if (charge >= 10) { radius =  3.0; damage = mastered ?  400f : 250f; }
        else {
            // Under 10 charge nothing is launched; onRelease also skips the cooldown in this case.
            player.displayClientMessage(
                Component.literal("Hakai-Ball — Insufficient charge (need 10/50)!")
                    .withStyle(s -> s.withColor(0xFF4444)), true);
            return;
        }

        // Wreck whatever is standing within the blast box at the landing spot.
        HakaiFlight.launch(player, shot -> {
            // The blast is an axis-aligned cube centred on the burst point, 2 × radius on each
            // side, so corners reach farther than radius.
            Vec3 landing = shot.burst();
            AABB blast = new AABB(landing.subtract(radius, radius, radius), landing.add(radius, radius, radius));
            SkillShows.hakaiImpact(player, shot, radius);

            int shown = 0;
            for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, blast,
                    e -> SkillCombat.isValidTarget(player, e))) {
                // Erase visuals are limited to the first 12 targets; every target in the cube
                // takes damage and effects.
                if (shown++ < 12) SkillShows.hakaiErase(target, radius);
                SkillCombat.forceHit(target);
                SkillCombat.hurt(player, target, damage);
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.DISINTEGRATING), 200, 2, false, false));
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY),      200, 3, false, false));
                // Only a full 50 charge adds Fatal Poison, for 600 ticks at level 2.
                if (charge >= 50) {
                    target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON), 600, 1, false, false));
                }
            }
        });
    }





    /**
     * Grants at most one skill per press. It takes the first copied id, in list order, that is not
     * already granted, parses, is registered, is not already held, is not genesis owned by someone
     * else, and is learned successfully. The new skill's mode 0 then starts on cooldown.
     */
    private void activateRemembrance(ManasSkillInstance instance, ServerPlayer player) {
        CompoundTag tag         = instance.getOrCreateTag();
        ListTag copiedList  = tag.getList(COPIED_SKILLS_KEY, Tag.TAG_STRING);
        ListTag grantedList = tag.getList(GRANTED_SKILLS_KEY, Tag.TAG_STRING);

        if (copiedList.isEmpty()) {
            player.displayClientMessage(
                Component.literal("Remembrance — No copied skills available.")
                    .withStyle(s -> s.withColor(0xAA8800)), true);
            return;
        }

        // Duplicate check by linear scan of the granted list; string ids are compared exactly.
        for (int i = 0; i < copiedList.size(); i++) {
            String idStr = copiedList.getString(i);
            boolean already = false;
            for (int j = 0; j < grantedList.size(); j++) {
                if (grantedList.getString(j).equals(idStr)) { already = true; break; }
            }
            if (already) continue;

            ResourceLocation id = ResourceLocation.tryParse(idStr);
            if (id == null) continue;
            ManasSkill skill = SkillRegistry.SKILLS.get(id);
            if (skill == null) continue;
            // Skips skills the player already holds, so a skill learned some other way is never
            // recorded as granted and later forgotten.
            if (SkillUtils.getSkillOrNull(player, skill) != null) continue;
            if (isGenesisHeldByAnother(player, idStr)) continue;
            if (!SkillHelper.learnSkill(player, skill)) continue;

            ManasSkillInstance granted = SkillUtils.getSkillOrNull(player, skill);
            if (granted != null) {
                granted.setCoolDown(REMEMBRANCE_COOLDOWN_S, 0);
                granted.markDirty();
            }
            grantedList.add(StringTag.valueOf(idStr));
            // Putting the list back is needed when the key was absent, because getList then
            // returns a new empty list that is not attached to the tag.
            tag.put(GRANTED_SKILLS_KEY, grantedList);
            instance.markDirty();
            player.displayClientMessage(
                Component.literal("Remembrance — Granted: " + id.getPath())
                    .withStyle(s -> s.withColor(0xFFDD00).withBold(true)), false);
            SkillShows.remembrance(player, false);
            return;
        }

        player.displayClientMessage(
            Component.literal("Remembrance — No copied skill can be granted right now.")
                .withStyle(s -> s.withColor(0xAA8800)), true);
    }


    /**
     * Only the genesis id is checked. Granting is blocked when the world's saved data records an
     * owner and that owner is not this player; with no owner, it is allowed.
     */
    private static boolean isGenesisHeldByAnother(ServerPlayer player, String skillId) {
        if (!skillId.equals("tensuranobuenoskills:genesis")) return false;
        GenesisSavedData data = GenesisSavedData.get(player.getServer().overworld());
        return data.hasOwner() && !data.isHolder(player.getUUID());
    }

    /**
     * Counts copied ids whose registered skill is a Skill of UNIQUE type. Ids that fail to parse
     * or are unregistered are not counted.
     */
    private static int countCopiedUniques(ListTag copiedList) {
        int count = 0;
        for (int i = 0; i < copiedList.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(copiedList.getString(i));
            if (id == null) continue;
            if (SkillRegistry.SKILLS.get(id) instanceof Skill ts
                    && ts.getType() == Skill.SkillType.UNIQUE)
                count++;
        }
        return count;
    }

    /**
     * Removes the most recently granted skill, forgets it if still held, and removes every copy of
     * its id from the copied list. That frees its slot, including a unique slot, and lets it be
     * copied again.
     */
    private void activateDestroy(ManasSkillInstance instance, ServerPlayer player) {
        CompoundTag tag          = instance.getOrCreateTag();
        ListTag grantedList  = tag.getList(GRANTED_SKILLS_KEY, Tag.TAG_STRING);

        if (grantedList.isEmpty()) {
            player.displayClientMessage(
                Component.literal("Destroy — No active copied skills to destroy.")
                    .withStyle(s -> s.withColor(0xAA4400)), true);
            return;
        }

        int last = grantedList.size() - 1;
        String idStr = grantedList.getString(last);
        // An id that fails to parse is still removed from the granted list, with no message.
        grantedList.remove(last);

        ResourceLocation id = ResourceLocation.tryParse(idStr);
        if (id != null) {
            ManasSkill skill = SkillRegistry.SKILLS.get(id);
            if (skill != null && SkillUtils.hasSkill(player, skill))
                SkillAPI.getSkillsFrom(player).forgetSkill(skill);

            ListTag copiedList = tag.getList(COPIED_SKILLS_KEY, Tag.TAG_STRING);
            // Iterates backward so that removing an entry does not shift indices not yet visited.
            for (int i = copiedList.size() - 1; i >= 0; i--) {
                if (copiedList.getString(i).equals(idStr)) copiedList.remove(i);
            }
            tag.put(COPIED_SKILLS_KEY, copiedList);

            player.displayClientMessage(
                Component.literal("Destroy — Removed: " + id.getPath())
                    .withStyle(s -> s.withColor(0xFF4400).withBold(true)), false);
            SkillShows.remembrance(player, true);
        }

        tag.put(GRANTED_SKILLS_KEY, grantedList);
        instance.markDirty();
    }







    /**
     * Checks run in order: mastery, then the mode 5 cooldown, then a target within 30 blocks. Any
     * failure returns with a message and sets no cooldown.
     */
    private static void activateOriginShatter(ManasSkillInstance instance, ServerPlayer player) {
        if (!instance.isMastered(player)) {
            player.displayClientMessage(
                Component.literal("Origin Shatter requires complete Mastery.")
                    .withStyle(s -> s.withColor(0xFF2200)), true);
            return;
        }
        if (instance.onCoolDown(5)) {
            player.displayClientMessage(
                Component.literal("Origin Shatter — On Cooldown.")
                    .withStyle(s -> s.withColor(0xFF4400)), true);
            return;
        }

        double range = 30.0;
        LivingEntity target = SkillAim.target(player, range);

        if (target == null) {
            player.displayClientMessage(
                Component.literal("Origin Shatter — No target in range.")
                    .withStyle(s -> s.withColor(0xAA4400)), true);
            return;
        }

        boolean canDrain = true;
        // Draining is disabled for entities tagged against EP plunder, and for players when the
        // world's game rule forbids EP stealing.
        if (target.getType().is(TensuraEntityTags.NO_EP_PLUNDER)) canDrain = false;
        if (target instanceof Player && !TensuraGameRules.canEpSteal(player.level())) canDrain = false;

        if (canDrain) {
            IExistence targetExistence = TensuraStorages.getExistenceFrom(target);
            IExistence ownerExistence  = TensuraStorages.getExistenceFrom(player);
            double     targetMagicule       = targetExistence.getMagicule();
            // Takes 5% of the target's magicule. Example: 1,000,000 drains 50,000.
            double     drain          = targetMagicule * 0.05;
            targetExistence.setMagicule(targetMagicule - drain);
            targetExistence.markDirty();
            double  current  = ownerExistence.getMagicule();
            // The gain is capped at the owner's maximum but never lowers the current value. With a
            // maximum of 1,000, 900 plus 500 becomes 1,000, and a current 1,200 stays 1,200.
            ownerExistence.setMagicule(Math.max(current, Math.min(EnergyHelper.getMaxMagicule(player), current + drain)));
            ownerExistence.markDirty();
        }

        SkillCombat.forceHit(target);
        SkillCombat.hurt(player, target, ORIGIN_SHATTER_DAMAGE);

        // Death is checked right after the 500 damage. A slain player has cooldown 2000 set on the
        // first six mode slots of every learned skill.
        if (!target.isAlive()) {
            if (target instanceof ServerPlayer deadPlayer) {
                for (ManasSkillInstance si : SkillAPI.getSkillsFrom(deadPlayer).getLearnedSkills()) {
                    for (int m = 0; m < 6; m++) si.setCoolDown(2000, m);
                    si.markDirty();
                }
            }
            player.displayClientMessage(
                Component.literal("Origin Shatter — Target destroyed. Skills sealed for 2000s.")
                    .withStyle(s -> s.withColor(0xFF0000).withBold(true)), false);
        } else {
            // Survivors get four effects for 400 ticks. Amplifier 19 means level 20, and Rampage
            // stays at level 1.
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS), 400, 19, false, false));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.RAMPAGE),   400, 0,  false, false));
            target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS,                                          400, 19, false, false));
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,                                  400, 19, false, false));
            player.displayClientMessage(
                Component.literal(canDrain ? "Origin Shatter — Magicules drained. Target crippled." : "Origin Shatter — Target crippled.")
                    .withStyle(s -> s.withColor(0xCC2200).withBold(true)), false);
        }

        SkillShows.originShatter(player, target);

        // The cooldown is set only after a cast that reached a target.
        instance.setCoolDown(500, 5);
    }

    /**
     * Runs every 100 ticks, replacing each modifier by id instead of stacking it.
     * ADD_MULTIPLIED_BASE with 250 adds 250 × base, so a base of 1 becomes 251.
     */
    private static void applyUnorthodoxLearning(ServerPlayer player, ManasSkillInstance instance, boolean mastered) {
        AttributeInstance masteryGain = player.getAttribute(TensuraAttributes.ABILITY_MASTERY_GAIN);
        if (masteryGain != null)
            masteryGain.addOrReplacePermanentModifier(new AttributeModifier(MOD_MASTERY_GAIN, 250.0, AttributeModifier.Operation.ADD_VALUE));

        AttributeInstance epGain = player.getAttribute(TensuraAttributes.MAGICULE_GAIN);
        if (epGain != null)
            epGain.addOrReplacePermanentModifier(new AttributeModifier(MOD_EP_GAIN, 250.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));

        applyTotalAnnihilationBypass(player);

        instance.addMasteryPoint(player);
        instance.markDirty();
    }

    /**
     * Adds +100 to all twelve resistance degradation attributes and to magic interference, and
     * +1000 flat to dodge negate chance. Attributes the player lacks are skipped.
     */
    private static void applyTotalAnnihilationBypass(ServerPlayer player) {
        for (Holder<Attribute> attr : RESIST_ATTRS) {
            AttributeInstance inst = player.getAttribute(attr);
            if (inst != null)
                inst.addOrReplacePermanentModifier(new AttributeModifier(MOD_RESIST_DEGRADE, 100.0, AttributeModifier.Operation.ADD_VALUE));
        }
        AttributeInstance magicInt = player.getAttribute(TensuraAttributes.MAGIC_INTERFERENCE);
        if (magicInt != null)
            magicInt.addOrReplacePermanentModifier(new AttributeModifier(MOD_MAGIC_INTERFERE, 100.0, AttributeModifier.Operation.ADD_VALUE));

        AttributeInstance dodgeNegate = player.getAttribute(TensuraAttributes.DODGE_NEGATE_CHANCE);
        if (dodgeNegate != null)
            dodgeNegate.addOrReplacePermanentModifier(new AttributeModifier(MOD_DODGE_NEGATE, 1000.0, AttributeModifier.Operation.ADD_VALUE));

    }

    /**
     * Tiers are relative to the player's own magicule. Example with 1,000,000: a target at 200,000
     * takes 5% of its max health plus strong effects, one at 400,000 gets level 1 effects, and one
     * at 500,000 is untouched because both comparisons are strict.
     */
    private static void applyUnapproachableAura(ServerPlayer player, boolean mastered) {
        double playerMagicule       = TensuraStorages.getExistenceFrom(player).getMagicule();
        double thresh50      = playerMagicule * 0.50;
        double thresh30      = playerMagicule * 0.30;

        AABB searchBox = player.getBoundingBox().inflate(UNAPPROACHABLE_RANGE);
        for (LivingEntity target : player.level().getEntitiesOfClass(LivingEntity.class, searchBox,
                e -> SkillCombat.isValidTarget(player, e))) {

            double magicule;
            // If the target's storage read throws, its magicule counts as 0, which puts it in the
            // strongest tier.
            try { magicule = TensuraStorages.getExistenceFrom(target).getMagicule(); }
            catch (Exception ignored) { magicule = 0; }

            if (magicule < thresh30) {
                SkillCombat.forceHit(target);
                SkillCombat.hurt(player, target, target.getMaxHealth() * 0.05f);
                // These 80-tick effects are re-applied every 40 ticks by playerTick, so they last
                // as long as the target stays in range.
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS),      80, 4, false, false));
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,                                      80, 4, false, false)); // Slow
                target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS,                                              80, 4, false, false));
                target.addEffect(new MobEffectInstance(MobEffects.CONFUSION,                                              80, 1, false, false)); // Nausea

            } else if (magicule < thresh50) {
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS),      80, 0, false, false));
                target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS,                                              80, 0, false, false));
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,                                      80, 0, false, false));
                target.addEffect(new MobEffectInstance(MobEffects.CONFUSION,                                              80, 0, false, false));
            }
        }
    }

    /**
     * Every 100 ticks, hits each valid target whose magicule is at or below half the player's for
     * 10% of its max health. The 50% boundary is included, unlike Unapproachable.
     */
    private static void applyRatchedAura(ServerPlayer player) {
        double playerMagicule        = TensuraStorages.getExistenceFrom(player).getMagicule();
        double threshold     = playerMagicule * 0.50;

        AABB searchBox = player.getBoundingBox().inflate(RATCHED_RANGE);
        for (LivingEntity target : player.level().getEntitiesOfClass(LivingEntity.class, searchBox,
                e -> SkillCombat.isValidTarget(player, e))) {

            double targetMagicule;
            try { targetMagicule = TensuraStorages.getExistenceFrom(target).getMagicule(); }
            catch (Exception ignored) { targetMagicule = 0; }

            if (targetMagicule <= threshold) {
                SkillCombat.forceHit(target);
                SkillCombat.hurt(player, target, target.getMaxHealth() * 0.10f);
                // Effects last 600 ticks and are renewed every 100 ticks, so they run until 500
                // ticks after the toggle goes off or the target leaves.
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS),         600, 9, false, false));
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,                                         600, 9, false, false));
                target.addEffect(new MobEffectInstance(MobEffects.CONFUSION,                                                 600, 0, false, false));
            }
        }
    }


    /**
     * Records a random eligible attacker skill id in the copied list; the skill itself is learned
     * only later, through Remembrance. Attackers tagged against skill plunder are skipped
     * entirely.
     */
    private static void tryAceEaterCopy(ManasSkillInstance instance, ServerPlayer player,
                                         LivingEntity attacker, int maxUniques) {
        CompoundTag tag = instance.getOrCreateTag();
        ListTag copiedList = tag.getList(COPIED_SKILLS_KEY, Tag.TAG_STRING);
        int copiedUniques = countCopiedUniques(copiedList);

        List<ManasSkillInstance> candidates = new ArrayList<>();
        if (attacker.getType().is(TensuraEntityTags.NO_SKILL_PLUNDER)) return;

        for (ManasSkillInstance si : SkillAPI.getSkillsFrom(attacker).getLearnedSkills()) {
            if (!(si.getSkill() instanceof Skill ts)) continue;
            // Excludes temporary skills, unlearned ones (negative mastery), genesis and ultimates.
            // Uniques are excluded once the cap is reached, and so is any id already copied.
            if (si.isTemporarySkill() || si.getMastery() < 0) continue;
            if (si.getSkillId().toString().equals("tensuranobuenoskills:genesis")) continue;
            if (ts.getType() == Skill.SkillType.ULTIMATE) continue;
            if (ts.getType() == Skill.SkillType.UNIQUE && copiedUniques >= maxUniques) continue;
            boolean dup = false;
            for (int i = 0; i < copiedList.size(); i++) {
                if (copiedList.getString(i).equals(si.getSkillId().toString())) { dup = true; break; }
            }
            if (!dup) candidates.add(si);
        }
        if (candidates.isEmpty()) return;

        ManasSkillInstance chosen = candidates.get(player.getRandom().nextInt(candidates.size()));
        Changeable<ManasSkill> plundered = Changeable.of(chosen.getSkill());
        // The plunder event can veto the copy; a false result leaves the copied list unchanged.
        if (TensuraSkillEvents.SKILL_PLUNDER.invoker().plunder(attacker, player, false, plundered).isFalse()) return;

        String idStr = chosen.getSkillId().toString();
        copiedList.add(StringTag.valueOf(idStr));
        tag.put(COPIED_SKILLS_KEY, copiedList);
        instance.markDirty();
        player.displayClientMessage(
            Component.literal("Ace-Eater — Copied: " + chosen.getSkillId().getPath())
                .withStyle(s -> s.withColor(0xFFAA00)), true);
    }


    /**
     * A skill id that is missing from the registry counts as not mastered.
     */
    private static boolean hasMasteredSkill(LivingEntity entity, ResourceLocation id) {
        ManasSkill skill = SkillRegistry.SKILLS.get(id);
        return skill != null && SkillUtils.isSkillMastered(entity, skill);
    }
}
