/*
 * An ultimate Tensura skill whose learning is gated on three mastered prerequisite skills, a
 * persisted death flag and a large magicule pool. While toggled it strips and blocks a fixed set
 * of debuffs. Four pressed modes either stamp buff expiry game times into the instance tag
 * (Electrification, Unbroken Faith), lend up to two of a target's skills for a limited time, or
 * pay health and magicule for a delayed area blast. Melee hits read those stamps in strike, and
 * all damage dealt while the skill is slotted gets a health-based multiplier. Forgetting the skill
 * removes loans, the Electrification effects and both stamps.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate;

import com.selvevel.dogshitskillsofdoomanddespair.skill.PlayerTickingSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillAim;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillCombat;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillFx;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillShows;
import com.selvevel.dogshitskillsofdoomanddespair.skill.unique.KingOfNoKillingSkill;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.data.TensuraEntityTags;
import io.github.manasmods.tensura.data.TensuraSkillTags;
import io.github.manasmods.tensura.event.TensuraSkillEvents;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DemonKingOfSalvationSkill extends Skill implements PlayerTickingSkill {

    /**
     * Instance-tag keys holding the absolute game time at which each buff ends. A missing key
     * reads as 0, so the buff counts as expired.
     */
    public static final String ELECTRIC_EXPIRY = "SalvationElectricExpiry";
    public static final String FAITH_EXPIRY = "SalvationFaithExpiry";
    public static final String SAVE_READY_AT = "SalvationSaveReadyAt";
    /**
     * Tag flag marking a borrowed skill instance. isLoan also requires the instance to be
     * temporary, so a normally learned skill is never treated as a loan.
     */
    public static final String LOANED = "TnbConstellation";

    public static final String DEATH_WITNESSED = "TnbSalvationDeath"; // PlayerPersisted flag required to acquire
    public static final int FAITH_TICKS = 500;    // 25 s of Unbroken Faith
    /**
     * Passed to setRemoveTime on each loaned instance and repeated in the chat message.
     */
    public static final int LOAN_SECONDS = 90;    // lifetime of bookmarked skills
    public static final int SAVE_COOLDOWN_TICKS = 1800;
    public static final double PROTECT_RANGE = 15.0;
    /**
     * Used both as the default acquiring cost and as the minimum magicule pool checked in
     * meetsRequirements.
     */
    public static final double ACQUIRE_COST = 2_500_000.0;

    /**
     * Mastery gain is multiplied by this when a mode is used while the skill is toggled on.
     */
    private static final double MASTERY_MULTIPLIER = 10.0;
    private static final double BOOKMARK_RANGE = 20.0;
    /**
     * Used as the box inflation in detonate, as its exact distance cut-off, and as the size passed
     * to the blast visual.
     */
    private static final double END_RADIUS = 12.0;
    private static final float END_COST = 0.4f;   // fraction of health and magicule spent by Salvation's End

    /**
     * Prerequisites are looked up by id in the registry, so an unregistered id makes mastered
     * return false instead of failing.
     */
    private static final ResourceLocation KING_ID = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "king_of_no_killing");
    private static final ResourceLocation THOUGHT_ACCELERATION_ID = ResourceLocation.fromNamespaceAndPath("tensura", "thought_acceleration");
    private static final ResourceLocation DEMON_LORD_HAKI_ID = ResourceLocation.fromNamespaceAndPath("tensura", "demon_lord_haki");
    /**
     * Id of the barrier modifier granted by save. addOrReplacePermanentModifier keys on it, so
     * repeated saves replace the barrier instead of stacking it.
     */
    private static final ResourceLocation BARRIER_ID = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "salvation_barrier");

    public DemonKingOfSalvationSkill() {
        super(Skill.SkillType.ULTIMATE);
    }

    @Override
    public int getMaxMastery() {
        return 12000;
    }

    @Override
    public MutableComponent getColoredName() {
        return SkillFx.gradient("The Demon King of Salvation", 0xFFF6E0, 0xC0183C, true);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "textures/skill/ultimate/demonkingofsalvation.png");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return SkillFx.description("The solitary watcher of light and darkness who shoulders every fatal ending so the story may continue.", 0xF0D8D8);
    }

    public double getDefaultAcquiringMagiculeCost() {
        return ACQUIRE_COST;
    }

    // ------------------------------------------------------------------
    // Acquisition
    // ------------------------------------------------------------------

    public boolean checkAcquiringRequirement(Player player, double currentCost) {
        // currentCost is ignored; the magicule check happens inside meetsRequirements. A
        // client-side Player never passes the ServerPlayer test.
        return player instanceof ServerPlayer serverPlayer && meetsRequirements(serverPlayer);
    }

    public boolean canLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return false;
        // Refuses if the player already holds this skill, so learning it twice through this path
        // is impossible.
        return !SkillUtils.hasSkill(player, this) && meetsRequirements(player);
    }

    public static boolean meetsRequirements(ServerPlayer player) {
        // All five conditions must hold. A missing "PlayerPersisted" compound reads as an empty
        // tag, so the death flag is then false.
        return mastered(player, KING_ID)
                && mastered(player, THOUGHT_ACCELERATION_ID)
                && mastered(player, DEMON_LORD_HAKI_ID)
                && player.getPersistentData().getCompound("PlayerPersisted").getBoolean(DEATH_WITNESSED)
                && TensuraStorages.getExistenceFrom(player).getMagicule() >= ACQUIRE_COST;
    }

    private static boolean mastered(ServerPlayer player, ResourceLocation id) {
        io.github.manasmods.manascore.skill.api.ManasSkill skill = SkillRegistry.SKILLS.get(id);
        // Null when no skill is registered under the id.
        return skill != null && SkillUtils.isSkillMastered(player, skill);
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        if (!entity.level().isClientSide() && entity instanceof ServerPlayer player) {
            player.displayClientMessage(Component.literal("The Demon King of Salvation mastered.")
                    .withStyle(style -> style.withColor(0xFFF6E0).withBold(true)), false);
        }
        super.onSkillMastered(instance, entity);
    }

    // ------------------------------------------------------------------
    // Activation gating + modes
    // ------------------------------------------------------------------

    private static boolean isActuallyLearned(ManasSkillInstance instance) {
        // A negative mastery is treated as not learned, which blocks toggling, interaction and
        // activation. canBorrow applies the same test to a target's skills.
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

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 4;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        // Cycles through modes 0 to 3 with wrap-around: forward from 3 goes to 0, and reverse from
        // 0 goes to 3. An out-of-range value also lands inside the range (forward from 7 gives 0,
        // reverse from -2 gives 3).
        return reverse ? (mode <= 0 ? 3 : mode - 1) : (mode >= 3 ? 0 : mode + 1);
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 0 -> "electrification";
            case 1 -> "unbroken_faith";
            case 2 -> "constellation_bookmark";
            case 3 -> "salvations_end";
            // Reached only for modes outside 0 to 3.
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        int color = switch (mode) {
            case 0 -> 0x9FD8FF;
            case 1 -> 0xFFF6E0;
            case 2 -> 0xE0C890;
            // Covers Salvation's End (mode 3) and any other value.
            default -> 0xE0304C;
        };
        // The parent name is copied, so restyling does not alter the component returned by super.
        return super.getModeName(instance, mode).copy()
                .withStyle(style -> style.withColor(color).withBold(true));
    }

    // ------------------------------------------------------------------
    // Watcher (toggle) — purge debuffs + watcher display
    // ------------------------------------------------------------------

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        if (!entity.level().isClientSide() && entity instanceof ServerPlayer player) {
            // Purges once right away, so listed effects disappear before the first playerTick.
            purge(player);
            SkillShows.watcher(player, true);
            say(player, "You watch over light and darkness.", 0xFFF6E0);
        }
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (!entity.level().isClientSide() && entity instanceof ServerPlayer player) {
            SkillShows.watcher(player, false);
            say(player, "The watcher closes his eyes.", 0xA09098);
        }
    }

    private static List<Holder<MobEffect>> purged() {
        // Rebuilt on every call. The same list drives both removal in purge and blocking in
        // onEffectAdded, so adding an effect here does both.
        return List.of(
                TensuraMobEffects.getReference(TensuraMobEffects.INSANITY),
                TensuraMobEffects.getReference(TensuraMobEffects.FEAR),
                TensuraMobEffects.getReference(TensuraMobEffects.SILENCE),
                TensuraMobEffects.getReference(TensuraMobEffects.CORROSION),
                TensuraMobEffects.getReference(TensuraMobEffects.MAGICULE_POISON));
    }

    private static void purge(LivingEntity entity) {
        for (Holder<MobEffect> effect : purged()) {
            if (entity.hasEffect(effect)) entity.removeEffect(effect);
        }
    }

    @Override
    public void playerTick(ManasSkillInstance instance, ServerPlayer player) {
        // Each tick while toggled, clears any listed effect already on the player, including ones
        // present before the toggle.
        if (instance.isToggled()) purge(player);
    }

    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source, Changeable<MobEffectInstance> effectHolder) {
        MobEffectInstance effect = effectHolder.get();
        // Returning false rejects the new effect. This applies only server side, only while
        // toggled, and only for effects in the purged list.
        if (!entity.level().isClientSide() && instance.isToggled() && effect != null) {
            for (Holder<MobEffect> blocked : purged()) {
                if (effect.getEffect().is(blocked)) return false;
            }
        }
        return super.onEffectAdded(instance, entity, source, effectHolder);
    }

    // ------------------------------------------------------------------
    // Derived blade powers + damage scaling (keyed by slotting)
    // ------------------------------------------------------------------

    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity attacker, LivingEntity target, DamageSource source, Changeable<Float> amount) {
        // Self-damage is skipped entirely, so no bonus or multiplier applies to it.
        if (!attacker.level().isClientSide() && attacker != target) {
            // Bonuses apply only to player-attack damage whose direct entity is the attacker, and
            // not while SkillCombat reports skill damage.
            if (!SkillCombat.isSkillDamage() && source.is(DamageTypes.PLAYER_ATTACK) && source.getDirectEntity() == attacker) {
                strike(instance, attacker, target, amount);
            }
            // The multiplier is applied after strike has added its flat bonuses, so they are
            // scaled too. At full health a 10-damage hit with mastered Faith becomes (10 + 60) ×
            // 1.35 = 94.5.
            if (isInSlot(attacker, instance)) {
                amount.set(amount.get() * damageMultiplier(attacker));
            }
        }
        return super.onDamageEntity(instance, attacker, target, source, amount);
    }

    /**
     * Adds the Unbroken Faith and Electrification bonus damage to a melee hit;
     * the electric arc also strips the target's barrier modifiers.
     */
    static void strike(ManasSkillInstance instance, LivingEntity attacker, LivingEntity target, Changeable<Float> amount) {
        CompoundTag tag = instance.getOrCreateTag();
        long now = attacker.level().getGameTime();
        boolean mastered = instance.isMastered(attacker);
        ItemStack held = attacker.getMainHandItem();
        // Faith counts only while its stamp is in the future and the main hand is empty or holds
        // an item in the swords tag.
        boolean bladed = now < tag.getLong(FAITH_EXPIRY) && (held.isEmpty() || held.is(ItemTags.SWORDS));

        // Each bonus has its own SkillFx.ready key and interval argument, so Faith and the arc are
        // rate-limited independently.
        if (bladed && SkillFx.ready(attacker, "TnbFaithHit", 10L)) {
            amount.set(amount.get() + (mastered ? 60.0f : 40.0f));
            // Magic interference for 80 ticks at amplifier 1, with ambient off, particles hidden
            // and the icon shown.
            target.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.MAGIC_INTERFERENCE), 80, 1, false, false, true));
            SkillShows.faithHit(target);
        }
        // The arc needs an empty hand, or a sword with Faith active. With only Electrification
        // running, a sword hit gets no arc. An unmastered empty-hand hit with both buffs gains 40
        // + 25 = 65.
        if (now < tag.getLong(ELECTRIC_EXPIRY) && (held.isEmpty() || bladed) && SkillFx.ready(attacker, "TnbArcHit", 20L)) {
            amount.set(amount.get() + (mastered ? 40.0f : 25.0f));
            stripBarrier(target);
            SkillShows.arcStrike(attacker, target);
        }
    }

    /** Removes all multilayer barrier modifiers, or else all magic barrier modifiers. */
    private static void stripBarrier(LivingEntity target) {
        AttributeInstance multilayer = target.getAttribute(TensuraAttributes.MULTILAYER_BARRIER);
        if (multilayer != null && !multilayer.getModifiers().isEmpty()) {
            // Removes every modifier on the attribute, whatever its source. The return leaves the
            // magic barrier intact whenever a multilayer barrier was present.
            multilayer.removeModifiers();
            return;
        }
        AttributeInstance magic = target.getAttribute(TensuraAttributes.MAGIC_BARRIER);
        if (magic != null && !magic.getModifiers().isEmpty()) magic.removeModifiers();
    }

    public static float damageMultiplier(LivingEntity entity) {
        // Max health is floored at 1 to avoid dividing by zero. below is 0 at half health or more
        // and rises to 1 at zero health, so the multiplier ranges from 1.35 to 1.85. At 25%
        // health, below = (0.5 − 0.25) / 0.5 = 0.5, giving 1.6.
        float ratio = entity.getHealth() / Math.max(1.0f, entity.getMaxHealth());
        float below = Math.max(0.0f, Math.min(1.0f, (0.5f - ratio) / 0.5f));
        return 1.35f + 0.5f * below;
    }

    // ------------------------------------------------------------------
    // Modes
    // ------------------------------------------------------------------

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;
        // Cooldowns are tracked per mode, so one mode on cooldown does not block the others.
        if (instance.onCoolDown(mode)) return;

        List<Integer> cooldowns = instance.getCooldownList();
        while (cooldowns.size() < getModes(instance)) cooldowns.add(0);

        boolean mastered = instance.isMastered(player);
        boolean used;
        int cooldown;
        switch (mode) {
            case 0 -> {
                used = electrification(instance, player, mastered);
                cooldown = 45;
            }
            case 1 -> {
                used = unbrokenFaith(instance, player);
                cooldown = 35;
            }
            case 2 -> {
                used = bookmark(player);
                cooldown = mastered ? 25 : 40;
            }
            case 3 -> {
                used = salvationsEnd(player, mastered);
                cooldown = mastered ? 70 : 90;
            }
            default -> {
                return;
            }
        }
        // A failed use, such as Bookmark with no valid target, sets no cooldown and grants no
        // mastery. Electrification, Unbroken Faith and Salvation's End always report success.
        if (!used) return;

        instance.setCoolDown(cooldown, mode);
        double gain = player.getAttributeValue(TensuraAttributes.ABILITY_MASTERY_GAIN);
        // While toggled the gain is ten times the attribute value. For example, a gain of 2 yields
        // 20 points.
        instance.addMasteryPoint(player, instance.isToggled() ? gain * MASTERY_MULTIPLIER : gain);
        instance.markDirty();
    }

    /** Duration of Electrification in ticks, longer once mastered. */
    public static int electricTicks(boolean mastered) {
        // 600 or 400 ticks, which is 30 or 20 seconds at 20 ticks per second. onForgetSkill reuses
        // the mastered value when removing the effects.
        return mastered ? 600 : 400;
    }

    private boolean electrification(ManasSkillInstance instance, ServerPlayer player, boolean mastered) {
        int ticks = electricTicks(mastered);
        // Recasting overwrites the stamp, so the duration restarts rather than stacks.
        instance.getOrCreateTag().putLong(ELECTRIC_EXPIRY, player.level().getGameTime() + ticks);
        // Speed at amplifier 5 and jump boost at amplifier 2. onForgetSkill matches these
        // amplifiers when removing the effects.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, ticks, 5, false, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.JUMP, ticks, 2, false, false, true));
        SkillShows.electrification(player);
        return true;
    }

    private boolean unbrokenFaith(ManasSkillInstance instance, ServerPlayer player) {
        // Only the expiry is stored; the actual bonus is applied per hit in strike.
        instance.getOrCreateTag().putLong(FAITH_EXPIRY, player.level().getGameTime() + FAITH_TICKS);
        SkillShows.unbrokenFaith(player);
        return true;
    }

    // ------------------------------------------------------------------
    // Constellation Bookmark — time-limited copies of a target's skills
    // ------------------------------------------------------------------

    private boolean bookmark(ServerPlayer player) {
        LivingEntity target = SkillAim.target(player, BOOKMARK_RANGE);
        if (target == null) {
            say(player, "Bookmark: no one to read.", 0xA09098);
            return false;
        }
        if (target.getType().is(TensuraEntityTags.NO_SKILL_PLUNDER)) {
            say(player, "Bookmark: this story cannot be copied.", 0xA09098);
            return false;
        }
        List<ManasSkillInstance> candidates = new ArrayList<>();
        // Candidates come from the skills listed by KingOfNoKillingSkill.shownSkills for the
        // target, filtered by canBorrow.
        for (ManasSkillInstance known : KingOfNoKillingSkill.shownSkills(target)) {
            if (canBorrow(player, known)) candidates.add(known);
        }
        if (candidates.isEmpty()) {
            say(player, "Bookmark: nothing here you can borrow.", 0xA09098);
            return false;
        }
        // Earlier loans are dropped once at least one candidate exists. This happens before the
        // plunder events run, so they are gone even if no new loan is learned.
        removeLoans(player);

        List<ManasSkillInstance> loans = new ArrayList<>();
        // Picks at random without replacement, taking at most two. The plunder event may veto a
        // pick (isFalse) or swap the skill through the Changeable. Picks whose resulting skill the
        // player already owns are skipped.
        while (loans.size() < 2 && !candidates.isEmpty()) {
            ManasSkillInstance chosen = candidates.remove(player.getRandom().nextInt(candidates.size()));
            Changeable<ManasSkill> copied = Changeable.of(chosen.getSkill());
            if (TensuraSkillEvents.SKILL_PLUNDER.invoker().plunder(target, player, false, copied).isFalse()) continue;
            io.github.manasmods.manascore.skill.api.ManasSkill skill = copied.get();
            if (skill == null || SkillUtils.getSkillOrNull(player, skill) != null) continue;

            ManasSkillInstance loan = skill.createDefaultInstance();
            loan.setRemoveTime(LOAN_SECONDS);
            loan.getOrCreateTag().putBoolean(LOANED, true);
            // Each loan expires after LOAN_SECONDS, carries the LOANED flag, and is tagged to cost
            // no magicule.
            loan.getOrCreateTag().putBoolean("NoMagiculeCost", true);
            // Only loans that SkillHelper.learnSkill accepted are counted and announced.
            if (SkillHelper.learnSkill(player, loan)) loans.add(loan);
        }
        if (loans.isEmpty()) {
            say(player, "Bookmark: the page would not turn.", 0xA09098);
            return false;
        }
        SkillShows.constellationBookmark(player, target);
        MutableComponent text = Component.literal("Bookmarked ");
        for (int i = 0; i < loans.size(); i++) {
            // Joins the names with " and ", for example "Bookmarked A and B".
            if (i > 0) text.append(" and ");
            text.append(loans.get(i).getChatDisplayName(true));
        }
        player.sendSystemMessage(text.append(" for " + LOAN_SECONDS + "s. Slot them to use them.")
                .withStyle(style -> style.withColor(0xFFF6E0)));
        return true;
    }

    private static boolean canBorrow(ServerPlayer player, ManasSkillInstance known) {
        // Temporary and not-yet-learned (negative mastery) skills are excluded. So are non-Tensura
        // Skill objects, types other than common, extra, intrinsic or unique, this mod's own
        // namespace, and anything tagged NO_PLUNDERING.
        if (known.isTemporarySkill() || known.getMastery() < 0) return false;
        if (!(known.getSkill() instanceof Skill skill)) return false;
        Skill.SkillType type = skill.getType();
        if (type != Skill.SkillType.COMMON && type != Skill.SkillType.EXTRA
                && type != Skill.SkillType.INTRINSIC && type != Skill.SkillType.UNIQUE) return false;
        if (known.getSkillId().getNamespace().equals("tensuranobuenoskills")) return false;
        if (known.is(TensuraSkillTags.NO_PLUNDERING)) return false;
        ManasSkillInstance owned = SkillUtils.getSkillOrNull(player, skill);
        // A skill the player holds only as a loan stays borrowable, because removeLoans clears it
        // before the new loans are learned.
        return owned == null || isLoan(owned);
    }

    public static boolean isLoan(ManasSkillInstance instance) {
        return instance.isTemporarySkill() && instance.getOrCreateTag().getBoolean(LOANED);
    }

    private static void removeLoans(LivingEntity entity) {
        // Iterates over a copy because forgetSkill changes the learned collection during the loop.
        for (ManasSkillInstance known : new ArrayList<>(SkillAPI.getSkillsFrom(entity).getLearnedSkills())) {
            if (isLoan(known)) SkillAPI.getSkillsFrom(entity).forgetSkill(known.getSkill());
        }
    }

    // ------------------------------------------------------------------
    // Salvation's End — delayed blast that saves allies and crushes enemies
    // ------------------------------------------------------------------

    private boolean salvationsEnd(ServerPlayer player, boolean mastered) {
        // Spends 40% of current health, floored at 1 so the cost cannot kill: 20 health becomes
        // 12, and 1.5 becomes 1. Magicule drops to 60% with no floor.
        player.setHealth(Math.max(1.0f, player.getHealth() * (1.0f - END_COST)));
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        existence.setMagicule(existence.getMagicule() * (1.0 - END_COST));
        existence.markDirty();

        ServerLevel level = player.serverLevel();
        // The position is captured at cast time, so the blast lands there even if the player moves
        // away.
        Vec3 center = player.position();
        SkillShows.salvationsEnd(player, END_RADIUS);
        // Detonation is deferred through SkillFx.later and skipped if SkillCombat.stillCasting
        // fails. The costs and the cooldown are paid either way.
        SkillFx.later(20, () -> {
            if (!SkillCombat.stillCasting(player, level)) return;
            detonate(player, center, mastered ? 350.0f : 250.0f);
        });
        return true;
    }

    /** Saves allies in range; damages, knocks back and debuffs valid enemies. */
    private static void detonate(ServerPlayer player, Vec3 center, float damage) {
        // The inflated box is a coarse search; the distance test then keeps only entities within a
        // true sphere of END_RADIUS.
        for (LivingEntity target : player.level().getEntitiesOfClass(LivingEntity.class,
                new AABB(center, center).inflate(END_RADIUS),
                e -> e != player && e.isAlive() && !e.isSpectator() && e.position().distanceTo(center) <= END_RADIUS)) {
            // Allies are checked first, so they are always saved and never damaged, whatever
            // isValidTarget would say.
            if (isAlly(player, target)) {
                save(target);
                continue;
            }
            if (!SkillCombat.isValidTarget(player, target)) continue;
            // Invulnerability frames are cleared so a recent hit does not swallow the blast
            // damage.
            target.invulnerableTime = 0;
            // Knockback and debuffs apply only if the hurt call succeeded.
            if (!SkillCombat.hurt(player, target, damage)) continue;
            // The vector points from the target toward the center, which vanilla knockback turns
            // into a push away from the center. hurtMarked makes the new velocity sync to clients.
            target.knockback(2.2, center.x - target.getX(), center.z - target.getZ());
            target.hurtMarked = true;
            // Oppression and paralysis for 80 ticks each, at amplifier 0.
            target.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.OPPRESSION), 80, 0, false, false, true));
            target.addEffect(new MobEffectInstance(
                    TensuraMobEffects.getReference(TensuraMobEffects.PARALYSIS), 80, 0, false, false, true));
        }
    }

    /** Mercy: dispel harmful effects, heal to full, and grant a multilayer barrier. */
    private static void save(LivingEntity ally) {
        // Iterates over a copy because removeEffect changes the active effects during the loop.
        // Only effects in the HARMFUL category are removed.
        for (MobEffectInstance effect : new ArrayList<>(ally.getActiveEffects())) {
            if (effect.getEffect().value().getCategory() == MobEffectCategory.HARMFUL) {
                ally.removeEffect(effect.getEffect());
            }
        }
        ally.setHealth(ally.getMaxHealth());
        AttributeInstance barrier = ally.getAttribute(TensuraAttributes.MULTILAYER_BARRIER);
        if (barrier != null) {
            // Adds a barrier equal to the ally's max health; for example, an ally with 40 max
            // health gets 40 barrier.
            barrier.addOrReplacePermanentModifier(new AttributeModifier(
                    BARRIER_ID, ally.getMaxHealth(), AttributeModifier.Operation.ADD_VALUE));
        }
        SkillShows.saved(ally);
    }

    public static boolean isAlly(LivingEntity user, LivingEntity other) {
        // The user is never their own ally. Otherwise the checks run in order: team alliance, then
        // a pet whose owner UUID matches the user, then subordinate or ally status from
        // SubordinateHelper.
        if (other == user) return false;
        if (other.isAlliedTo(user)) return true;
        if (other instanceof OwnableEntity pet
                && user.getUUID().equals(pet.getOwnerUUID())) return true;
        return SubordinateHelper.isSubordinate(user, other)
                || SubordinateHelper.isAlly(user, other);
    }

    // ------------------------------------------------------------------
    // Removal
    // ------------------------------------------------------------------

    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // The parent cleanup runs first; the remaining cleanup runs only server side.
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide()) return;
        removeLoans(entity);
        CompoundTag tag = instance.getOrCreateTag();
        long now = entity.level().getGameTime();
        // Effects are removed only while Electrification is still running. The mastered duration
        // is passed as the bound because the stamp does not record whether the cast was mastered.
        if (tag.getLong(ELECTRIC_EXPIRY) > now) {
            SkillCombat.removeTimedEffect(entity, MobEffects.MOVEMENT_SPEED, 5, electricTicks(true));
            SkillCombat.removeTimedEffect(entity, MobEffects.JUMP, 2, electricTicks(true));
        }
        // Both stamps are zeroed, so a skill instance that is relearned starts with no active
        // buffs.
        tag.putLong(ELECTRIC_EXPIRY, 0L);
        tag.putLong(FAITH_EXPIRY, 0L);
    }

    private static void say(ServerPlayer player, String text, int color) {
        // Passing true sends the message to the action bar rather than to chat.
        player.displayClientMessage(Component.literal(text)
                .withStyle(style -> style.withColor(color)), true);
    }
}
