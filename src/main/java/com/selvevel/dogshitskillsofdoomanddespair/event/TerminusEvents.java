/*
 * Registers the mod's server-side gameplay hooks and runs the automatic skill evolutions they
 * drive. init wires skill-event callbacks and NeoForge listeners for player, entity, damage, login
 * and server-stop events. The skill callbacks add a silence seal on activation, track HUD focus
 * and gate the receiving of Genesis. Each player tick runs learned ticking skills, HUD sync and a
 * Terminus rewind snapshot. Every twentieth game tick it checks evolution eligibility, spending
 * magicule (and aura for Vanta) through unlockSkill and forgetting skills that a newer one
 * replaces. Per-tick work goes through runSafely so one failing task does not stop the others, and
 * rewind snapshots are cleared per player on death, login and logout, and for everyone when the
 * server stops.
 */
package com.selvevel.dogshitskillsofdoomanddespair.event;

import com.selvevel.dogshitskillsofdoomanddespair.command.ModCommands;
import com.selvevel.dogshitskillsofdoomanddespair.network.HudSync;
import com.selvevel.dogshitskillsofdoomanddespair.registry.ModSkills;
import com.selvevel.dogshitskillsofdoomanddespair.skill.PlayerTickingSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.SkillCombat;
import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.AssassinEmiya;
import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.DemonKingOfSalvationSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.OldestDreamSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.TerminusSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.unique.GenesisSkill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.manascore.skill.impl.SkillRegistry;
import io.github.manasmods.manascore.skill.impl.SkillStorage;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.ability.TensuraSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Holds only static members; each cost constant is both the minimum resource needed to evolve and
 * the amount removed when the unlock succeeds.
 */
public class TerminusEvents {

    // Prerequisite skill IDs for Terminus mastery conditions
    private static final ResourceLocation LIMINALITY_ID         = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "liminality");
    private static final ResourceLocation LAW_MANIPULATION_ID  = ResourceLocation.fromNamespaceAndPath("tensura", "law_manipulation");
    private static final ResourceLocation THOUGHT_ACCELERATION_ID = ResourceLocation.fromNamespaceAndPath("tensura", "thought_acceleration");

    // Prerequisite skill IDs for Nihilis mastery conditions
    private static final ResourceLocation TERMINUS_ID             = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "terminus");
    private static final ResourceLocation MERCILESS_ID            = ResourceLocation.fromNamespaceAndPath("tensura", "merciless");
    private static final ResourceLocation MOLECULAR_MANIPULATION_ID = ResourceLocation.fromNamespaceAndPath("tensura", "molecular_manipulation");
    private static final ResourceLocation[] GRAVITY_REQ_IDS      = {
            ResourceLocation.fromNamespaceAndPath("tensura", "gravity_manipulation"),
            ResourceLocation.fromNamespaceAndPath("tensura", "gravity_field"),
            ResourceLocation.fromNamespaceAndPath("tensura", "gravity_flight"),
    };
    private static final ResourceLocation[] SPATIAL_REQ_IDS      = {
            ResourceLocation.fromNamespaceAndPath("tensura", "spatial_domination"),
            ResourceLocation.fromNamespaceAndPath("tensura", "spatial_manipulation"),
            ResourceLocation.fromNamespaceAndPath("tensura", "spatial_motion"),
    };
    private static final double TERMINUS_COST = 500_000.0;
    private static final double NIHIL_COST    = 10_000_000.0;

    // Prerequisite skill IDs for Assassin Emiya mastery conditions
    private static final ResourceLocation KIRITSUGU_ID = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "kiritsugu");
    private static final double ASSASSIN_EMIYA_COST = 1_000_000.0;

    // Prerequisite and acquisition data for Principal mastery conditions
    private static final ResourceLocation GENESIS_ID = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "genesis");
    private static final double PRINCIPAL_COST = 5_000_000.0;

    // Prerequisite and acquisition data for Vanta mastery conditions
    private static final ResourceLocation PRINCIPAL_ID  = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "principal");
    private static final ResourceLocation HAKI_ID       = ResourceLocation.fromNamespaceAndPath("tensura", "haki");
    private static final ResourceLocation ANTI_SKILL_ID = ResourceLocation.fromNamespaceAndPath("tensura", "anti_skill");
    private static final ResourceLocation MANA_MANIP_ID = ResourceLocation.fromNamespaceAndPath("tensura", "mana_manipulation");
    private static final ResourceLocation SAGE_ID = ResourceLocation.fromNamespaceAndPath("tensura", "sage");
    /**
     * Vanta is the only evolution charged from both pools: eligibility needs this much magicule
     * and aura, and unlockSkill removes it from each.
     */
    private static final double VANTA_COST = 100_000_000.0;
    /**
     * Used only to test whether the player already holds Vanta when deciding which older skills to
     * forget; the unlock itself goes through ModSkills.VANTA.
     */
    private static final ResourceLocation VANTA_ID = ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "vanta");

    /**
     * Spent when the King of No Killing line evolves; the other requirements for these two are
     * checked by each skill class's meetsRequirements.
     */
    private static final double SALVATION_COST = 2_500_000.0;
    private static final double OLDEST_DREAM_COST = 50_000_000.0;

    /**
     * Wall-clock time of the last logged failure, shared by every runSafely task, so at most one
     * error is logged per ten seconds across all of them; the initial zero lets the first failure
     * log at once.
     */
    private static long lastErrorLog = 0;

    public static void init() {
        // Activation is refused while the entity's TerminusSilenceExpiry game time lies in the
        // future; a missing key reads as 0, so entities never sealed always pass. A refused
        // activation also skips the focus update below.
        SkillEvents.ACTIVATE_SKILL.register((skill, entity, slot, mainHand) -> {
            long now = entity.level().getGameTime();
            long until = entity.getPersistentData().getLong("TerminusSilenceExpiry");
            if (now < until) {
                if (entity instanceof ServerPlayer sp) {
                    // The true flag sends the warning to the action bar rather than chat;
                    // non-player entities are blocked without a message.
                    sp.displayClientMessage(
                            net.minecraft.network.chat.Component.literal("Your skills have been sealed!")
                                    .withStyle(net.minecraft.ChatFormatting.DARK_RED), true);
                }
                return dev.architectury.event.EventResult.interruptFalse();
            }
            rememberFocus(skill.get(), entity);
            return dev.architectury.event.EventResult.pass();
        });

        // Toggling counts as use too, so TnbHudFocus follows whichever of this mod's skills was
        // last activated or toggled.
        SkillEvents.TOGGLE_SKILL.register((skill, entity) -> {
            rememberFocus(skill.get(), entity);
            return dev.architectury.event.EventResult.pass();
        });

        // On the server only, an unlock of Genesis is cancelled when GenesisSkill.tryReceive
        // rejects the entity; every other unlock, and every client-side one, passes.
        SkillEvents.UNLOCK_SKILL.register((skill, entity, first) -> {
            if (!entity.level().isClientSide() && skill.getSkill() instanceof GenesisSkill && !GenesisSkill.tryReceive(entity)) {
                return dev.architectury.event.EventResult.interruptFalse();
            }
            return dev.architectury.event.EventResult.pass();
        });

        NeoForge.EVENT_BUS.addListener(ModCommands::register);
        DreamEvents.init();
        SalvationEvents.init();

        NeoForge.EVENT_BUS.addListener((PlayerTickEvent.Post event) -> {
            Player player = event.getEntity();
            // Only server players are handled; the level check additionally guards against a
            // client-side call.
            if (!(player instanceof ServerPlayer serverPlayer) || player.level().isClientSide()) return;

            long now = serverPlayer.level().getGameTime();

            // Each task is wrapped separately, so an exception in skill ticking does not stop HUD
            // sync, the evolution check or the snapshot.
            runSafely("skill ticking",      () -> tickSkills(serverPlayer));
            runSafely("hud sync",           () -> HudSync.tick(serverPlayer));

            // Game time belongs to the level, so every player's evolution check and weapon expiry
            // run on the same tick, once per 20 ticks; times 40 and 60 run them, 41 to 59 do not.
            if (now % 20 == 0) {
                runSafely("evolution check",  () -> grantEligibleEvolutions(serverPlayer));
                runSafely("weapon expiry",    () -> AssassinEmiya.removeWeapons(serverPlayer, now));
            }

            // Record a rewind snapshot every tick for Terminus holders
            runSafely("rewind snapshot", () -> {
                // The instanceof test both casts the registered skill and skips recording if the
                // entry is some other type; negative mastery disables recording, matching the rule
                // in tickSkills.
                if (ModSkills.TERMINUS.get() instanceof TerminusSkill terminus) {
                    ManasSkillInstance instance = SkillUtils.getSkillOrNull(serverPlayer, ModSkills.TERMINUS.get());
                    if (instance != null && instance.getMastery() >= 0) {
                        terminus.recordSnapshot(instance, serverPlayer);
                    }
                }
            });
        });

        NeoForge.EVENT_BUS.addListener((EntityTickEvent.Post event) -> {
            Entity entity = event.getEntity();
            // Dropped weapons are checked on the server once per 20 of the item's own ticks, so an
            // expired one can linger up to 19 ticks before being discarded.
            if (entity instanceof ItemEntity itemEntity && !itemEntity.level().isClientSide()) {
                if (itemEntity.tickCount % 20 == 0 && AssassinEmiya.isExpiredWeapon(itemEntity.getItem(), itemEntity.level().getGameTime())) {
                    itemEntity.discard();
                }
            }
        });

        // Clean up snapshot memory when players die, log in or log out
        NeoForge.EVENT_BUS.addListener((LivingDeathEvent event) -> {
            LivingEntity living = event.getEntity();
            if (living instanceof ServerPlayer serverPlayer) {
                TerminusSkill.clearSnapshots(serverPlayer.getUUID());
            }
        });

        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) ->
                TerminusSkill.clearSnapshots(event.getEntity().getUUID()));

        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) ->
                TerminusSkill.clearSnapshots(event.getEntity().getUUID()));

        // Every stored snapshot is dropped and SkillFx.clear runs, alongside the per-player
        // clearing done on death, login and logout.
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> {
            TerminusSkill.clearAllSnapshots();
            com.selvevel.dogshitskillsofdoomanddespair.skill.SkillFx.clear();
        });

        // Profiling debuff: profiled targets take bonus damage while the mark lasts
        NeoForge.EVENT_BUS.addListener((LivingIncomingDamageEvent event) -> {
            LivingEntity target = event.getEntity();
            if (target.level().isClientSide()) return;
            long until = target.getPersistentData().getLong("TnbProfileUntil");
            long remaining = until - target.level().getGameTime();
            // The bonus applies only while 1 to 300 ticks of the mark remain: with TnbProfileUntil
            // 1300 at game time 1100, remaining is 200 and a bonus of 0.5 turns 10 damage into 15.
            // A mark set more than 300 ticks ahead adds nothing until it comes within range, and
            // an absent key gives a remaining of at most 0.
            if (remaining > 0 && remaining <= 300) {
                event.setAmount(event.getAmount() * (1.0f + target.getPersistentData().getFloat("TnbProfileBonus")));
            }
        });

        // Cap final damage against spared targets so it does not kill them anyway.
        NeoForge.EVENT_BUS.addListener(net.neoforged.bus.api.EventPriority.LOWEST,
                (LivingDamageEvent.Pre event) ->
                        event.setNewDamage(SkillCombat.capSpared(event.getEntity(), event.getNewDamage())));
        // SkillFx.tick runs once per server tick, independent of any player, and its failures
        // share the same throttled logging as the per-player tasks.
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Post event) ->
                runSafely("skill effects", com.selvevel.dogshitskillsofdoomanddespair.skill.SkillFx::tick));
    }

    /**
     * Writes the skill's path, without namespace, to TnbHudFocus for server players and only for
     * the tensuranobuenoskills namespace; skills from other namespaces leave the previous value in
     * place.
     */
    private static void rememberFocus(ManasSkillInstance instance, LivingEntity entity) {
        if (instance == null || !(entity instanceof ServerPlayer)) return;
        if (instance.getSkillId().getNamespace().equals("tensuranobuenoskills")) {
            entity.getPersistentData().putString("TnbHudFocus", instance.getSkillId().getPath());
        }
    }

    /**
     * Ticks learned skills that implement the per-player tick hook, as long as they are
     * not negatively mastered and can be interacted with.
     */
    private static void tickSkills(ServerPlayer player) {
        SkillStorage storage = SkillAPI.getSkillsFrom(player);
        // Iterates a copy of the learned skills, so a skill learned or forgotten during playerTick
        // does not alter the collection being looped over.
        for (ManasSkillInstance instance : new ArrayList<>(storage.getLearnedSkills())) {
            if (instance.getSkill() instanceof PlayerTickingSkill ticking
                    && instance.getMastery() >= 0 && instance.canInteractSkill(player)) {
                ticking.playerTick(instance, player);
                // Show the skill's aura effect
                com.selvevel.dogshitskillsofdoomanddespair.skill.SkillShows.aura(instance, player);
                // Runs after playerTick and the aura display so that any state the tick changed on
                // the instance is checked by the storage.
                storage.checkAndMarkDirty(instance);
            }
        }
    }

    /**
     * Catches Exception but not Error; a failed task is abandoned for this call only and runs
     * again on the next one.
     */
    private static void runSafely(String task, Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            long now = System.currentTimeMillis();
            if (now - lastErrorLog >= 10_000) {
                lastErrorLog = now;
                com.selvevel.dogshitskillsofdoomanddespair.TensuraNoBuenoSkills.LOGGER.error("Error during {}", task, e);
            }
        }
    }

    /**
     * Eligibility uses a single read of magicule and aura taken before any unlock, but unlockSkill
     * re-reads the pools, so earlier unlocks in one pass can starve later ones. With 1,200,000
     * magicule and both Terminus and Assassin Emiya eligible, Terminus leaves 700,000 and Assassin
     * Emiya's unlock returns without effect.
     */
    private static void grantEligibleEvolutions(ServerPlayer player) {
        boolean hasTerminus = SkillUtils.getSkillOrNull(player, ModSkills.TERMINUS.get()) != null;
        boolean hasNihilis = SkillUtils.getSkillOrNull(player, ModSkills.NIHIL.get()) != null;
        boolean hasAssassin = SkillUtils.getSkillOrNull(player, ModSkills.ASSASSIN_EMIYA.get()) != null;
        boolean hasPrincipal = SkillUtils.getSkillOrNull(player, ModSkills.PRINCIPAL.get()) != null;
        boolean hasVanta = SkillUtils.getSkillOrNull(player, ModSkills.VANTA.get()) != null;
        double magicule = TensuraStorages.getExistenceFrom(player).getMagicule();
        double aura = TensuraStorages.getExistenceFrom(player).getAura();

        boolean eligibleTerminus = !hasTerminus
                && hasMasteredSkill(player, LIMINALITY_ID)
                && hasMasteredSkill(player, LAW_MANIPULATION_ID)
                && hasMasteredSkill(player, THOUGHT_ACCELERATION_ID)
                && magicule >= TERMINUS_COST;

        boolean eligibleNihilis = !hasNihilis
                && !hasPrincipal   // Gated: Principal/Vanta evolution branches lock Nihilis out
                && !hasVanta
                && hasMasteredSkill(player, TERMINUS_ID)
                && hasMasteredAnySkill(player, GRAVITY_REQ_IDS)
                && hasMasteredAnySkill(player, SPATIAL_REQ_IDS)
                && hasMasteredSkill(player, MOLECULAR_MANIPULATION_ID)
                && hasMasteredSkill(player, MERCILESS_ID)
                && magicule >= NIHIL_COST;

        // Vanta blocks Assassin Emiya and Principal here, and Nihilis above, so once a player
        // holds Vanta those branches are no longer offered.
        boolean eligibleAssassinEmiya = !hasAssassin
                && !hasVanta
                && hasMasteredSkill(player, KIRITSUGU_ID)
                && magicule >= ASSASSIN_EMIYA_COST;

        boolean eligiblePrincipal = !hasPrincipal
                && !hasVanta
                && hasMasteredSkill(player, GENESIS_ID)
                && hasMasteredSkill(player, LAW_MANIPULATION_ID)
                && magicule >= PRINCIPAL_COST;

        // Sage only has to be held, not mastered, and both magicule and aura must reach the Vanta
        // cost.
        boolean eligibleVanta = !hasVanta
                && hasMasteredSkill(player, HAKI_ID)
                && hasMasteredSkill(player, PRINCIPAL_ID)
                && hasMasteredSkill(player, ANTI_SKILL_ID)
                && hasMasteredSkill(player, LAW_MANIPULATION_ID)
                && hasMasteredSkill(player, MANA_MANIP_ID)
                && hasSkill(player, SAGE_ID)
                && magicule >= VANTA_COST
                && aura >= VANTA_COST;
        if (eligibleTerminus) {
            unlockSkill(player, ModSkills.TERMINUS.get(), TERMINUS_COST, 0.0);
        }
        if (eligibleNihilis) {
            unlockSkill(player, ModSkills.NIHIL.get(), NIHIL_COST, 0.0);
        }
        if (eligibleAssassinEmiya) {
            unlockSkill(player, ModSkills.ASSASSIN_EMIYA.get(), ASSASSIN_EMIYA_COST, 0.0);
        }
        if (eligiblePrincipal) {
            unlockSkill(player, ModSkills.PRINCIPAL.get(), PRINCIPAL_COST, 0.0);
        }
        if (eligibleVanta) {
            unlockSkill(player, ModSkills.VANTA.get(), VANTA_COST, VANTA_COST);
        }

        // King of No Killing -> Demon King of Salvation -> Oldest Dream; each replaces the one before.
        boolean hasSalvation = SkillUtils.getSkillOrNull(player,
                ModSkills.DEMON_KING_OF_SALVATION.get()) != null;
        boolean hasOldestDream = SkillUtils.getSkillOrNull(player,
                ModSkills.OLDEST_DREAM.get()) != null;
        // These flags are read after the first batch of unlocks but before this one, and the
        // hasSkill check below re-reads, so Salvation unlocked here makes King of No Killing be
        // forgotten in the same pass.
        if (!hasSalvation && !hasOldestDream && DemonKingOfSalvationSkill.meetsRequirements(player)) {
            unlockSkill(player, ModSkills.DEMON_KING_OF_SALVATION.get(),
                    SALVATION_COST, 0.0);
        }
        // Salvation replaces King of No Killing
        if (SkillUtils.hasSkill(player, ModSkills.DEMON_KING_OF_SALVATION.get())) {
            forgetIfPresent(player, ModSkills.KING_OF_NO_KILLING.getId());
        }

        // Oldest Dream does not require holding Salvation here; its own requirements decide, and
        // once it is held Salvation is forgotten.
        if (!hasOldestDream && OldestDreamSkill.meetsRequirements(player)) {
            unlockSkill(player, ModSkills.OLDEST_DREAM.get(), OLDEST_DREAM_COST, 0.0);
        }
        if (SkillUtils.hasSkill(player, ModSkills.OLDEST_DREAM.get())) {
            forgetIfPresent(player, ModSkills.DEMON_KING_OF_SALVATION.getId());
        }

        // Principal and Vanta replace Genesis; Vanta also replaces Principal.
        if (hasSkill(player, PRINCIPAL_ID) || hasSkill(player, VANTA_ID)) {
            forgetIfPresent(player, GENESIS_ID);
        }
        if (hasSkill(player, VANTA_ID)) {
            forgetIfPresent(player, PRINCIPAL_ID);
        }
    }

    /**
     * Returns without change when either pool is short or learning fails, so resources are
     * deducted only after SkillHelper.learnSkill succeeds. The new instance is tagged
     * NoMagiculeCost before learning, and a zero aura cost leaves aura untouched.
     */
    private static void unlockSkill(ServerPlayer player, Skill skill, double magiculeCost, double auraCost) {
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        if (existence.getMagicule() < magiculeCost || existence.getAura() < auraCost) {
            return;
        }

        TensuraSkillInstance instance = skill.createLearningInstance(player);
        instance.getOrCreateTag().putBoolean("NoMagiculeCost", true);
        if (!SkillHelper.learnSkill(player, instance)) {
            return;
        }

        existence.setMagicule(existence.getMagicule() - magiculeCost);
        if (auraCost > 0.0) {
            existence.setAura(existence.getAura() - auraCost);
        }
        existence.markDirty();
        // The false flag sends this to chat rather than the action bar, with a gold prefix written
        // in section-sign colour codes.
        player.displayClientMessage(
                net.minecraft.network.chat.Component.literal("§6[Skill Acquired] §r").append(skill.getColoredName()),
                false);
    }

    /**
     * Forgets a skill if the player currently has it.
     */
    private static void forgetIfPresent(ServerPlayer player, ResourceLocation id) {
        // An id missing from the registry is ignored; a registered skill is forgotten only while
        // the player holds it.
        ManasSkill skill = SkillRegistry.SKILLS.get(id);
        if (skill != null && SkillUtils.hasSkill(player, skill)) {
            SkillAPI.getSkillsFrom(player).forgetSkill(skill);
        }
    }

    /**
     * Returns on the first mastered id; an empty array yields false.
     */
    private static boolean hasMasteredAnySkill(ServerPlayer player, ResourceLocation[] ids) {
        for (ResourceLocation id : ids) {
            if (hasMasteredSkill(player, id)) return true;
        }
        return false;
    }

    /**
     * An id not found in the registry counts as not mastered, which blocks any evolution that
     * requires it.
     */
    private static boolean hasMasteredSkill(ServerPlayer player, ResourceLocation id) {
        ManasSkill skill = SkillRegistry.SKILLS.get(id);
        return skill != null && SkillUtils.isSkillMastered(player, skill);
    }

    /**
     * Same lookup as hasMasteredSkill, but true for any held skill regardless of mastery.
     */
    private static boolean hasSkill(ServerPlayer player, ResourceLocation id) {
        ManasSkill skill = SkillRegistry.SKILLS.get(id);
        return skill != null && SkillUtils.hasSkill(player, skill);
    }
}
