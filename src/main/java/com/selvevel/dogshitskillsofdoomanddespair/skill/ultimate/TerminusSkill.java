/*
 * Implements an ultimate skill with three pressed modes: a delayed targeted cut that silences the
 * target, strips its barrier and deals damage; a rewind to a stored past state; and a short
 * forward blink. recordSnapshot keeps a history in two static, in-memory maps keyed by player
 * UUID. These hold up to ten position, health, food and dimension snapshots spaced at least 20
 * ticks apart, and mode 1 consumes them. The skill instance's tag carries the toggle flag, the
 * blink's invulnerability deadline and the last rewind tick. onTakenDamage, awardMastery and
 * canRecordSnapshotNow read those values back. While toggled, the skill keeps an endless Severance
 * Blade effect, dodges most incoming damage and multiplies mastery gain.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate;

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
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class TerminusSkill extends Skill implements PlayerTickingSkill {
    /**
     * Public key for a game-tick deadline written into a struck target's persistent data when the
     * mode 0 cut lands; this class only writes it.
     */
    public static final String BOUNDARY_SILENCE_EXPIRY = "TerminusSilenceExpiry";
    /**
     * Instance tag key for whether the toggle is on; awardMastery and onTakenDamage read it rather
     * than instance.isToggled().
     */
    private static final String TOGGLE_ACTIVE = "TerminusToggleActive";
    /**
     * Instance tag key holding the game tick until which the blink's invulnerability lasts;
     * onTakenDamage compares it with the current time.
     */
    private static final String SPATIAL_INVULN_EXPIRY = "TerminusSpatialInvuln";
    /**
     * Instance tag key holding the game tick of the last successful rewind; a missing key reads as
     * 0, which canRecordSnapshotNow treats as never used.
     */
    private static final String CONDITION_RESTORE_LAST_USE_TICK = "TerminusConditionRestoreLastUseTick";
    /**
     * Per-player history, oldest first, capped at ten entries. It is static and not part of the
     * instance tag, so it is shared by every instance, lives only in memory, and is emptied only
     * by the clear methods or a successful rewind.
     */
    private static final Map<UUID, LinkedList<CompoundTag>> PLAYER_SNAPSHOTS = new HashMap<>();
    /**
     * Tick of the last recorded snapshot, or of the last paused attempt; no entry means the next
     * recordSnapshot call records at once.
     */
    private static final Map<UUID, Long> LAST_SNAPSHOT_TICK = new HashMap<>();
    private static final ResourceLocation LIMINALITY_ID = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "liminality");
    private static final ResourceLocation LAW_MANIPULATION_ID = ResourceLocation.fromNamespaceAndPath("tensura", "law_manipulation");
    private static final ResourceLocation THOUGHT_ACCELERATION_ID = ResourceLocation.fromNamespaceAndPath("tensura", "thought_acceleration");
    /**
     * Used both as the magicule threshold in the acquire and learn checks and as the default
     * acquiring cost; the checks only compare and deduct nothing.
     */
    private static final double TERMINUS_ACQUIRE_MAGICULE_COST = 500000.0D;
    private static final int CONDITION_RESTORE_COOLDOWN_SECONDS = 45;
    private static final int SNAPSHOT_RESUME_WINDOW_SECONDS = 10;
    /**
     * 60 ticks is three seconds at the standard 20 ticks per second.
     */
    private static final long SPATIAL_BONUS_INTERVAL_TICKS = 60L;

    public TerminusSkill() {
        super(SkillType.ULTIMATE);
    }

    public double getDefaultAcquiringMagiculeCost() {
        return TERMINUS_ACQUIRE_MAGICULE_COST;
    }

    @Override
    public MutableComponent getSkillDescription() {
        return SkillFx.description("The absolute end of the line. Where warmth dies and time itself recoils.", 10275310);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "textures/skill/ultimate/terminus.png");
    }

    @Override
    public MutableComponent getColoredName() {
        return SkillFx.gradient("Terminus", 12968182, 6133719, true)
                .append(Component.literal(", ").withStyle(s -> s.withColor(12968182)))
                .append(SkillFx.gradient("Lord of the Threshold", 6133719, 3104417, true));
    }

    /**
     * Requires mastery of all three prerequisite skills and at least 500000 magicule; 499999
     * fails. A prerequisite whose id is not registered counts as not mastered.
     */
    public boolean checkAcquiringRequirement(Player player, double currentCost) {
        if (!hasMasteredSkill(player, LIMINALITY_ID)) return false;
        if (!hasMasteredSkill(player, LAW_MANIPULATION_ID)) return false;
        if (!hasMasteredSkill(player, THOUGHT_ACCELERATION_ID)) return false;

        double currentMagicule = TensuraStorages.getExistenceFrom(player).getMagicule();
        if (currentMagicule < TERMINUS_ACQUIRE_MAGICULE_COST) return false;

        return true;
    }

    /**
     * Server-side players only. Refuses anyone who already has Terminus or Nihil, then applies the
     * same mastery and magicule tests as checkAcquiringRequirement. Any exception from the
     * magicule lookup yields false instead of propagating.
     */
    public boolean canLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide()) return false;
        if (!(entity instanceof ServerPlayer player)) return false;

        ManasSkill terminusSkill = SkillRegistry.SKILLS.get(ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "terminus"));
        if (terminusSkill != null && SkillUtils.hasSkill(entity, terminusSkill)) return false;
        ResourceLocation nihilId = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "nihil");
        ManasSkill nihilSkill = SkillRegistry.SKILLS.get(nihilId);
        if (nihilSkill != null && SkillUtils.hasSkill(entity, nihilSkill)) return false;
        if (!hasMasteredSkill(entity, LIMINALITY_ID)) return false;
        if (!hasMasteredSkill(entity, LAW_MANIPULATION_ID)) return false;
        if (!hasMasteredSkill(entity, THOUGHT_ACCELERATION_ID)) return false;

        try {
            return !(TensuraStorages.getExistenceFrom(player).getMagicule() < TERMINUS_ACQUIRE_MAGICULE_COST);
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean hasMasteredSkill(LivingEntity entity, ResourceLocation skillId) {
        // An unregistered id gives null and therefore false, so a missing prerequisite skill
        // blocks learning entirely.
        ManasSkill skill = SkillRegistry.SKILLS.get(skillId);
        return skill != null && SkillUtils.isSkillMastered(entity, skill);
    }

    @Override
    public int getMaxMastery() {
        return 10000;
    }

    /**
     * Runs on the server after learning and removes Liminality from the entity. The mastery guard
     * skips the call while the instance is still in its unlearned, negative-mastery state.
     */
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity living) {
        if (living.level().isClientSide()) return;
        if (!isActuallyLearned(instance)) return;

        // Terminus absorbs Liminality once it is learned.
        ManasSkill liminalitySkill = SkillRegistry.SKILLS.get(LIMINALITY_ID);
        if (liminalitySkill != null && SkillUtils.hasSkill(living, liminalitySkill)) {
            SkillAPI.getSkillsFrom(living).forgetSkill(liminalitySkill);
        }
    }

    // Negative mastery means the skill is not learned yet.
    private static boolean isActuallyLearned(ManasSkillInstance instance) {
        return instance.getMastery() >= 0.0D;
    }

    public boolean canBeSlotted(ManasSkillInstance instance, LivingEntity entity, int slot) {
        return true;
    }

    @Override
    public boolean canInteractSkill(ManasSkillInstance instance, LivingEntity entity) {
        return isActuallyLearned(instance) && super.canInteractSkill(instance, entity);
    }

    @Override
    public boolean canActivateSkill(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return isActuallyLearned(instance) && super.canActivateSkill(instance, entity, mode);
    }

    /**
     * Shared failure cue for both teleporting modes, played at the player's block position to all
     * nearby listeners.
     */
    private static void playConditionRestoreFailSound(ServerPlayer player) {
        player.level().playSound(null, player.blockPosition(),
                TensuraSoundEvents.GENERIC_CAST_FAIL.get(), SoundSource.PLAYERS, 0.75F, 0.95F);
    }

    /**
     * Pauses recording for 700 ticks (35 seconds) after a rewind. Example: a rewind at tick 1000
     * allows recording again from tick 1700. A stored value of 0 or less means no rewind has
     * happened yet, so recording is allowed.
     */
    public boolean canRecordSnapshotNow(ManasSkillInstance instance, ServerPlayer player) {
        CompoundTag tag = instance.getOrCreateTag();
        long lastUseTick = tag.getLong(CONDITION_RESTORE_LAST_USE_TICK);
        if (lastUseTick <= 0L) return true;

        long now = player.level().getGameTime();
        long resumeTick = lastUseTick + 700L;
        return now >= resumeTick;
    }

    /**
     * Dropping both entries means the next recordSnapshot call records immediately instead of
     * waiting 20 ticks.
     */
    public static void clearSnapshots(UUID id) { PLAYER_SNAPSHOTS.remove(id); LAST_SNAPSHOT_TICK.remove(id); }
    public static int getSnapshotCount(UUID id) { LinkedList<CompoundTag> snapshots = PLAYER_SNAPSHOTS.get(id); return snapshots == null ? 0 : snapshots.size(); }

    /**
     * Empties the history for every player at once.
     */
    public static void clearAllSnapshots() {
        PLAYER_SNAPSHOTS.clear();
        LAST_SNAPSHOT_TICK.clear();
    }

    /**
     * Records at most one snapshot per 20 ticks. Starting at tick t, snapshots land at t, t+20 …
     * t+180, so the buffer first holds ten at t+180 and its oldest entry is then 180 ticks (nine
     * seconds) old. A dead player loses the whole history.
     */
    public void recordSnapshot(ManasSkillInstance instance, ServerPlayer player) {
        // Only record once the skill is actually learned.
        if (instance.getMastery() < 0.0D) return;
        if (!player.isAlive()) {
            clearSnapshots(player.getUUID());
            return;
        }

        UUID id = player.getUUID();
        long now = player.level().getGameTime();

        // Stamping now on each paused call means that once the pause ends, the first new snapshot
        // still waits a further 20 ticks.
        if (!canRecordSnapshotNow(instance, player)) {
            // Recording stays paused for a while after a rewind.
            LAST_SNAPSHOT_TICK.put(id, now);
            return;
        }

        LinkedList<CompoundTag> snapshots = PLAYER_SNAPSHOTS.computeIfAbsent(id, k -> new LinkedList<>());
        Long lastTick = LAST_SNAPSHOT_TICK.get(id);

        // No previous tick, either first use or after a clear, so record right away to start the
        // spacing.
        if (lastTick == null) {
            appendCurrentStateSnapshot(player, snapshots);
            LAST_SNAPSHOT_TICK.put(id, now);
            return;
        }

        // Example: last snapshot at tick 500, a call at tick 519 returns and a call at tick 520
        // records.
        if (now - lastTick < 20L) return;

        appendCurrentStateSnapshot(player, snapshots);
        LAST_SNAPSHOT_TICK.put(id, now);
    }

    /**
     * Stores only position, health, food level and the dimension id string; effects, velocity,
     * saturation and facing are not kept.
     */
    private static void appendCurrentStateSnapshot(ServerPlayer player, LinkedList<CompoundTag> snapshots) {
        CompoundTag data = new CompoundTag();
        data.putDouble("x", player.getX());
        data.putDouble("y", player.getY());
        data.putDouble("z", player.getZ());
        data.putFloat("hp", player.getHealth());
        data.putInt("food", player.getFoodData().getFoodLevel());
        data.putString("dimension", player.level().dimension().location().toString());

        snapshots.addLast(data);
        // Ring behaviour: once the list reaches eleven entries, the oldest is dropped, keeping
        // exactly the last ten.
        if (snapshots.size() > 10) snapshots.removeFirst();
    }

    @Override
    public void playerTick(ManasSkillInstance instance, ServerPlayer player) {
        if (isInSlot(player, instance)) {
            player.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.INFINITE_IMPRISONMENT));
        }

        // While toggled, reapply Severance Blade if it was removed.
        if (instance.isToggled() && player.level().getGameTime() % 20L == 0L) {
            if (!player.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.SEVERANCE_BLADE))) {
                // Duration -1 is infinite in this Minecraft version, with ambient and visible
                // particles off but the icon shown, matching onToggleOn.
                player.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.SEVERANCE_BLADE),
                        -1, 0, false, false, true));
            }
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide()) return;
        clearSnapshots(entity.getUUID());
        if (instance.isToggled()) {
            SkillCombat.removeEndlessEffect(entity, TensuraMobEffects.getReference(TensuraMobEffects.SEVERANCE_BLADE), 0);
        }
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 3;
    }

    /**
     * Wraps in both directions: forward 2→0, reverse 0→2, otherwise steps by one.
     */
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        if (reverse) return mode <= 0 ? 2 : mode - 1;
        return mode >= 2 ? 0 : mode + 1;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "boundary_severance";
            case 1 -> "condition_restore";
            case 2 -> "spatial_domination";
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        // Out-of-range modes fall back to the same colour as mode 2.
        int color = switch (mode) {
            case 0 -> 3104417;
            case 1 -> 10275310;
            case 2 -> 6133719;
            default -> 6133719;
        };

        return super.getModeName(instance, mode).copy().withStyle(style -> style.withColor(color).withBold(true));
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return isActuallyLearned(instance);
    }

    /**
     * Sets the tag flag that doubles mastery gain and enables the dodge, applies the endless
     * blade, plays the show and marks the instance dirty so the flag syncs.
     */
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof ServerPlayer player)) return;

        instance.getOrCreateTag().putBoolean(TOGGLE_ACTIVE, true);
        entity.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.SEVERANCE_BLADE),
                -1,
                0,
                false,
                false,
                true
        ));

        SkillShows.terminusOn(entity);
        player.displayClientMessage(
                Component.literal("Terminus Active: Severance, Evasion & Mastery Engaged")
                        .withStyle(style -> style.withColor(6133719).withItalic(true)),
                true
        );
        instance.markDirty();
    }

    /**
     * Mirrors onToggleOn: clears the flag, removes the amplifier-0 blade effect and marks dirty.
     */
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof ServerPlayer player)) return;

        instance.getOrCreateTag().putBoolean(TOGGLE_ACTIVE, false);
        SkillCombat.removeEndlessEffect(entity, TensuraMobEffects.getReference(TensuraMobEffects.SEVERANCE_BLADE), 0);

        SkillShows.terminusOff(entity);
        player.displayClientMessage(
                Component.literal("Terminus Toggled Off")
                        .withStyle(style -> style.withColor(3104417).withItalic(true)),
                true
        );
        instance.markDirty();
    }

    /**
     * Gives eleven mastery points per successful use while toggled and one otherwise; each point
     * is added by a separate call.
     */
    public void awardMastery(ManasSkillInstance instance, LivingEntity entity) {
        if (instance.getOrCreateTag().getBoolean(TOGGLE_ACTIVE)) {
            for (int i = 0; i < 11; i++) instance.addMasteryPoint(entity);
        } else {
            instance.addMasteryPoint(entity);
        }
    }

    /**
     * Server only, and nothing happens while the pressed mode is cooling down. Each branch decides
     * for itself whether to set a cooldown and award mastery. A failed lookup in modes 0 and 1
     * breaks out without a cooldown.
     */
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide()) return;
        if (!(entity instanceof ServerPlayer player)) return;
        if (instance.onCoolDown(mode)) return;

        List<Integer> cdList = instance.getCooldownList();
        while (cdList.size() < getModes(instance)) cdList.add(0);

        switch (mode) {
            case 0 -> {
                // Boundary Severance
                LivingEntity target = SkillAim.target(player, 10.0D);
                if (target == null || !target.isAlive()) {
                    player.displayClientMessage(Component.literal("No Target in Range!")
                            .withStyle(style -> style.withColor(6133719)), true);
                    break;
                }

                SkillShows.severance(player, target); // the slice goes out now; the cut lands a beat after
                Level castLevel = player.level();
                // Mastered users deal 200 damage, others 100.
                float severanceDamage = instance.isMastered(player) ? 200F : 100F;
                // The cast level is captured now. After the delay, stillHittable decides whether
                // the cut still applies, so nothing happens if that check fails.
                SkillFx.later(4, () -> { // the cut lands 4 ticks later
                    if (!SkillCombat.stillHittable(player, target, castLevel)) return;
                    // Silence the target for 5 seconds.
                    target.getPersistentData().putLong(BOUNDARY_SILENCE_EXPIRY, castLevel.getGameTime() + 100L);

                    AttributeInstance barrier = target.getAttribute(TensuraAttributes.MULTILAYER_BARRIER);
                    // Decides before removing, so the landing show can tell whether a barrier was
                    // actually broken.
                    boolean brokeBarrier = barrier != null && !barrier.getModifiers().isEmpty();
                    if (brokeBarrier) barrier.removeModifiers();

                    // Clearing the hurt cooldown stops a recent hit on the target from swallowing
                    // this damage.
                    target.invulnerableTime = 0;
                    // Cooking only follows a hit that registered and left the target alive.
                    if (SkillCombat.hurt(player, target, severanceDamage) && target.isAlive()) {
                        SkillCombat.cook(target, severanceDamage);
                    }
                    SkillShows.severanceLands(target, brokeBarrier);
                });

                player.displayClientMessage(Component.literal("Boundary Severance Applied!")
                        .withStyle(style -> style.withColor(3104417).withBold(true)), true);
                // Cooldown, dirty mark and mastery are applied at cast time, even if the delayed
                // cut later fails to land.
                instance.setCoolDown(60, mode);
                instance.markDirty();
                awardMastery(instance, player);
            }

            case 1 -> {
                // Condition Restore
                LinkedList<CompoundTag> snapshots = PLAYER_SNAPSHOTS.get(player.getUUID());
                // Needs a full buffer of exactly ten snapshots, then restores the oldest, about
                // nine seconds back.
                if (snapshots != null && snapshots.size() == 10) {
                    Vec3 previousPos = player.position();
                    CompoundTag past = snapshots.getFirst();
                    Vec3 restoredPos = new Vec3(past.getDouble("x"), past.getDouble("y"), past.getDouble("z"));

                    // History from another dimension is useless here, so it is discarded entirely
                    // and no cooldown is set.
                    if (!past.getString("dimension").equals(player.level().dimension().location().toString())) {
                        clearSnapshots(player.getUUID());
                        playConditionRestoreFailSound(player);
                        player.displayClientMessage(Component.literal("Condition Restore: that history belongs to another dimension.")
                                .withStyle(style -> style.withColor(6133719)), true);
                        break;
                    }

                    // A blocked or cancelled teleport keeps the history, so the player can try
                    // again at once without a cooldown.
                    if (SkillUtils.shouldCancelTeleportation(player) || !SkillCombat.canStandAt(player, restoredPos)) {
                        playConditionRestoreFailSound(player);
                        player.displayClientMessage(Component.literal("Condition Restore: the past position is blocked.")
                                .withStyle(style -> style.withColor(6133719)), true);
                        break;
                    }

                    player.teleportTo(restoredPos.x, restoredPos.y, restoredPos.z);
                    // Health and food are set to the stored values, which can be lower than the
                    // current ones.
                    player.setHealth(past.getFloat("hp"));
                    player.getFoodData().setFoodLevel(past.getInt("food"));

                    // Collecting into a list first avoids removing effects while streaming over
                    // the active effect collection.
                    List<Holder<MobEffect>> harmfulEffects = player.getActiveEffects().stream()
                            .filter(e -> e.getEffect().value().getCategory() == MobEffectCategory.HARMFUL)
                            .map(MobEffectInstance::getEffect)
                            .toList();

                    harmfulEffects.forEach(player::removeEffect);

                    SkillShows.conditionRestore(player, previousPos, restoredPos);
                    player.displayClientMessage(Component.literal("Condition Restored: Rewound 10 Seconds!")
                            .withStyle(style -> style.withColor(10275310).withBold(true)), true);

                    // Emptying the history and stamping the use tick pause recording for 700
                    // ticks. Refilling the ten snapshots then takes about another 180 ticks.
                    snapshots.clear();
                    LAST_SNAPSHOT_TICK.remove(player.getUUID());
                    instance.getOrCreateTag().putLong(CONDITION_RESTORE_LAST_USE_TICK, player.level().getGameTime());
                    instance.setCoolDown(CONDITION_RESTORE_COOLDOWN_SECONDS, mode);
                    instance.markDirty();
                    awardMastery(instance, player);
                } else {
                    // Fewer than ten snapshots, or none at all, end up here.
                    playConditionRestoreFailSound(player);
                    player.displayClientMessage(Component.literal("Not enough temporal data to rewind! Wait a few seconds.")
                            .withStyle(style -> style.withColor(6133719)), true);
                }
            }

            case 2 -> {
                // Spatial Domination
                Vec3 eyePos = player.getEyePosition();
                Vec3 lookVec = player.getLookAngle();
                Vec3 previousPos = player.position();
                Vec3 targetPos = null;

                if (!SkillUtils.shouldCancelTeleportation(player)) {
                    // Scans from 15 blocks out back toward the player in half-block steps, which
                    // is 29 candidates along the eye line, and takes the farthest spot the player
                    // can stand in.
                    for (double distance = 15.0D; distance >= 1.0D; distance -= 0.5D) {
                        Vec3 candidate = eyePos.add(lookVec.scale(distance));
                        if (SkillCombat.canStandAt(player, candidate)) {
                            targetPos = candidate;
                            break;
                        }
                    }
                }

                if (targetPos == null) {
                    playConditionRestoreFailSound(player);
                    player.displayClientMessage(Component.literal("Spatial Domination: no safe destination.")
                            .withStyle(style -> style.withColor(6133719)), true);
                    break;
                }

                player.teleportTo(targetPos.x, targetPos.y, targetPos.z);
                // Clears accumulated fall distance so a blink started mid-fall does not end in
                // fall damage.
                player.resetFallDistance();
                SkillShows.spatialDomination(player, previousPos, targetPos);

                // Mode 2 sets no cooldown. SkillFx.ready, keyed on a fixed name and a 60-tick
                // interval, gates the invulnerability window and mastery. Mastered users get 20
                // ticks, others 10, stored as an absolute deadline.
                if (SkillFx.ready(player, "TnbSpatialBonus", SPATIAL_BONUS_INTERVAL_TICKS)) {
                    long invulnTicks = instance.isMastered(player) ? 20L : 10L;
                    instance.getOrCreateTag().putLong(SPATIAL_INVULN_EXPIRY, player.level().getGameTime() + invulnTicks);
                    instance.markDirty();
                    awardMastery(instance, player);
                }
            }
        }
    }

    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source, Changeable<MobEffectInstance> effectHolder) {
        if (entity.level().isClientSide()) return super.onEffectAdded(instance, entity, source, effectHolder);

        if (isInSlot(entity, instance)) {
            MobEffectInstance effect = effectHolder.get();
            if (effect != null) {
                Holder<MobEffect> holder = effect.getEffect();
                if (holder.is(MobEffects.POISON) || holder.is(MobEffects.WITHER) ||
                        holder.is(MobEffects.MOVEMENT_SLOWDOWN) || holder.is(MobEffects.WEAKNESS) ||
                        holder.is(MobEffects.BLINDNESS) || holder.is(MobEffects.CONFUSION) ||
                        holder.is(MobEffects.LEVITATION) ||
                        holder.is(TensuraMobEffects.getReference(TensuraMobEffects.INFINITE_IMPRISONMENT))) {
                    return false;
                }
            }
        }

        return super.onEffectAdded(instance, entity, source, effectHolder);
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity attacker, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        if (attacker.level().isClientSide()) return super.onDamageEntity(instance, attacker, target, source, amount);

        if (isInSlot(attacker, instance)) {
            AttributeInstance barrier = target.getAttribute(TensuraAttributes.MULTILAYER_BARRIER);
            if (barrier != null && !barrier.getModifiers().isEmpty()) {
                barrier.removeModifiers();
            }

            if (attacker != target && !SkillCombat.isSkillDamage()) {
                // Non-skill hits also cook the target for 15% of the damage.
                SkillCombat.cook(target, amount.get() * 0.15D);
            }
        }
        return super.onDamageEntity(instance, attacker, target, source, amount);
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity owner, DamageSource source, Changeable<Float> amount) {
        if (owner.level().isClientSide()) return true;
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return super.onTakenDamage(instance, owner, source, amount);

        CompoundTag tag = instance.getOrCreateTag();
        long currentTime = owner.level().getGameTime();

        if (currentTime < tag.getLong(SPATIAL_INVULN_EXPIRY)) {
            SkillShows.terminusDodge(owner);
            amount.set(0.0F);
            return false;
        }

        if (tag.getBoolean(TOGGLE_ACTIVE) && owner.getRandom().nextFloat() < 0.80F) {
            SkillShows.terminusDodge(owner);
            if (owner instanceof ServerPlayer player) {
                player.displayClientMessage(Component.literal("Terminus Evaded!")
                        .withStyle(style -> style.withColor(6133719).withItalic(true)), true);
            }
            amount.set(0.0F);
            return false;
        }

        return super.onTakenDamage(instance, owner, source, amount);
    }
}
