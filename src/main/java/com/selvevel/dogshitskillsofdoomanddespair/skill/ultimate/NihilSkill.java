/*
 * Implements an ultimate skill with five pressed modes (a delayed gravity collapse, a timed
 * damage-reflection window, an EP-ratio area judgement, a forced cooldown on another player's
 * skill, and a spectator toggle), plus a toggle state, a per-tick passive and damage and effect
 * hooks. Each pressed mode runs on the server through onPressed, usually charging magicule through
 * consumeMagicule before it acts, then setting its cooldown, marking the instance dirty and
 * awarding mastery. State shared between calls lives in the instance tag under three keys: the
 * toggle flag, the Nihilism expiry tick and the game mode saved before spectating. playerTick,
 * onEffectAdded and onTakenDamage read that tag, so the press that writes a key must come before
 * the hooks that react to it. Area modes schedule their later work with SkillFx.later and re-check
 * at each step that the caster is still casting.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate;

import com.selvevel.dogshitskillsofdoomanddespair.network.VfxPayload;
import com.selvevel.dogshitskillsofdoomanddespair.skill.PlayerTickingSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillAim;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillCombat;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillFx;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillShows;

import dev.architectury.registry.registries.RegistrySupplier;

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
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Mode indices 0 to 4 are shared by getModeId, getModeName, nextMode and the switch in onPressed,
 * so they must stay in step across all four.
 */
public class NihilSkill extends Skill implements PlayerTickingSkill {
    /**
     * Tag key for the toggle flag that onToggleOn and onToggleOff write, and that isNihilActive
     * and awardMastery read.
     */
    private static final String TOGGLE_ACTIVE = "NihilToggleActive";
    /**
     * Tag key holding an absolute game tick; onTakenDamage reflects damage while the current tick
     * is below it.
     */
    public static final String NIHILISM_EXPIRY = "NihilismExpiry";
    /**
     * Tag key for the game mode's name saved on entering spectator, and also the marker that
     * isInViewOfGod needs.
     */
    private static final String PREVIOUS_GAME_TYPE = "NihilPreviousGameType";

    /**
     * Compared against the player's magicule in checkAcquiringRequirement and canLearnSkill;
     * neither method deducts it.
     */
    private static final double NIHIL_ACQUIRE_MAGICULE_COST = 10_000_000.0D;
    /**
     * A nearby player falls under the passive aura when their EP is at most this fraction of the
     * caster's, e.g. caster EP 100,000 puts the limit at 29,000.
     */
    private static final double EP_RATIO_AURA_THRESHOLD = 0.29D;
    /**
     * The mastered radii replace the base ones only while instance.isMastered is true at press
     * time.
     */
    private static final double ABSOLUTE_COLLAPSE_RADIUS = 15.0D;
    private static final double ABSOLUTE_COLLAPSE_MASTERED_RADIUS = 22.0D;
    private static final double BOUNDARY_CONSUMPTION_RADIUS = 12.0D;
    private static final double BOUNDARY_CONSUMPTION_MASTERED_RADIUS = 16.0D;
    /**
     * Maximum distance SkillAim.fire searches when picking the ground point for the collapse and
     * boundary modes.
     */
    private static final double NIHIL_AIM_RANGE = 28.0D;
    /**
     * Cooldown values written onto the victim's skill instance by Concept Erosion, not onto this
     * skill.
     */
    private static final int CONCEPT_EROSION_TARGET_CD_SECONDS = 1500;
    private static final int CONCEPT_EROSION_TARGET_CD_MASTERED_SECONDS = 2000;

    /**
     * Terminus must be mastered to acquire this skill and is forgotten once this skill is learned.
     */
    private static final ResourceLocation TERMINUS_ID = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills",
            "terminus");
    private static final ResourceLocation MERCILESS_ID = ResourceLocation.fromNamespaceAndPath("tensura", "merciless");
    private static final ResourceLocation MOLECULAR_MANIPULATION_ID = ResourceLocation.fromNamespaceAndPath("tensura",
            "molecular_manipulation");
    /**
     * Mastering any one entry in this array satisfies the gravity requirement; the spatial array
     * below works the same way.
     */
    private static final ResourceLocation[] GRAVITY_REQ_IDS = {
            ResourceLocation.fromNamespaceAndPath("tensura", "gravity_manipulation"),
            ResourceLocation.fromNamespaceAndPath("tensura", "gravity_field"),
            ResourceLocation.fromNamespaceAndPath("tensura", "gravity_flight")
    };
    private static final ResourceLocation[] SPATIAL_REQ_IDS = {
            ResourceLocation.fromNamespaceAndPath("tensura", "spatial_domination"),
            ResourceLocation.fromNamespaceAndPath("tensura", "spatial_manipulation"),
            ResourceLocation.fromNamespaceAndPath("tensura", "spatial_motion")
    };

    /**
     * Magicule prices for each mode, deducted by consumeMagicule only when the caster holds at
     * least that much.
     */
    private static final double COST_ABSOLUTE_COLLAPSE = 25_000D;
    private static final double COST_NIHILISM = 18_000D;
    private static final double COST_BOUNDARY_CONSUMPTION = 22_000D;
    private static final double COST_CONCEPT_EROSION = 20_000D;
    private static final double COST_VIEW_OF_GOD = 30_000D;

    public NihilSkill() {
        super(SkillType.ULTIMATE);
    }

    @Override
    public int getMaxMastery() {
        return 20000;
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity living) {
        // Negative mastery marks an instance that is not really learned (see isActuallyLearned),
        // so the Terminus swap is skipped for it.
        if (living.level().isClientSide() || instance.getMastery() < 0.0D)
            return;
        // An unregistered Terminus id yields null, and then nothing is forgotten.
        ManasSkill terminus = SkillRegistry.SKILLS.get(TERMINUS_ID);
        if (terminus != null && SkillUtils.hasSkill(living, terminus)) {
            SkillAPI.getSkillsFrom(living).forgetSkill(terminus);
        }
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity living) {
        super.onForgetSkill(instance, living);
        if (living.level().isClientSide())
            return;
        // The endless Severance Blade effect is added by onToggleOn, so it is only removed when
        // the instance is still toggled.
        if (instance.isToggled()) {
            SkillCombat.removeEndlessEffect(living, TensuraMobEffects.getReference(TensuraMobEffects.SEVERANCE_BLADE),
                    0);
        }
        // Restores the saved game mode so that forgetting the skill mid-spectate does not leave
        // the player stuck in spectator.
        if (living instanceof ServerPlayer player && isInViewOfGod(instance, player)) {
            exitViewOfGod(instance, player);
        }
    }

    /**
     * Both conditions are needed: spectator alone could come from elsewhere, and playerTick clears
     * the tag key as soon as the player is no longer spectating.
     */
    private static boolean isInViewOfGod(ManasSkillInstance instance, LivingEntity living) {
        return living instanceof Player player && player.isSpectator()
                && instance.getOrCreateTag().contains(PREVIOUS_GAME_TYPE);
    }

    /**
     * Switches the player back to the saved mode, falling back to survival when the stored name
     * matches no game type, then deletes the key so later checks read as not spectating by this
     * skill.
     */
    private static GameType exitViewOfGod(ManasSkillInstance instance, ServerPlayer player) {
        CompoundTag tag = instance.getOrCreateTag();
        GameType previous = GameType.byName(tag.getString(PREVIOUS_GAME_TYPE), GameType.SURVIVAL);
        player.setGameMode(previous);
        tag.remove(PREVIOUS_GAME_TYPE);
        instance.markDirty();
        return previous;
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "textures/skill/ultimate/nihil.png");
    }

    @Override
    public MutableComponent getColoredName() {
        // Builds the display name from two gradients joined by a plain coloured comma.
        return SkillFx.gradient("Nihil", 0xFF66FF, 0xCE00E2, true)
                .append(Component.literal(", ").withStyle(s -> s.withColor(0xA103C6)))
                .append(SkillFx.gradient("God of the Unbounded", 0xCE00E2, 0x4A0566, true));
    }

    @Override
    public MutableComponent getSkillDescription() {
        return SkillFx.description("A living event horizon. The untouchable observer waiting to deliver the final collapse.", 0xE070F0);
    }

    @Override
    public double getDefaultAcquiringMagiculeCost() {
        return NIHIL_ACQUIRE_MAGICULE_COST;
    }

    /**
     * All five mastery conditions must hold (Terminus, one gravity skill, one spatial skill,
     * molecular manipulation, merciless) before magicule is compared with the 10,000,000
     * threshold; the requiredMagicule argument is not used.
     */
    @Override
    public boolean checkAcquiringRequirement(Player player, double requiredMagicule) {
        boolean hasTerminus = hasMasteredSkill(player, TERMINUS_ID);
        boolean hasGravityLine = hasMasteredAnySkill(player, GRAVITY_REQ_IDS);
        boolean hasSpatialLine = hasMasteredAnySkill(player, SPATIAL_REQ_IDS);
        boolean hasMolecularManipulation = hasMasteredSkill(player, MOLECULAR_MANIPULATION_ID);
        boolean hasMerciless = hasMasteredSkill(player, MERCILESS_ID);
        if (!hasTerminus || !hasGravityLine || !hasSpatialLine || !hasMolecularManipulation || !hasMerciless) {
            return false;
        }
        return TensuraStorages.getExistenceFrom(player).getMagicule() >= NIHIL_ACQUIRE_MAGICULE_COST;
    }

    /**
     * Returns on the first mastered id; an empty array gives false.
     */
    private static boolean hasMasteredAnySkill(LivingEntity living, ResourceLocation[] skillIds) {
        for (ResourceLocation skillId : skillIds) {
            if (hasMasteredSkill(living, skillId))
                return true;
        }
        return false;
    }

    /**
     * An id missing from the registry counts as not mastered, which makes any requirement naming
     * it impossible to meet.
     */
    private static boolean hasMasteredSkill(LivingEntity living, ResourceLocation skillId) {
        ManasSkill skill = SkillRegistry.SKILLS.get(skillId);
        return skill != null && SkillUtils.isSkillMastered(living, skill);
    }

    /**
     * Mastery of zero or more counts as learned; any negative value blocks interaction, activation
     * and toggling below.
     */
    private static boolean isActuallyLearned(ManasSkillInstance instance) {
        return instance.getMastery() >= 0.0D;
    }

    @Override
    public boolean canLearnSkill(ManasSkillInstance instance, LivingEntity living) {
        // Learning is decided only on the server and only for players.
        if (living.level().isClientSide() || !(living instanceof ServerPlayer player))
            return false;
        // Looks this skill up by its own id to refuse a second copy.
        ManasSkill self = SkillRegistry.SKILLS
                .get(ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "nihil"));
        if (self != null && SkillUtils.hasSkill(living, self))
            return false;
        if (!hasMasteredSkill(living, TERMINUS_ID))
            return false;
        // Any exception from the storage lookup is turned into a refusal rather than passed up.
        try {
            return TensuraStorages.getExistenceFrom(player).getMagicule()
                    >= NIHIL_ACQUIRE_MAGICULE_COST;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public boolean canBeSlotted(ManasSkillInstance instance, LivingEntity living, int slot) {
        return true;
    }

    /**
     * A spectating caster is let through before the learned check and the superclass check, so the
     * skill stays usable in order to leave spectator.
     */
    @Override
    public boolean canInteractSkill(ManasSkillInstance instance, LivingEntity living) {
        if (isInViewOfGod(instance, living))
            return true;
        if (!isActuallyLearned(instance))
            return false;
        return super.canInteractSkill(instance, living);
    }

    @Override
    public boolean canActivateSkill(ManasSkillInstance instance, LivingEntity living, int mode) {
        // Only mode 4 (View of a God) gets the spectator bypass, so no other mode can fire while
        // spectating through this skill.
        if (mode == 4 && isInViewOfGod(instance, living))
            return true;
        if (!isActuallyLearned(instance))
            return false;
        return super.canActivateSkill(instance, living, mode);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 5;
    }

    /**
     * Cycles through the five modes in both directions, e.g. forward from 4 gives 0 and backward
     * from 0 gives 4.
     */
    @Override
    public int nextMode(LivingEntity living, ManasSkillInstance instance, int mode, boolean inversed) {
        if (inversed)
            return mode <= 0 ? 4 : mode - 1;
        return mode >= 4 ? 0 : mode + 1;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "absolute_collapse";
            case 1 -> "nihilism";
            case 2 -> "boundary_consumption";
            case 3 -> "concept_erosion";
            case 4 -> "view_of_a_god";
            // Indices outside 0 to 4 fall back to the superclass id.
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        // Each mode gets its own colour on a bold copy of the superclass name, so the original
        // component is left unchanged.
        int color = switch (mode) {
            case 0 -> 0xCE00E2;
            case 1 -> 0xB300D9;
            case 2 -> 0xA103C6;
            case 3 -> 0x8408A8;
            case 4 -> 0x660789;
            default -> 0xA103C6;
        };
        return super.getModeName(instance, mode).copy().withStyle(s -> s.withColor(color).withBold(true));
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity living) {
        return isActuallyLearned(instance);
    }

    @Override
    public void onToggleOn(ManasSkillInstance instance, LivingEntity living) {
        // Toggling has effect only for server players; the tag flag is not written otherwise.
        if (living.level().isClientSide() || !(living instanceof ServerPlayer player))
            return;
        instance.getOrCreateTag().putBoolean(TOGGLE_ACTIVE, true);
        // A duration of -1 gives an infinite effect, which playerTick re-adds if it goes missing
        // while toggled.
        living.addEffect(new MobEffectInstance(
                TensuraMobEffects.getReference(TensuraMobEffects.SEVERANCE_BLADE),
                -1, 0, false, false, true));
        SkillShows.nihilToggle(living, true);
        player.displayClientMessage(Component.literal("Nihil Active: The Unbounded Awakens.")
                .withStyle(s -> s.withColor(0xCE00E2).withBold(true)), true);
        instance.markDirty();
    }

    @Override
    public void onToggleOff(ManasSkillInstance instance, LivingEntity living) {
        if (living.level().isClientSide() || !(living instanceof ServerPlayer player))
            return;
        // Clears the flag so isNihilActive falls back to the slot check alone, and so awardMastery
        // goes back to one point per use.
        instance.getOrCreateTag().putBoolean(TOGGLE_ACTIVE, false);
        SkillCombat.removeEndlessEffect(living, TensuraMobEffects.getReference(TensuraMobEffects.SEVERANCE_BLADE), 0);
        SkillShows.nihilToggle(living, false);
        player.displayClientMessage(Component.literal("Nihil Dormant.")
                .withStyle(s -> s.withColor(0x660789).withItalic(true)), true);
        instance.markDirty();
    }

    /**
     * Nihil's protections apply when the toggle flag is set or when the skill sits in a slot;
     * either condition alone is enough.
     */
    private boolean isNihilActive(ManasSkillInstance instance, LivingEntity living) {
        return instance.getOrCreateTag().getBoolean(TOGGLE_ACTIVE) || isInSlot(living, instance);
    }

    /**
     * Deducts exactly the amount when affordable and returns true; otherwise shows the price,
     * plays the fail sound and returns false without changing magicule, e.g. 24,000 held against a
     * 25,000 cost fails.
     */
    private static boolean consumeMagicule(ServerPlayer player, double amount, String skillName) {
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        double current = existence.getMagicule();
        if (current < amount) {
            player.displayClientMessage(Component.literal(skillName + " failed: not enough Magicule ("
                    + (long) amount + ").").withStyle(s -> s.withColor(0x8408A8)), true);
            player.level().playSound(null, player.blockPosition(), TensuraSoundEvents.GENERIC_CAST_FAIL.get(),
                    SoundSource.PLAYERS, 1.0F, 1.0F);
            return false;
        }
        existence.setMagicule(current - amount);
        existence.markDirty();
        return true;
    }

    /**
     * Removes every modifier on the three barrier attributes; the null checks cover entities that
     * lack an attribute, and the empty checks skip needless removals.
     */
    private static void removeAllBarrierLayers(LivingEntity living) {
        AttributeInstance multiLayer = living.getAttribute(TensuraAttributes.MULTILAYER_BARRIER);
        if (multiLayer != null && !multiLayer.getModifiers().isEmpty()) {
            multiLayer.removeModifiers();
        }
        AttributeInstance physical = living.getAttribute(TensuraAttributes.PHYSICAL_BARRIER);
        if (physical != null && !physical.getModifiers().isEmpty()) {
            physical.removeModifiers();
        }
        AttributeInstance magic = living.getAttribute(TensuraAttributes.MAGIC_BARRIER);
        if (magic != null && !magic.getModifiers().isEmpty()) {
            magic.removeModifiers();
        }
    }

    /**
     * Adds a registry-backed effect as non-ambient, without particles, but with its icon shown.
     */
    private static void addTensuraEffect(LivingEntity living, RegistrySupplier<MobEffect> supplier, int duration, int amplifier) {
        living.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(supplier), duration, amplifier, false, false, true));
    }

    /**
     * Explicit list of vanilla and library effects treated as debuffs even when their category is
     * not HARMFUL.
     */
    private static boolean isExplicitDebuffHolder(Holder<MobEffect> holder) {
        return holder.is(MobEffects.POISON)
                || holder.is(MobEffects.WITHER)
                || holder.is(MobEffects.MOVEMENT_SLOWDOWN)
                || holder.is(MobEffects.WEAKNESS)
                || holder.is(MobEffects.BLINDNESS)
                || holder.is(MobEffects.CONFUSION)
                || holder.is(MobEffects.DIG_SLOWDOWN)
                || holder.is(MobEffects.HUNGER)
                || holder.is(MobEffects.LEVITATION)
                || holder.is(MobEffects.DARKNESS)
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.BURDEN))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.CHILL))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.CORROSION))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.CURSE))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.FATAL_POISON))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.FEAR))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.FROST))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.HYPNOSIS))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.INFECTION))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.INSANITY))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_POISON))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.PETRIFICATION))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.SLEEP))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.WEBBED))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_MAGIC))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SHOCK))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.BLACK_BURN))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.CONFUSION))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.DISINTEGRATING))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.ENERGY_BLOCKADE))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.DROWSINESS))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.INFINITE_IMPRISONMENT))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_INTERFERENCE))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.MIND_CONTROL))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.MOVEMENT_INTERFERENCE))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.OPPRESSION))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.SOUL_DRAIN))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.SPATIAL_BLOCKADE))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.FLASHED_BLINDNESS))
                || holder.is(TensuraMobEffects.getReference(TensuraMobEffects.TRUE_BLINDNESS));
    }

    /**
     * Null input is never blocked; anything in the HARMFUL category or in the explicit list is.
     */
    private static boolean isBlockedDebuff(MobEffectInstance effect) {
        if (effect == null)
            return false;
        Holder<MobEffect> holder = effect.getEffect();
        return effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL || isExplicitDebuffHolder(holder);
    }

    /**
     * Turns a game mode's name into chat text by replacing underscores with spaces, with survival
     * used for a null or empty name.
     */
    private static String getDisplayModeName(GameType gameType) {
        String raw = gameType.getName();
        if (raw == null || raw.isEmpty())
            return "survival";
        return raw.replace('_', ' ');
    }

    /**
     * Collects the effects to remove before removing them, so the active-effect collection is not
     * changed while the stream is still reading it.
     */
    private static void purgeBlockedDebuffs(LivingEntity living) {
        List<Holder<MobEffect>> blocked = living.getActiveEffects().stream()
                .filter(NihilSkill::isBlockedDebuff)
                .map(MobEffectInstance::getEffect)
                .toList();
        blocked.forEach(living::removeEffect);
    }

    /**
     * Judges one target by its EP as a fraction of the caster's and returns a code: 1 killed, 2
     * nullified, 3 weakened, 0 no effect or survived, -1 when the caster has no EP. For example,
     * caster 100,000 and target 28,000 give a ratio of 0.28, an instant kill when unmastered
     * (limit 0.30) but only a nullify when mastered (limit 0.25, next limit 0.45).
     */
    private static int applyBoundaryConsumptionToTarget(ServerPlayer player, ManasSkillInstance instance, LivingEntity target) {
        if (!target.isAlive() || target == player)
            return 0;
        IExistence targetStorage = TensuraStorages.getExistenceFrom(target);
        double selfEp = TensuraStorages.getExistenceFrom(player).getEP();
        double targetEp = targetStorage.getEP();
        // Guards the division below; onPressed also refuses the cast when the caster's EP is not
        // positive.
        if (selfEp <= 0.0D)
            return -1;
        double ratio = targetEp / selfEp;
        double instantLimit = instance.isMastered(player) ? 0.25D : 0.30D;
        double nullifyLimit = instance.isMastered(player) ? 0.45D : 0.50D;
        double stunLimit = instance.isMastered(player) ? 0.60D : 0.65D;

        if (ratio <= instantLimit) {
            removeAllBarrierLayers(target);
            SkillCombat.forceHit(target);
            // Deals 100 times max health plus absorption after barriers are stripped; code 1 is
            // returned only if the target is actually dead afterwards.
            SkillCombat.hurt(player, target, (target.getMaxHealth() + target.getAbsorptionAmount()) * 100.0F);
            return target.isAlive() ? 0 : 1;
        }
        if (ratio <= nullifyLimit) {
            removeAllBarrierLayers(target);
            addTensuraEffect(target, TensuraMobEffects.ANTI_SKILL, 60, 0);
            addTensuraEffect(target, TensuraMobEffects.ANTI_MAGIC, 60, 0);
            addTensuraEffect(target, TensuraMobEffects.MAGIC_INTERFERENCE, 60, 2);
            addTensuraEffect(target, TensuraMobEffects.PARALYSIS, 60, 0);
            // Stores an expiry 60 ticks ahead in the target's persistent data under this key,
            // alongside the 60-tick effects above.
            target.getPersistentData().putLong("TerminusSilenceExpiry",
                    player.level().getGameTime() + 60L);
            return 2;
        }
        // The weakened band applies only vanilla effects lasting 120 ticks, and strips no
        // barriers.
        if (ratio <= stunLimit) {
            target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 120, 1));
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 3));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 4));
            return 3;
        }
        return 0;
    }

    /**
     * Grants twenty mastery points per use while the toggle flag is set, otherwise one.
     */
    public void awardMastery(ManasSkillInstance instance, LivingEntity living) {
        if (instance.getOrCreateTag().getBoolean(TOGGLE_ACTIVE)) {
            for (int i = 0; i < 20; i++)
                instance.addMasteryPoint(living);
            return;
        }
        instance.addMasteryPoint(living);
    }

    /**
     * Collects valid targets in a cylinder: the box is half as tall as 0.6 of the radius, and the
     * horizontal distance test adds half the entity's width, e.g. radius 15 and width 0.6 accept
     * up to 15.3 blocks.
     */
    private static List<LivingEntity> insideCircle(ServerPlayer player, Vec3 center, double radius) {
        AABB box = new AABB(center, center).inflate(radius, radius * 0.6D, radius);
        return player.level().getEntitiesOfClass(LivingEntity.class, box, entity ->
                SkillCombat.isValidTarget(player, entity)
                        && Math.hypot(entity.getX() - center.x, entity.getZ() - center.z)
                        <= radius + entity.getBbWidth() * 0.5D);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity living, int slot, int mode) {
        // Presses do nothing on the client, for non-players, or while the chosen mode is cooling
        // down.
        if (living.level().isClientSide() || !(living instanceof ServerPlayer player))
            return;
        if (instance.onCoolDown(mode))
            return;
        switch (mode) {
            case 0 /* absolute_collapse */ -> {
                double radius = instance.isMastered(player)
                        ? ABSOLUTE_COLLAPSE_MASTERED_RADIUS
                        : ABSOLUTE_COLLAPSE_RADIUS;
                // Magicule is checked and charged before aiming, so a failed payment leaves no
                // visuals, pulls or cooldown.
                if (!consumeMagicule(player, COST_ABSOLUTE_COLLAPSE, "Absolute Collapse")) return;
                Vec3 ground = SkillAim.ground(player,
                        SkillAim.fire(player, NIHIL_AIM_RANGE, e -> SkillCombat.isValidTarget(player, e)));
                // The LinkedHashSet keeps the first-seen order and drops duplicates, so targets
                // found again by later scans are not pulled twice in one pulse.
                Set<LivingEntity> gravityTargets = new LinkedHashSet<>(insideCircle(player, ground, radius));
                SkillShows.absoluteCollapse(player, ground, radius);
                Level casterLevel = player.level();
                // The pull point sits above the ground point at a height derived from the radius.
                Vec3 singularity = ground.add(0.0D, VfxPayload.singularityHeight(radius), 0.0D);
                // Only the first 24 targets in insertion order get the seize visual.
                gravityTargets.stream().limit(24).forEach(t -> SkillShows.collapseSeize(t, singularity));
                // Schedules thirteen pulses at ticks 8, 10 and so on up to 32; each pulse rescans
                // the circle, then pulls with strength 0.2 plus 0.025 per block from the ground
                // point, e.g. 0.45 at 10 blocks.
                for (int t = 8; t < 34; t += 2) {
                    SkillFx.later(t, () -> {
                        if (!SkillCombat.stillCasting(player, casterLevel)) return;
                        gravityTargets.addAll(insideCircle(player, ground, radius));
                        for (LivingEntity target : gravityTargets) {
                            // Targets are kept within 1.6 times the radius, 24 blocks at radius
                            // 15, so an entity pulled slightly outside the circle is not lost.
                            if (!SkillCombat.stillHittable(player, target, casterLevel)
                                    || !SkillCombat.isValidTarget(player, target)
                                    || target.position().distanceTo(ground) > radius * 1.6D) continue;
                            SkillCombat.pull(target, singularity, 0.2D + target.position().distanceTo(ground) * 0.025D);
                        }
                    });
                }
                // At tick 34 a final rescan detonates: barriers are stripped, a hit is forced, and
                // each target loses half its current health and gains interference and oppression
                // for 120 ticks.
                SkillFx.later(34, () -> {
                    if (!SkillCombat.stillCasting(player, casterLevel)) return;
                    gravityTargets.addAll(insideCircle(player, ground, radius));
                for (LivingEntity target : gravityTargets) {
                    if (!SkillCombat.stillHittable(player, target, casterLevel)
                            || !SkillCombat.isValidTarget(player, target)
                            || target.position().distanceTo(ground) > radius * 1.6D) continue;
                    removeAllBarrierLayers(target);
                    SkillCombat.forceHit(target);
                    SkillCombat.hurt(player, target, target.getHealth() * 0.5F);
                    addTensuraEffect(target, TensuraMobEffects.MAGIC_INTERFERENCE, 120, 1);
                    addTensuraEffect(target, TensuraMobEffects.OPPRESSION, 120, 0);
                }
                player.displayClientMessage(Component.literal("Absolute Collapse detonated.")
                        .withStyle(s -> s.withColor(0xCE00E2).withBold(true)), true);
                });
                // The cooldown starts at the press, not after the detonation, and the scheduled
                // pulses still fire during it.
                instance.setCoolDown(30, mode);
                instance.markDirty();
                awardMastery(instance, player);
            }
            case 1 /* nihilism */ -> {
                if (!consumeMagicule(player, COST_NIHILISM, "Nihilism")) return;
                CompoundTag tag = instance.getOrCreateTag();
                // The window ends 600 ticks (30 seconds) from now; onTakenDamage compares the
                // current tick with this value.
                tag.putLong(NIHILISM_EXPIRY, player.level().getGameTime() + 20L * 30L);
                // Resistance at amplifier 2 for the same 600 ticks as the reflection window.
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 20 * 30, 2, false, false, true));
                SkillShows.nihilism(player);
                player.displayClientMessage(Component.literal("Nihilism active for 30 seconds.")
                        .withStyle(s -> s.withColor(0xB300D9).withBold(true)), true);
                instance.setCoolDown(instance.isMastered(player) ? 100 : 120, mode);
                instance.markDirty();
                awardMastery(instance, player);
            }
            case 2 /* boundary_consumption */ -> {
                double radius = instance.isMastered(player)
                        ? BOUNDARY_CONSUMPTION_MASTERED_RADIUS
                        : BOUNDARY_CONSUMPTION_RADIUS;
                double depth = radius * 0.6D;
                // Checked before charging magicule, so a caster with no EP pays nothing; it also
                // keeps the ratio in applyBoundaryConsumptionToTarget from dividing by zero.
                double selfEp = TensuraStorages.getExistenceFrom(player).getEP();
                if (selfEp <= 0.0D) {
                    player.level().playSound(null, player.blockPosition(),
                            TensuraSoundEvents.GENERIC_CAST_FAIL.get(), SoundSource.PLAYERS, 0.8F, 0.95F);
                    player.displayClientMessage(Component.literal("Boundary Consumption failed: your EP is too low.")
                            .withStyle(s -> s.withColor(0x8408A8)), true);
                    return;
                }
                if (!consumeMagicule(player, COST_BOUNDARY_CONSUMPTION, "Boundary Consumption")) return;
                Vec3 center = SkillAim.ground(player,
                        SkillAim.fire(player, NIHIL_AIM_RANGE, e -> SkillCombat.isValidTarget(player, e)));
                SkillShows.boundaryConsumption(player, center, radius);
                Level casterLevel = player.level();
                // The box is fixed at cast time; entities entering it before the delayed judgement
                // are still caught.
                AABB box = new AABB(center, center).inflate(radius, depth, radius);
                // Side length shown in the summary message, e.g. radius 12 gives 24.
                int rangeBlock = (int) Math.round(radius * 2.0D);
                // After 18 ticks every valid, still-hittable entity in the box is judged once, and
                // the result codes are tallied for the summary.
                SkillFx.later(18, () -> {
                    if (!SkillCombat.stillCasting(player, casterLevel)) return;
                    int executed = 0;
                    int nullified = 0;
                    int weakened = 0;
                    for (LivingEntity target : player.level().getEntitiesOfClass(LivingEntity.class, box,
                            entity -> SkillCombat.isValidTarget(player, entity))) {
                        if (!SkillCombat.stillHittable(player, target, casterLevel)) continue;
                        int result = applyBoundaryConsumptionToTarget(player, instance, target);
                        SkillShows.boundaryResult(target, result, center, radius);
                        if (result == 1) executed++;
                        else if (result == 2) nullified++;
                        else if (result == 3) weakened++;
                    }
                    // The empower visual plays only if at least one target was killed, nullified
                    // or weakened.
                    if (executed + nullified + weakened > 0) SkillShows.boundaryEmpower(player);
                    player.displayClientMessage(Component.literal(
                                    "Boundary Consumption [" + rangeBlock + "x" + rangeBlock + "]: Executed " + executed
                                            + ", Nullified " + nullified + ", Weakened " + weakened + ".")
                            .withStyle(s -> s.withColor(0xA103C6).withBold(true)), true);
                });
                // A 40-tick cooldown, the same whether mastered or not.
                instance.setCoolDown(20 * 2, mode);
                instance.markDirty();
                awardMastery(instance, player);
            }
            case 3 /* concept_erosion */ -> {
                // Only a living server player within 14 blocks qualifies; all checks come before
                // payment.
                LivingEntity target = SkillAim.target(player, 14.0D);
                if (!(target instanceof ServerPlayer targetPlayer) || !targetPlayer.isAlive()) {
                    player.displayClientMessage(Component.literal("Look at a living player target.")
                            .withStyle(s -> s.withColor(0x8408A8)), true);
                    return;
                }
                IAbility targetAbility = TensuraStorages.getAbilityFrom(targetPlayer);
                List<AbilitySlot> nonEmptySlots = new ArrayList<>();
                // Skips null slots, empty slots and slots with no skill, so the random pick below
                // always names a skill.
                for (AbilitySlot abilitySlot : targetAbility.getAbilitySlots()) {
                    if (abilitySlot == null || abilitySlot.isEmpty() || abilitySlot.getSkill() == null)
                        continue;
                    nonEmptySlots.add(abilitySlot);
                }
                if (nonEmptySlots.isEmpty()) {
                    player.displayClientMessage(Component.literal("Target has no slotted skills to erode.")
                            .withStyle(s -> s.withColor(0x8408A8)), true);
                    return;
                }
                // Picks uniformly among the remaining slots.
                AbilitySlot chosen = nonEmptySlots.get(player.getRandom().nextInt(nonEmptySlots.size()));
                ManasSkill chosenSkill = chosen.getSkill();
                ManasSkillInstance targetInstance = SkillUtils.getSkillOrNull(targetPlayer, chosenSkill);
                if (targetInstance == null) {
                    player.displayClientMessage(Component.literal("Concept Erosion failed to bind target skill instance.")
                            .withStyle(s -> s.withColor(0x8408A8)), true);
                    return;
                }
                // Magicule is charged only once a target skill instance has been found.
                if (!consumeMagicule(player, COST_CONCEPT_EROSION, "Concept Erosion")) return;
                int erosionCd = instance.isMastered(player)
                        ? CONCEPT_EROSION_TARGET_CD_MASTERED_SECONDS
                        : CONCEPT_EROSION_TARGET_CD_SECONDS;
                // Puts the victim's skill on cooldown for the slot's mode, with a negative mode
                // clamped to 0.
                targetInstance.setCoolDown(erosionCd, Math.max(0, chosen.getMode()));
                targetInstance.markDirty();
                targetAbility.markDirty();
                SkillShows.conceptErosion(player, targetPlayer);
                player.displayClientMessage(Component.literal("Concept Erosion: "
                                + chosenSkill.getName().getString() + " forced on cooldown.")
                        .withStyle(s -> s.withColor(0x8408A8).withBold(true)), true);
                instance.setCoolDown(20 * 100, mode);
                instance.markDirty();
                awardMastery(instance, player);
            }
            case 4 /* view_of_a_god */ -> {
                // Acts as a switch on the current game mode: spectator means leave, any other mode
                // means enter.
                if (player.gameMode.getGameModeForPlayer() == GameType.SPECTATOR) {
                    // A player who is spectating without the saved key is left alone, with no
                    // cooldown or mastery.
                    if (!isInViewOfGod(instance, player))
                        return;
                    GameType previous = exitViewOfGod(instance, player);
                    SkillShows.viewOfGod(player, false);
                    player.displayClientMessage(Component.literal("View of a God: Returned to "
                                    + getDisplayModeName(previous) + ".")
                            .withStyle(s -> s.withColor(0x660789).withItalic(true)), true);
                } else {
                    if (!consumeMagicule(player, COST_VIEW_OF_GOD, "View of a God")) return;
                    // The current mode is saved before switching so that exitViewOfGod can restore
                    // it.
                    instance.getOrCreateTag().putString(PREVIOUS_GAME_TYPE,
                            player.gameMode.getGameModeForPlayer().getName());
                    player.setGameMode(GameType.SPECTATOR);
                    SkillShows.viewOfGod(player, true);
                    player.displayClientMessage(Component.literal("View of a God: Spectator form enabled.")
                            .withStyle(s -> s.withColor(0xCE00E2).withBold(true)), true);
                }
                // A zero cooldown lets the player leave spectator right away.
                instance.setCoolDown(0, mode);
                instance.markDirty();
                awardMastery(instance, player);
            }
        }
    }

    @Override
    public boolean canTick(ManasSkillInstance instance, LivingEntity living) {
        return true;
    }

    @Override
    public void playerTick(ManasSkillInstance instance, ServerPlayer player) {
        // Drops the saved mode once the player is no longer spectating, however that happened, so
        // a stale key cannot later count as being in View of a God.
        if (!player.isSpectator() && instance.getOrCreateTag().contains(PREVIOUS_GAME_TYPE)) {
            instance.getOrCreateTag().remove(PREVIOUS_GAME_TYPE);
            instance.markDirty();
        }

        long now = player.level().getGameTime();
        // The aura runs once every 20 ticks and never while the caster spectates.
        if (now % 20L == 0L && !player.isSpectator()) {
            applyPassiveAura(player, now);
        }

        if (!isNihilActive(instance, player)) {
            return;
        }

        // While active, each tick clears infinite imprisonment and every blocked debuff, and
        // restores Severance Blade if the skill is toggled but the effect is gone.
        player.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.INFINITE_IMPRISONMENT));
        purgeBlockedDebuffs(player);
        if (instance.isToggled() && !player.hasEffect(TensuraMobEffects.getReference(TensuraMobEffects.SEVERANCE_BLADE))) {
            player.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.SEVERANCE_BLADE),
                    -1, 0, false, false, true));
        }
    }

    /**
     * Applies slowness, blindness and weakness for 80 ticks to valid players within 30 blocks
     * whose EP is at most 0.29 of the caster's; a caster with no EP affects no one.
     */
    private static void applyPassiveAura(ServerPlayer player, long now) {
        double selfEp = TensuraStorages.getExistenceFrom(player).getEP();
        if (selfEp <= 0.0D)
            return;
        AABB aura = player.getBoundingBox().inflate(30.0D);
        List<Player> nearby = player.level().getEntitiesOfClass(Player.class, aura,
                other -> SkillCombat.isValidTarget(player, other));
        for (Player other : nearby) {
            double targetEp = TensuraStorages.getExistenceFrom(other).getEP();
            if (targetEp > selfEp * EP_RATIO_AURA_THRESHOLD)
                continue;
            other.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 3));
            other.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 1));
            other.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 4));
            // Because the aura only runs on ticks divisible by 20, insanity lands on every second
            // call.
            if (now % 40L == 0L) {
                addTensuraEffect(other, TensuraMobEffects.INSANITY, 120, 0);
            }
        }
    }

    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity living, Entity source,
                                 Changeable<MobEffectInstance> effect) {
        // Returning false rejects the incoming effect while Nihil is active on the server;
        // otherwise the decision goes to the superclass.
        if (!living.level().isClientSide() && isNihilActive(instance, living)) {
            MobEffectInstance incoming = effect.get();
            if (incoming != null && incoming.getEffect().is(
                    TensuraMobEffects.getReference(TensuraMobEffects.INFINITE_IMPRISONMENT))) {
                return false;
            }
            if (isBlockedDebuff(incoming)) {
                return false;
            }
        }
        return super.onEffectAdded(instance, living, source, effect);
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity living, LivingEntity target,
                                  DamageSource source, Changeable<Float> damage) {
        // Only applies while the skill is slotted; the toggle flag alone is not enough here.
        if (!living.level().isClientSide() && isInSlot(living, instance)) {
            // Non-skill damage is multiplied by 1.75, e.g. 10 becomes 17.5; barrier stripping and
            // the forced hit apply to every hit.
            if (!SkillCombat.isSkillDamage()) {
                damage.set(damage.get() * 1.75F);
            }
            removeAllBarrierLayers(target);
            SkillCombat.forceHit(target);
            SkillShows.nihilStrike(living, target);
        }
        return super.onDamageEntity(instance, living, target, source, damage);
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity living, DamageSource source, Changeable<Float> damage) {
        // Client calls always return true; damage tagged as bypassing invulnerability skips every
        // defence below.
        if (living.level().isClientSide())
            return true;
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY))
            return super.onTakenDamage(instance, living, source, damage);

        CompoundTag tag = instance.getOrCreateTag();
        long now = living.level().getGameTime();
        float incoming = damage.get();

        // Inside the Nihilism window all damage is cancelled; outside it, a 50% roll may redirect
        // the damage and a 95% roll nullifies it, and only what survives both reaches the
        // superclass.
        if (isNihilActive(instance, living)) {
            if (now < tag.getLong(NIHILISM_EXPIRY)) {
                Entity attackerEntity = source.getEntity();
                // A living attacker other than the victim takes 5 times the damage as a
                // reflection, unless a reflection is already in progress, which stops two
                // reflecting entities from feeding each other.
                if (attackerEntity instanceof LivingEntity attacker && attacker != living && !SkillCombat.isReflecting()) {
                    SkillShows.nihilReflect(living, attacker);
                    SkillCombat.reflect(living, attacker, incoming * 5.0F);

                    IExistence attackerStorage = TensuraStorages.getExistenceFrom(attacker);
                    IExistence selfStorage = TensuraStorages.getExistenceFrom(living);
                    // Takes up to 5000 magicule from the attacker, e.g. all 3000 if that is all
                    // they hold, and credits it without going above the victim's maximum.
                    double stolen = Math.min(5000.0D, attackerStorage.getMagicule());
                    attackerStorage.setMagicule(attackerStorage.getMagicule() - stolen);
                    attackerStorage.markDirty();
                    selfStorage.setMagicule(Math.min(EnergyHelper.getMaxMagicule(living),
                            selfStorage.getMagicule() + stolen));
                    selfStorage.markDirty();

                    if (living instanceof ServerPlayer player) {
                        player.displayClientMessage(Component.literal("Nihilism: Damage Reflected!")
                                .withStyle(s -> s.withColor(0xCE00E2).withBold(true)), true);
                    }
                }
                // Damage is cancelled for the whole window, even when no living attacker exists to
                // reflect onto.
                damage.set(0.0F);
                return false;
            }

            // With at least one valid player within 50 blocks, half of all hits go to a randomly
            // chosen one; when the list is empty the roll has no effect and the 95% nullify check
            // follows.
            if (living.getRandom().nextFloat() < 0.5F) {
                AABB area = living.getBoundingBox().inflate(50.0D);
                List<Player> targets = living.level().getEntitiesOfClass(Player.class, area,
                        p -> SkillCombat.isValidTarget(living, p));
                if (!targets.isEmpty()) {
                    Player redirectWoe = targets.get(living.getRandom().nextInt(targets.size()));
                    SkillShows.nihilRedirect(living, redirectWoe);
                    // The redirected hit reuses the original damage source and amount.
                    redirectWoe.hurt(source, incoming);
                    if (living instanceof ServerPlayer player) {
                        player.displayClientMessage(Component.literal("Misfortune Redirected to "
                                        + redirectWoe.getName().getString())
                                .withStyle(s -> s.withColor(0xA103C6).withItalic(true)), true);
                    }
                    damage.set(0.0F);
                    return false;
                }
            }

            // A hit that escaped the earlier checks is still nullified 95% of the time, so with
            // redirect targets nearby only about 2.5% of hits get through (0.5 × 0.05), and 5%
            // without any.
            if (living.getRandom().nextFloat() < 0.95F) {
                SkillShows.nihilNullify(living);
                if (living instanceof ServerPlayer player) {
                    player.displayClientMessage(Component.literal("Attack nullified.")
                            .withStyle(s -> s.withColor(0x660789)), true);
                }
                damage.set(0.0F);
                return false;
            }
        }
        return super.onTakenDamage(instance, living, source, damage);
    }

}
