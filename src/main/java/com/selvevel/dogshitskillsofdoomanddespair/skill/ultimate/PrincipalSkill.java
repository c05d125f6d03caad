/*
 * Defines an ultimate skill gated on two mastered prerequisite skills and a magicule threshold. It
 * offers three pressed modes (a delayed area strike at an aimed point, a toggled intimidation
 * aura, a single-target debuff strike) and a separate toggle that keeps the RAMPAGE effect on.
 * playerTick re-applies permanent attribute modifiers, each keyed by a fixed ResourceLocation,
 * whenever game time is a multiple of 100; removePassives strips the same keys when the skill is
 * forgotten. Per-instance state lives in the instance's NBT tag and in its cooldown list, indexed
 * by mode. While slotted, the skill raises outgoing non-skill damage and multiplies incoming
 * damage.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate;

import com.selvevel.dogshitskillsofdoomanddespair.skill.PlayerTickingSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillAim;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillCombat;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillFx;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillShows;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Principal — ultimate skill. Requires mastered Genesis and Law Manipulation plus 5M magicule. */
public class PrincipalSkill extends Skill implements PlayerTickingSkill {

    /**
     * NBT keys in the instance tag: the intimidation aura on/off flag, the flag written by the
     * toggle callbacks, and the game tick of the last intimidation burst.
     */
    private static final String INTIMIDATION_TOGGLE = "PrincipalIntimidation";
    private static final String RAMPANT_BEAST_TOGGLE = "PrincipalRampantBeast";
    private static final String INTIMIDATION_BURST_TICK = "PrincipalIntimidationBurstTick";

    /**
     * Prerequisites, resolved through the skill registry by hasMasteredSkill; an id with no
     * registered skill counts as not mastered.
     */
    private static final ResourceLocation GENESIS_ID = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "genesis");
    private static final ResourceLocation LAW_MANIP_ID =
            ResourceLocation.fromNamespaceAndPath("tensura", "law_manipulation");

    /**
     * Returned as the acquiring cost and also compared against the player's current magicule in
     * both acquisition checks.
     */
    private static final double ACQUIRE_COST = 5_000_000D;

    /**
     * Fixed modifier ids: addOrReplacePermanentModifier replaces by id, so re-applying every 100
     * ticks updates one modifier instead of stacking new ones, and removal by the same id undoes
     * it.
     */
    private static final ResourceLocation MOD_JACK_MAG = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "principal_jack_mag");
    private static final ResourceLocation MOD_JACK_AURA = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "principal_jack_aura");
    private static final ResourceLocation MOD_MASTERY_GAIN = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "principal_mastery_gain");
    private static final ResourceLocation MOD_EP_GAIN = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "principal_ep_gain");
    /**
     * One id is shared by all twelve attributes in RESIST_ATTRS; each attribute has its own
     * instance, so the shared id does not collide.
     */
    private static final ResourceLocation MOD_RESIST_DEGRADE = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "principal_resist_degrade");
    private static final ResourceLocation MOD_MAGIC_INTERFERE = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "principal_magic_interfere");
    private static final ResourceLocation MOD_DODGE_NEGATE = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "principal_dodge_negate");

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
            TensuraAttributes.LIGHTNING_RESIST_DEGRADATION);

    /**
     * Block distances. The intimidation area is the player's bounding box grown by 10 on each
     * side, and the orb burst area is a zero-size box at the landing point grown by 5, so both are
     * boxes, not spheres.
     */
    private static final double INTIMIDATION_RANGE = 10.0;
    private static final double TOTALITY_ORB_RANGE = 30.0;
    private static final double TOTALITY_ORB_RADIUS = 5.0;

    /**
     * Raw amounts passed to SkillCombat.hurt by the intimidation burst, the orb and True-Power.
     */
    private static final float INTIMIDATION_DAMAGE = 50f;
    private static final float TOTALITY_ORB_DAMAGE = 100f;
    private static final float TRUE_POWER_DAMAGE = 50f;

    public PrincipalSkill() {
        super(SkillType.ULTIMATE);
    }

    public double getDefaultAcquiringMagiculeCost() {
        return ACQUIRE_COST;
    }

    /**
     * currentCost is ignored; the fixed cost is used instead. Exactly 5,000,000 magicule passes,
     * because only a strictly smaller value fails.
     */
    public boolean checkAcquiringRequirement(Player player, double currentCost) {
        if (!hasMasteredSkill(player, GENESIS_ID)) return false;
        if (!hasMasteredSkill(player, LAW_MANIP_ID)) return false;
        double mp = io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(player).getMagicule();
        if (mp < ACQUIRE_COST) return false;
        return true;
    }

    public boolean canLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Client-side calls and non-player entities can never learn the skill; the later checks
        // need a ServerPlayer.
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return false;
        // Locked out if Principal or the Vanta branch is already learned.
        io.github.manasmods.manascore.skill.api.ManasSkill principalSkill =
                io.github.manasmods.manascore.skill.impl.SkillRegistry.SKILLS.get(
                        ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "principal"));
        // A registry lookup that returns null skips its lock-out check rather than blocking
        // learning.
        if (principalSkill != null && io.github.manasmods.tensura.ability.SkillUtils.hasSkill(player, principalSkill)) return false;
        io.github.manasmods.manascore.skill.api.ManasSkill vantaSkill =
                io.github.manasmods.manascore.skill.impl.SkillRegistry.SKILLS.get(
                        ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "vanta"));
        if (vantaSkill != null && io.github.manasmods.tensura.ability.SkillUtils.hasSkill(player, vantaSkill)) return false;
        if (!hasMasteredSkill(player, GENESIS_ID)) return false;
        if (!hasMasteredSkill(player, LAW_MANIP_ID)) return false;
        try {
            // The negated "less than" is the same as magicule >= ACQUIRE_COST; any exception while
            // reading the storage makes the answer false.
            return !(io.github.manasmods.tensura.storage.TensuraStorages.getExistenceFrom(player).getMagicule() < ACQUIRE_COST);
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override public int getMaxMastery() { return 5000; }

    @Override
    public MutableComponent getColoredName() {
        return SkillFx.gradient("Principal", 0xFFAA00, 0xFF2200, true)
                .append(SkillFx.gradient(" — Only Destruction Remains",
                        0xFF2200, 0x771100, false));
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills",
                "textures/skill/ultimate/principal.png");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return SkillFx.description(
                "There's only Destruction in this world. Only the principals can determine the events in which everything is " +
                        "determined.",
                0xFF8822);
    }

    /**
     * Any mastery of zero or more counts as learned; a negative mastery blocks toggling,
     * interaction and activation below.
     */
    private static boolean isActuallyLearned(ManasSkillInstance instance) {
        return instance.getMastery() >= 0;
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

    /**
     * Ticking is always allowed; playerTick itself decides, from game time, what to do on each
     * tick.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        instance.getOrCreateTag().putBoolean(RAMPANT_BEAST_TOGGLE, true);
        // Arguments are effect, duration, amplifier, ambient, visible and showIcon:
        // Integer.MAX_VALUE makes the duration effectively unlimited, amplifier 0 is level I, and
        // particles are hidden while the icon still shows.
        player.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.RAMPAGE),
                Integer.MAX_VALUE, 0, false, false, true));
        SkillShows.rampage(player, true);
        player.displayClientMessage(Component.literal("Rampant Beast — RAMPAGE active!")
                .withStyle(s -> s.withColor(0xFF4400).withBold(true)), true);
        // Flags the instance as changed so the tag write above is not lost.
        instance.markDirty();
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        instance.getOrCreateTag().putBoolean(RAMPANT_BEAST_TOGGLE, false);
        // Removes RAMPAGE whatever its source, since only the effect type is named.
        player.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.RAMPAGE));
        SkillShows.rampage(player, false);
        player.displayClientMessage(Component.literal("Rampant Beast — RAMPAGE off.")
                .withStyle(s -> s.withColor(0x882200)), true);
        instance.markDirty();
    }

    /**
     * Three modes, matching the 0–2 range that nextMode cycles through and the cooldown slots
     * padded in onPressed.
     */
    @Override public int getModes(ManasSkillInstance instance) { return 3; }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Wraps in both directions: forward 0→1→2→0, reverse 2→1→0→2.
        if (reverse) return mode <= 0 ? 2 : mode - 1;
        return mode >= 2 ? 0 : mode + 1;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "totality_orb";
            case 1 -> "intimidation_factor";
            case 2 -> "true_power";
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        int color = switch (mode) {
            case 0 -> 0xFF8800;
            case 1 -> 0xFF2200;
            case 2 -> 0xCC0000;
            default -> 0xFF4400;
        };
        // Copies the component from super before styling it, so the shared component is not
        // changed in place.
        return super.getModeName(instance, mode).copy()
                .withStyle(style -> style.withColor(color).withBold(true));
    }

    /** Every 100 ticks refreshes the Destruction passives; the "Jack of All Trades" regen modifiers
     *  (MAGICULE regen +50%, AURA regen -50%) are kept only while Principal is slotted and removed
     *  otherwise. */
    @Override
    public void playerTick(ManasSkillInstance instance, ServerPlayer player) {
        CompoundTag tag = instance.getOrCreateTag();
        // Each schedule below uses the world's game time, not a per-player counter, so work runs
        // only when playerTick is called on a tick that is an exact multiple, such as 1200 or
        // 1300.
        long now = player.level().getGameTime();
        boolean inSlot = isInSlot(player, instance);

        if (now % 100L == 0L) {
            // The Destruction passives are refreshed whether or not the skill is slotted; only the
            // regen pair depends on the slot.
            applyDestructionPassives(player, instance);
            // Jack of All Trades stays only while Principal is slotted.
            if (inSlot) {
                applyJackOfAllTrades(player);
            } else {
                SkillCombat.removeModifier(player,
                        TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, MOD_JACK_MAG);
                SkillCombat.removeModifier(player,
                        TensuraAttributes.AURA_REGENERATION_MULTIPLIER, MOD_JACK_AURA);
            }
        }
        // RAMPAGE follows the toggle, regardless of slot.
        if (instance.isToggled() && now % 100L == 0L) {
            // Re-adding the effect every 100 ticks restores RAMPAGE if something else removed it
            // while the toggle stays on.
            player.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.RAMPAGE),
                    Integer.MAX_VALUE, 0, false, false, true));
        }
        // Intimidation Aura persists for free while slotted and toggled on.
        if (inSlot && tag.getBoolean(INTIMIDATION_TOGGLE) && now % 40L == 0L) {
            // Runs without a burst every 40 ticks, and its debuffs last 80 ticks, so each
            // application overlaps the next. For example, applications at ticks 40 and 80 keep a
            // target debuffed without a gap.
            applyIntimidationAura(player, false);
        }
    }

    /** Strip the Destruction passives (mastery gain, EP gain, each resist degrade, magic interfere,
     *  dodge negate) + Jack-of-All-Trades modifiers when Principal is forgotten, so the bonuses
     *  don't stay on the player after the skill is gone. */
    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Super runs first; the modifier and effect cleanup below happens only on the server and
        // only for players.
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        // Remove every attribute modifier this skill adds.
        removePassives(player);
        if (instance.isToggled()) {
            // RAMPAGE is removed only when the toggle is still on at the moment of forgetting.
            player.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.RAMPAGE));
        }
    }

    /** Remove every Principal-controlled attribute modifier (Destruction passives +
     *  Jack-of-All-Trades). */
    private static void removePassives(ServerPlayer player) {
        // Mirrors every id set by applyJackOfAllTrades and applyDestructionPassives, attribute by
        // attribute, so nothing they add is left behind.
        SkillCombat.removeModifier(player,
                TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER, MOD_JACK_MAG);
        SkillCombat.removeModifier(player,
                TensuraAttributes.AURA_REGENERATION_MULTIPLIER, MOD_JACK_AURA);
        SkillCombat.removeModifier(player,
                TensuraAttributes.ABILITY_MASTERY_GAIN, MOD_MASTERY_GAIN);
        SkillCombat.removeModifier(player,
                TensuraAttributes.MAGICULE_GAIN, MOD_EP_GAIN);
        SkillCombat.removeModifier(player,
                TensuraAttributes.MAGIC_INTERFERENCE, MOD_MAGIC_INTERFERE);
        SkillCombat.removeModifier(player,
                TensuraAttributes.DODGE_NEGATE_CHANCE, MOD_DODGE_NEGATE);
        for (var attr : RESIST_ATTRS) {
            SkillCombat.removeModifier(player, attr, MOD_RESIST_DEGRADE);
        }
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;

        // Pads the cooldown list with zeros up to the mode count, so indexes 0–2 exist before
        // onCoolDown and setCoolDown use them. For example, a list of size 1 gets two zeros
        // appended.
        List<Integer> cdList = instance.getCooldownList();
        while (cdList.size() < getModes(instance)) cdList.add(0);
        CompoundTag tag = instance.getOrCreateTag();

        // Read once and used for every cooldown choice in this press.
        boolean mastered = instance.isMastered(player);

        switch (mode) {
            case 0 -> {
                // Totality Orb — the orb marks the strike spot; damage lands in the burst area.
                if (instance.onCoolDown(0)) return;
                // Aims up to 30 blocks; shot.burst() gives the point around which damage is later
                // collected.
                SkillAim.Shot shot = SkillAim.fire(player, TOTALITY_ORB_RANGE,
                        e -> SkillCombat.isValidTarget(player, e));
                Vec3 landing = shot.burst();
                SkillShows.totalityOrb(player, shot);
                // 6-tick delay before damage.
                net.minecraft.world.level.Level castLevel = player.level();
                SkillFx.later(6, () -> {
                    if (!SkillCombat.stillCasting(player, castLevel)) return;
                    // The zero-size box at the landing point grown by 5 gives a 10×10×10 cube of
                    // candidate victims, filtered by the same validity check used for aiming.
                    java.util.List<LivingEntity> victims = castLevel.getEntitiesOfClass(LivingEntity.class,
                            new AABB(landing, landing).inflate(TOTALITY_ORB_RADIUS),
                            e -> SkillCombat.isValidTarget(player, e));
                    for (LivingEntity victim : victims) {
                        SkillCombat.forceHit(victim);
                        SkillCombat.hurt(player, victim, TOTALITY_ORB_DAMAGE);
                        // Each victim gets 80-tick effects: HOLY_DAMAGE at amplifier 1 (level II),
                        // DARKNESS at level II and FRAGILITY at level I.
                        victim.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.HOLY_DAMAGE),
                                80, 1, false, false));
                        victim.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 1, false, false));
                        victim.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.FRAGILITY),
                                80, 0, false, false));
                    }
                    player.displayClientMessage(Component.literal("Totality Orb — Hit " + victims.size() + " target(s).")
                            .withStyle(s -> s.withColor(0xFF8800)), true);
                });
                // Cooldown, mastery point and dirty flag are applied at press time, before the
                // delayed hit, so they are granted even if the hit later aborts or finds no
                // victims.
                int orbCd = mastered ? 20 : 30;
                instance.setCoolDown(orbCd, 0);
                instance.addMasteryPoint(player);
                instance.markDirty();
            }
            case 1 -> {
                // Mode 1 uses no cooldown slot; each press flips the tag flag, and playerTick
                // reads that flag to keep the aura running.
                boolean active = tag.getBoolean(INTIMIDATION_TOGGLE);
                if (active) {
                    tag.putBoolean(INTIMIDATION_TOGGLE, false);
                    SkillShows.intimidationOff(player);
                    player.displayClientMessage(Component.literal("Intimidation Factor — Aura off.")
                            .withStyle(s -> s.withColor(0x882200)), true);
                } else {
                    tag.putBoolean(INTIMIDATION_TOGGLE, true);
                    long now = player.level().getGameTime();
                    // Initial burst fires at most once per burst cooldown, so re-toggling
                    // doesn't immediately re-fire it.
                    long burstCooldown = (mastered ? 20L : 30L) * 20L;
                    // Ready when no burst has ever been recorded, or enough ticks have passed.
                    // Unmastered example: burst at 1000, re-enabled at 1400 (400 < 600), so there
                    // is no burst, though debuffs still apply; re-enabled at 1600, the burst
                    // fires.
                    boolean burstReady = !tag.contains(INTIMIDATION_BURST_TICK) ||
                            (now - tag.getLong(INTIMIDATION_BURST_TICK)) >= burstCooldown;
                    applyIntimidationAura(player, burstReady);
                    if (burstReady) {
                        tag.putLong(INTIMIDATION_BURST_TICK, now);
                        // The burst tick and a mastery point are recorded only when the burst
                        // actually fires.
                        instance.addMasteryPoint(player);
                    }
                    SkillShows.intimidation(player);
                    player.displayClientMessage(Component.literal(
                            burstReady ? "Intimidation Factor — Aura active!"
                                       : "Intimidation Factor — Aura active (burst recharging).")
                            .withStyle(s -> s.withColor(0xFF2200).withBold(true)), true);
                }
                instance.markDirty();
            }
            case 2 -> {
                // True-Power — needs a target; tell the player when there is none.
                if (instance.onCoolDown(2)) return;
                // Looks for a target up to 20 blocks away; a null or dead target returns early,
                // before any cooldown or mastery is spent.
                LivingEntity target = SkillAim.target(player, 20.0);
                if (target == null || !target.isAlive()) {
                    player.displayClientMessage(Component.literal("True-Power — No valid target in sight.")
                            .withStyle(s -> s.withColor(0xAA0000)), true);
                    return;
                }
                SkillCombat.forceHit(target);
                SkillCombat.hurt(player, target, TRUE_POWER_DAMAGE);
                // All four effects last 200 ticks: DISINTEGRATING at amplifier 2, BLINDNESS and
                // PARALYSIS at amplifier 4, INFINITE_IMPRISONMENT at amplifier 0.
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.DISINTEGRATING),
                        200, 2, false, false));
                target.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 200, 4, false, false));
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS),
                        200, 4, false, false));
                target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.INFINITE_IMPRISONMENT),
                        200, 0, false, false));
                SkillShows.truePower(player, target);
                player.displayClientMessage(Component.literal("True-Power — " + target.getName().getString() + " condemned.")
                        .withStyle(s -> s.withColor(0xCC0000).withBold(true)), true);
                // Cooldown slot 2 is set to 40 when mastered, otherwise 60.
                int tpCd = mastered ? 40 : 60;
                instance.setCoolDown(tpCd, 2);
                instance.addMasteryPoint(player);
                instance.markDirty();
            }
            default -> { }
        }
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity attacker, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        // Client-side calls, self-damage and an unslotted skill all pass the amount through
        // unchanged.
        if (attacker.level().isClientSide()) return super.onDamageEntity(instance, attacker, target, source, amount);
        if (attacker == target) return super.onDamageEntity(instance, attacker, target, source, amount);
        // Only while Principal is slotted.
        if (!isInSlot(attacker, instance)) return super.onDamageEntity(instance, attacker, target, source, amount);

        // +50% non-skill damage and a guaranteed hit.
        if (!SkillCombat.isSkillDamage()) {
            // For example, a 10-damage non-skill hit becomes 15; skill damage keeps its amount.
            amount.set(amount.get() * 1.5f);
        }
        // forceHit is applied to every hit that reaches this point, skill damage included.
        SkillCombat.forceHit(target);
        return super.onDamageEntity(instance, attacker, target, source, amount);
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity owner, DamageSource source,
                                 Changeable<Float> amount) {
        if (owner.level().isClientSide()) return super.onTakenDamage(instance, owner, source, amount);
        if (!isInSlot(owner, instance)) return super.onTakenDamage(instance, owner, source, amount);

        // Drawback while slotted: damage taken x1.5, or x1.25 once mastered.
        boolean mastered = owner instanceof ServerPlayer sp && instance.isMastered(sp);
        amount.set(amount.get() * (mastered ? 1.25f : 1.5f));
        return super.onTakenDamage(instance, owner, source, amount);
    }

    /** Intimidation aura: only enemies with magicule ≤ 75% of the caster's are affected. They get
     *  debuffed; on a burst they also take damage. */
    private static void applyIntimidationAura(ServerPlayer player, boolean burst) {
        double playerMP = TensuraStorages.getExistenceFrom(player).getMagicule();
        // Example: a caster with 1,000,000 magicule gives a threshold of 750,000; a target with
        // exactly 750,000 is affected and one with 750,001 is skipped.
        double threshold = playerMP * 0.75;
        // Candidates come from the caster's bounding box grown by INTIMIDATION_RANGE, filtered by
        // SkillCombat.isValidTarget.
        List<LivingEntity> nearby = player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(INTIMIDATION_RANGE),
                e -> SkillCombat.isValidTarget(player, e));
        for (LivingEntity target : nearby) {
            double targetMP = TensuraStorages.getExistenceFrom(target).getMagicule();
            if (targetMP > threshold) continue; // too strong to be intimidated
            // A burst adds a forced 50-damage hit before the debuffs; the periodic calls from
            // playerTick pass false and only debuff.
            if (burst) {
                SkillCombat.forceHit(target);
                SkillCombat.hurt(player, target, INTIMIDATION_DAMAGE);
            }
            // Debuffs last 80 ticks: slowness at amplifier 2, PARALYSIS at amplifier 0, nausea at
            // amplifier 1.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 2, false, false));
            target.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS),
                    80, 0, false, false));
            target.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 80, 1, false, false));
        }
    }

    /** "Jack of All Trades": MAGICULE regen +50% (additive +0.5 on the regen multiplier attribute)
     *  and AURA regen -50% (additive -0.5). */
    private static void applyJackOfAllTrades(ServerPlayer player) {
        AttributeInstance magRegen = player.getAttribute(TensuraAttributes.MAGICULE_REGENERATION_MULTIPLIER);
        // A player without the attribute is skipped silently, both here and in the Destruction
        // passives.
        if (magRegen != null) {
            // ADD_VALUE adds the amount directly to the multiplier, so a multiplier of 1.0 becomes
            // 1.5, and the aura multiplier below becomes 0.5.
            magRegen.addOrReplacePermanentModifier(new AttributeModifier(MOD_JACK_MAG,
                    0.5, AttributeModifier.Operation.ADD_VALUE));
        }
        AttributeInstance auraRegen = player.getAttribute(TensuraAttributes.AURA_REGENERATION_MULTIPLIER);
        if (auraRegen != null) {
            auraRegen.addOrReplacePermanentModifier(new AttributeModifier(MOD_JACK_AURA,
                    -0.5, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /** Destruction passives: +100 mastery gain, +100x base MAGICULE gain, +100 on every resist
     *  degradation attribute, +100 magic interference and +1000 dodge negate chance. */
    private static void applyDestructionPassives(ServerPlayer player, ManasSkillInstance instance) {
        // Mastery gain.
        AttributeInstance masteryGain = player.getAttribute(TensuraAttributes.ABILITY_MASTERY_GAIN);
        if (masteryGain != null) {
            masteryGain.addOrReplacePermanentModifier(new AttributeModifier(MOD_MASTERY_GAIN,
                    100, AttributeModifier.Operation.ADD_VALUE));
        }
        // MAGICULE gain.
        AttributeInstance epGain = player.getAttribute(TensuraAttributes.MAGICULE_GAIN);
        if (epGain != null) {
            // ADD_MULTIPLIED_BASE adds 100 × the base value, so a base of 2 rises to 2 + 200 =
            // 202.
            epGain.addOrReplacePermanentModifier(new AttributeModifier(MOD_EP_GAIN,
                    100.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        // Resistance degradation on every degrade variant.
        for (var attr : RESIST_ATTRS) {
            // Each degradation attribute gets its own +100 modifier under the shared
            // resist-degrade id.
            AttributeInstance inst = player.getAttribute(attr);
            if (inst != null) {
                inst.addOrReplacePermanentModifier(new AttributeModifier(MOD_RESIST_DEGRADE,
                        100, AttributeModifier.Operation.ADD_VALUE));
            }
        }
        AttributeInstance magicInt = player.getAttribute(TensuraAttributes.MAGIC_INTERFERENCE);
        if (magicInt != null) {
            magicInt.addOrReplacePermanentModifier(new AttributeModifier(MOD_MAGIC_INTERFERE,
                    100, AttributeModifier.Operation.ADD_VALUE));
        }
        AttributeInstance dodgeNegate = player.getAttribute(TensuraAttributes.DODGE_NEGATE_CHANCE);
        if (dodgeNegate != null) {
            // Dodge negate gets a flat +1000, ten times the other flat bonuses.
            dodgeNegate.addOrReplacePermanentModifier(new AttributeModifier(MOD_DODGE_NEGATE,
                    1000, AttributeModifier.Operation.ADD_VALUE));
        }
        // Small automatic mastery trickle.
        instance.addMasteryPoint(player);
        // The mastery point is granted on every 100-tick refresh, whether or not the skill is
        // slotted.
        instance.markDirty();
    }

    private static boolean hasMasteredSkill(LivingEntity entity, ResourceLocation id) {
        io.github.manasmods.manascore.skill.api.ManasSkill skill =
                io.github.manasmods.manascore.skill.impl.SkillRegistry.SKILLS.get(id);
        // A missing registry entry short-circuits to false before any mastery check.
        return skill != null && SkillUtils.isSkillMastered(entity, skill);
    }
}
