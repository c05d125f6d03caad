/*
 * Implements a unique skill with an Avalon toggle and three pressable modes: Time Alter speed and
 * haste stacks, Origin Round targeted strike, and a Stealth toggle. All state lives in the skill
 * instance's CompoundTag under the string keys below. onPressed writes stacks and timestamps, and
 * playerTick does the once-per-second upkeep: magicule drain, concealment refresh, overdrive
 * strain and expiry. onDamageEntity spends stealth on a murder strike, and onTakenDamage counts
 * hits toward Time Alter backlash. Cooldowns use both game-time timestamps in the tag and the
 * instance's per-mode cooldown list in seconds, which is padded to getModes entries before it is
 * written.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skill.unique;

import com.selvevel.dogshitskillsofdoomanddespair.skill.PlayerTickingSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillAim;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillCombat;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillFx;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillShows;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.extra.InfiniteRegenerationSkill;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Skill state is read and written only through the instance tag, never through fields, so each
 * player's instance carries its own stacks, toggles and timestamps.
 */
public class KiritsuguSkill extends Skill implements PlayerTickingSkill {

    /**
     * Tag keys shared by every handler in this class; renaming one orphans any value already
     * stored under the old name.
     */
    private static final String AVALON_TOGGLE            = "KiritsuguAvalon";
    private static final String AVALON_COOLDOWN_UNTIL    = "KiritsuguAvalonCDUntil";
    private static final String TIME_ALTER_STACKS        = "KiritsuguTimeAlterStacks";
    private static final String TIME_ALTER_HITS          = "KiritsuguTimeAlterHits";
    private static final String TIME_ALTER_EXPIRE_AT     = "KiritsuguTimeAlterExpireAt";
    private static final String STEALTH_ACTIVE           = "KiritsuguStealth";
    private static final String STEALTH_LAST_USE         = "KiritsuguStealthLastUse";
    private static final String ORIGIN_ROUND_LAST_USE    = "KiritsuguOriginRoundLastUse";
    private static final String TIME_ALTER_PEAK          = "KiritsuguTimeAlterPeak";
    private static final String TIME_ALTER_PEAK_RESET    = "KiritsuguTimeAlterPeakReset";

    /**
     * All durations and cooldowns here are game ticks at 20 per second: 3600 is 180 s and 3000 is
     * 150 s, matching the seconds hard-coded in the Origin Round branch, which must be kept in
     * step.
     */
    private static final long ORIGIN_ROUND_CD_NORMAL      = 3600L;
    private static final long ORIGIN_ROUND_CD_MASTERED    = 3000L;
    /**
     * Each added stack resets the expiry to now plus this value rather than adding to the time
     * already left.
     */
    private static final long TIME_ALTER_DURATION_NORMAL  = 600L;   // 30s per stack at normal mastery
    private static final long TIME_ALTER_DURATION_MASTERED= 1200L;  // 60s per stack when mastered
    /**
     * 1200 ticks gives a 60 s cooldown and 800 ticks gives 40 s once divided by 20 in
     * endTimeAlter.
     */
    private static final long TIME_ALTER_CD_NORMAL        = 1200L;
    private static final long TIME_ALTER_CD_MASTERED      = 800L;
    /**
     * Stamped as an absolute game time in AVALON_COOLDOWN_UNTIL when the drain runs dry, then
     * checked by onToggleOn.
     */
    private static final long AVALON_CD_NORMAL            = 1200L;
    private static final long AVALON_CD_MASTERED          = 800L;
    private static final long STEALTH_CD_NORMAL           = 200L;   // 10s between stealth activations
    private static final long STEALTH_CD_MASTERED         = 100L;   // 5s when mastered

    /**
     * Fixed id for the Stealth attack-damage modifier, so adding it replaces any earlier copy
     * instead of stacking, and removal by id finds it.
     */
    private static final ResourceLocation KIRITSUGU_MURDERER = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "kiritsugu_murderer");

    public KiritsuguSkill() { super(SkillType.UNIQUE); }

    @Override public int getMaxMastery() { return 1500; }

    public double getDefaultAcquiringMagiculeCost() { return 1_000_000D; }

    @Override
    public MutableComponent getColoredName() {
        return SkillFx.gradient("Emiya Kiritsugu", 0xDDE4F0, 0x8088A0, true)
                .append(SkillFx.gradient(" — The Mage Killer", 0x8088A0, 0x505868, false));
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "textures/skill/ultimate/kiritsugu.png");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return SkillFx.description("The mage killer — do what must be done to make the world better.", 0xBBD0F0);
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
        // Short-circuits, so the superclass check runs only for a learned instance.
        return isActuallyLearned(instance) && super.canInteractSkill(instance, entity);
    }

    @Override
    public boolean canActivateSkill(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return isActuallyLearned(instance) && super.canActivateSkill(instance, entity, mode);
    }

    /**
     * Returns true for every instance, learned or not.
     */
    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) { return true; }

    @Override
    public int getModes(ManasSkillInstance instance) { return 3; }

    /**
     * Cycles through the three modes with wrap-around: forward 0→1→2→0, reverse 0→2→1→0; an
     * out-of-range 7 going forward becomes 0, and -4 in reverse becomes 2.
     */
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        if (reverse) return mode <= 0 ? 2 : mode - 1;
        return mode >= 2 ? 0 : mode + 1;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // These ids follow the same numbering as the switch in onPressed and the colours in
        // getModeName.
        return switch (mode) {
            case 0 -> "time_alter";
            case 1 -> "origin_round";
            case 2 -> "stealth";
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        int color = switch (mode) {
            case 0 -> 0x4488FF;   // Time Alter — electric blue
            case 1 -> 0xC84040;   // Origin Round — crimson
            case 2 -> 0x3A3A4A;   // Stealth — dark slate
            default -> 0x4488FF;
        };
        // The superclass name is copied before styling, so the colour and bold apply to a new
        // component.
        return super.getModeName(instance, mode).copy().withStyle(
                s -> s.withColor(color).withBold(true));
    }

    /**
     * Server-side only. Turning on during cooldown is refused by forcing the toggled flag back
     * off.
     */
    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;

        CompoundTag tag = instance.getOrCreateTag();
        long now = player.level().getGameTime();

        // Check cooldown
        if (now < tag.getLong(AVALON_COOLDOWN_UNTIL)) {
            // Integer division truncates, so 39 ticks left shows as 1 s and 15 ticks shows as 0 s.
            long remaining = (tag.getLong(AVALON_COOLDOWN_UNTIL) - now) / 20;
            player.displayClientMessage(
                    Component.literal("Avalon — On cooldown (" + remaining + "s remaining)")
                            .withStyle(s -> s.withColor(0xFF6666)), true);
            // Without resetting the toggled flag the instance would read as on while no resistance
            // or drain is running.
            instance.setToggled(false);
            instance.markDirty();
            return;
        }

        tag.putBoolean(AVALON_TOGGLE, true);
        // A duration of -1 makes the effect endless, and amplifier 1 is Resistance II; the same
        // amplifier is what removeEndlessEffect targets on the way off.
        player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, -1, 1, false, false, true));
        SkillShows.avalon(player);

        player.displayClientMessage(
                Component.literal("Avalon — Resistance II active.")
                        .withStyle(s -> s.withColor(0xE6C07A)), true);
        instance.markDirty();
    }

    /**
     * Mirrors onToggleOn: clears the tag flag, then strips the endless Resistance II that was
     * applied there.
     */
    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        instance.getOrCreateTag().putBoolean(AVALON_TOGGLE, false);
        SkillCombat.removeEndlessEffect(player, MobEffects.DAMAGE_RESISTANCE, 1);
        SkillShows.avalonOff(player);
        player.displayClientMessage(
                Component.literal("Avalon — Off.")
                        .withStyle(s -> s.withColor(0x8A6B4F)), true);
        instance.markDirty();
    }

    @Override
    public void playerTick(ManasSkillInstance instance, ServerPlayer player) {
        CompoundTag tag = instance.getOrCreateTag();
        long now = player.level().getGameTime();

        // Avalon magicule drain
        if (tag.getBoolean(AVALON_TOGGLE) && now % 20L == 0L) {
            // Re-apply Resistance II every second
            player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, -1, 1, false, false, true));

            // Per-second Avalon cost is a third of Infinite Regeneration's configured magicule
            // cost, using the mastered value once this skill is mastered.
            boolean mastAv = instance.isMastered(player);
            double healCost = (mastAv
                    ? InfiniteRegenerationSkill.CONFIG.magiculeCostMastered
                    : InfiniteRegenerationSkill.CONFIG.magiculeCost) / 3.0;
            // The code treats a positive result as a shortage; zero or less means the cost was
            // covered.
            double shortage = EnergyHelper.isOutOfMagiculeConsuming(player, healCost);

            // On a shortage the toggle is shut in both the tag and the instance and the cooldown
            // is stamped; at tick 5000 unmastered, AVALON_COOLDOWN_UNTIL becomes 6200 and the
            // message reads 60 s.
            if (shortage > 0.0) {
                tag.putBoolean(AVALON_TOGGLE, false);
                instance.setToggled(false);
                SkillCombat.removeEndlessEffect(player, MobEffects.DAMAGE_RESISTANCE, 1);
                long cdTicks = mastAv ? AVALON_CD_MASTERED : AVALON_CD_NORMAL;
                tag.putLong(AVALON_COOLDOWN_UNTIL, now + cdTicks);
                int cdSecs = (int) (cdTicks / 20L);
                player.displayClientMessage(
                        Component.literal("Avalon — Not enough MP, toggled off. Cooldown: " + cdSecs + "s")
                                .withStyle(s -> s.withColor(0xFF6666)), true);
                instance.markDirty();
            } else {
                // Each paid second of Avalon earns one mastery point.
                instance.addMasteryPoint(player);
                instance.markDirty();
            }
        }

        // Stealth: continuously apply Presence Concealment
        if (tag.getBoolean(STEALTH_ACTIVE) && now % 20L == 0L) {
            // The 220-tick concealment is refreshed every 20 ticks, so it keeps 200 ticks of
            // margin and does not lapse while stealth stays active.
            player.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT), 220, 0, false, false, true));
        }

        // Time Alter overdrive strain
        if (now % 20L == 0L && tag.getInt(TIME_ALTER_STACKS) >= 5) {
            // At five stacks, overdrive calls strain with 0.03 once a second, and plays the strain
            // visuals only when strain returns true.
            if (SkillCombat.strain(player, 0.03f)) {
                SkillShows.overdriveStrain(player);
            }
        }

        // Time Alter expiry
        int stacksNow = tag.getInt(TIME_ALTER_STACKS);
        // An expiry of 0 means no Time Alter window is running; the stacks check keeps a stale
        // timestamp from ending an already-cleared state.
        long expireAt = tag.getLong(TIME_ALTER_EXPIRE_AT);
        if (expireAt > 0 && now >= expireAt && stacksNow > 0) {
            // endTimeAlter zeroes the stacks and expiry, so this branch fires once per window.
            int cdSecsTA = endTimeAlter(instance, player);
            player.displayClientMessage(
                    Component.literal("Time Alter — Expired. Cooldown: " + cdSecsTA + "s")
                            .withStyle(s -> s.withColor(0x4488FF)), true);
        }
    }

    /** Clears time alter effects, sets stacks to 0, and stamps a mode-specific cooldown. */
    private int endTimeAlter(ManasSkillInstance instance, LivingEntity entity) {
        // Stacks are read before they are zeroed, because removeTimeAlterEffects needs the old
        // count to find the amplifier to strip.
        CompoundTag tag = instance.getOrCreateTag();
        removeTimeAlterEffects(entity, tag.getInt(TIME_ALTER_STACKS));
        tag.putInt(TIME_ALTER_STACKS, 0);
        tag.putInt(TIME_ALTER_HITS, 0);
        tag.putLong(TIME_ALTER_EXPIRE_AT, 0L);
        // 800 / 20 gives 40 s mastered and 1200 / 20 gives 60 s otherwise.
        int cdSecs = (int)((instance.isMastered(entity) ? TIME_ALTER_CD_MASTERED : TIME_ALTER_CD_NORMAL) / 20L);
        // The cooldown list is padded with zeros up to getModes entries, so index 0 exists before
        // setCoolDown writes to it.
        List<Integer> cdList = instance.getCooldownList();
        while (cdList.size() < getModes(instance)) cdList.add(0);
        instance.setCoolDown(cdSecs, 0); // mode 0 = Time Alter
        instance.markDirty();
        return cdSecs;
    }

    /**
     * Removes speed and haste at amplifier stacks - 1, the level the latest stack applied; zero or
     * negative stacks do nothing.
     */
    private static void removeTimeAlterEffects(LivingEntity entity, int stacks) {
        if (stacks <= 0) return;
        SkillCombat.removeTimedEffect(entity, MobEffects.MOVEMENT_SPEED, stacks - 1, TIME_ALTER_DURATION_MASTERED);
        SkillCombat.removeTimedEffect(entity, MobEffects.DIG_SPEED, stacks - 1, TIME_ALTER_DURATION_MASTERED);
    }

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // Superclass handling runs first, then server-side cleanup strips every lasting effect and
        // the attack modifier this skill may have left on the entity.
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide()) return;
        CompoundTag tag = instance.getOrCreateTag();
        removeTimeAlterEffects(entity, tag.getInt(TIME_ALTER_STACKS));
        tag.putInt(TIME_ALTER_STACKS, 0);
        if (tag.getBoolean(AVALON_TOGGLE)) {
            tag.putBoolean(AVALON_TOGGLE, false);
            SkillCombat.removeEndlessEffect(entity, MobEffects.DAMAGE_RESISTANCE, 1);
        }
        if (tag.getBoolean(STEALTH_ACTIVE)) {
            tag.putBoolean(STEALTH_ACTIVE, false);
            entity.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT));
        }
        // Removed unconditionally, so a modifier left without the stealth flag set is also
        // cleared.
        SkillCombat.removeModifier(entity, Attributes.ATTACK_DAMAGE, KIRITSUGU_MURDERER);
    }

    /**
     * Server-side only. Modes 0 and 1 are refused silently while their list cooldown runs; Stealth
     * keeps its own timestamp gate instead.
     */
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;

        // Stealth is exempt from the mode cooldown check — it uses its own dedicated cooldown
        if (mode != 2 && instance.onCoolDown(mode)) return;
        // Padding the list to getModes entries keeps later setCoolDown calls for modes 0 to 2 in
        // range.
        List<Integer> cdList = instance.getCooldownList();
        while (cdList.size() < getModes(instance)) cdList.add(0);
        CompoundTag tag = instance.getOrCreateTag();
        long now = player.level().getGameTime();

        switch (mode) {

            // ── Time Alter ────────────────────────────────────────────────────────
            // Press to gain one speed/haste stack (up to 5), refreshing the duration.
            // At 5 stacks = overdrive: strain builds every second.
            // Crouch+press to remove one stack (surrender stacks without resetting backlash).
            // Taking 3 hits while active ends the effect and starts cooldown.
            case 0 -> {
                // Stack count from 0 to 5 shared with playerTick and onTakenDamage; it also sets
                // the effect amplifier as stacks - 1.
                int stacks = tag.getInt(TIME_ALTER_STACKS);

                // Crouching while pressing steps the stack count down by one instead of adding a
                // stack.
                if (player.isShiftKeyDown()) {
                    if (stacks <= 0) {
                        player.displayClientMessage(
                                Component.literal("Time Alter — No stacks to remove.")
                                        .withStyle(s -> s.withColor(0x4488FF)), true);
                        return;
                    }
                    // The effect at the old level is removed before the lower one is applied;
                    // going from 3 stacks, amplifier 2 is stripped and amplifier 1 is applied for
                    // the time left.
                    removeTimeAlterEffects(player, stacks);
                    stacks--;
                    tag.putInt(TIME_ALTER_STACKS, stacks);
                    if (stacks > 0) {
                        // Keeps the existing expiry and uses at least 1 tick, so a press on the
                        // expiry tick still yields a valid duration.
                        int remainingDuration = (int) Math.max(1L, tag.getLong(TIME_ALTER_EXPIRE_AT) - now);
                        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, remainingDuration, stacks - 1, false, false, true));
                        player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, remainingDuration, stacks - 1, false, false, true));
                    } else {
                        // Dropping to zero this way clears the expiry without calling
                        // endTimeAlter, so stepping down by hand starts no cooldown.
                        tag.putLong(TIME_ALTER_EXPIRE_AT, 0L);
                    }
                    SkillShows.timeAlterDown(player, stacks);
                    player.displayClientMessage(
                            Component.literal("Time Alter — Stacks: " + stacks + "/5")
                                    .withStyle(s -> s.withColor(0x4488FF)), true);
                } else {
                    // Five stacks is the cap; further presses only show the overdrive message.
                    if (stacks >= 5) {
                        player.displayClientMessage(
                                Component.literal("Time Alter — Already at OVERDRIVE! (crouch + press to reduce stacks)")
                                        .withStyle(s -> s.withColor(0xFF4444)), true);
                        return;
                    }
                    stacks++;
                    tag.putInt(TIME_ALTER_STACKS, stacks);
                    long taDuration = instance.isMastered(player) ? TIME_ALTER_DURATION_MASTERED : TIME_ALTER_DURATION_NORMAL;
                    // Expiry is pushed to a full window from now on every added stack; at tick
                    // 1000 unmastered it becomes 1600.
                    tag.putLong(TIME_ALTER_EXPIRE_AT, now + taDuration);
                    int fullDuration = (int) taDuration;
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, fullDuration, stacks - 1, false, false, true));
                    player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, fullDuration, stacks - 1, false, false, true));
                    SkillShows.timeAlter(player, stacks, 5);
                    // Copied into a local that is never reassigned, so the style lambda below can
                    // capture it.
                    int finalStacks = stacks;
                    player.displayClientMessage(
                            Component.literal(finalStacks >= 5
                                    ? "Time Alter — OVERDRIVE! Stacks: 5/5"
                                    : "Time Alter — Stacks: " + finalStacks + "/5")
                                    .withStyle(s -> s.withColor(finalStacks >= 5 ? 0xFF4444 : 0x4488FF)), true);
                    // Reset peak tracker when starting fresh (not levelling up from existing effects)
                    if (now >= tag.getLong(TIME_ALTER_PEAK_RESET)) {
                        // Once the previous window has passed, the peak is cleared and a new
                        // window of one full duration starts.
                        tag.putInt(TIME_ALTER_PEAK, 0);
                        tag.putLong(TIME_ALTER_PEAK_RESET, now + taDuration);
                    }
                    // Mastery point only on a new peak reached this activation window
                    if (stacks > tag.getInt(TIME_ALTER_PEAK)) {
                        // Mastery is granted only for a new peak in this window, so going up to 3,
                        // down to 2 and back to 3 earns no second point for 3.
                        tag.putInt(TIME_ALTER_PEAK, stacks);
                        instance.addMasteryPoint(player);
                    }
                }
                instance.markDirty();
            }

            // ── Origin Round ──────────────────────────────────────────────────────
            // Hurt the crosshair target for 45% of its max HP (at least 6) and apply
            // slowness and weakness. Cooldown of 3 minutes (2.5 minutes when mastered).
            case 1 -> {
                // Origin Round checks its own timestamp on top of the list cooldown and returns
                // silently if the tick cooldown has not passed.
                long lastUse = tag.getLong(ORIGIN_ROUND_LAST_USE);
                long cdTicks = instance.isMastered(player) ? ORIGIN_ROUND_CD_MASTERED : ORIGIN_ROUND_CD_NORMAL;
                // These seconds must equal cdTicks / 20: 3000 / 20 = 150 and 3600 / 20 = 180.
                int cdSecs   = instance.isMastered(player) ? 150 : 180;
                if (now - lastUse < cdTicks) return;

                // Picks the aimed-at living entity within 30 blocks, or null if none.
                LivingEntity target = SkillAim.target(player, 30.0);
                if (target == null || !target.isAlive()) {
                    player.displayClientMessage(
                            Component.literal("Origin Round — No valid target in sight.")
                                    .withStyle(s -> s.withColor(0xC84040)), true);
                    return;
                }

                // The damage is 45% of max health with a floor of 6: 100 max HP gives 45, and 10
                // max HP gives 4.5, raised to 6.
                float severance = (float) Math.max(6.0, target.getMaxHealth() * 0.45);
                SkillCombat.hurt(player, target, severance);
                // 3600 ticks is three minutes; amplifier 1 makes both Slowness and Weakness level
                // II.
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 3600, 1, false, false, true));
                target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 3600, 1, false, false, true));

                SkillShows.originRound(player, target, false);
                player.displayClientMessage(
                        Component.literal("Origin Round — Hit: " + target.getName().getString())
                                .withStyle(s -> s.withColor(0xC84040)), true);

                // Timestamp and list cooldown are written only after a hit lands, so a missed aim
                // costs nothing.
                tag.putLong(ORIGIN_ROUND_LAST_USE, now);
                instance.setCoolDown(cdSecs, mode);
                instance.addMasteryPoint(player);
                instance.markDirty();
            }

            // ── Stealth ───────────────────────────────────────────────────────────
            // Toggle: Presence Concealment + Kiritsugu Murderer attack bonus. When active,
            // the next hit deals a heavy murder strike. Disengaging starts a dedicated
            // cooldown (10s, 5s when mastered) before stealth can be engaged again.
            case 2 -> {
                // Stealth is a toggle held in the tag; ticking keeps the concealment refreshed,
                // and onDamageEntity can end it early.
                boolean concealing = tag.getBoolean(STEALTH_ACTIVE);
                AttributeInstance att = player.getAttribute(Attributes.ATTACK_DAMAGE);
                boolean mastS = instance.isMastered(player);
                long stealthCdTicks = mastS ? STEALTH_CD_MASTERED : STEALTH_CD_NORMAL;
                // These seconds must equal the tick constants divided by 20: 100 gives 5 and 200
                // gives 10.
                int  stealthCdSecs  = mastS ? 5 : 10;

                if (concealing) {
                    tag.putBoolean(STEALTH_ACTIVE, false);
                    tag.putLong(STEALTH_LAST_USE, now);
                    // The attribute may be absent, so the modifier is touched only when it exists.
                    if (att != null) att.removeModifier(KIRITSUGU_MURDERER);
                    player.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT));
                    // Mode 2 skips the onCoolDown check, so re-engaging is gated by
                    // STEALTH_LAST_USE below; this entry only sets the mode 2 cooldown value on
                    // the instance.
                    instance.setCoolDown(stealthCdSecs, 2); // mode 2 = Stealth
                    SkillShows.stealthOff(player);
                    player.displayClientMessage(
                            Component.literal("Stealth — Disengaged")
                                    .withStyle(s -> s.withColor(0x666666)), true);
                } else {
                    long lastStealthUse = tag.getLong(STEALTH_LAST_USE);
                    if (now - lastStealthUse < stealthCdTicks) {
                        // Shown in whole seconds by truncation: 150 ticks left displays as 7 s.
                        long remaining = stealthCdTicks - (now - lastStealthUse);
                        player.displayClientMessage(
                                Component.literal("Stealth — On cooldown (" + remaining / 20 + "s)")
                                        .withStyle(s -> s.withColor(0x666666)), true);
                        return;
                    }
                    tag.putBoolean(STEALTH_ACTIVE, true);
                    // Flat attack-damage bonus of +3, or +6 when mastered, added directly to the
                    // attribute's base.
                    double bonus = mastS ? 6.0 : 3.0;
                    if (att != null) att.addOrReplacePermanentModifier(
                            new AttributeModifier(KIRITSUGU_MURDERER, bonus, AttributeModifier.Operation.ADD_VALUE));
                    player.addEffect(new MobEffectInstance(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT), 220, 0, false, false, true));
                    SkillShows.stealthEngage(player);
                    player.displayClientMessage(
                            Component.literal("Stealth — Engaged")
                                    .withStyle(s -> s.withColor(0x444444).withItalic(true)), true);
                }
                // Both engaging and disengaging award a mastery point; an early return on cooldown
                // awards none.
                instance.addMasteryPoint(player);
                instance.markDirty();
            }
        }
    }

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance,
                                  LivingEntity attacker,
                                  LivingEntity target,
                                  DamageSource source,
                                  Changeable<Float> amount) {
        // Client-side calls, and damage for which SkillCombat.isSkillDamage() reports true, pass
        // through to the superclass untouched.
        if (attacker.level().isClientSide() || SkillCombat.isSkillDamage()) return super.onDamageEntity(instance, attacker, target, source, amount);
        // Ignore self-damage
        if (attacker == target) return super.onDamageEntity(instance, attacker, target, source, amount);
        // The strike logic runs only when isInSlot holds for this attacker and instance.
        if (!isInSlot(attacker, instance))      return super.onDamageEntity(instance, attacker, target, source, amount);

        CompoundTag tag = instance.getOrCreateTag();
        // The first qualifying hit while stealthed ends stealth and removes its bonus and
        // concealment.
        if (tag.getBoolean(STEALTH_ACTIVE)) {
            tag.putBoolean(STEALTH_ACTIVE, false);
            AttributeInstance att = attacker instanceof ServerPlayer attackerPlayer
                    ? attackerPlayer.getAttribute(Attributes.ATTACK_DAMAGE) : null;
            if (att != null) att.removeModifier(KIRITSUGU_MURDERER);
            attacker.removeEffect(TensuraMobEffects.getReference(TensuraMobEffects.PRESENCE_CONCEALMENT));
            // Murder strike on the first hit out of stealth
            boolean killMastered = attacker instanceof net.minecraft.server.level.ServerPlayer killer && instance.isMastered(killer);
            // The strike adds 80, or 100 when mastered, as separate damage; the original hit
            // amount is left unchanged.
            float murderDmg = killMastered ? 100f : 80f;
            SkillShows.stealthKill(attacker, target);
            SkillCombat.hurt(attacker, target, murderDmg);
            // Stamping the timestamp makes the re-engage check in onPressed apply a full cooldown
            // after a strike.
            tag.putLong(STEALTH_LAST_USE, attacker.level().getGameTime());
            // Trigger activation cooldown now that the stealth session broke
            if (attacker instanceof ServerPlayer) {
                // 100 / 20 gives 5 s mastered and 200 / 20 gives 10 s otherwise, matching the
                // cooldown set when disengaging by hand.
                int killCdSecs = killMastered ? (int)(STEALTH_CD_MASTERED / 20L) : (int)(STEALTH_CD_NORMAL / 20L);
                List<Integer> killCdList = instance.getCooldownList();
                while (killCdList.size() < getModes(instance)) killCdList.add(0);
                instance.setCoolDown(killCdSecs, 2); // mode 2 = Stealth
            }
            if (attacker instanceof ServerPlayer attackerPlayer)
                attackerPlayer.displayClientMessage(
                        Component.literal("Stealth — Murder executed.")
                                .withStyle(s -> s.withColor(0x333333).withBold(true)), true);
            instance.markDirty();
        }
        return super.onDamageEntity(instance, attacker, target, source, amount);
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance,
                                 LivingEntity owner,
                                 DamageSource source,
                                 Changeable<Float> amount) {
        // Hit counting and backlash run only on the server.
        if (owner.level().isClientSide()) return super.onTakenDamage(instance, owner, source, amount);

        CompoundTag tag = instance.getOrCreateTag();
        int stacks = tag.getInt(TIME_ALTER_STACKS);
        if (stacks > 0) {
            // Every damage event taken while stacks are above zero counts toward backlash.
            int hits = tag.getInt(TIME_ALTER_HITS) + 1;
            if (hits >= 3) {
                // 3 hits = backlash — remove overdrive effects and enter cooldown
                endTimeAlter(instance, owner);
                // endTimeAlter has already zeroed the stacks, so if this 8-point magic self-damage
                // reaches onTakenDamage again, it is not counted as a hit.
                owner.hurt(owner.damageSources().magic(), 8f);
                if (owner instanceof ServerPlayer ownerPlayer)
                    ownerPlayer.displayClientMessage(
                            Component.literal("Time Alter — Backlash! Stacks reset.")
                                    .withStyle(s -> s.withColor(0xAA5555).withBold(true)), true);
            } else {
                // Below three hits the count is only stored; the third hit ends Time Alter through
                // endTimeAlter, which also clears the count.
                tag.putInt(TIME_ALTER_HITS, hits);
                instance.markDirty();
            }
        }
        return super.onTakenDamage(instance, owner, source, amount);
    }

}
