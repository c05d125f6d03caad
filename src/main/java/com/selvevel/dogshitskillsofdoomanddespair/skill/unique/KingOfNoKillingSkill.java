/*
 * Implements a player skill with three keyed modes and a passive guard that runs while toggled.
 * onPressed sends the chosen mode to characterProfile, bookmark or windAndWhiteStar, and only a
 * cast that returns true sets that mode's cooldown and grants mastery. While toggled, playerTick,
 * onEffectAdded and onTakenDamage keep mind effects off and trade magicules for part of large
 * hits. onDamageEntity scales damage from any skill marked as a Bookmark loan. State lives in
 * three places: the target's persistent data for Profile, the loan's own tag for Bookmark, and
 * this skill's instance tag for the Wind expiry that onForgetSkill checks when cleaning up.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skill.unique;

import com.selvevel.dogshitskillsofdoomanddespair.TensuraNoBuenoSkills;
import com.selvevel.dogshitskillsofdoomanddespair.skill.PlayerTickingSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillAim;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillCombat;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillFx;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillShows;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The King of No Killing, a unique skill with three modes: Character
 * Profile, Bookmark, and Wind and the White Star.
 *
 * <p>While toggled, the Fourth Wall keeps mind effects away and absorbs
 * part of any hit above a quarter of max health by spending magicules.
 * Damage dealt through borrowed skills is reduced.
 */
public class KingOfNoKillingSkill extends Skill implements PlayerTickingSkill {
    /**
     * Keys written into a profiled target's persistent data: the game tick at which the reading
     * ends, and the extra-damage fraction (0.15, or 0.20 when mastered).
     */
    public static final String PROFILE_UNTIL = "TnbProfileUntil";
    public static final String PROFILE_BONUS = "TnbProfileBonus";
    /**
     * Key in this skill's own instance tag holding the game tick at which the Wind buffs end;
     * onForgetSkill compares it with the current time.
     */
    public static final String WIND_EXPIRY = "KingWindExpiry";
    // Marks a temporary skill as a Bookmark loan.
    public static final String BORROWED = "TnbBorrowed";

    /**
     * Scales the user's ability mastery gain attribute into the points added per successful cast,
     * so an attribute value of 2 gives 10 points.
     */
    private static final double MASTERY_MULTIPLIER = 5.0;

    /**
     * A hit is only touched above this fraction of max health, and at most BURST_REDUCTION of that
     * hit can be absorbed.
     */
    private static final float BURST_THRESHOLD = 0.25f;
    private static final float BURST_REDUCTION = 0.40f;

    /**
     * Magicules spent per point of absorbed damage, so 500 magicules can cover at most 5 damage.
     */
    private static final double MAGICULE_PER_DAMAGE = 100.0;

    /**
     * Aim range in blocks and profile length in ticks: 20 * 15 is 300 ticks, the 15 seconds the
     * chat line reports.
     */
    private static final double PROFILE_RANGE = 20.0;
    private static final int PROFILE_TICKS = 20 * 15;
    private static final double BOOKMARK_RANGE = 12.0;
    // Before mastery, targets above this multiple of the user's EP cannot be bookmarked.
    private static final double BOOKMARK_EP_LIMIT = 1.5;
    /**
     * Multiplier on damage from a borrowed skill, so a 10-point hit becomes 7.
     */
    private static final float BORROWED_DAMAGE = 0.70f;

    /**
     * Wind buff length (200 ticks, 10 seconds) and the farthest the dash may travel, in blocks.
     */
    private static final int WIND_TICKS = 20 * 10;
    private static final double DASH_RANGE = 10.0;

    /**
     * Reflective accessor cached for all instances after the first successful lookup; the flag
     * below stops every later lookup once any lookup or call throws.
     */
    private static Method abilityOfSource;
    private static boolean abilityLookupFailed;

    public KingOfNoKillingSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public int getMaxMastery() {
        return 5000;
    }

    @Override
    public MutableComponent getColoredName() {
        return SkillFx.gradient("The King of No Killing", 0xF4ECD8, 0x7FD6FF, true);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills",
                "textures/skill/ultimate/kingofnokilling.png");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return SkillFx.description("A reader who knows every line of the tragedy, yet refuses to stain his hands with the blood of its characters.",
                0xD8E8F0);
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        // The message goes out only on the server and only to players; the false flag sends it to
        // chat rather than the action bar.
        if (!entity.level().isClientSide() && entity instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.literal("The King of No Killing mastered.")
                    .withStyle(s -> s.withColor(0x7FD6FF).withBold(true)), false);
        }
        super.onSkillMastered(instance, entity);
    }

    /**
     * Shared gate for toggling, interacting and activating, so an instance with negative mastery
     * can do none of them.
     */
    private static boolean isActuallyLearned(ManasSkillInstance instance) {
        // A negative mastery marks an instance that is not actually learned.
        return instance.getMastery() >= 0.0d;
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
        return 3;
    }

    /**
     * Cycles through the three modes with wrap-around: forward from 2 gives 0, and backward from 0
     * gives 2.
     */
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverseDirection) {
        if (reverseDirection) {
            return mode <= 0 ? 2 : mode - 1;
        }
        return mode >= 2 ? 0 : mode + 1;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // These ids follow the mode numbers used in onPressed's switch; out-of-range modes fall
        // back to the parent's id.
        return switch (mode) {
            case 0 -> "character_profile";
            case 1 -> "bookmark";
            case 2 -> "wind_and_white_star";
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        // Per-mode name colors.
        int modeColor = switch (mode) {
            case 0 -> 0xF4ECD8;
            case 1 -> 0xC8B890;
            // Mode 2 and any out-of-range mode share the light blue.
            default -> 0x7FD6FF;
        };
        return super.getModeName(instance, mode).copy()
                .withStyle(s -> s.withColor(modeColor).withBold(true));
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // Client side and non-player holders are ignored. Turning on clears any mind effect
        // already present before showing the wall's visuals and message.
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer sp)) return;
        purgeMind(sp);
        SkillShows.fourthWall(sp, true);
        say(sp, "The Fourth Wall rises.", 0x7FD6FF);
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer sp)) return;
        SkillShows.fourthWall(sp, false);
        say(sp, "The Fourth Wall falls.", 0xA09880);
    }

    // --- The Fourth Wall: mind effects kept away while the skill is toggled.
    private static List<Holder<MobEffect>> mindEffects() {
        // The list is built afresh on each call; the two Tensura effects are resolved through
        // getReference so they can be compared as holders, like the vanilla ones.
        return List.of(
                TensuraMobEffects.getReference(TensuraMobEffects.INSANITY),
                TensuraMobEffects.getReference(TensuraMobEffects.FEAR),
                MobEffects.BLINDNESS,
                MobEffects.DARKNESS,
                MobEffects.CONFUSION);
    }

    private static void purgeMind(LivingEntity entity) {
        for (Holder<MobEffect> mindEffect : mindEffects()) {
            // Checks before removing, so only effects actually present are touched.
            if (entity.hasEffect(mindEffect)) entity.removeEffect(mindEffect);
        }
    }

    // While toggled, mind effects are purged on every player tick.
    @Override
    public void playerTick(ManasSkillInstance instance, ServerPlayer player) {
        if (instance.isToggled()) purgeMind(player);
    }

    // While toggled, a mind effect being added is refused outright.
    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source,
                                 Changeable<MobEffectInstance> effectHolder) {
        MobEffectInstance effect = effectHolder.get();
        // Refusal needs the incoming effect's holder to match one of mindEffects; returning false
        // rejects it, and anything else goes on to the parent.
        if (!entity.level().isClientSide() && instance.isToggled() && effect != null) {
            for (Holder<MobEffect> mindEffect : mindEffects()) {
                if (effect.getEffect().is(mindEffect)) return false;
            }
        }
        return super.onEffectAdded(instance, entity, source, effectHolder);
    }

    @Override
    public boolean onTakenDamage(ManasSkillInstance instance, LivingEntity owner,
                                 DamageSource source, Changeable<Float> amount) {
        // On the client the hit is left as is and true is returned, skipping both the absorb and
        // the parent hook.
        if (owner.level().isClientSide()) return true;
        // While toggled, hits above a quarter of max health are partly
        // absorbed by spending magicules.
        if (instance.isToggled() && owner instanceof ServerPlayer sp
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            float max = owner.getMaxHealth();
            // Example: max health 40 gives a threshold of 10. A 20-damage hit offers 8 to absorb,
            // but 500 magicules cover only 5, so the hit drops to 15 and magicules fall to 0. A
            // hit of exactly 10 is not touched.
            if (amount.get() > max * BURST_THRESHOLD) {
                IExistence existence = TensuraStorages.getExistenceFrom(sp);
                double magicules = existence.getMagicule();
                float burst = (float) Math.min(amount.get() * BURST_REDUCTION,
                        magicules / MAGICULE_PER_DAMAGE);
                // With zero magicules burst is 0, so nothing changes and no message is shown.
                if (burst > 0f) {
                    amount.set(amount.get() - burst);
                    // The clamp keeps magicules from going below zero through float rounding;
                    // markDirty then flags the storage as changed.
                    existence.setMagicule(Math.max(0.0, magicules - burst * MAGICULE_PER_DAMAGE));
                    existence.markDirty();
                    SkillShows.fourthWallHolds(sp);
                    say(sp, "The Fourth Wall absorbs " + Math.round(burst) + " damage.", 0x7FD6FF);
                }
            }
        }
        return super.onTakenDamage(instance, owner, source, amount);
    }

    // Damage dealt through a borrowed skill is reduced.
    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity attacker, LivingEntity target,
                                  DamageSource source, Changeable<Float> amount) {
        if (!attacker.level().isClientSide()) {
            // This hook does not check the toggle: any damage whose source carries a borrowed
            // skill instance is cut, whether or not the Fourth Wall is up.
            ManasSkillInstance ability = abilityOf(source);
            if (ability != null && isBorrowed(ability)) {
                amount.set(amount.get() * BORROWED_DAMAGE);
            }
        }
        return super.onDamageEntity(instance, attacker, target, source, amount);
    }

    // The skill behind a damage source is looked up reflectively. If the
    // lookup fails once, it is not retried and a warning is logged.
    private static ManasSkillInstance abilityOf(DamageSource source) {
        // Once set, the flag stays set for as long as the class is loaded, so the borrowed-damage
        // cut stays off from then on.
        if (abilityLookupFailed) return null;
        try {
            // The method is looked up on the runtime class of the first source seen and reused for
            // every later source.
            if (abilityOfSource == null) {
                abilityOfSource = source.getClass().getMethod("tensura$getAbilityInstance");
            }
            // Any result that is not a skill instance, null included, counts as no skill.
            return abilityOfSource.invoke(source) instanceof ManasSkillInstance found ? found : null;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            abilityLookupFailed = true;
            TensuraNoBuenoSkills.LOGGER.warn(
                    "Bookmark cannot weaken borrowed skills: damage source lookup failed", e);
            return null;
        }
    }

    /** A borrowed skill: temporary, and wearing the mark Bookmark stamped on arrival. */
    public static boolean isBorrowed(ManasSkillInstance instance) {
        // Both parts are needed: the tag alone does not count unless the instance is also
        // temporary.
        return instance.isTemporarySkill()
                && instance.getOrCreateTag().getBoolean(BORROWED);
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer sp)) {
            return;
        }
        // A mode on cooldown does nothing. The cooldown list is padded with zeros to one entry per
        // mode, three here, so every mode index used below has a slot.
        if (instance.onCoolDown(mode)) return;
        List<Integer> list = instance.getCooldownList();
        while (list.size() < getModes(instance)) list.add(0);
        boolean mastered = instance.isMastered(sp);
        int cooldownSeconds = 0;
        // Each case sets its cooldown in seconds and yields whether the cast happened: 15 s for
        // Profile, 45 s for Bookmark (30 s mastered), and 30 s for Wind.
        boolean cast = switch (mode) {
            case 0 -> {
                cooldownSeconds = mastered ? 15 : 15;
                yield characterProfile(sp, mastered);
            }
            case 1 -> {
                cooldownSeconds = mastered ? 30 : 45;
                yield bookmark(sp, mastered);
            }
            case 2 -> {
                cooldownSeconds = 30;
                yield windAndWhiteStar(instance, sp, mastered);
            }
            default -> false;
        };
        // A failed cast, such as no target or a refused copy, sets no cooldown and gives no
        // mastery, so the player can try again at once.
        if (!cast) return;
        instance.setCoolDown(cooldownSeconds, mode);
        double gain = sp.getAttributeValue(TensuraAttributes.ABILITY_MASTERY_GAIN);
        instance.addMasteryPoint(sp, gain * MASTERY_MULTIPLIER);
        instance.markDirty();
    }

    // --- Character Profile: shows the target's stats and skills and marks
    // them to take extra damage for a while.
    private boolean characterProfile(ServerPlayer sp, boolean mastered) {
        // Returns false with a message when nothing is aimed at within 20 blocks.
        LivingEntity target = SkillAim.target(sp, PROFILE_RANGE);
        if (target == null) {
            say(sp, "Character Profile: no one to read.", 0xA09880);
            return false;
        }
        float extra = mastered ? 0.20f : 0.15f;
        // Expiry is stored as an absolute game tick, so at time 1000 the reading lasts until tick
        // 1300. Glowing runs for the same 300 ticks, with its ambient and particle flags off.
        target.getPersistentData().putLong(PROFILE_UNTIL, target.level().getGameTime() + PROFILE_TICKS);
        target.getPersistentData().putFloat(PROFILE_BONUS, extra);
        target.addEffect(new MobEffectInstance(
                MobEffects.GLOWING, PROFILE_TICKS, 0, false, false));

        SkillShows.characterProfile(sp, target);

        // Stats are read from the target's existence storage and attributes; an attribute the
        // target lacks prints as 0.
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        line(sp, Component.literal("--- Character Profile: ")
                .append(target.getDisplayName()).append(" ---"), 0xF4ECD8);
        line(sp, Component.literal("EP: " + number(existence.getEP())
                + "   Magicules: " + number(existence.getMagicule())), 0x7FD6FF);
        line(sp, Component.literal("Barriers: multilayer "
                + attribute(target, TensuraAttributes.MULTILAYER_BARRIER)
                + ", physical " + attribute(target, TensuraAttributes.PHYSICAL_BARRIER)
                + ", magic " + attribute(target, TensuraAttributes.MAGIC_BARRIER)), 0xC8B890);
        MutableComponent skills = Component.literal("Skills: ");
        int shown = 0;
        // At most 12 skills are listed. The 13th triggers the trailing ellipsis and stops the
        // loop, so exactly 12 skills print without one.
        for (ManasSkillInstance skill : shownSkills(target)) {
            if (shown == 12) {
                skills.append(", ...");
                break;
            }
            if (shown++ > 0) skills.append(", ");
            skills.append(skill.getChatDisplayName(false));
        }
        // An empty list prints "none".
        if (shown == 0) skills.append("none");
        line(sp, skills, 0xD8D8D8);
        line(sp, Component.literal("Reading holds for 15s: +"
                + Math.round(extra * 100) + "% damage taken."), 0xA09880);
        return true;
    }

    /**
     * The target's visible skills: learned skills with non-negative mastery,
     * limited to slotted ones when the target is a player.
     */
    public static List<ManasSkillInstance> shownSkills(LivingEntity target) {
        List<ManasSkillInstance> shown = new ArrayList<>();
        // Non-Tensura skills and negative-mastery instances are skipped. For players only slotted
        // skills count, while other entities show every remaining learned skill.
        for (ManasSkillInstance skill : SkillAPI.getSkillsFrom(target).getLearnedSkills()) {
            if (!(skill.getSkill() instanceof Skill tensuraSkill)) continue;
            if (skill.getMastery() < 0.0d) continue;
            if (!(target instanceof Player) || tensuraSkill.isInSlot(target, skill)) {
                shown.add(skill);
            }
        }
        return shown;
    }

    private static String attribute(LivingEntity target, Holder<Attribute> holder) {
        AttributeInstance instance = target.getAttribute(holder);
        return instance == null ? "0" : number(instance.getValue());
    }

    private static String number(double value) {
        // Rounds to the nearest whole number and groups thousands with commas under the root
        // locale, so 1234567.8 becomes 1,234,568.
        return String.format(Locale.ROOT, "%,d", Math.round(value));
    }

    // --- Bookmark: one random skill of the target, learned as a temporary copy.
    private boolean bookmark(ServerPlayer sp, boolean mastered) {
        LivingEntity target = SkillAim.target(sp, BOOKMARK_RANGE);
        if (target == null) {
            say(sp, "Bookmark: no one to read.", 0xA09880);
            return false;
        }
        // Checks run in order: entity tag, EP limit, candidate list, plunder event, duplicate
        // check. Each refusal returns false, so no cooldown is set.
        if (target.getType().is(TensuraEntityTags.NO_SKILL_PLUNDER)) {
            say(sp, "Bookmark: this story cannot be copied.", 0xA09880);
            return false;
        }
        double mine = TensuraStorages.getExistenceFrom(sp).getEP();
        // Unmastered example: with 1000 EP the user can read targets up to 1500 EP, and a 1600 EP
        // target is refused. Mastery lifts the limit.
        if (!mastered && TensuraStorages.getExistenceFrom(target).getEP() > mine * BOOKMARK_EP_LIMIT) {
            say(sp, "Bookmark: their story is still beyond you.", 0xA09880);
            return false;
        }
        List<ManasSkillInstance> candidates = new ArrayList<>();
        for (ManasSkillInstance skill : shownSkills(target)) {
            if (canBorrow(sp, skill)) candidates.add(skill);
        }
        if (candidates.isEmpty()) {
            say(sp, "Bookmark: nothing here you can borrow.", 0xA09880);
            return false;
        }
        // One candidate is picked uniformly with the player's random source.
        ManasSkillInstance page = candidates.get(sp.getRandom().nextInt(candidates.size()));
        // The plunder event may cancel the copy or change the copied skill.
        Changeable<ManasSkill> plundered = Changeable.of(page.getSkill());
        if (TensuraSkillEvents.SKILL_PLUNDER.invoker()
                .plunder(target, sp, false, plundered).isFalse()) {
            return false;
        }
        ManasSkill borrowed = plundered.get();
        // Checked again after the event, because the event may have swapped in null or a skill the
        // user already has.
        if (borrowed == null || SkillUtils.getSkillOrNull(sp, borrowed) != null) {
            return false;
        }

        // When mastered, the bookmark reads for ninety seconds -- longer.
        int seconds = bookmarkSeconds(mastered);
        removeBorrowed(sp); // one loan at a time
        // The previous loan is forgotten before learnSkill runs, so if learning fails the user is
        // left with no loan at all.
        ManasSkillInstance loan = borrowed.createDefaultInstance();
        // The copy is built from the skill itself, not from the target's instance, and
        // setRemoveTime gives it 60 or 90 seconds.
        loan.setRemoveTime(seconds);
        loan.getOrCreateTag().putBoolean(BORROWED, true);
        // Learning the loan costs no magicules.
        loan.getOrCreateTag().putBoolean("NoMagiculeCost", true);
        if (!SkillHelper.learnSkill(sp, loan)) {
            say(sp, "Bookmark: the page would not turn.", 0xA09880);
            return false;
        }
        SkillShows.bookmark(sp, target);
        line(sp, Component.literal("Bookmarked ").append(loan.getChatDisplayName(true))
                .append(" for " + seconds + "s. Slot it to use it."), 0xF4ECD8);
        return true;
    }

    public static int bookmarkSeconds(boolean mastered) {
        return mastered ? 90 : 60;
    }

    private static boolean canBorrow(ServerPlayer sp, ManasSkillInstance skill) {
        // Temporary skills, including loans held by others, and negative-mastery instances are
        // never candidates.
        if (skill.isTemporarySkill() || skill.getMastery() < 0.0d) return false;
        if (!(skill.getSkill() instanceof Skill tensuraSkill)) return false;
        SkillType type = tensuraSkill.getType();
        // Only common, extra and intrinsic skills can be borrowed.
        if (type != SkillType.COMMON && type != SkillType.EXTRA && type != SkillType.INTRINSIC) {
            return false;
        }
        // Skills tagged against plundering are excluded before the plunder event gets a say.
        if (skill.is(TensuraSkillTags.NO_PLUNDERING)) return false;
        // never re-lend what the borrower already keeps
        return SkillUtils.getSkillOrNull(sp, tensuraSkill) == null;
    }

    private static void removeBorrowed(LivingEntity entity) {
        // Walks a copy of the learned list, so forgetting skills inside the loop does not change
        // the collection being iterated.
        for (ManasSkillInstance skill : new ArrayList<>(SkillAPI.getSkillsFrom(entity).getLearnedSkills())) {
            if (isBorrowed(skill)) {
                // Every borrowed skill is removed, not just the newest.
                SkillAPI.getSkillsFrom(entity).forgetSkill(skill.getSkill());
            }
        }
    }

    // --- Wind and the White Star: short buffs, then a forward dash that
    // strikes everything along its path.
    private boolean windAndWhiteStar(ManasSkillInstance instance, ServerPlayer sp, boolean mastered) {
        // Amplifiers 3, 2 and 2 mean Speed IV, Haste III and Strength III for 10 seconds; the last
        // flag keeps the icon shown while particles are hidden.
        sp.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, WIND_TICKS, 3, false, false, true));
        sp.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, WIND_TICKS, 2, false, false, true));
        sp.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, WIND_TICKS, 2, false, false, true));
        // The expiry tick is kept in the instance tag so onForgetSkill can tell whether these
        // buffs may still be running.
        instance.getOrCreateTag().putLong(WIND_EXPIRY, sp.level().getGameTime() + WIND_TICKS);

        Vec3 from = sp.position();
        Vec3 to = from;
        // Pitch is fixed at 0, so the dash stays horizontal however far the player looks up or
        // down.
        Vec3 facing = Vec3.directionFromRotation(0, sp.getYRot());
        if (!sp.isPassenger() && !SkillUtils.shouldCancelTeleportation(sp)) {
            // Probes every half block up to 10 blocks and stops at the first spot the player
            // cannot stand at; to keeps the last good spot. Riding, or a cancelled teleport, skips
            // the dash but keeps the buffs.
            for (double step = 0.5; step <= DASH_RANGE; step += 0.5) {
                Vec3 next = from.add(facing.scale(step));
                if (!SkillCombat.canStandAt(sp, next)) break;
                to = next;
            }
            // Reference check: to is a new vector only if at least one step succeeded, so a wall
            // right in front means no teleport and no strike.
            if (to != from) {
                sp.teleportTo(to.x, to.y, to.z);
                // Fall distance is cleared so the jump does not count toward fall damage.
                sp.resetFallDistance();
            }
        }

        SkillShows.windAndWhiteStar(sp, from, to);
        if (to != from) {
            // Strike damage is 35, or 60 when mastered.
            strikeAlong(sp, from, to, mastered ? 60.0f : 35.0f);
        }
        // Always true, so the cooldown is set even when no dash happened.
        return true;
    }

    private static void strikeAlong(ServerPlayer sp, Vec3 from, Vec3 to, float amount) {
        Vec3 axis = to.subtract(from);
        // Candidates come from the dash's box widened by 2 blocks and filtered by
        // SkillCombat.isValidTarget; the finer line test follows.
        for (LivingEntity victim : sp.level().getEntitiesOfClass(
                LivingEntity.class, new AABB(from, to).inflate(2.0),
                e -> SkillCombat.isValidTarget(sp, e))) {
            Vec3 rel = victim.position().subtract(from);
            // Projects the victim onto the dash segment, clamped to its ends. Example: for a
            // 10-block dash east, a victim 4 east and 1 north with width 0.6 gives frac 0.4,
            // distance 1 and limit 1.8, so it is hit.
            double frac = Math.max(0.0, Math.min(1.0, rel.dot(axis) / axis.lengthSqr()));
            if (rel.subtract(axis.scale(frac)).length() > 1.5 + victim.getBbWidth() * 0.5) {
                continue;
            }
            Vec3 cut = from.add(axis.scale(frac)).add(0, 1, 0);
            // The sight check starts one block above the nearest point on the path and aims at the
            // victim's box centre, so a wall between path and victim blocks the hit.
            if (!SkillAim.clearPath(sp, cut, victim.getBoundingBox().getCenter())) {
                continue;
            }
            // The white star effect shows only when spare returns true.
            if (SkillCombat.spare(sp, victim, amount)) SkillShows.whiteStarHit(victim);
        }
    }

    // Forgetting the skill drops borrowed skills and any still-running Wind buffs.
    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // The parent runs first; the rest runs only on the server.
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide()) return;
        removeBorrowed(entity);
        if (instance.getOrCreateTag().getLong(WIND_EXPIRY) > entity.level().getGameTime()) {
            // Removal passes the same amplifiers and length used in windAndWhiteStar. If the
            // expiry tick has passed, or was never set and reads as 0, nothing is removed.
            SkillCombat.removeTimedEffect(entity, MobEffects.MOVEMENT_SPEED, 3, WIND_TICKS);
            SkillCombat.removeTimedEffect(entity, MobEffects.DIG_SPEED, 2, WIND_TICKS);
            SkillCombat.removeTimedEffect(entity, MobEffects.DAMAGE_BOOST, 2, WIND_TICKS);
        }
    }

    private static void say(ServerPlayer sp, String text, int color) {
        // The true flag sends the text to the action bar, for short status notes.
        sp.displayClientMessage(Component.literal(text)
                .withStyle(s -> s.withColor(color)), true);
    }

    private static void line(ServerPlayer sp, MutableComponent text, int color) {
        // Chat lines used for the multi-line profile and bookmark reports.
        sp.sendSystemMessage(text.withStyle(s -> s.withColor(color)));
    }
}
