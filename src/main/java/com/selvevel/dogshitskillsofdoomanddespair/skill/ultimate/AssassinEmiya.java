/*
 * Implements an ultimate skill with a toggle and four pressed modes, keeping all per-player state
 * in the skill instance's compound tag so the press handler, the per-tick hook and the damage
 * hooks read and write the same keys. Toggling drives Avalon, whose resistance and magicule drain
 * playerTick keeps up each second. onPressed dispatches on mode to Time Alter stacks, the Origin
 * Round strike, Stealth and Weapon Master. onDamageEntity turns a stealthed hit into an extra
 * strike, and onTakenDamage counts hits that collapse Time Alter. playerTick also handles expiries
 * and, while the skill sits in a slot, applies passive attribute modifiers that are removed when
 * it leaves the slot or is forgotten.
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
import io.github.manasmods.tensura.ability.skill.extra.InfiniteRegenerationSkill;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * Apart from the static weapon cache the class holds no per-player fields: every per-player value
 * lives in the instance tag under the keys below, and times are absolute game ticks compared
 * against getGameTime.
 */
public class AssassinEmiya extends Skill implements PlayerTickingSkill {

    /**
     * Tag keys. The cooldown-until, expire-at and peak-reset keys hold absolute game ticks, and an
     * absent key reads as 0, meaning not set.
     */
    private static final String AVALON_TOGGLE       = "AssassinAvalon";
    private static final String AVALON_COOLDOWN_UNTIL = "AssassinAvalonCDUntil";
    private static final String TIME_ALTER_STACKS   = "AssassinTimeAlterStacks";
    private static final String TIME_ALTER_HITS     = "AssassinTimeAlterHits";
    private static final String TIME_ALTER_EXPIRE_AT = "AssassinTimeAlterExpireAt";
    private static final String STEALTH_ACTIVE      = "AssassinStealth";
    private static final String STEALTH_LAST_USE    = "AssassinStealthLastUse";
    private static final String WEAPON_MASTER_EXPIRE_AT = "AssassinWeaponMasterExpireAt";
    /**
     * Stored inside the summoned weapon's own custom data rather than the skill tag, so the expiry
     * travels with the item stack wherever it goes.
     */
    private static final String WEAPON_TAG_KEY          = "assassinWeaponExpiry";
    private static final String TIME_ALTER_PEAK         = "AssassinTimeAlterPeak";
    private static final String TIME_ALTER_PEAK_RESET   = "AssassinTimeAlterPeakReset";

    /**
     * Time Alter stack cap: at this count further presses are refused and playerTick applies
     * strain each second.
     */
    private static final int  MAX_STACKS                  = 10;
    /**
     * Durations and cooldowns in ticks, 20 per second, so 600 is 30 s and 1200 is 60 s; cooldowns
     * are divided by 20 before going into the instance's second-based cooldown slots, so 800
     * becomes 40 s.
     */
    private static final long TIME_ALTER_DURATION_NORMAL  = 600L;
    private static final long TIME_ALTER_DURATION_MASTERED = 1200L;
    private static final long TIME_ALTER_CD_NORMAL        = 1200L;
    private static final long TIME_ALTER_CD_MASTERED      = 800L;
    private static final long AVALON_CD_NORMAL            = 1200L;
    private static final long AVALON_CD_MASTERED          = 800L;
    private static final long STEALTH_CD_NORMAL           = 200L;
    private static final long STEALTH_CD_MASTERED         = 100L;
    // These are in ticks — weapons need to last 1 min / 2 min (20 ticks/sec)
    private static final long WEAPON_DURATION_NORMAL      = 1200L;
    private static final long WEAPON_DURATION_MASTERED    = 2400L;

    /**
     * Magicule threshold checked by checkAcquiringRequirement, also returned as the default
     * acquiring cost.
     */
    private static final double ACQUIRE_COST           = 1_000_000.0;
    /**
     * Flat amount added to each of the twelve resistance degradation attributes while the skill is
     * in a slot.
     */
    private static final double DEGRADE_VALUE          = 100.0;

    /**
     * Prerequisite skill: it must be mastered to acquire this one, and it is forgotten when this
     * one is learned.
     */
    private static final ResourceLocation KIRITSUGU_ID  = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "kiritsugu");
    /**
     * Modifier ids. Each is applied with addOrReplace, so reapplying replaces rather than stacks,
     * and the same id is used again to remove it.
     */
    private static final ResourceLocation MOD_STEALTH          = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "assassin_stealth");
    private static final ResourceLocation MOD_ORIGIN_SLOW      = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "assassin_origin_slow");
    private static final ResourceLocation MOD_ORIGIN_WEAK      = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "assassin_origin_weak");
    private static final ResourceLocation MOD_ORIGIN_COOK      = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "assassin_origin_cook");
    private static final ResourceLocation MOD_RESIST_DEGRADE   = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "assassin_resist_degrade");
    private static final ResourceLocation MOD_MASTERY_GAIN     = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "assassin_mastery_gain");

    /**
     * Built lazily on first Weapon Master use by scanning the item registry, then reused for the
     * life of the process; null means not built yet.
     */
    private static List<Item> weaponCache = null;

    public AssassinEmiya() {
        super(SkillType.ULTIMATE);
    }

    @Override public int getMaxMastery() { return 5000; }
    public double getDefaultAcquiringMagiculeCost() { return ACQUIRE_COST; }

    @Override
    public MutableComponent getColoredName() {
        return SkillFx.gradient("Emiya Assassin", 0xFF4444, 0xAA1111, true)
                .append(SkillFx.gradient(" — The Mage Killer's Legacy", 0xAA1111, 0x551111, false));
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "textures/skill/ultimate/assasinemiya.png");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return SkillFx.description(
                "A mage killer who gave his life to continue her goal. Even in death, the work never ends.",
                0xFF7777);
    }

    /**
     * A negative mastery counts as not learned. The three gate methods below all check it, so such
     * an instance cannot be toggled, interacted with or activated.
     */
    private static boolean isActuallyLearned(ManasSkillInstance instance) {
        return instance.getMastery() >= 0.0;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) { return isActuallyLearned(instance); }
    @Override public boolean canInteractSkill(ManasSkillInstance instance, LivingEntity entity) { return isActuallyLearned(instance) && super.canInteractSkill(instance, entity); }
    @Override public boolean canActivateSkill(ManasSkillInstance instance, LivingEntity entity, int mode) { return isActuallyLearned(instance) && super.canActivateSkill(instance, entity, mode); }
    /**
     * Returns true unconditionally; slot membership is checked inside playerTick instead.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return true; }

    @Override
    public int getModes(ManasSkillInstance instance) { return 4; }

    /**
     * Cycles through the four modes with wraparound: forward from 3 gives 0, and reverse from 0
     * gives 3.
     */
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        if (reverse) return mode <= 0 ? 3 : mode - 1;
        return mode >= 3 ? 0 : mode + 1;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "time_alter";
            case 1 -> "origin_round";
            case 2 -> "stealth";
            case 3 -> "weapon_master";
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        // Each mode has a fixed color; modes outside 0 to 3 fall back to the Origin Round red.
        int color = switch (mode) {
            case 0  -> 0x9933CC;
            case 1  -> 0xFF4444;
            case 2  -> 0x242430;
            case 3  -> 0xBBAA44;
            default -> 0xFF4444;
        };
        return super.getModeName(instance, mode).copy()
                .withStyle(s -> s.withColor(color).withBold(true));
    }

    public void onLearnSkill(ManasSkillInstance instance, LivingEntity living) {
        // Runs only on the server and skips instances with negative mastery. It then removes the
        // prerequisite skill if the entity still holds it, so the two are not held together.
        if (living.level().isClientSide() || instance.getMastery() < 0.0) return;
        ManasSkill kiritsuguSkill = SkillRegistry.SKILLS.get(KIRITSUGU_ID);
        if (kiritsuguSkill != null && SkillUtils.hasSkill(living, kiritsuguSkill))
            SkillAPI.getSkillsFrom(living).forgetSkill(kiritsuguSkill);
    }

    /**
     * Acquisition is decided only by the prerequisite's mastery and by the player's current
     * magicule against ACQUIRE_COST.
     */
    public boolean checkAcquiringRequirement(Player player, double currentCost) {
        if (!hasMasteredSkill(player, KIRITSUGU_ID)) return false;
        return TensuraStorages.getExistenceFrom(player).getMagicule() >= ACQUIRE_COST;
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Only server players are handled; client calls and other living entities do nothing.
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        CompoundTag tag = instance.getOrCreateTag();
        long now = player.level().getGameTime();
        // Refuses while the cooldown set by playerTick's out-of-magicule path is running and
        // forces the toggle back off. The remaining time is whole seconds by integer division, so
        // 130 ticks left shows 6 s.
        if (now < tag.getLong(AVALON_COOLDOWN_UNTIL)) {
            long remaining = (tag.getLong(AVALON_COOLDOWN_UNTIL) - now) / 20;
            player.displayClientMessage(Component.literal("Avalon — On cooldown (" + remaining + "s remaining)")
                    .withStyle(s -> s.withColor(0xFF6666)), true);
            instance.setToggled(false);
            instance.markDirty();
            return;
        }
        tag.putBoolean(AVALON_TOGGLE, true);
        // A duration of -1 makes the effect infinite, and amplifier 2 is level III; playerTick
        // reapplies it each second while the tag flag is set.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, -1, 2, false, false, true));
        SkillShows.avalon(player);
        player.displayClientMessage(Component.literal("Avalon — Resistance III active.")
                .withStyle(s -> s.withColor(0xE6C07A)), true);
        instance.markDirty();
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        instance.getOrCreateTag().putBoolean(AVALON_TOGGLE, false);
        // Passes the same effect and amplifier that onToggleOn applied, so the level-III endless
        // resistance is what gets removed.
        SkillCombat.removeEndlessEffect(player, MobEffects.DAMAGE_RESISTANCE, 2);
        SkillShows.avalonOff(player);
        player.displayClientMessage(Component.literal("Avalon — Off.")
                .withStyle(s -> s.withColor(0x8A6B4F)), true);
        instance.markDirty();
    }

    @Override
    public void playerTick(ManasSkillInstance instance, ServerPlayer player) {
        CompoundTag tag  = instance.getOrCreateTag();
        long        now  = player.level().getGameTime();

        boolean avalonOn = tag.getBoolean(AVALON_TOGGLE);
        // Avalon upkeep runs once per second (every 20 ticks): it reapplies resistance, then
        // charges a third of the Infinite Regeneration config cost, using the mastered cost when
        // the skill is mastered.
        if (avalonOn && now % 20 == 0) {
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, -1, 2, false, false, true));
            boolean avalonMastered = instance.isMastered(player);
            double  healCost = (avalonMastered ? InfiniteRegenerationSkill.CONFIG.magiculeCostMastered
                    : InfiniteRegenerationSkill.CONFIG.magiculeCost) / 3.0;
            // A positive result means the magicule could not be paid. Avalon is then shut off in
            // both the tag and the instance toggle, and a cooldown of 60 s, or 40 s mastered, is
            // stored as an absolute tick for onToggleOn to check.
            if (EnergyHelper.isOutOfMagiculeConsuming(player, healCost) > 0) {
                tag.putBoolean(AVALON_TOGGLE, false);
                instance.setToggled(false);
                SkillCombat.removeEndlessEffect(player, MobEffects.DAMAGE_RESISTANCE, 2);
                long cdTicks = avalonMastered ? AVALON_CD_MASTERED : AVALON_CD_NORMAL;
                tag.putLong(AVALON_COOLDOWN_UNTIL, now + cdTicks);
                int cdSecs = (int)(cdTicks / 20);
                player.displayClientMessage(Component.literal("Avalon — Not enough MP, toggled off. Cooldown: " + cdSecs + "s")
                        .withStyle(s -> s.withColor(0xFF6666)), true);
                instance.markDirty();
            } else {
                // Each second that Avalon is on and paid for grants one mastery point.
                instance.addMasteryPoint(player);
                instance.markDirty();
            }
        }

        // Concealment is given 220 ticks and refreshed every 20, so it stays up while the stealth
        // flag is set; it ends when the flag clears and the effect is removed.
        if (tag.getBoolean(STEALTH_ACTIVE) && now % 20 == 0)
            player.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT), 220, 0, false, false, true));

        // Time Alter expiry — reset stacks so the CD can tick down normally
        int  stacks   = tag.getInt(TIME_ALTER_STACKS);
        // Checked every tick, not once per second. The stacks > 0 test means a window already
        // emptied by crouch-removal does not put the mode on cooldown.
        long expireAt = tag.getLong(TIME_ALTER_EXPIRE_AT);
        if (expireAt > 0 && now >= expireAt && stacks > 0) {
            // endTimeAlter zeroes the stacks, hits and expiry, so this branch fires once per
            // window.
            int cdSecs = endTimeAlter(instance, player);
            player.displayClientMessage(Component.literal("Time Alter — Expired. Cooldown: " + cdSecs + "s")
                    .withStyle(s -> s.withColor(0x9933CC)), true);
        }

        // Weapon Master expiry
        long weaponExpireAt = tag.getLong(WEAPON_MASTER_EXPIRE_AT);
        // This only announces the fade. The tag is zeroed so the message shows once, and a later
        // summon overwrites the tick, so only the newest weapon's expiry is announced.
        if (weaponExpireAt > 0 && now >= weaponExpireAt) {
            tag.putLong(WEAPON_MASTER_EXPIRE_AT, 0L);
            instance.markDirty();
            player.displayClientMessage(Component.literal("Weapon Master — Weapon has faded.")
                    .withStyle(s -> s.withColor(0xC0A060)), true);
        }

        // Once per second the passive modifiers follow slot membership: they are applied while the
        // skill is in a slot and removed otherwise, and addOrReplace keeps the repeated
        // application from stacking.
        if (now % 20 == 0) {
            if (isInSlot(player, instance)) {
                applyResistanceDegradation(player);
                applyPassiveGain(player);
            } else {
                removeResistanceDegradation(player);
                removePassiveGain(player);
            }
        }

        // At max stacks, inflict Effect of Strain
        if (now % 20 == 0 && tag.getInt(TIME_ALTER_STACKS)>=MAX_STACKS && SkillCombat.strain(player, 0.03f))
            SkillShows.overdriveStrain(player);
    }

    /**
     * Both gain attributes use one modifier id; they are separate attribute instances, so the two
     * modifiers do not clash.
     */
    private static void removePassiveGain(ServerPlayer player) {
        SkillCombat.removeModifier(player, TensuraAttributes.ABILITY_MASTERY_GAIN,  MOD_MASTERY_GAIN);
        SkillCombat.removeModifier(player, TensuraAttributes.ABILITY_LEARNING_GAIN, MOD_MASTERY_GAIN);
    }

    // Resets stacks, removes effects, puts mode on cooldown. Returns CD in seconds.
    private int endTimeAlter(ManasSkillInstance instance, LivingEntity entity) {
        // Called on natural expiry from playerTick and on the three-hit backlash from
        // onTakenDamage. The stack count is read before it is zeroed because
        // removeTimeAlterEffects needs it to target the applied amplifier. The cooldown is 60 s,
        // or 40 s mastered, and is returned in seconds for the caller's message.
        CompoundTag tag = instance.getOrCreateTag();
        removeTimeAlterEffects(entity, tag.getInt(TIME_ALTER_STACKS));
        tag.putInt(TIME_ALTER_STACKS, 0);
        tag.putInt(TIME_ALTER_HITS, 0);
        tag.putLong(TIME_ALTER_EXPIRE_AT, 0L);
        int cdSecs = (int)((instance.isMastered(entity) ? TIME_ALTER_CD_MASTERED : TIME_ALTER_CD_NORMAL) / 20);
        // Ensure list has entry for mode 0 before setting CD
        List<Integer> cdList = instance.getCooldownList();
        while (cdList.size() < getModes(instance)) cdList.add(0);
        instance.setCoolDown(cdSecs, 0);
        instance.markDirty();
        return cdSecs;
    }

    /**
     * Zero or fewer stacks means nothing was applied. Otherwise it passes amplifier stacks-1,
     * matching what onPressed applied, together with the mastered duration, for each of the three
     * Time Alter effects.
     */
    private static void removeTimeAlterEffects(LivingEntity entity, int stacks) {
        if (stacks <= 0) return;
        SkillCombat.removeTimedEffect(entity, MobEffects.MOVEMENT_SPEED,  stacks - 1, TIME_ALTER_DURATION_MASTERED);
        SkillCombat.removeTimedEffect(entity, MobEffects.DIG_SPEED,       stacks - 1, TIME_ALTER_DURATION_MASTERED);
        SkillCombat.removeTimedEffect(entity, MobEffects.DAMAGE_BOOST,    stacks - 1, TIME_ALTER_DURATION_MASTERED);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Cleanup runs after the parent's forget handling and only on the server; each flag is
        // cleared together with the effect it governs.
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide()) return;

        CompoundTag tag = instance.getOrCreateTag();
        removeTimeAlterEffects(entity, tag.getInt(TIME_ALTER_STACKS));
        tag.putInt(TIME_ALTER_STACKS, 0);

        if (tag.getBoolean(AVALON_TOGGLE)) {
            tag.putBoolean(AVALON_TOGGLE, false);
            SkillCombat.removeEndlessEffect(entity, MobEffects.DAMAGE_RESISTANCE, 2);
        }

        if (tag.getBoolean(STEALTH_ACTIVE)) {
            tag.putBoolean(STEALTH_ACTIVE, false);
            entity.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT));
        }
        // Removed unconditionally, so a stealth bonus still on the attribute is cleared even when
        // the flag is already off.
        SkillCombat.removeModifier(entity, Attributes.ATTACK_DAMAGE, MOD_STEALTH);

        if (entity instanceof ServerPlayer player) {
            removePassiveGain(player);
            removeResistanceDegradation(player);
            // Long.MAX_VALUE makes every stack carrying the weapon expiry key count as expired, so
            // all summoned weapons are stripped whatever their stamp.
            removeWeapons(player, Long.MAX_VALUE);
        }
    }

    /**
     * Server-side dispatcher on the selected mode. Modes 0 and 3 gate on their cooldown slot, mode
     * 1 checks its slot only for the strike and not for the crouched undo, and mode 2 gates on the
     * stealth last-use tick instead.
     */
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;

        // Ensure cooldown list is always large enough
        List<Integer> cdList = instance.getCooldownList();
        while (cdList.size() < getModes(instance)) cdList.add(0);

        CompoundTag tag      = instance.getOrCreateTag();
        long        now      = player.level().getGameTime();
        boolean     mastered = instance.isMastered(player);

        switch (mode) {
            case 0 -> {
                // A running cooldown blocks both adding and removing stacks.
                if (instance.onCoolDown(0)) return;
                int stacks = tag.getInt(TIME_ALTER_STACKS);

                // Crouching removes one stack: the current amplifier is stripped and the three
                // effects are reapplied one level lower for whatever remains of the window.
                if (player.isShiftKeyDown()) {
                    if (stacks <= 0) {
                        player.displayClientMessage(Component.literal("Time Alter — No stacks to remove.")
                                .withStyle(s -> s.withColor(0x9933CC)), true);
                        return;
                    }
                    removeTimeAlterEffects(player, stacks);
                    stacks--;
                    tag.putInt(TIME_ALTER_STACKS, stacks);
                    // Example: with 3 stacks, expiry at tick 1600 and now at 1300, the effects
                    // come back at amplifier 1 for 300 ticks. max(1, ...) keeps the duration
                    // positive if the expiry tick has already passed.
                    int remainingDuration = (int) Math.max(1L, tag.getLong(TIME_ALTER_EXPIRE_AT) - now);
                    if (stacks > 0) {
                        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, remainingDuration, stacks - 1, false, false, true));
                        player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED,      remainingDuration, stacks - 1, false, false, true));
                        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST,   remainingDuration, stacks - 1, false, false, true));
                    } else {
                        // Dropping to zero clears the expiry, so playerTick never ends this window
                        // and no cooldown is set.
                        tag.putLong(TIME_ALTER_EXPIRE_AT, 0L);
                    }
                    SkillShows.timeAlterDown(player, stacks);
                    player.displayClientMessage(Component.literal("Time Alter — Stacks: " + stacks + "/" + MAX_STACKS)
                            .withStyle(s -> s.withColor(0x9933CC)), true);
                } else {
                    // At the cap the press is refused and the timer is left untouched.
                    if (stacks >= MAX_STACKS) {
                        player.displayClientMessage(Component.literal("Time Alter — OVERDRIVE! Cannot add more stacks. (crouch + press to reduce)")
                                .withStyle(s -> s.withColor(0xFF4444)), true);
                        return;
                    }
                    // Each added stack restarts the whole window. Expiry moves to now plus 600
                    // ticks, or 1200 mastered, and all three effects are reapplied at amplifier
                    // stacks-1, so the fourth stack gives level IV.
                    stacks++;
                    tag.putInt(TIME_ALTER_STACKS, stacks);
                    long duration = mastered ? TIME_ALTER_DURATION_MASTERED : TIME_ALTER_DURATION_NORMAL;
                    tag.putLong(TIME_ALTER_EXPIRE_AT, now + duration);
                    int fullDuration = (int) duration;
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, fullDuration, stacks - 1, false, false, true));
                    player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED,      fullDuration, stacks - 1, false, false, true));
                    player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST,   fullDuration, stacks - 1, false, false, true));
                    SkillShows.timeAlter(player, stacks, MAX_STACKS);
                    // Copied into an effectively final local because stacks is reassigned above
                    // and cannot be captured by the style lambda.
                    int displayStacks = stacks;
                    player.displayClientMessage(Component.literal(displayStacks >= MAX_STACKS ? "Time Alter — OVERDRIVE! Stacks: " + MAX_STACKS + "/" + MAX_STACKS : "Time Alter — Stacks: " + displayStacks + "/" + MAX_STACKS)
                            .withStyle(s -> s.withColor(displayStacks >= MAX_STACKS ? 0xFF4444 : 0x9933CC)), true);
                    // Peak stack mastery
                    if (now >= tag.getLong(TIME_ALTER_PEAK_RESET)) {
                        // Peak tracking works in windows one stack duration long: the first press
                        // after the reset tick zeroes the peak and starts a new window.
                        tag.putInt(TIME_ALTER_PEAK, 0);
                        tag.putLong(TIME_ALTER_PEAK_RESET, now + duration);
                    }
                    // A mastery point is granted only when stacks exceed this window's peak.
                    // Example: pressing to 1, 2 and 3 earns three points, while crouching to 2 and
                    // pressing back to 3 within the same window earns none.
                    if (stacks > tag.getInt(TIME_ALTER_PEAK)) {
                        tag.putInt(TIME_ALTER_PEAK, stacks);
                        instance.addMasteryPoint(player);
                    }
                }
                instance.markDirty();
            }
            case 1 -> {
                // The crouched undo uses whatever SkillAim returns within 30 and strips the Origin
                // Round modifiers and cook. It neither checks nor sets the cooldown.
                if (player.isShiftKeyDown()) {
                    LivingEntity undoTarget = SkillAim.target(player, 30.0);
                    if (undoTarget != null && undoTarget.isAlive()) {
                        removeOriginRoundDebuffs(undoTarget);
                        player.displayClientMessage(Component.literal("Origin Round — Removed debuffs from " + undoTarget.getName().getString())
                                .withStyle(s -> s.withColor(0xFF4444)), true);
                        instance.markDirty();
                    } else {
                        player.displayClientMessage(Component.literal("Origin Round — No target to undo.")
                                .withStyle(s -> s.withColor(0xFF4444)), true);
                    }
                    return;
                }
                if (instance.onCoolDown(1)) return;
                LivingEntity target = SkillAim.target(player, 30.0);
                // A missing or dead target ends the press before any cooldown or mastery is
                // applied.
                if (target == null || !target.isAlive()) {
                    player.displayClientMessage(Component.literal("Origin Round — No valid target in sight.")
                            .withStyle(s -> s.withColor(0xFF4444)), true);
                    return;
                }
                // The strike deals 120 damage, or 160 mastered, after forceHit. It then cooks a
                // fraction of max health: a 40-health target takes 6 at 15 percent, or 8 at 20
                // percent mastered.
                float baseDmg = mastered ? 160f : 120f;
                SkillCombat.forceHit(target);
                SkillCombat.hurt(player, target, baseDmg);
                float cookFraction = mastered ? 0.20f : 0.15f;
                SkillCombat.cook(target, target.getMaxHealth() * cookFraction);
                // ADD_MULTIPLIED_TOTAL with -0.5 halves the final movement speed and attack
                // damage. The modifiers are permanent and stay until removeOriginRoundDebuffs
                // runs, and a recast replaces them rather than stacking.
                AttributeInstance moveSpd = target.getAttribute(Attributes.MOVEMENT_SPEED);
                if (moveSpd != null) moveSpd.addOrReplacePermanentModifier(
                        new AttributeModifier(MOD_ORIGIN_SLOW, -0.50, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                AttributeInstance atkDmg = target.getAttribute(Attributes.ATTACK_DAMAGE);
                if (atkDmg != null) atkDmg.addOrReplacePermanentModifier(
                        new AttributeModifier(MOD_ORIGIN_WEAK, -0.50, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                SkillShows.originRound(player, target, true);
                player.displayClientMessage(Component.literal("Origin Round — Hit: " + target.getName().getString())
                        .withStyle(s -> s.withColor(0xFF4444)), true);
                // The cooldown is 180 s, or 150 s mastered, written to slot 1.
                int cdSecs = mastered ? 150 : 180;
                instance.setCoolDown(cdSecs, mode);
                instance.addMasteryPoint(player);
                instance.markDirty();
            }
            case 2 -> {
                // Stealth is a toggle. Turning it off stamps STEALTH_LAST_USE and sets a display
                // cooldown of 10 s, or 5 s mastered. Turning it on is gated by the tick difference
                // against 200 ticks, or 100 mastered, which equal those seconds.
                boolean     concealing = tag.getBoolean(STEALTH_ACTIVE);
                AttributeInstance att  = player.getAttribute(Attributes.ATTACK_DAMAGE);
                long stealthCdTicks = mastered ? STEALTH_CD_MASTERED : STEALTH_CD_NORMAL;
                int  stealthCdSecs  = mastered ? 5 : 10;
                if (concealing) {
                    tag.putBoolean(STEALTH_ACTIVE, false);
                    tag.putLong(STEALTH_LAST_USE, now);
                    if (att != null) att.removeModifier(MOD_STEALTH);
                    player.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT));
                    instance.setCoolDown(stealthCdSecs, 2);
                    SkillShows.stealthOff(player);
                    player.displayClientMessage(Component.literal("Stealth — Disengaged")
                            .withStyle(s -> s.withColor(0x666666)), true);
                } else {
                    long lastStealthUse = tag.getLong(STEALTH_LAST_USE);
                    // Example: last use at tick 1000, now 1150, not mastered: 150 is less than
                    // 200, so it reports 50 / 20 = 2 s remaining.
                    if (now - lastStealthUse < stealthCdTicks) {
                        long remaining = stealthCdTicks - (now - lastStealthUse);
                        player.displayClientMessage(Component.literal("Stealth — On cooldown (" + (remaining / 20) + "s)")
                                .withStyle(s -> s.withColor(0x666666)), true);
                        return;
                    }
                    tag.putBoolean(STEALTH_ACTIVE, true);
                    // Adds a flat +3 attack damage, or +6 mastered, while concealed; it is removed
                    // when stealth ends, either by toggle or by the stealth strike in
                    // onDamageEntity.
                    double bonus = mastered ? 6.0 : 3.0;
                    if (att != null) att.addOrReplacePermanentModifier(
                            new AttributeModifier(MOD_STEALTH, bonus, AttributeModifier.Operation.ADD_VALUE));
                    player.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT),
                            220, 0, false, false, true));
                    SkillShows.stealthEngage(player);
                    player.displayClientMessage(Component.literal("Stealth — Engaged")
                            .withStyle(s -> s.withColor(0x444444).withItalic(true)), true);
                }
                // Engaging and disengaging each grant a mastery point.
                instance.addMasteryPoint(player);
                instance.markDirty();
            }
            case 3 -> {
                if (instance.onCoolDown(3)) return;
                // Picks uniformly from the cached weapon list; an empty list means no registered
                // item met the weapon test.
                List<Item> weapons = getWeaponCache();
                if (weapons.isEmpty()) {
                    player.displayClientMessage(Component.literal("Weapon Master — No weapons available.")
                            .withStyle(s -> s.withColor(0xC0A060)), true);
                    return;
                }
                Item chosen   = weapons.get(player.getRandom().nextInt(weapons.size()));
                ItemStack weaponStack = new ItemStack(chosen);
                // The expiry tick, 1200 or 2400 ticks ahead (the 60 s or 120 s shown in the
                // message), is stamped into the stack's custom data, where isExpiredWeapon reads
                // it.
                long weaponExpire = now + (mastered ? WEAPON_DURATION_MASTERED : WEAPON_DURATION_NORMAL);
                CompoundTag weaponTag = new CompoundTag();
                weaponTag.putLong(WEAPON_TAG_KEY, weaponExpire);
                weaponStack.set(DataComponents.CUSTOM_DATA, CustomData.of(weaponTag));
                // Store the expiry so playerTick can announce when the weapon fades
                tag.putLong(WEAPON_MASTER_EXPIRE_AT, weaponExpire);
                // If the inventory has no room, the stack is dropped at the player instead.
                if (!player.getInventory().add(weaponStack)) player.drop(weaponStack, false);
                SkillShows.weaponMaster(player);
                player.displayClientMessage(Component.literal("Weapon Master — " + chosen.getDescription().getString() + " summoned! (" + (mastered ? "120" : "60") + "s)")
                        .withStyle(s -> s.withColor(0xC0A060)), true);
                // The cooldown is 30 s, or 20 s mastered, in slot 3.
                int wmCdSecs = mastered ? 20 : 30;
                instance.setCoolDown(wmCdSecs, mode);
                instance.addMasteryPoint(player);
                instance.markDirty();
            }
        }
    }

    /**
     * Acts on the server only, for hits on others while the skill is in a slot, and calls forceHit
     * on every such hit. If stealth is active and the hit is not itself skill damage, stealth is
     * broken and an extra strike of 100, or 180 mastered, follows. Every path returns the parent's
     * result, so the incoming amount is not changed here.
     */
    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity attacker, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        if (attacker.level().isClientSide()) return super.onDamageEntity(instance, attacker, target, source, amount);
        if (attacker == target) return super.onDamageEntity(instance, attacker, target, source, amount); // ignore self-inflicted damage
        if (!isInSlot(attacker, instance)) return super.onDamageEntity(instance, attacker, target, source, amount);
        SkillCombat.forceHit(target);

        CompoundTag tag = instance.getOrCreateTag();
        // The isSkillDamage check keeps damage dealt through SkillCombat from consuming stealth.
        if (!tag.getBoolean(STEALTH_ACTIVE) || SkillCombat.isSkillDamage())
            return super.onDamageEntity(instance, attacker, target, source, amount);

        // The flag is cleared before the extra hurt call, so if that damage re-enters this handler
        // it finds stealth off.
        tag.putBoolean(STEALTH_ACTIVE, false);
        AttributeInstance att = attacker instanceof ServerPlayer attackerPlayer ? attackerPlayer.getAttribute(Attributes.ATTACK_DAMAGE) : null;
        if (att != null) att.removeModifier(MOD_STEALTH);
        attacker.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT));
        boolean killMastered = attacker instanceof ServerPlayer attackerPlayer && instance.isMastered(attackerPlayer);
        float murderDmg = killMastered ? 180f : 100f;
        SkillShows.stealthKill(attacker, target);
        SkillCombat.hurt(attacker, target, murderDmg);

        // Stamping the last-use tick puts re-engaging on the same tick-based wait as a manual
        // disengage. Slot 2 gets the matching seconds after the cooldown list is padded.
        tag.putLong(STEALTH_LAST_USE, attacker.level().getGameTime());
        if (attacker instanceof ServerPlayer) {
            int killCdSecs = killMastered ? 5 : 10;
            List<Integer> killCdList = instance.getCooldownList();
            while (killCdList.size() < getModes(instance)) killCdList.add(0);
            instance.setCoolDown(killCdSecs, 2);
        }
        if (attacker instanceof ServerPlayer attackerPlayer)
            attackerPlayer.displayClientMessage(Component.literal("Stealth — Murder executed.")
                    .withStyle(s -> s.withColor(0x333333).withBold(true)), true);
        instance.markDirty();
        return super.onDamageEntity(instance, attacker, target, source, amount);
    }

    /**
     * While Time Alter has stacks, each damage event the owner takes adds a hit. The third hit
     * ends Time Alter with its cooldown and deals 12 magic damage to the owner.
     */
    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity owner, DamageSource source, Changeable<Float> amount) {
        if (owner.level().isClientSide()) return super.onTakenDamage(instance, owner, source, amount);
        CompoundTag tag    = instance.getOrCreateTag();
        int         stacks = tag.getInt(TIME_ALTER_STACKS);
        if (stacks > 0) {
            int hits = tag.getInt(TIME_ALTER_HITS) + 1;
            if (hits >= 3) {
                // endTimeAlter runs before the self-damage, so when that damage re-enters this
                // handler the stacks are already 0 and no further hit is counted.
                endTimeAlter(instance, owner);
                owner.hurt(owner.damageSources().magic(), 12f);
                if (owner instanceof ServerPlayer ownerPlayer)
                    ownerPlayer.displayClientMessage(Component.literal("Time Alter — Backlash! Stacks reset.")
                            .withStyle(s -> s.withColor(0xAA5555).withBold(true)), true);
            } else {
                tag.putInt(TIME_ALTER_HITS, hits);
                instance.markDirty();
            }
        }
        return super.onTakenDamage(instance, owner, source, amount);
    }

    /**
     * Returns false when the id is not registered.
     */
    private static boolean hasMasteredSkill(LivingEntity entity, ResourceLocation skillId) {
        ManasSkill skill = SkillRegistry.SKILLS.get(skillId);
        return skill != null && SkillUtils.isSkillMastered(entity, skill);
    }

    /**
     * Undoes Origin Round: the cook, the MOD_ORIGIN_COOK max-health modifier and both halving
     * modifiers. Attribute instances the target lacks are skipped.
     */
    private static void removeOriginRoundDebuffs(LivingEntity target) {
        SkillCombat.removeCook(target);
        SkillCombat.removeModifier(target, Attributes.MAX_HEALTH, MOD_ORIGIN_COOK);
        AttributeInstance moveSpd = target.getAttribute(Attributes.MOVEMENT_SPEED);
        if (moveSpd != null) moveSpd.removeModifier(MOD_ORIGIN_SLOW);
        AttributeInstance atkDmg = target.getAttribute(Attributes.ATTACK_DAMAGE);
        if (atkDmg != null) atkDmg.removeModifier(MOD_ORIGIN_WEAK);
    }

    /**
     * A weapon here is any registered item whose default stack has a positive attack damage
     * modifier and a negative attack speed modifier; attributes are compared by holder reference,
     * and items with an empty default stack are skipped.
     */
    private static List<Item> getWeaponCache() {
        if (weaponCache != null) return weaponCache;
        weaponCache = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            ItemStack stack = item.getDefaultInstance();
            if (stack.isEmpty()) continue;
            ItemAttributeModifiers mods = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
            boolean hasDmg = false, hasSpeed = false;
            for (ItemAttributeModifiers.Entry e : mods.modifiers()) {
                if (e.attribute() == Attributes.ATTACK_DAMAGE && e.modifier().amount() > 0)  hasDmg   = true;
                if (e.attribute() == Attributes.ATTACK_SPEED  && e.modifier().amount() < 0) hasSpeed = true;
            }
            if (hasDmg && hasSpeed) weaponCache.add(item);
        }
        return weaponCache;
    }

    /**
     * Reads a copy of the custom data. Empty stacks and stacks without the key are never expired,
     * and a tagged stack counts as expired once now reaches its stamped tick.
     */
    public static boolean isExpiredWeapon(ItemStack stack, long now) {
        if (stack.isEmpty()) return false;
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return false;
        CompoundTag tag = data.copyTag();
        return tag.contains(WEAPON_TAG_KEY) && now >= tag.getLong(WEAPON_TAG_KEY);
    }

    /**
     * Clears matching stacks from the player's inventory slots, the stack carried on the cursor
     * and the ender chest; callers choose now, and onForgetSkill passes Long.MAX_VALUE.
     */
    public static void removeWeapons(ServerPlayer player, long now) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++)
            if (isExpiredWeapon(player.getInventory().getItem(i), now))
                player.getInventory().setItem(i, ItemStack.EMPTY);
        if (isExpiredWeapon(player.containerMenu.getCarried(), now))
            player.containerMenu.setCarried(ItemStack.EMPTY);
        for (int i = 0; i < player.getEnderChestInventory().getContainerSize(); i++)
            if (isExpiredWeapon(player.getEnderChestInventory().getItem(i), now))
                player.getEnderChestInventory().setItem(i, ItemStack.EMPTY);
    }

    /**
     * Adds a flat +2 to mastery gain and to learning gain. playerTick reapplies it each second,
     * replacing the same id each time.
     */
    private static void applyPassiveGain(ServerPlayer player) {
        AttributeInstance masteryGain = player.getAttribute(TensuraAttributes.ABILITY_MASTERY_GAIN);
        if (masteryGain != null) masteryGain.addOrReplacePermanentModifier(
                new AttributeModifier(MOD_MASTERY_GAIN, 2.0, AttributeModifier.Operation.ADD_VALUE));
        AttributeInstance learningGain = player.getAttribute(TensuraAttributes.ABILITY_LEARNING_GAIN);
        if (learningGain != null) learningGain.addOrReplacePermanentModifier(
                new AttributeModifier(MOD_MASTERY_GAIN, 2.0, AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * Adds DEGRADE_VALUE under one shared id to each listed attribute; attributes the player does
     * not have are skipped.
     */
    private static void applyResistanceDegradation(ServerPlayer player) {
        for (Holder<Attribute> attr : resistanceAttributes()) {
            AttributeInstance inst = player.getAttribute(attr);
            if (inst != null) inst.addOrReplacePermanentModifier(
                    new AttributeModifier(MOD_RESIST_DEGRADE, DEGRADE_VALUE, AttributeModifier.Operation.ADD_VALUE));
        }
    }

    /**
     * Walks the same list as applyResistanceDegradation, so any change to the list affects both
     * applying and removing.
     */
    private static void removeResistanceDegradation(ServerPlayer player) {
        for (Holder<Attribute> attr : resistanceAttributes())
            SkillCombat.removeModifier(player, attr, MOD_RESIST_DEGRADE);
    }

    /**
     * Twelve attributes, returned as a new immutable list on each call.
     */
    private static List<Holder<Attribute>> resistanceAttributes() {
        return List.of(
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
    }
}
