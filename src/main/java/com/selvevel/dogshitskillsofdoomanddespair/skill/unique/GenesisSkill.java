/*
 * Defines a unique skill whose single vessel is shared across the whole server, with its owner and
 * challengers kept in GenesisSavedData stored on the overworld. Acquiring and learning are gated
 * by magicule and aura totals, by conflicting skills and by ownership, while tryReceive lets other
 * players contest an owned vessel through an EP threshold and a random draw. Toggling switches the
 * Pure Destruction attribute modifiers on and off, and onTick reasserts or strips them every
 * server tick while also keeping the mastery-gain and magicule-gain bonuses in place. Forgetting
 * the skill removes every modifier and hands the player's UUID to the saved data's release.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skill.unique;

import com.selvevel.dogshitskillsofdoomanddespair.TensuraNoBuenoSkills;
import com.selvevel.dogshitskillsofdoomanddespair.data.GenesisSavedData;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillCombat;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillFx;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillShows;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;

public class GenesisSkill extends Skill {

    /**
     * Key of a boolean in the instance tag that onToggleOn and onToggleOff write; onTick reads
     * isToggled rather than this key.
     */
    private static final String PURE_DESTRUCTION_TOGGLE = "GenesisPureDestruction";
    /**
     * Each modifier id is shared by the apply and remove paths, so removeModifier finds exactly
     * the modifier that addOrReplacePermanentModifier placed. Reusing one id also means a
     * reapplication replaces the old modifier instead of stacking.
     */
    private static final ResourceLocation MOD_RESIST_DEGRADE =
            ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "genesis_resist_degrade");
    private static final ResourceLocation MOD_MAGIC_INTERFERE =
            ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "genesis_magic_interfere");
    private static final ResourceLocation MOD_MASTERY_GAIN =
            ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "genesis_mastery_gain");
    private static final ResourceLocation MOD_EP_GAIN =
            ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "genesis_ep_gain");
    private static final ResourceLocation MOD_DODGE_NEGATE =
            ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "genesis_dodge_negate");

    /**
     * Flat amount added to each of the twelve resistance-degradation attributes while Pure
     * Destruction is on.
     */
    private static final double DEGRADE_VALUE = 100.0D;

    /**
     * Threshold that magicule and aura must each reach separately; it is not a combined total.
     */
    private static final double ACQUIRE_COST = 1_000_000_000.0D;

    /** Max EP a claimant needs before taking a 1-in-{@link #CHALLENGE_ODDS} shot at an owned vessel. */
    private static final double CHALLENGE_EP = 500_000_000.0D;
    /** Chance of winning a challenge once the EP threshold is met (1 in N). */
    private static final int CHALLENGE_ODDS = 5;

    /** Persistent tag for the last time a player was refused, in gametime ticks — rate limit. */
    private static final String LAST_REFUSAL_KEY = "GenesisLastRefusal";
    /** One try, then back off for this many ticks (1 second) — stops spam. */
    private static final long REFUSAL_WINDOW_TICKS = 20L;

    /**
     * Registered as a UNIQUE skill type.
     */
    public GenesisSkill() {
        super(Skill.SkillType.UNIQUE);
    }

    @Override
    public int getMaxMastery() {
        // Mastery cap; once onSkillMastered fires, applyPureDestruction also adds the magic
        // interference modifier.
        return 2000;
    }

    public double getDefaultAcquiringMagiculeCost() {
        return 0.0D;
    }

    /**
     * Reads the stored magicule and aura instead of using currentCost. For example, 2e9 magicule
     * with 9e8 aura fails because aura is below 1e9.
     */
    public boolean checkAcquiringRequirement(Player player, double currentCost) {
        double mp = TensuraStorages.getExistenceFrom(player).getMagicule();
        double aura = TensuraStorages.getExistenceFrom(player).getAura();
        if (mp < ACQUIRE_COST || aura < ACQUIRE_COST) return false;
        // Also block acquisition if a vessel is already bound and this player isn't it
        if (player instanceof ServerPlayer sp) {
            // Ownership lives on the overworld's saved data, so one vessel covers every dimension.
            // An entity that is not a ServerPlayer skips this check and passes on energy alone.
            GenesisSavedData data = GenesisSavedData.get(sp.getServer().overworld());
            if (data.hasOwner() && !data.isHolder(sp.getUUID())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decides whether a player may receive the vessel. A vacant vessel, or one
     * already held by the player, always accepts. Otherwise a claimant with at
     * least {@link #CHALLENGE_EP} max EP takes one random draw at
     * 1-in-{@link #CHALLENGE_ODDS} odds to contest the current holder. Lose and
     * the vessel is untouched, but they are refused for
     * {@link #REFUSAL_WINDOW_TICKS} game ticks so repeated attempts don't roll again.
     */
    public static boolean tryReceive(LivingEntity entity) {
        // Non-players and client-side players are always refused, since the saved data needs a
        // server.
        if (!(entity instanceof ServerPlayer player)) return false;

        ServerLevel overworld = player.getServer().overworld();
        GenesisSavedData data = GenesisSavedData.get(overworld);

        // Vacant vessel, or its holder, always accepts
        if (!data.hasOwner() || data.isHolder(player.getUUID())) return true;

        // Anti-spam gate — one try, then back off
        long now = overworld.getGameTime();
        // The refusal timestamp sits in the player's persistent data, not in the skill instance,
        // so it exists before the skill is ever learned.
        CompoundTag persistent = player.getPersistentData();
        if (persistent.contains(LAST_REFUSAL_KEY)) {
            // Example: a refusal at tick 1000 blocks attempts at ticks 1000 through 1019 without
            // any roll, and at tick 1020 since equals 20 and the player may roll again. A stamp
            // ahead of the current game time gives a negative since, which skips the gate.
            long since = now - persistent.getLong(LAST_REFUSAL_KEY);
            if (since >= 0 && since < REFUSAL_WINDOW_TICKS) {
                return false; // Too soon — no roll
            }
        }

        double ep = EnergyHelper.getMaxEP(player);
        boolean worthy = ep >= CHALLENGE_EP;

        // The && short-circuits, so an unworthy claimant never draws a random number. nextInt(5)
        // returns 0 to 4, which gives a 1-in-5 chance (20%) for a worthy claimant.
        boolean won = worthy && player.getRandom().nextInt(CHALLENGE_ODDS) == 0;

        TensuraNoBuenoSkills.LOGGER.info(
                "Genesis claim by {} on an owned vessel: max EP {}, {}",
                player.getGameProfile().getName(), ep,
                won ? "accepted" : (worthy ? "lost the 1 in " + CHALLENGE_ODDS : "not enough EP"));

        // A winner gets no refusal stamp, so another call straight away passes through isHolder
        // only if addChallenger makes the saved data count challengers as holders.
        if (won) {
            // Record the claimant as a challenger
            data.addChallenger(player.getUUID());
            player.sendSystemMessage(
                    Component.literal("Against all odds, the vessel accepts you as well.")
                            .withStyle(s -> s.withColor(0xFF3388).withBold(true)));
            return true;
        }

        // Refused — stamp the window so further spam bounces above
        persistent.putLong(LAST_REFUSAL_KEY, now);
        // The stamp above is also written for claimants without enough EP, so they are
        // rate-limited in the same way.
        player.sendSystemMessage(
                Component.literal(worthy
                        ? "The vessel has already been chosen, and it rejects your claim."
                        : "The vessel has already been chosen.")
                        .withStyle(s -> s.withColor(0xAA0044)));
        return false;
    }

    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Bind the vessel to the first player who learns it
        if (entity instanceof ServerPlayer player) {
            // Only the first learner becomes owner; a later learner, such as a successful
            // challenger, leaves the existing owner in place.
            GenesisSavedData data = GenesisSavedData.get(player.getServer().overworld());
            if (!data.hasOwner()) {
                data.setOwner(player.getUUID());
            }
        }
    }

    public boolean canLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Evaluated only on the server, because it needs the saved data.
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return false;
        // Can't learn Genesis if already holding Genesis
        ManasSkill genesisSkill = SkillRegistry.SKILLS.get(
                ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "genesis"));
        // Each lookup is null-checked, so a skill id missing from the registry simply skips its
        // conflict check.
        if (genesisSkill != null && SkillUtils.hasSkill(player, genesisSkill)) return false;
        // Can't learn Genesis if already Principal
        ManasSkill principalSkill = SkillRegistry.SKILLS.get(
                ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "principal"));
        if (principalSkill != null && SkillUtils.hasSkill(player, principalSkill)) return false;
        // Can't learn Genesis if already Vanta
        ManasSkill vantaSkill = SkillRegistry.SKILLS.get(
                ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "vanta"));
        if (vantaSkill != null && SkillUtils.hasSkill(player, vantaSkill)) return false;
        // A bound vessel can only ever be taken by its holder
        GenesisSavedData data = GenesisSavedData.get(player.getServer().overworld());
        // This repeats the ownership rule from checkAcquiringRequirement. A challenger accepted by
        // tryReceive gets past it only if isHolder recognises challengers.
        if (data.hasOwner() && !data.isHolder(player.getUUID())) return false;
        return true;
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        if (!entity.level().isClientSide() && entity instanceof ServerPlayer player) {
            player.displayClientMessage(
                    Component.literal("Genesis Vessel mastered. Evolution unlocked: Principal — Only Destruction Remains.")
                            .withStyle(s -> s.withColor(0xFF4400).withBold(true)), false);
        }
        // The mastery message is sent before the superclass handling runs.
        super.onSkillMastered(instance, entity);
    }

    @Override
    public net.minecraft.network.chat.MutableComponent getColoredName() {
        // The name is made of two gradients, and only the first part is bold.
        return SkillFx.gradient("Genesis Vessel", 0xFF3388, 0xAA00CC, true)
                .append(SkillFx.gradient(" — Casual Reversion", 0xAA00CC, 0x5A2299, false));
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills",
                "textures/skill/ultimate/genesis.png");
    }

    @Override
    public net.minecraft.network.chat.MutableComponent getSkillDescription() {
        return SkillFx.description("The Power to Cause 'Casual Reversion.' Strip away the development from your target, reverting it back to its purest state of existence.", 0xFF5599);
    }

    /**
     * Treats an instance with negative mastery as not actually learned, so no
     * state is changed for it.
     */
    private static boolean isActuallyLearned(ManasSkillInstance instance) {
        // Zero mastery counts as learned; only negative values are excluded.
        return instance.getMastery() >= 0.0D;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return isActuallyLearned(instance);
    }

    @Override
    public boolean canInteractSkill(ManasSkillInstance instance, LivingEntity entity) {
        return isActuallyLearned(instance) && super.canInteractSkill(instance, entity);
    }

    @Override
    public boolean canActivateSkill(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return isActuallyLearned(instance) && super.canActivateSkill(instance, entity, mode);
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        // Ticking is never blocked, so onTick also runs while the skill is toggled off and strips
        // the modifiers there.
        return true;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        // There is a single mode, so nextMode always returns 0 and getModeId always reports
        // pure_destruction.
        return 1;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        return 0;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return "pure_destruction";
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        // Copies the superclass name before styling it, so the shared component is not mutated.
        return super.getModeName(instance, mode).copy()
                .withStyle(style -> style.withColor(0xAA0044).withBold(true));
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        // The tag flag is set before the modifiers are applied and markDirty is called last, so
        // the instance is flagged only after its state has changed.
        CompoundTag tag = instance.getOrCreateTag();
        tag.putBoolean(PURE_DESTRUCTION_TOGGLE, true);
        // Mastery is read at toggle time; onTick re-reads it every tick, so mastering while
        // toggled on adds magic interference on the next tick.
        boolean mastered = instance.isMastered(player);
        applyPureDestruction(player, mastered);
        com.selvevel.dogshitskillsofdoomanddespair.skill.SkillShows.pureDestruction(player);
        player.displayClientMessage(
                Component.literal(mastered ? "Pure Destruction — Active [Resistance + Nullification Bypass]"
                        : "Pure Destruction — Active [Resistance Bypass]")
                        .withStyle(s -> s.withColor(0xCC0055).withBold(true)),
                true);
        // Each toggle-on grants one mastery point on top of the per-tick point granted in onTick.
        instance.addMasteryPoint(player);
        instance.markDirty();
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        // removePureDestruction strips all three Pure Destruction modifier kinds, whether or not
        // the player has mastered the skill.
        instance.getOrCreateTag().putBoolean(PURE_DESTRUCTION_TOGGLE, false);
        removePureDestruction(player);
        SkillShows.genesisOff(player);
        player.displayClientMessage(
                Component.literal("Pure Destruction — Off")
                        .withStyle(s -> s.withColor(0x660033)),
                true);
        instance.markDirty();
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        // Only mutate state once the skill has actually been learned (see isActuallyLearned).
        if (!isActuallyLearned(instance)) return;

        // Applying and removing every tick keeps the attributes in step with the toggle, even if a
        // toggle callback never ran. Because modifiers are replaced by id, repeated application
        // causes no stacking.
        if (instance.isToggled()) {
            applyPureDestruction(player, instance.isMastered(player));
        } else {
            removePureDestruction(player);
        }

        // These bonuses do not depend on the toggle; they are removed only in onForgetSkill.
        applyMasteryGainBonus(player);
        applyEPGainBoost(player);
        // One mastery point is added per server tick while the skill is learned.
        instance.addMasteryPoint(player);
        instance.markDirty();
    }

    /**
     * Twelve degradation attributes, each receiving the same modifier id; the id only has to be
     * unique within one attribute instance.
     */
    private static final List<Holder<Attribute>> RESIST_ATTRS = List.of(
            TensuraAttributes.RESISTANCE_DEGRADATION,
            TensuraAttributes.PHYSICAL_RESIST_DEGRADATION,
            TensuraAttributes.LAW_DEGRADATION,
            TensuraAttributes.EARTH_RESIST_DEGRADATION,
            TensuraAttributes.DARKNESS_RESIST_DEGRADATION,
            TensuraAttributes.FLAME_RESIST_DEGRADATION,
            TensuraAttributes.LIGHT_RESIST_DEGRADATION,
            TensuraAttributes.SPACE_RESIST_DEGRADATION,
            TensuraAttributes.WATER_RESIST_DEGRADATION,
            TensuraAttributes.WIND_RESIST_DEGRADATION,
            TensuraAttributes.GRAVITY_RESIST_DEGRADATION,
            TensuraAttributes.LIGHTNING_RESIST_DEGRADATION
    );

    private static void applyPureDestruction(ServerPlayer player, boolean mastered) {
        for (Holder<Attribute> attr : RESIST_ATTRS) {
            AttributeInstance inst = player.getAttribute(attr);
            // Attributes the player lacks return null and are skipped rather than failing.
            if (inst != null) {
                inst.addOrReplacePermanentModifier(new AttributeModifier(MOD_RESIST_DEGRADE, DEGRADE_VALUE,
                        AttributeModifier.Operation.ADD_VALUE));
            }
        }
        // Magic interference is only ever added here. A call with mastered false does not remove
        // an earlier one; removal happens only in removePureDestruction.
        if (mastered) {
            AttributeInstance magicInt = player.getAttribute(TensuraAttributes.MAGIC_INTERFERENCE);
            if (magicInt != null) {
                magicInt.addOrReplacePermanentModifier(new AttributeModifier(MOD_MAGIC_INTERFERE, 100.0D,
                        AttributeModifier.Operation.ADD_VALUE));
            }
        }
        // Dodge Negate Chance — ensures hits are always guaranteed
        AttributeInstance dodgeNegate = player.getAttribute(TensuraAttributes.DODGE_NEGATE_CHANCE);
        if (dodgeNegate != null) {
            // Flat +1000 on the dodge negate chance attribute.
            dodgeNegate.addOrReplacePermanentModifier(new AttributeModifier(MOD_DODGE_NEGATE, 1000.0D,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Removing a modifier id that is not present is harmless, so this runs every untoggled tick
     * without checks.
     */
    private static void removePureDestruction(ServerPlayer player) {
        for (Holder<Attribute> attr : RESIST_ATTRS) {
            AttributeInstance inst = player.getAttribute(attr);
            if (inst != null) inst.removeModifier(MOD_RESIST_DEGRADE);
        }
        AttributeInstance magicInt = player.getAttribute(TensuraAttributes.MAGIC_INTERFERENCE);
        if (magicInt != null) magicInt.removeModifier(MOD_MAGIC_INTERFERE);
        AttributeInstance dodgeNegate = player.getAttribute(TensuraAttributes.DODGE_NEGATE_CHANCE);
        if (dodgeNegate != null) dodgeNegate.removeModifier(MOD_DODGE_NEGATE);
    }

    private static void applyMasteryGainBonus(ServerPlayer player) {
        AttributeInstance masteryGain = player.getAttribute(TensuraAttributes.ABILITY_MASTERY_GAIN);
        if (masteryGain != null) {
            // Flat +50 on the ability mastery gain attribute.
            masteryGain.addOrReplacePermanentModifier(new AttributeModifier(MOD_MASTERY_GAIN, 50.0D,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Boosts magicule gain while the skill is held.
     */
    private static void applyEPGainBoost(ServerPlayer player) {
        AttributeInstance magiculeGain = player.getAttribute(TensuraAttributes.MAGICULE_GAIN);
        if (magiculeGain != null) {
            // ADD_MULTIPLIED_BASE adds base × 50 to the value, so a base of 1 becomes 51 before
            // any other modifiers apply.
            magiculeGain.addOrReplacePermanentModifier(new AttributeModifier(MOD_EP_GAIN, 50.0D,
                    AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity owner, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        if (owner.level().isClientSide()) {
            return super.onDamageEntity(instance, owner, target, source, amount);
        }
        // On the server, every hit the holder deals first calls SkillCombat.forceHit on the
        // target, then defers to the superclass for the return value.
        SkillCombat.forceHit(target);
        return super.onDamageEntity(instance, owner, target, source, amount);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // The superclass runs first, and the attribute cleanup follows on the server only.
        super.onForgetSkill(instance, entity);
        if (!entity.level().isClientSide() && entity instanceof ServerPlayer player) {
            removePureDestruction(player);
            // Clean up the mastery and magicule gain bonuses
            SkillCombat.removeModifier(player, TensuraAttributes.ABILITY_MASTERY_GAIN, MOD_MASTERY_GAIN);
            SkillCombat.removeModifier(player, TensuraAttributes.MAGICULE_GAIN, MOD_EP_GAIN);
            // Free the vessel — other players (and the challenge mechanic) may claim it.
            GenesisSavedData.get(player.getServer().overworld()).release(player.getUUID());
        }
    }
}
