package com.selvevel.dogshitskillsofdoomanddespair.event;

import com.selvevel.dogshitskillsofdoomanddespair.registry.ModSkills;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillCombat;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillFx;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillShows;
import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.DemonKingOfSalvationSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.OldestDreamSkill;

import dev.architectury.event.EventResult;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.util.SubordinateHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class DreamEvents {
    /** How far away the watching audience sits. */
    private static final double AUDIENCE_RANGE = 30;
    /** A hit that sears through a fifth of your health catches everyone's eye. */
    private static final float HEAVY_HIT = 0.2f;
    /** How long, in ticks, the same blow stays remembered. */
    private static final long READ_WINDOW = 300;
    /** Foreshadowing resolves five seconds after it was set up. */
    private static final int OMEN_DELAY = 100;
    /** Consecutive hits inside a second detonate together once. */
    private static final long OMEN_GATHER = 20;
    /** Radius in which mobs turn on a villain. */
    private static final double VILLAIN_RANGE = 16.0;
    /** Farthest distance from its owner at which a servant still picks a fight. */
    private static final double COMPANION_RANGE = 24.0;
    /**
     * Ticks a former role-3 mob refuses to target its owner after the role ends.
     */
    private static final int TRUCE_TICKS = 200;
    private static final String TRUCE_UNTIL = "TnbTruceUntil";
    private static final String TRUCE_WITH = "TnbTruceWith";

    /**
     * Times this blow has landed in a row, and the game time of the last one.
     */
    private static final class Reading {
        private int times;
        private long last;
    }

    /**
     * Opening game time and the damage gathered to land again.
     */
    private static final class Omen {
        private final long opened;
        private float amount;

        private Omen(long opened) {
            this.opened = opened;
        }
    }

    /**
     * These maps live only in memory. Readings are keyed by player, then by attacker plus damage
     * type. Omens are keyed by player UUID plus victim UUID.
     */
    private static final Map<UUID, Map<String, Reading>> READINGS = new HashMap<>();
    private static final Map<String, Omen> OMENS = new HashMap<>();

    private DreamEvents() {
    }

    public static void init() {
        //Every skill activation is watched by nearby dreamers.
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, button, mode) -> {
            if (!entity.level().isClientSide()) {
                audience(entity);
            }
            return EventResult.pass();
        });

        //A toggled dream carries its dreamer away every tick.
        NeoForge.EVENT_BUS.addListener((PlayerTickEvent.Post event) -> {
            if (event.getEntity() instanceof ServerPlayer player && player.isAlive()) {
                ManasSkillInstance dream = OldestDreamSkill.dreamOf(player);
                if (dream != null && dream.isToggled()) {
                    OldestDreamSkill.dreamAway(dream, player);
                }
            }
        });

        //Mobs that have forgotten the dreamer lose their aggro.
        NeoForge.EVENT_BUS.addListener(DreamEvents::onChangeTarget);
        NeoForge.EVENT_BUS.addListener((EntityTickEvent.Pre event) -> eraseAggro(event.getEntity()));
        // Aggro is also erased on death, not only on each tick.
        NeoForge.EVENT_BUS.addListener((LivingDeathEvent event) -> eraseAggro(event.getEntity()));

        //Forgotten dreamers and role owners are spared.
        NeoForge.EVENT_BUS.addListener(DreamEvents::onIncoming);

        //Repeated blows are read, and cliffhangers hold damage.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOW, DreamEvents::onDamage);

        //Heavy hits draw an audience; the dreamer's own hits are foreshadowed.
        NeoForge.EVENT_BUS.addListener(DreamEvents::onDamaged);

        //Cliffhangers and roles run on the living entity's tick.
        NeoForge.EVENT_BUS.addListener((EntityTickEvent.Post event) -> {
            Entity entity = event.getEntity();
            if (!(entity instanceof LivingEntity living) || living.level().isClientSide()) {
                return;
            }
            CompoundTag data = living.getPersistentData();
            if (data.contains("TnbCliffUntil")) {
                tickCliffhanger(living, data);
            }
            if (data.contains("TnbRole")) {
                tickRole(living, data);
            }
        });

        //A dead dreamer's readings and apocalypse end.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LivingDeathEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                // Dropping the readings lets a respawned dreamer take every blow fresh.
                READINGS.remove(player.getUUID());
                ManasSkillInstance dream = OldestDreamSkill.dreamOf(player);
                if (dream != null) {
                    OldestDreamSkill.endApocalypse(dream);
                    dream.markDirty();
                }
            }
        });

        // The static maps would otherwise carry entries into the next server started in the same
        // process.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> {
            READINGS.clear();
            OMENS.clear();
        });
    }

    /** A mob that has forgotten the dreamer it hunts drops its aggro. */
    private static void eraseAggro(Entity entity) {
        if (!(entity instanceof Mob mob) || mob.level().isClientSide()) {
            return;
        }
        ServerPlayer other = OldestDreamSkill.hunted(mob);
        if (other != null && OldestDreamSkill.forgets(mob, other)) {
            OldestDreamSkill.forget(mob, other);
        }
    }

    /** Nearby dreamers who watched the performer gain an audience fragment. */
    private static void audience(LivingEntity performer) {
        for (Player other : performer.level().players()) {
            if (!(other instanceof ServerPlayer player) || player == performer || !player.isAlive()
                    || player.distanceToSqr(performer) > AUDIENCE_RANGE * AUDIENCE_RANGE) {
                continue;
            }
            ManasSkillInstance dream = OldestDreamSkill.dreamOf(player);
            if (dream != null && dream.canInteractSkill(player)) {
                OldestDreamSkill.gainFragment(dream, player, "TnbFragmentAudience");
            }
        }
    }

    /**
     * Cancels hits that a role or a forgetting dream forbids, and marks provocations and
     * mobs struck by a dreamer.
     */
    private static void onIncoming(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide() || !(event.getSource().getEntity() instanceof LivingEntity attacker)
                || attacker == victim) {
            return;
        }
        //A mob that has forgotten the dreamer cannot hurt it.
        if (victim instanceof ServerPlayer dreamer && attacker instanceof Mob mob
                && OldestDreamSkill.forgets(mob, dreamer)) {
            event.setCanceled(true);
            return;
        }
        int role = SkillCombat.roleOf(attacker);
        // A role-2 cast spares its owner until the owner strikes it first. The provoked flag then
        // holds until the role ends.
        if (role == SkillCombat.ROLE_EXTRA && isRoleOwner(attacker, victim)
                && !attacker.getPersistentData().getBoolean("TnbRoleProvoked")) {
            event.setCanceled(true);
            return;
        }
        //A role-3 cast spares its owner and the owner's allies.
        if (role == SkillCombat.ROLE_COMPANION) {
            LivingEntity owner = roleOwner(attacker);
            // && binds tighter than ||: the owner itself is always spared, and allies only when
            // the owner is found.
            if (isRoleOwner(attacker, victim) || owner != null && DemonKingOfSalvationSkill.isAlly(owner, victim)) {
                event.setCanceled(true);
                return;
            }
        }
        //An owner striking its role-2 cast provokes it.
        if (attacker instanceof ServerPlayer player) {
            if (SkillCombat.roleOf(victim) == SkillCombat.ROLE_EXTRA && isRoleOwner(victim, player)) {
                victim.getPersistentData().putBoolean("TnbRoleProvoked", true);
            }
            //Mobs struck by a dreamer are marked.
            if (victim instanceof Mob && OldestDreamSkill.dreamOf(player) != null) {
                victim.getPersistentData().putBoolean(OldestDreamSkill.struckKey(player), true);
            }
        }
    }

    /** Applies exact damage, the dreamer's reading of repeated blows, and cliffhanger holding. */
    private static void onDamage(LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        // Damage that bypasses invulnerability skips exact damage, reading and holding entirely.
        if (victim.level().isClientSide() || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return;
        }
        float original = event.getNewDamage();
        float damage = original;
        //Exact damage replaces the amount; otherwise a dreamer reads repeated blows.
        if (SkillCombat.isExact(victim)) {
            damage = SkillCombat.exactOr(victim, damage);
        } else if (victim instanceof ServerPlayer player) {
            damage = alreadyRead(player, event.getSource(), damage);
        }
        // Holding runs after exact damage and reading, so a cliffhanger stores the already reduced
        // amount.
        damage = hold(victim, damage);
        // The event's damage is only rewritten when an adjustment actually changed it.
        if (damage != original) {
            event.setNewDamage(damage);
        }
    }

    private static float alreadyRead(ServerPlayer player, DamageSource source, float damage) {
        // Zero damage, sourceless hits and self-damage return early and never advance a count.
        if (damage <= 0 || !(source.getEntity() instanceof LivingEntity attacker) || attacker == player) {
            return damage;
        }
        ManasSkillInstance dream = OldestDreamSkill.dreamOf(player);
        if (dream == null || !dream.canInteractSkill(player)) {
            return damage;
        }
        //Only a toggled or slotted dream reads blows.
        boolean worn = dream.isToggled()
                || ModSkills.OLDEST_DREAM.get().isInSlot(player, dream);
        // A dream that is neither toggled nor slotted neither softens nor counts blows.
        if (!worn) {
            return damage;
        }
        long now = player.level().getGameTime();
        Map<String, Reading> seen = READINGS.computeIfAbsent(player.getUUID(), id -> new HashMap<>());
        // Pruning only starts past 64 entries and drops only entries idle longer than READ_WINDOW,
        // so the map can still stay above 64.
        if (seen.size() > 64) {
            //Self-cleaning growth: old entries expire rather than accumulate.
            seen.values().removeIf(entry -> now - entry.last > READ_WINDOW);
        }
        // A "blow" is one attacker plus one damage type, so the same attacker switching damage
        // types starts a fresh count.
        Reading reading = seen.computeIfAbsent(attacker.getStringUUID() + source.getMsgId(), key -> new Reading());
        // A count older than READ_WINDOW (300 ticks, 15 seconds) starts over, so the next hit
        // lands in full again.
        if (reading.times > 0 && now - reading.last > READ_WINDOW) {
            reading.times = 0;
        }
        //Each repeat of the same blow is softened more.
        float reduced = switch (reading.times) {
            case 0 -> 0;
            case 1 -> 0.30f;
            case 2 -> 0.60f;
            default -> 0.90f;
        };
        reading.times++;
        reading.last = now;
        if (reduced > 0) {
            SkillShows.alreadyRead(player);
        }
        return damage * (1 - reduced);
    }

    /** A running cliffhanger stores damage up to its cap. */
    private static float hold(LivingEntity victim, float damage) {
        CompoundTag data = victim.getPersistentData();
        if (damage <= 0 || !data.contains("TnbCliffUntil")
                || victim.level().getGameTime() >= data.getLong("TnbCliffUntil")) {
            return damage;
        }
        float stored = data.getFloat("TnbCliffStored");
        // Only the room left under the cap is stored, and the rest passes through. With cap 20,
        // stored 15 and a 10-damage hit, 5 is held and 5 lands. Math.max keeps held at zero when
        // stored already exceeds the cap.
        float held = Math.min(damage, Math.max(0, data.getFloat("TnbCliffCap") - stored));
        data.putFloat("TnbCliffStored", stored + held);
        return damage - held;
    }

    /**
     * A heavy hit draws an audience, and a hit dealt by a player with the dream slotted is
     * foreshadowed to land again.
     */
    private static void onDamaged(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        float dealt = event.getNewDamage();
        if (victim.level().isClientSide() || dealt <= 0 || SkillCombat.isScripted()) {
            return;
        }
        // With 20 max health, a hit of 4 or more draws an audience.
        if (dealt >= victim.getMaxHealth() * HEAVY_HIT) {
            audience(victim);
        }
        if (event.getSource().getEntity() instanceof ServerPlayer player && player != victim) {
            ManasSkillInstance dream = OldestDreamSkill.dreamOf(player);
            if (dream != null && dream.canInteractSkill(player)
                    && ModSkills.OLDEST_DREAM.get().isInSlot(player, dream)) {
                // A slotted dream foreshadows 30% of the damage dealt, or 45% once mastered. A
                // 20-damage hit lands again for 6, or 9.
                foreshadow(player, victim, dealt * (dream.isMastered(player) ? 0.45f : 0.3f));
            }
        }
    }

    /** Hits gathered within a short window land again later as one exact blow. */
    private static void foreshadow(ServerPlayer player, LivingEntity victim, float amount) {
        if (!(victim.level() instanceof ServerLevel level)) {
            return;
        }
        String key = player.getStringUUID() + victim.getStringUUID();
        long now = level.getGameTime();
        Omen current = OMENS.get(key);
        // Only hits within OMEN_GATHER (20 ticks) of the omen's opening merge into it. A hit at
        // tick 20 or later opens a new omen and replaces the map entry.
        if (current != null && now >= current.opened && now - current.opened < OMEN_GATHER) {
            // The scheduled task reads omen.amount when it fires, so amounts gathered after
            // scheduling still land.
            current.amount += amount;
            return;
        }
        Omen omen = new Omen(now);
        omen.amount = amount;
        OMENS.put(key, omen);
        SkillShows.omen(victim);
        SkillFx.later(OMEN_DELAY, () -> {
            // The two-argument remove only clears the entry if it still maps to this omen, so a
            // later omen under the same key survives this task.
            OMENS.remove(key, omen);
            if (!SkillCombat.stillHittable(player, victim, level)) {
                return;
            }
            //Creative and spectator players are spared.
            if (victim instanceof Player other && (other.isCreative() || other.isSpectator())) {
                return;
            }
            SkillShows.omenLands(victim);
            SkillCombat.exact(player, victim, omen.amount, false);
        });
    }

    /** While the cliffhanger runs it shows its fill; once it expires the stored damage lands multiplied. */
    private static void tickCliffhanger(LivingEntity target, CompoundTag data) {
        long now = target.level().getGameTime();
        float stored = data.getFloat("TnbCliffStored");
        if (now < data.getLong("TnbCliffUntil")) {
            if (now % 5 == 0) {
                // Shown every fifth tick. Math.max(1, …) avoids dividing by a missing or zero cap.
                SkillShows.cliffhangerHolds(target, stored / Math.max(1, data.getFloat("TnbCliffCap")));
            }
            return;
        }
        // A missing multiplier reads as 0, which makes the released total 0.
        float total = stored * data.getFloat("TnbCliffMultiplier");
        //The owner is credited only while alive and in the same level.
        ServerPlayer owner = null;
        // The owner is looked up through the server's player list, so it must be online to be
        // credited.
        if (data.hasUUID("TnbCliffOwner") && target.getServer() != null) {
            owner = target.getServer().getPlayerList().getPlayer(data.getUUID("TnbCliffOwner"));
            if (owner != null && (owner.level() != target.level() || !owner.isAlive())) {
                owner = null;
            }
        }
        // The cliffhanger tags are cleared before the alive and creative checks, so an expired
        // cliffhanger fires at most once even when its damage is skipped.
        data.remove("TnbCliffUntil");
        data.remove("TnbCliffStored");
        data.remove("TnbCliffCap");
        data.remove("TnbCliffMultiplier");
        data.remove("TnbCliffOwner");
        if (!target.isAlive() || target instanceof Player player && (player.isCreative() || player.isSpectator())) {
            return;
        }
        SkillShows.cliffhangerFalls(target, total > 0);
        // The owner may be null here when it is offline, dead or in another level.
        SkillCombat.exact(owner, target, total, true);
    }

    private static boolean isRoleOwner(LivingEntity cast, LivingEntity other) {
        CompoundTag data = cast.getPersistentData();
        return data.hasUUID("TnbRoleOwner") && data.getUUID("TnbRoleOwner").equals(other.getUUID());
    }

    private static LivingEntity roleOwner(LivingEntity cast) {
        CompoundTag data = cast.getPersistentData();
        return data.hasUUID("TnbRoleOwner")
                ? cast.level().getPlayerByUUID(data.getUUID("TnbRoleOwner")) : null;
    }

    /**
     * Ends an expired role; otherwise, every ten ticks, role 1 turns nearby mobs on the cast,
     * role 2 keeps an unprovoked cast off its owner and role 3 serves its owner.
     */
    private static void tickRole(LivingEntity cast, CompoundTag data) {
        long now = cast.level().getGameTime();
        // A missing TnbRoleUntil reads as 0, so such a role ends on its first tick.
        if (now >= data.getLong("TnbRoleUntil")) {
            endRole(cast, data, now);
            return;
        }
        // Role effects run every tenth tick of the cast's own tickCount, not on game time.
        if (cast.tickCount % 10 != 0) {
            return;
        }
        int role = data.getInt("TnbRole");
        SkillShows.roleHolds(cast, role);
        LivingEntity owner = roleOwner(cast);
        if (role == SkillCombat.ROLE_VILLAIN) {
            for (Mob mob : cast.level().getEntitiesOfClass(Mob.class,
                    cast.getBoundingBox().inflate(VILLAIN_RANGE),
                    m -> m != cast && m.isAlive() && turnsOn(m, cast, owner))) {
                setOn(mob, cast);
            }
        } else if (cast instanceof Mob mob) {
            if (role == SkillCombat.ROLE_EXTRA) {
                //An unprovoked cast stops targeting its owner.
                if (owner != null && mob.getTarget() == owner && !data.getBoolean("TnbRoleProvoked")) {
                    calm(mob);
                }
            } else if (role == SkillCombat.ROLE_COMPANION) {
                serve(mob, owner);
            }
        }
    }

    /**
     * Whether a nearby mob should turn on the villain: it must be able to attack and must not be
     * allied to, subordinate to or owned by the villain, nor an ally of the caster.
     */
    private static boolean turnsOn(Mob mob, LivingEntity villain, LivingEntity caster) {
        // Mobs that already target the villain, or have no attack-damage attribute, are skipped.
        if (mob.getTarget() == villain || mob.getAttribute(Attributes.ATTACK_DAMAGE) == null) {
            return false;
        }
        if (mob.isAlliedTo(villain) || SubordinateHelper.isSubordinate(villain, mob)) {
            return false;
        }
        if (mob instanceof OwnableEntity pet && villain.getUUID().equals(pet.getOwnerUUID())) {
            return false;
        }
        // With no caster found, no ally exemption applies.
        return caster == null || !DemonKingOfSalvationSkill.isAlly(caster, mob);
    }

    /**
     * Fights whatever recently hurt the owner, else whatever the owner recently hurt;
     * with no enemy it calms down and follows the owner.
     */
    private static void serve(Mob mob, LivingEntity owner) {
        if (!(owner instanceof ServerPlayer player)) {
            calm(mob);
            return;
        }
        LivingEntity enemy = null;
        // Only hits within the last 200 ticks (10 seconds) count. Defending the owner takes
        // priority over joining the owner's attacks.
        if (player.tickCount - player.getLastHurtByMobTimestamp() < 200) {
            enemy = worthFighting(mob, player, player.getLastHurtByMob());
        }
        if (enemy == null && player.tickCount - player.getLastHurtMobTimestamp() < 200) {
            enemy = worthFighting(mob, player, player.getLastHurtMob());
        }
        if (enemy != null) {
            if (mob.getTarget() != enemy) {
                setOn(mob, enemy);
            }
            return;
        }
        if (mob.getTarget() != null) {
            calm(mob);
        }
        // 36 is 6 blocks squared, so the servant only moves when it is farther than 6 blocks from
        // the owner.
        if (mob.distanceToSqr(player) > 36) {
            mob.getNavigation().moveTo(player, 1.2);
        }
    }

    private static LivingEntity worthFighting(Mob mob, ServerPlayer player, LivingEntity enemy) {
        // The enemy's distance is measured from the owner, not from the mob, and COMPANION_RANGE
        // 24 is compared squared as 576.
        return enemy != null && enemy != mob && SkillCombat.isValidTarget(player, enemy)
                && enemy.distanceToSqr(player) <= COMPANION_RANGE * COMPANION_RANGE ? enemy : null;
    }

    /** Sets the target and, where the brain has one, the attack-target memory. */
    private static void setOn(Mob mob, LivingEntity enemy) {
        mob.setTarget(enemy);
        // Only brains that register ATTACK_TARGET get the memory set. Goal-based mobs rely on
        // setTarget alone.
        if (mob.getBrain().checkMemory(MemoryModuleType.ATTACK_TARGET, MemoryStatus.REGISTERED)) {
            mob.getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, enemy);
        }
    }

    private static void calm(Mob mob) {
        mob.setTarget(null);
        mob.setLastHurtByMob(null);
        mob.getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
    }

    /** Clears the role; an expiring role-3 mob calms down and keeps a short truce with its former owner. */
    private static void endRole(LivingEntity cast, CompoundTag data, long now) {
        if (data.getInt("TnbRole") == SkillCombat.ROLE_COMPANION && cast instanceof Mob mob
                && data.hasUUID("TnbRoleOwner")) {
            calm(mob);
            // The truce lasts TRUCE_TICKS, 200 ticks or 10 seconds, from the moment the role ends.
            data.putLong(TRUCE_UNTIL, now + TRUCE_TICKS);
            data.putUUID(TRUCE_WITH, data.getUUID("TnbRoleOwner"));
        }
        data.remove("TnbRole");
        data.remove("TnbRoleUntil");
        data.remove("TnbRoleOwner");
        data.remove("TnbRoleProvoked");
    }

    /** Vetoes targets that a role, a truce or a forgetting dream forbids. */
    private static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity self = event.getEntity();
        LivingEntity next = event.getNewAboutToBeSetTarget();
        if (self.level().isClientSide() || next == null) {
            return;
        }
        CompoundTag data = self.getPersistentData();
        int role = SkillCombat.roleOf(self);
        // A role-3 mob returns here, so the truce and forgetting vetoes below never apply to it.
        if (role == SkillCombat.ROLE_COMPANION) {
            LivingEntity owner = roleOwner(self);
            if (isRoleOwner(self, next) || owner != null && DemonKingOfSalvationSkill.isAlly(owner, next)) {
                event.setCanceled(true);
            }
            return;
        }
        if (role == SkillCombat.ROLE_EXTRA && isRoleOwner(self, next)
                && !data.getBoolean("TnbRoleProvoked")) {
            event.setCanceled(true);
            return;
        }
        //During a truce the mob won't target its former owner.
        if (data.contains(TRUCE_UNTIL) && self.level().getGameTime() < data.getLong(TRUCE_UNTIL)
                && data.hasUUID(TRUCE_WITH) && data.getUUID(TRUCE_WITH).equals(next.getUUID())) {
            event.setCanceled(true);
            return;
        }
        //A mob that has forgotten the dreamer won't target it.
        if (self instanceof Mob mob && next instanceof ServerPlayer player
                && OldestDreamSkill.forgets(mob, player)) {
            event.setCanceled(true);
        }
    }
}
