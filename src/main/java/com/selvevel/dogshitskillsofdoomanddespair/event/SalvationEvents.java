package com.selvevel.dogshitskillsofdoomanddespair.event;

import com.selvevel.dogshitskillsofdoomanddespair.registry.ModSkills;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillShows;
import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.DemonKingOfSalvationSkill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.SubordinateHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Salvation Division event wiring: the flight grant for electrified players, the lethal-hit redirect and survival
 * roll, and the death-time bookkeeping for King of No Killing.
 */
public final class SalvationEvents {
    private static final ResourceLocation FLIGHT_ID = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "salvation_flight");

    /** Share of the killing blow that strikes the protector instead of the ally. */
    private static final float REDIRECTED_SHARE = 0.75F;
    /** Chance that a fatal hit on the Salvation holder is survived. */
    private static final float SAVE_CHANCE = 0.65F;
    /** Fraction of max magicule restored when a fatal hit is survived. */
    private static final double SAVE_RESTORE = 0.3;
    /** Reentrancy guard: redirected damage must not chain into further redirection. */
    private static boolean redirecting = false;

    private SalvationEvents() {
    }

    public static void init() {
        // Re-check flight eligibility every tick, only on the logical server.
        NeoForge.EVENT_BUS.addListener((PlayerTickEvent.Post event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                syncFlight(player);
            }
        });

        // Lethal-hit redirect and survival roll.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, (LivingDamageEvent.Pre event) -> {
            LivingEntity target = event.getEntity();
            // Damage that bypasses invulnerability is neither redirected nor survivable.
            if (target.level().isClientSide() || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
                return;
            }

            // Only lethal blows are redirected or rolled for. A zero or negative hit is never
            // fatal.
            if (!isFatal(target, event.getNewDamage())) {
                return;
            }

            if (!redirecting) {
                shoulder(target, event);
            }

            // The survival roll only fires if the hit is still fatal after any redirect.
            if (target instanceof ServerPlayer player && isFatal(player, event.getNewDamage())) {
                tryToSurvive(player, event);
            }
        });

        // Death bookkeeping at LOWEST priority.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingDeathEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                onDeath(player);
            }
        });
    }

    /** Whether the incoming hit would actually empty the entity's total health reserves. */
    private static boolean isFatal(LivingEntity target, float damage) {
        // Absorption counts as health: with 6 health and 4 absorption, a 10-damage hit is fatal
        // and a 9-damage hit is not.
        return damage > 0 && damage >= target.getHealth() + target.getAbsorptionAmount();
    }

    /**
     * The player's Salvation instance if it is active: non-negative mastery, toggled on and able to interact;
     * otherwise null.
     */
    private static ManasSkillInstance watching(ServerPlayer player) {
        ManasSkillInstance salvation = SkillUtils.getSkillOrNull(player, ModSkills.DEMON_KING_OF_SALVATION.get());
        // Negative mastery counts as inactive, the same as not having the skill.
        if (salvation == null || salvation.getMastery() < 0
                || !salvation.isToggled()
                || !salvation.canInteractSkill(player)) {
            return null;
        }
        return salvation;
    }

    /**
     * Stands the nearest watching player in the line of a killing blow: the recipient keeps a quarter of the damage
     * while the watcher takes the remainder. Applies to players, pets and subordinates that Salvation counts as allies.
     */
    private static void shoulder(LivingEntity target, LivingDamageEvent.Pre event) {
        if (!(target instanceof Player)
                && !(target instanceof OwnableEntity)
                && !isAnyonesSubordinate(target)) {
            return;
        }
        ServerPlayer protector = null;
        // Only a strictly farther player is skipped, so a later player at an equal distance
        // replaces the earlier one.
        double nearest = 225.0D; // 15-block radius, squared.
        for (Player other : target.level().players()) {
            if (!(other instanceof ServerPlayer player)
                    || player == target
                    || !player.isAlive() || player.isSpectator() || player.isCreative()) {
                continue;
            }
            double distance = player.distanceToSqr(target);
            if (distance > nearest || watching(player) == null) {
                continue;
            }
            if (!DemonKingOfSalvationSkill.isAlly(player, target)) {
                continue;
            }
            protector = player;
            nearest = distance;
        }
        if (protector == null) {
            return;
        }

        float damage = event.getNewDamage();
        // The recipient keeps a quarter of the blow; the protector takes the rest.
        event.setNewDamage(damage * (1 - REDIRECTED_SHARE));
        SkillShows.sacrifice(protector, target);
        protector.displayClientMessage(Component.literal("You shoulder ")
                .append(target.getDisplayName())
                .append("'s ending.")
                .withStyle(s -> s.withColor(0xE0304C)), true);

        // The flag makes the protector's own nested damage event skip shoulder, so redirected
        // damage never passes on to a third player. That nested event can still reach the
        // protector's survival roll.
        redirecting = true;
        try {
            // Skip the protector's invulnerability frames so the redirected damage lands.
            protector.invulnerableTime = 0;
            // The damage was read before the recipient's share was cut, so a 20-damage blow leaves
            // the ally 5 and deals the protector 15.
            protector.hurt(protector.damageSources().magic(), damage * REDIRECTED_SHARE);
        } finally {
            redirecting = false;
        }
    }

    private static boolean isAnyonesSubordinate(LivingEntity target) {
        for (Player player : target.level().players()) {
            if (SubordinateHelper.isSubordinate(player, target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rolls for the Salvation holder to survive a fatal hit, on a cooldown. On success the hit leaves one health and
     * part of the player's magicule is restored.
     */
    private static void tryToSurvive(ServerPlayer player, LivingDamageEvent.Pre event) {
        ManasSkillInstance watcher = watching(player);
        if (watcher == null) {
            return;
        }
        CompoundTag salvationTag = watcher.getOrCreateTag();
        long now = player.level().getGameTime();
        // A missing key reads as 0, so the first save is available at once. The cooldown is set
        // only on success, so a failed roll leaves every later fatal hit free to roll again at
        // 65%.
        if (now < salvationTag.getLong("SalvationSaveReadyAt") || player.getRandom().nextFloat() >= SAVE_CHANCE) {
            return;
        }
        // Leave one health; clamp at zero.
        event.setNewDamage(Math.max(0F, player.getHealth() + player.getAbsorptionAmount() - 1F));
        // 1800 ticks is 90 seconds at 20 ticks per second.
        salvationTag.putLong("SalvationSaveReadyAt", now + DemonKingOfSalvationSkill.SAVE_COOLDOWN_TICKS);
        watcher.markDirty();

        // Restore a share of max magicule, never lowering the current amount.
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        double pool = EnergyHelper.getMaxMagicule(player);
        // With a pool of 1000, a current 200 becomes 500 and 950 is capped at 1000. A current 1200
        // above the pool stays at 1200 because of the outer max.
        existence.setMagicule(Math.max(existence.getMagicule(), Math.min(pool, existence.getMagicule() + pool * SAVE_RESTORE)));
        existence.markDirty();
        SkillShows.salvaged(player);
        player.displayClientMessage(Component.literal("The story refuses to end here.")
                .withStyle(s -> s.withColor(0xFFF6E0).withBold(true)), true);
    }

    private static void onDeath(ServerPlayer player) {
        // Clear any active Salvation buffs on death.
        ManasSkillInstance salvation = SkillUtils.getSkillOrNull(player, ModSkills.DEMON_KING_OF_SALVATION.get());
        if (salvation != null) {
            // Game time is never below 0, so a zero expiry ends electrification at once.
            // syncFlight then strips flight on the next tick.
            salvation.getOrCreateTag().putLong("SalvationElectricExpiry", 0L);
            salvation.getOrCreateTag().putLong("SalvationFaithExpiry", 0L);
            salvation.markDirty();
        }

        if (!SkillUtils.hasSkill(player, ModSkills.KING_OF_NO_KILLING.get())) {
            return;
        }
        // Stored under PlayerPersisted so it survives respawns; recorded only once.
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        if (persisted.getBoolean("TnbSalvationDeath")) {
            return;
        }
        // Witnessed if an owned pet or one of the player's subordinates is alive nearby.
        double range = 15.0D;
        // The inflated box only pre-filters, and the squared-distance test keeps the range a
        // 15-block sphere. A pet counts whoever owns it, while a subordinate must be this
        // player's.
        boolean witnessed = !player.level().getEntitiesOfClass(LivingEntity.class, player.getBoundingBox().inflate(range),
                e -> e != player && e.isAlive() && e.distanceToSqr(player) <= range * range
                        && ((e instanceof OwnableEntity pet && pet.getOwnerUUID() != null)
                        || SubordinateHelper.isSubordinate(player, e))).isEmpty();
        if (!witnessed) {
            return;
        }
        persisted.putBoolean("TnbSalvationDeath", true);
        player.getPersistentData().put("PlayerPersisted", persisted);
        player.sendSystemMessage(Component.literal("Someone you could not leave behind watched you die. The story remembers.")
                .withStyle(style -> style.withColor(0xFFF6E0).withItalic(true)));
    }

    private static boolean electrified(ServerPlayer player, ManasSkillInstance skill) {
        return skill != null && skill.getMastery() >= 0
                && player.level().getGameTime() < skill.getOrCreateTag().getLong("SalvationElectricExpiry");
    }

    /**
     * Grants or strips creative flight to match whether the player is alive and currently electrified by Salvation
     * or Oldest Dream.
     */
    private static void syncFlight(ServerPlayer player) {
        AttributeInstance creativeFlight = player.getAttribute(NeoForgeMod.CREATIVE_FLIGHT);
        if (creativeFlight == null) {
            return;
        }

        boolean qualifiesForFlight = player.isAlive() && (
                electrified(player, SkillUtils.getSkillOrNull(player, ModSkills.DEMON_KING_OF_SALVATION.get()))
                        || electrified(player, SkillUtils.getSkillOrNull(player, ModSkills.OLDEST_DREAM.get())));

        // The presence of this modifier is the only record that this class granted flight.
        boolean hasFlight = creativeFlight.getModifier(FLIGHT_ID) != null;

        if (qualifiesForFlight && !hasFlight) {
            // A transient modifier is not saved with the player, so after a reload it is re-added
            // on the next tick while electrified.
            creativeFlight.addTransientModifier(new AttributeModifier(
                    FLIGHT_ID, 1.0D, AttributeModifier.Operation.ADD_VALUE));
        } else if (!qualifiesForFlight && hasFlight) {
            creativeFlight.removeModifier(FLIGHT_ID);
            
            // Safely drop the player if they were flying using creative flight and lost it
            if (!player.mayFly() && player.getAbilities().flying) {
                player.getAbilities().flying = false;
                player.onUpdateAbilities();
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 0, false, false, true));
            }
        }
    }

}
