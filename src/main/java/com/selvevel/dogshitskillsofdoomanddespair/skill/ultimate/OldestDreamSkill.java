/*
 * A Tensura ultimate skill that works on the server. It has a toggled passive and four pressed
 * modes. While the passive is on, it strips harmful and imprisoning effects and refuses new ones,
 * turning each strip or refusal into a Dream Fragment. The fragments are stored in the skill
 * instance's tag and capped at ten. onPressed sends each key press to one of four modes by number.
 * Casting Call and Cliffhanger write timed data into the target's persistent NBT. The Apocalypse
 * spends every fragment to lengthen a self-rescheduling area strike, which is bound to an expiry
 * stamp in the instance tag. The static helpers hunted, forget, forgets and overlooks let callers
 * decide whether a mob loses track of a dreamer who is much stronger than it.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate;

import com.selvevel.dogshitskillsofdoomanddespair.registry.ModSkills;
import com.selvevel.dogshitskillsofdoomanddespair.skill.LastTrain;
import com.selvevel.dogshitskillsofdoomanddespair.skill.PlayerTickingSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillAim;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillCombat;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillFx;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillShows;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.data.TensuraEntityTags;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.effect.TensuraMobEffects;
import io.github.manasmods.tensura.registry.skill.CommonSkills;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;
import io.github.manasmods.tensura.world.TensuraGameRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * The passive is on when the instance is toggled, and no work is done per tick. Each effect comes
 * from a key press, from effect and damage hooks, or from the static helpers called with a mob and
 * a player.
 */
public class OldestDreamSkill extends Skill implements PlayerTickingSkill {
    /**
     * These keys live in the skill instance's own tag, not in the player's persistent data.
     */
    public static final String APOCALYPSE_EXPIRY = "OldestDreamApocalypseExpiry";
    public static final String APOCALYPSE_TICKS = "OldestDreamApocalypseTicks";
    public static final String FRAGMENTS = "OldestDreamFragments";
    public static final String ROLE_CHOICE = "OldestDreamRole";

    /**
     * gainFragment stops adding at this cap, so the Apocalypse gains at most ten extra seconds
     * from fragments.
     */
    public static final int MAX_FRAGMENTS = 10;
    /**
     * meetsRequirements checks this value against current magicule, and ACQUIRE_EP against EP, so
     * both thresholds must be met.
     */
    public static final double ACQUIRE_COST = 50_000_000;
    public static final double ACQUIRE_EP = 50_000_000;

    /**
     * forgets compares this value squared against squared distance, so the cutoff is 625 square
     * blocks.
     */
    public static final double DREAM_RANGE = 25;
    /**
     * With a dreamer presence of 2,000,000, only mobs whose presence is under 800,000 can lose
     * track of them.
     */
    public static final double DREAM_EP_RATIO = 0.40;
    public static final double APOCALYPSE_RADIUS = 20;
    public static final int ROLE_TICKS = 600;                 // a Casting Call lasts 30 seconds

    /**
     * Mastery gained from a successful cast is multiplied by this value only while the passive is
     * toggled on.
     */
    private static final double MASTERY_MULTIPLIER = 20;

    /**
     * Salvation is looked up in the registry by this id when it is needed. If nothing is
     * registered under it, meetsRequirements returns false.
     */
    private static final ResourceLocation SALVATION_ID = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills",
            "demon_king_of_salvation");

    public OldestDreamSkill() {
        super(SkillType.ULTIMATE);
    }

    @Override
    public int getMaxMastery() {
        return 20000;
    }

    @Override
    public MutableComponent getColoredName() {
        return SkillFx.gradient("The Oldest Dream", 0xF4F6FF, 0x6A7CFF, true);
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "textures/skill/ultimate/oldestdream.png");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return SkillFx.description("The powerless child dreaming alone at the end of the subway line, whose subconscious sustains every worldline in existence.", 0xD0D8FF);
    }

    /**
     * The cost returned here equals ACQUIRE_COST, which meetsRequirements also checks against the
     * player's current magicule.
     */
    public double getDefaultAcquiringMagiculeCost() {
        return ACQUIRE_COST;
    }

    /**
     * The requiredMagicule passed in is ignored, because the fixed thresholds in meetsRequirements
     * decide instead.
     */
    public boolean checkAcquiringRequirement(Player entity, double requiredMagicule) {
        return entity instanceof ServerPlayer player && meetsRequirements(player);
    }

    /**
     * Learning happens only on the server, for a player who does not already hold the skill and
     * who meets every requirement.
     */
    public boolean canLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        return !entity.level().isClientSide()
                && entity instanceof ServerPlayer player
                && !SkillUtils.hasSkill(player, this)
                && meetsRequirements(player);
    }

    /**
     * The player must have mastered Salvation, Seer, Universal Perception and Telepathy, and must
     * then hold at least 50,000,000 each of EP and magicule.
     */
    public static boolean meetsRequirements(ServerPlayer player) {
        ManasSkill salvation = SkillRegistry.SKILLS.get(SALVATION_ID);
        // A Salvation that is not registered fails here before any mastery lookup is made on it.
        if (salvation == null || !SkillUtils.isSkillMastered(player, salvation)) return false;
        if (!SkillUtils.isSkillMastered(player, UniqueSkills.SEER.get())) return false;
        if (!SkillUtils.isSkillMastered(player, ExtraSkills.UNIVERSAL_PERCEPTION.get())) return false;
        if (!SkillUtils.isSkillMastered(player, CommonSkills.TELEPATHY.get())) return false;

        IExistence existence = TensuraStorages.getExistenceFrom(player);
        return existence.getEP() >= ACQUIRE_EP && existence.getMagicule() >= ACQUIRE_COST;
    }

    @Override
    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
        // The chat message goes only to a server player, and the base handling in super always
        // runs afterwards.
        if (!entity.level().isClientSide() && entity instanceof ServerPlayer player) {
            player.displayClientMessage(Component.literal("The Oldest Dream mastered.")
                    .withStyle(style -> style.withColor(0xF4F6FF).withBold(true)), false);
        }
        super.onSkillMastered(instance, entity);
    }

    /**
     * A negative mastery counts as not learned, so toggling, interaction and activation are all
     * blocked until mastery reaches zero.
     */
    private static boolean isActuallyLearned(ManasSkillInstance instance) {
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

    /**
     * This returns null both when the skill is missing and when its mastery is negative, so every
     * caller can check for null alone.
     */
    public static ManasSkillInstance dreamOf(LivingEntity entity) {
        ManasSkillInstance instance = SkillUtils.getSkillOrNull(entity, ModSkills.OLDEST_DREAM.get());
        return instance != null && instance.getMastery() >= 0.0D ? instance : null;
    }

    // ================================================================
    //  Modes
    // ================================================================

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 4;
    }

    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int currentMode, boolean reverse) {
        // Modes wrap at both ends: going backward from 0 gives 3, and going forward from 3 gives
        // 0.
        if (reverse) return currentMode <= 0 ? 3 : currentMode - 1;
        return currentMode >= 3 ? 0 : currentMode + 1;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        // Mode ids outside 0 to 3 fall back to the base class.
        return switch (mode) {
            case 0 -> "casting_call";
            case 1 -> "cliffhanger";
            case 2 -> "last_train";
            case 3 -> "star_stream_apocalypse";
            default -> super.getModeId(instance, mode);
        };
    }

    @Override
    public Component getModeName(ManasSkillInstance instance, int mode) {
        // Mode 3 and any unknown mode share the same pale colour.
        int color = switch (mode) {
            case 0 -> 0xFFE9A8;
            case 1 -> 0xE0304C;
            case 2 -> 0x8FE8FF;
            default -> 0xF4F6FF;
        };
        return super.getModeName(instance, mode).copy()
                .withStyle(style -> style.withColor(color).withBold(true));
    }

    // ================================================================
    //  Toggling the passive
    // ================================================================

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
        // dreamAway runs before the visuals, so effects that are already active are cleared as the
        // passive turns on.
        if (!entity.level().isClientSide() && entity instanceof ServerPlayer player) {
            // falling asleep clears away whatever nightmare effects are active
            dreamAway(instance, player);
            SkillShows.dreamscape(player, true);
            say(player, "The child keeps dreaming.", 0xF4F6FF);
            return;
        }
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
        if (!entity.level().isClientSide() && entity instanceof ServerPlayer player) {
            SkillShows.dreamscape(player, false);
            say(player, "The dreamer stirs.", 0x9AA0C0);
        }
    }

    // ================================================================
    //  "Dream Away" - every harmful or imprisoning effect
    // ================================================================

    private static boolean isNightmare(Holder<MobEffect> effect) {
        // Every effect in the HARMFUL category counts, and so do the six listed Tensura effects
        // whatever their category.
        return effect.value().getCategory() == MobEffectCategory.HARMFUL
                || effect.is(TensuraMobEffects.getReference(TensuraMobEffects.INFINITE_IMPRISONMENT))
                || effect.is(TensuraMobEffects.getReference(TensuraMobEffects.ANTI_SKILL))
                || effect.is(TensuraMobEffects.getReference(TensuraMobEffects.INSANITY))
                || effect.is(TensuraMobEffects.getReference(TensuraMobEffects.SILENCE))
                || effect.is(TensuraMobEffects.getReference(TensuraMobEffects.PETRIFICATION))
                || effect.is(TensuraMobEffects.getReference(TensuraMobEffects.CORROSION));
    }

    public static void dreamAway(ManasSkillInstance instance, ServerPlayer player) {
        boolean banished = false;
        // The loop walks over a copy, because removeEffect changes the player's live effect
        // collection during iteration.
        for (var active : new ArrayList<>(player.getActiveEffects())) {
            // The |= keeps banished true once any removal succeeds.
            if (isNightmare(active.getEffect())) banished |= player.removeEffect(active.getEffect());
        }
        // At most one fragment is gained per call, however many effects were removed. It shares
        // its cooldown key with onEffectAdded, so the two paths cannot both award within one
        // cooldown.
        if (banished) gainFragment(instance, player, "TnbFragmentDream");
    }

    @Override
    public boolean onEffectAdded(ManasSkillInstance instance, LivingEntity entity, Entity source, Changeable<MobEffectInstance> container) {
        MobEffectInstance added = container.get();
        // Refusal happens only while the passive is toggled on. A non-player holder still has the
        // effect refused but gains no fragment.
        if (!entity.level().isClientSide() && instance.isToggled()
                && added != null && isNightmare(added.getEffect())) {
            // the nightmare is refused and turned into a fragment
            if (entity instanceof ServerPlayer player) gainFragment(instance, player, "TnbFragmentDream");
            // Returning false refuses the incoming effect, so super is not consulted.
            return false;
        }
        return super.onEffectAdded(instance, entity, source, container);
    }

    // ================================================================
    //  Dream Fragments
    // ================================================================

    public static int fragments(ManasSkillInstance instance) {
        // getInt gives 0 when the key is absent, so a fresh instance starts with no fragments.
        return instance.getOrCreateTag().getInt(FRAGMENTS);
    }

    public static void gainFragment(ManasSkillInstance instance, ServerPlayer player, String cooldownKey) {
        int current = fragments(instance);
        // The cap is checked before the cooldown, so a full stock does not use up the cooldown
        // under cooldownKey.
        if (current >= MAX_FRAGMENTS) return;
        if (!SkillFx.ready(player, cooldownKey, 20)) return;
        // A fragment is only written once both checks pass, and the instance is then marked dirty
        // so the new count is kept.
        instance.getOrCreateTag().putInt(FRAGMENTS, current + 1);
        instance.markDirty();
        SkillShows.fragment(player);
    }

    @Override
    public void playerTick(ManasSkillInstance instance, ServerPlayer player) {
    }

    // ================================================================
    //  Mobs losing track of the dreamer
    // ================================================================

    public static ServerPlayer hunted(Mob mob) {
        // The direct target is checked first. Brain-driven mobs keep their target in the
        // ATTACK_TARGET memory instead, so that is checked second.
        if (mob.getTarget() instanceof ServerPlayer player) return player;
        if (mob.getBrain().hasMemoryValue(MemoryModuleType.ATTACK_TARGET)
                && mob.getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null) instanceof ServerPlayer player) {
            return player;
        }
        return null;
    }

    /**
     * Drops {@code player} from {@code mob}'s hate: target, attacker, anger memories and
     * persistent anger are all cleared.
     */
    public static void forget(Mob mob, ServerPlayer player) {
        // The target and last attacker are cleared whoever they were, not only when they are this
        // player.
        mob.setTarget(null);
        mob.setLastHurtByMob(null);
        mob.setAggressive(false);
        // Navigation is stopped so the mob does not keep walking its old path toward the player.
        mob.getNavigation().stop();

        // These memories are erased whole, including anger or hurt records about entities other
        // than the player.
        mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        mob.getBrain().eraseMemory(MemoryModuleType.ANGRY_AT);
        mob.getBrain().eraseMemory(MemoryModuleType.HURT_BY);
        mob.getBrain().eraseMemory(MemoryModuleType.HURT_BY_ENTITY);

        // Persistent anger is only stopped when its target UUID belongs to this player, so anger
        // at others survives.
        if (mob instanceof NeutralMob neutral && player.getUUID().equals(neutral.getPersistentAngerTarget())) {
            neutral.stopBeingAngry();
        }
        // Wardens track anger per entity, so only this player's entry is cleared.
        if (mob instanceof Warden warden) warden.clearAnger(player);
    }

    /**
     * True when {@code mob} loses track of {@code player}: within range, not struck by
     * them, the dream is toggled on, and the mob's presence is below the set share of
     * the player's.
     */
    public static boolean forgets(Mob mob, ServerPlayer player) {
        if (mob.distanceToSqr(player) > DREAM_RANGE * DREAM_RANGE) return false;
        // Once this player has struck the mob (a flag stored under their own key), that mob never
        // forgets them through this check.
        if (mob.getPersistentData().getBoolean(struckKey(player))) return false;

        ManasSkillInstance dream = dreamOf(player);
        // dreamOf already screens out a missing or unlearned skill, and the passive must also be
        // toggled on.
        if (dream == null || !dream.isToggled()) return false;
        return presence(mob) < presence(player) * DREAM_EP_RATIO;
    }

    /** Like {@link #forgets}, but never for the player's allies. */
    public static boolean overlooks(Mob mob, ServerPlayer player) {
        return forgets(mob, player) && !DemonKingOfSalvationSkill.isAlly(player, mob);
    }

    /**
     * Presence is whichever is larger, the current EP or the maximum EP, so an entity with drained
     * EP still counts at its full size.
     */
    public static double presence(LivingEntity entity) {
        return Math.max(TensuraStorages.getExistenceFrom(entity).getEP(), EnergyHelper.getMaxEP(entity));
    }

    public static String struckKey(Entity player) {
        // The key holds the player's UUID, so one mob can carry separate struck flags for several
        // players.
        return "TnbStruck" + player.getStringUUID();
    }

    /** Passes the dreamer's own plain melee hits on to Salvation's strike handling. */
    @Override
    public boolean onDamageEntity(ManasSkillInstance instance, LivingEntity entity, LivingEntity target, DamageSource source, Changeable<Float> damage) {
        // Only direct melee counts: server side, not self-damage, not damage raised by a skill, a
        // player-attack source, and the dreamer as the direct entity. Projectiles are left out.
        if (!entity.level().isClientSide() && entity != target && !SkillCombat.isSkillDamage()
                && source.is(DamageTypes.PLAYER_ATTACK) && source.getDirectEntity() == entity) {
            DemonKingOfSalvationSkill.strike(instance, entity, target, damage);
        }
        // The base result is returned whether or not the strike was passed on.
        return super.onDamageEntity(instance, entity, target, source, damage);
    }

    // ================================================================
    //  Casting Call
    // ================================================================

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int key, int mode) {
        // Every mode works on the server only, and the holder must be a player.
        if (entity.level().isClientSide() || !(entity instanceof ServerPlayer player)) return;

        // Sneaking in Casting Call mode steps to the next role instead of casting.
        if (mode == 0 && player.isShiftKeyDown()) {
            // Cycling the role skips the cooldown check and earns no mastery.
            cycleRole(instance, player);
            return;
        }

        // A mode that is on cooldown does nothing, and this check comes before the role cycle
        // would be reached for other modes.
        if (instance.onCoolDown(mode)) return;
        List<Integer> cooldowns = instance.getCooldownList();
        while (cooldowns.size() < getModes(instance)) cooldowns.add(0);
        boolean mastered = instance.isMastered(player);

        boolean used;
        int cooldown;
        // Mode 2 passes 250 when mastered and 150 otherwise to LastTrain.depart. Only Last Train
        // has a shorter cooldown once mastered.
        switch (mode) {
            case 0 -> { used = castingCall(instance, player); cooldown = 45; }
            case 1 -> { used = cliffhanger(player, mastered); cooldown = 60; }
            case 2 -> { used = LastTrain.depart(player, mastered ? 250.0F : 150.0F); cooldown = mastered ? 35 : 45; }
            case 3 -> { used = apocalypse(instance, player, mastered); cooldown = 120; }
            default -> { return; }
        }
        // A failed cast sets no cooldown and gives no mastery.
        if (!used) return;

        instance.setCoolDown(cooldown, mode);
        double gain = player.getAttributeValue(TensuraAttributes.ABILITY_MASTERY_GAIN);
        // Example: with a mastery gain of 1, a toggled-on cast adds 20 points and a toggled-off
        // cast adds 1.
        instance.addMasteryPoint(player, instance.isToggled() ? gain * MASTERY_MULTIPLIER : gain);
        instance.markDirty();
    }

    // ---- Casting Call ----

    // Roles: 1 = Villain, 2 = Extra, 3 = Companion.

    private static final double CASTING_RANGE = 20;
    private static final double CLIFFHANGER_RANGE = 16;

    // A companion must have less than this share of the caster's EP.
    private static final double COMPANION_EP_RATIO = 0.5;

    /**
     * These keys, together with the role keys written in castingCall, are stored on the target's
     * persistent data, not on the caster.
     */
    public static final String CLIFF_UNTIL = "TnbCliffUntil";
    public static final String CLIFF_STORED = "TnbCliffStored";
    public static final String CLIFF_CAP = "TnbCliffCap";
    public static final String CLIFF_MULTIPLIER = "TnbCliffMultiplier";
    public static final String CLIFF_OWNER = "TnbCliffOwner";
    public static final String ROLE_PROVOKED = "TnbRoleProvoked";

    public static String roleName(int role) {
        // Any value other than 2 or 3 reads as Villain, which matches the fallback in chosenRole.
        return switch (role) {
            case 2 -> "Extra";
            case 3 -> "Companion";
            default -> "Villain";
        };
    }

    /** The role Casting Call will grant on the next cast - see {@link #cycleRole}. */
    public static int chosenRole(ManasSkillInstance instance) {
        int role = instance.getOrCreateTag().getInt(ROLE_CHOICE);
        // An unset tag reads as 0, and that or any out-of-range value gives Villain.
        return role >= 1 && role <= 3 ? role : 1;
    }

    private static void cycleRole(ManasSkillInstance instance, ServerPlayer player) {
        // The role cycles 1 to 2 to 3 and back to 1, because of the remainder by 3 plus one.
        int next = chosenRole(instance) % 3 + 1;
        instance.getOrCreateTag().putInt(ROLE_CHOICE, next);
        instance.markDirty();

        SkillShows.rolePicked(player);
        say(player, "Casting Call: " + roleName(next), 0xFFE9A8);
    }

    private boolean castingCall(ManasSkillInstance instance, ServerPlayer player) {
        LivingEntity target = SkillAim.target(player, CASTING_RANGE);
        if (target == null || !SkillCombat.isValidTarget(player, target)) {
            say(player, "Casting Call: no one to cast.", 0x9AA0C0);
            return false;
        }

        int role = chosenRole(instance);
        // The companion conditions apply only to role 3. Villain and Extra can be cast on any
        // valid target.
        if (role == 3 && !canBefriend(player, target)) {
            say(player, "Only a weaker, unclaimed creature that is no boss can be your companion.", 0x9AA0C0);
            return false;
        }

        CompoundTag data = target.getPersistentData();
        data.putInt("TnbRole", role);
        // The role expires 600 game ticks after the cast. Recasting overwrites the role, the
        // expiry and the owner, and resets the provoked flag to false.
        data.putLong("TnbRoleUntil", player.level().getGameTime() + ROLE_TICKS);
        data.putUUID("TnbRoleOwner", player.getUUID());
        data.putBoolean(ROLE_PROVOKED, false);

        // Anyone cast as other than the Villain stops targeting the caster.
        if (target instanceof Mob mob && role != 1 && mob.getTarget() == player) {
            mob.setTarget(null);
            mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        }

        SkillShows.castingCall(player, target, role);
        say(player, target.getDisplayName().getString() + " is cast as the " + roleName(role) + ".", 0xFFE9A8);
        // A player who is cast also gets the role on their own action bar.
        if (target instanceof ServerPlayer cast) {
            say(cast, "You have been cast as the " + roleName(role) + ".", 0xFFE9A8);
        }
        return true;
    }

    /**
     * A companion must be a mob that is no boss, can be plundered, has no owner, is no
     * other player's subordinate and holds less than half the caster's EP.
     */
    private static boolean canBefriend(ServerPlayer player, LivingEntity target) {
        if (!(target instanceof Mob)) return false;
        if (target.getType().is(Tags.EntityTypes.BOSSES)) return false;
        if (target.getType().is(TensuraEntityTags.NO_SKILL_PLUNDER)) return false;
        if (target instanceof OwnableEntity pet && pet.getOwnerUUID() != null) return false;

        // Already subordinate to someone else.
        for (Player other : player.level().players()) {
            if (other != player && SubordinateHelper.isSubordinate(other, target)) return false;
        }

        // The comparison is strict, so a target at exactly half the caster's EP is refused.
        return TensuraStorages.getExistenceFrom(target).getEP()
                < TensuraStorages.getExistenceFrom(player).getEP() * COMPANION_EP_RATIO;
    }

    // ---- Cliffhanger ----

    private boolean cliffhanger(ServerPlayer player, boolean mastered) {
        LivingEntity target = SkillAim.target(player, CLIFFHANGER_RANGE);
        if (target == null || !SkillCombat.isValidTarget(player, target)) {
            say(player, "Cliffhanger: no one to leave hanging.", 0x9AA0C0);
            return false;
        }

        long now = player.level().getGameTime();
        CompoundTag data = target.getPersistentData();

        // A target already left hanging cannot be hung again.
        if (data.contains(CLIFF_UNTIL)) {
            say(player, "That page is already hanging.", 0x9AA0C0);
            return false;
        }

        // Mastered: 160 ticks, a stored cap of 800 raised to 1200, and a multiplier of 1.5 instead
        // of 1.25.
        int ticks = mastered ? 160 : 120;
        data.putLong(CLIFF_UNTIL, now + ticks);
        data.putFloat(CLIFF_STORED, 0);
        data.putFloat(CLIFF_CAP, mastered ? 1200 : 800);
        data.putFloat(CLIFF_MULTIPLIER, mastered ? 1.5f : 1.25f);
        // The owner's UUID is kept so the stored data can be tied back to the caster who applied
        // it.
        data.putUUID(CLIFF_OWNER, player.getUUID());

        SkillShows.cliffhanger(player, target);
        return true;
    }

    // ---- The Star Stream Apocalypse ----

    private boolean apocalypse(ManasSkillInstance instance, ServerPlayer player, boolean mastered) {
        // Each held fragment adds a second; all fragments are spent.
        int seconds = 10 + fragments(instance);
        // Example: with 7 fragments, the Apocalypse lasts 17 seconds, or 340 ticks.
        int ticks = seconds * 20;
        long until = player.level().getGameTime() + ticks;

        CompoundTag tag = instance.getOrCreateTag();
        // The fragment count is cleared as the cast begins, so a recast starts again from ten
        // seconds.
        tag.putInt(FRAGMENTS, 0);
        // This expiry also acts as the identity of the running Apocalypse, which the rain loop
        // compares against its own copy.
        tag.putLong(APOCALYPSE_EXPIRY, until);
        tag.putInt(APOCALYPSE_TICKS, ticks);

        // Salvation's electric and faith expiries run out together with the Apocalypse.
        tag.putLong("SalvationElectricExpiry", until);
        tag.putLong("SalvationFaithExpiry", until);

        // Amplifiers 5 and 2 are Speed VI and Jump Boost III. Both are ambient-free and
        // particle-free but still show an icon.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, ticks, 5, false, false, true));
        player.addEffect(new MobEffectInstance(MobEffects.JUMP, ticks, 2, false, false, true));

        ServerLevel level = player.serverLevel();
        Vec3 at = player.position();
        SkillShows.apocalypse(player, at, APOCALYPSE_RADIUS, ticks);
        // The first strike is delayed by a wait of 20. Mastery raises each strike from 45 to 60
        // damage.
        rain(player, level, at, mastered ? 60f : 45f, until, 20);
        return true;
    }

    /**
     * Each run schedules the next one, so a single loop lives until it is stopped. It stops early
     * when the caster is no longer casting, the skill is gone, or the stored expiry no longer
     * equals until.
     */
    private static void rain(ServerPlayer player, ServerLevel level, Vec3 at, float damage, long until, int wait) {
        SkillFx.later(wait, () -> {
            if (!SkillCombat.stillCasting(player, level)) return;
            ManasSkillInstance instance = dreamOf(player);
            // A newer Apocalypse or endApocalypse changes the stored expiry, so a loop left over
            // from an older cast ends here.
            if (instance == null || instance.getOrCreateTag().getLong(APOCALYPSE_EXPIRY) != until) return;

            // inflate makes a cube, and the distance filter trims it to a sphere of the radius
            // around the starting point.
            List<LivingEntity> stricken = level.getEntitiesOfClass(
                    LivingEntity.class,
                    new AABB(at, at).inflate(APOCALYPSE_RADIUS),
                    candidate -> SkillCombat.isValidTarget(player, candidate)
                            && candidate.position().distanceTo(at) <= APOCALYPSE_RADIUS);

            SkillShows.starfall(player, at, APOCALYPSE_RADIUS, stricken);

            for (LivingEntity victim : stricken) {
                // Damage and drain are applied to each victim in turn, in the order the level
                // returns them.
                SkillCombat.exact(player, victim, damage, true);
                drain(player, victim);
            }

            // The loop reschedules while the game time is still before until. The run that reaches
            // until strikes once more and then stops.
            if (level.getGameTime() < until) rain(player, level, at, damage, until, 20);
        });
    }

    private static void drain(ServerPlayer player, LivingEntity victim) {
        // Entity types tagged as exempt from EP plunder lose nothing. Players lose magicule only
        // when the game rule allows EP stealing.
        if (victim.getType().is(TensuraEntityTags.NO_EP_PLUNDER)) return;
        if (victim instanceof Player && !TensuraGameRules.canEpSteal(player.level())) return;

        IExistence existence = TensuraStorages.getExistenceFrom(victim);
        // Example: with a maximum of 10,000 magicule, each strike drains 100. The result is
        // clamped so it never goes below zero.
        double lost = EnergyHelper.getMaxMagicule(victim) * 0.01;
        existence.setMagicule(Math.max(0, existence.getMagicule() - lost));
        existence.markDirty();
    }

    // ================================================================
    //  Cleanup
    // ================================================================

    /**
     * Losing the skill during a running Apocalypse removes its speed and jump effects and
     * ends the Apocalypse.
     */
    @Override
    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
        // The base cleanup runs first, and the rest happens on the server only.
        super.onForgetSkill(instance, entity);
        if (entity.level().isClientSide()) return;

        CompoundTag tag = instance.getOrCreateTag();
        // The effects are only removed while the Apocalypse is still running by game time.
        if (tag.getLong(APOCALYPSE_EXPIRY) > entity.level().getGameTime()) {
            SkillCombat.removeTimedEffect(entity, MobEffects.MOVEMENT_SPEED, 5, 400L);
            SkillCombat.removeTimedEffect(entity, MobEffects.JUMP, 2, 400L);
        }
        // The Apocalypse is ended whether or not it was running, so any leftover stamps are
        // zeroed.
        endApocalypse(instance);
    }

    public static void endApocalypse(ManasSkillInstance instance) {
        CompoundTag tag = instance.getOrCreateTag();
        // Setting the expiry to 0 breaks the equality check in rain, so any strike still scheduled
        // returns without acting.
        tag.putLong(APOCALYPSE_EXPIRY, 0);

        // the Salvation expiries set by the Apocalypse end with it
        tag.putLong("SalvationElectricExpiry", 0);
        tag.putLong("SalvationFaithExpiry", 0);
    }

    private static void say(ServerPlayer player, String message, int color) {
        // Passing true shows the message on the action bar above the hotbar, not in chat.
        player.displayClientMessage(Component.literal(message)
                .withStyle(style -> style.withColor(color)), true);
    }
}
