/*
 * Builds and sends a per-player HUD snapshot of the player's skills from one namespace. tick
 * decides from the player's persistent data whether this tick sends anything, collects the learned
 * skill ids, and asks meters for each skill's timers, flags, pips and text. meters picks a branch
 * by comparing the skill with registry entries and uses timer, flag, emiyaMeters and vantaMeters
 * to turn NBT values into meters. Most timers subtract the current game time from an expiry stored
 * in the skill instance's tag. Cards are filtered by activity, sorted with the focused skill
 * first, cut to four and sent in one payload to that player.
 */
package com.selvevel.dogshitskillsofdoomanddespair.network;

import com.selvevel.dogshitskillsofdoomanddespair.registry.ModSkills;
import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.DemonKingOfSalvationSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.OldestDreamSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.ultimate.TerminusSkill;
import com.selvevel.dogshitskillsofdoomanddespair.skill.unique.KingOfNoKillingSkill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Pushes a {@link HudPayload} to the player: the ids of the pack's skills they have learned, plus
 * cards with cooldowns and meters for the ones that are slotted, toggled or have something running.
 */
public final class HudSync {
    /**
     * Key in the player's persistent data holding a skill path; a card whose skill id equals it
     * sorts ahead of all others.
     */
    public static final String FOCUS_KEY = "TnbHudFocus";
    /**
     * Key in the player's persistent data holding a game time; tick and vantaMeters both treat a
     * value less than 20 ticks old as an active charge.
     */
    public static final String CHARGING_KEY = "TnbVantaHeldAt";

    /** At most this many cards are sent; the focused skill comes first. */
    private static final int MAX_CARDS = 4;

    private HudSync() {}

    /** Runs every fifth tick normally, every second tick while a Vanta charge was held in the last
        second. */
    public static void tick(ServerPlayer player) {
        // getLong yields 0 for a missing key, so this is only true in the first second of game
        // time. Example: stored 1000, now 1015, gap 15, so the player counts as charging.
        boolean charging = player.level().getGameTime() - player.getPersistentData().getLong(CHARGING_KEY) < 20L;
        // Example: tickCount 10 sends at either cadence, while tickCount 12 sends only while
        // charging.
        if (player.tickCount % (charging ? 2 : 5) != 0) return;

        List<String> known = new ArrayList<>();
        List<HudPayload.Card> cards = new ArrayList<>();

        // The outer loop walks a copied list, while meters iterates the learned skills again for
        // the bookmark timers.
        for (ManasSkillInstance instance : new ArrayList<>(SkillAPI.getSkillsFrom(player).getLearnedSkills())) {
            // Only skills whose id namespace matches this string are counted, either as known ids
            // or as cards.
            if (!instance.getSkillId().getNamespace().equals("tensuranobuenoskills")) continue;
            // Binds the skill as Skill for the slot and mode queries below; other skill types are
            // skipped.
            if (!(instance.getSkill() instanceof Skill skill)) continue;

            double mastery = instance.getMastery();
            // A negative mastery drops the skill completely, so it does not appear in the known
            // list either.
            if (mastery < 0) continue;

            // The path without its namespace is the id used in the known list, on the card and in
            // the focus comparison.
            String id = instance.getSkillId().getPath();
            known.add(id);

            // Only slotted, toggled or busy skills get a card.
            boolean slotted = skill.isInSlot(player, instance);
            // Meters are built before the card filter because their content decides whether an
            // unslotted, untoggled skill still counts as busy.
            List<HudPayload.Meter> meters = meters(player, instance, slotted);
            // Text meters (INFO) do not count as activity. Neither does Terminus's Rewind
            // buffer, which is added on every pass.
            boolean hasActiveState = meters.stream()
                    .anyMatch(m -> m.style() != HudPayload.INFO && !m.label().equals("Rewind buffer"));
            if (!slotted && !instance.isToggled() && !hasActiveState) continue;

            List<HudPayload.Ability> abilities = new ArrayList<>();
            // Every mode gets one ability entry, and a negative cooldown is sent as 0.
            for (int mode = 0; mode < skill.getModes(instance); mode++) {
                abilities.add(new HudPayload.Ability(skill.getModeId(instance, mode), Math.max(0, instance.getCoolDown(mode))));
            }

            cards.add(new HudPayload.Card(id, (float) mastery, skill.getMaxMastery(), instance.isMastered(player),
                    instance.isToggled(), slotted, abilities, meters));
        }

        // Focused skill first, then the skills with the highest max mastery.
        String focused = player.getPersistentData().getString(FOCUS_KEY);
        // Focused cards get 0 and all others 1, then max mastery is negated so larger values sort
        // first. Example: focused at 100 with others at 500 and 300 gives the order focused, 500,
        // 300. List.sort is stable, so ties keep learned order.
        cards.sort(Comparator.<HudPayload.Card>comparingInt(c -> c.skill().equals(focused) ? 0 : 1)
                .thenComparingInt(c -> -c.maxMastery()));
        // The sub-list is copied into a new list; with six cards, only the first four are kept.
        if (cards.size() > MAX_CARDS) cards = new ArrayList<>(cards.subList(0, MAX_CARDS));

        // Sent on every qualifying tick, even when both lists are empty.
        PacketDistributor.sendToPlayer(player, new HudPayload(known, cards));
    }

    /**
     * Only the first matching branch runs, so a skill without a branch returns an empty list.
     */
    private static List<HudPayload.Meter> meters(ServerPlayer player, ManasSkillInstance instance, boolean slotted) {
        List<HudPayload.Meter> out = new ArrayList<>();
        ManasSkill skill = instance.getSkill();
        CompoundTag data = instance.getOrCreateTag();
        // All expiry fields below are absolute game times; subtracting now gives the ticks left.
        long now = player.level().getGameTime();

        // The identity check selects the skill, and the pattern supplies the TerminusSkill view
        // needed for canRecordSnapshotNow.
        if (skill == ModSkills.TERMINUS.get() && skill instanceof TerminusSkill terminus) {
            int snaps = TerminusSkill.getSnapshotCount(player.getUUID());
            boolean inPlay = terminus.canRecordSnapshotNow(instance, player);
            // The pips show the snapshot count out of 10; the text reads "paused" when no snapshot
            // can be recorded right now.
            out.add(new HudPayload.Meter("Rewind buffer", inPlay ? snaps + "/10" : "paused", snaps, 10f, 0x9CC9EE, HudPayload.PIPS));
            timer(out, "Phase guard", data.getLong("TerminusSpatialInvuln") - now, 20, 0xFFFFFF);
            if (instance.isToggled()) {
                flag(out, "EVASION 80%", 0x5D97D7);
                flag(out, "MASTERY x11", 0xC5E0F6);
            }
        } else if (skill == ModSkills.LIMINALITY.get()) {
            timer(out, "Absolute Denial", data.getLong("AbsoluteDenialExpiry") - now,
                    instance.isMastered(player) ? 400 : 200, 0xE8BF62);
            if (player.isSpectator() && data.contains("LiminalityPreviousGameType")) flag(out, "LIMINAL SPACE", 0xD49424);
            if (slotted) flag(out, "DODGE 50%", 0xA46B16);
        } else if (skill == ModSkills.GENESIS.get()) {
            if (instance.isToggled()) flag(out, "PURE DESTRUCTION", 0xFF3388);
        } else if (skill == ModSkills.KIRITSUGU.get()) {
            emiyaMeters(out, player, instance, "Kiritsugu", 5, 0x66AAFF);
        } else if (skill == ModSkills.ASSASSIN_EMIYA.get()) {
            emiyaMeters(out, player, instance, "Assassin", 10, 0xC060FF);
            timer(out, "Summoned weapon", data.getLong("AssassinWeaponMasterExpireAt") - now,
                    instance.isMastered(player) ? 2400 : 1200, 0xC0A060);
        } else if (skill == ModSkills.PRINCIPAL.get()) {
            if (instance.isToggled()) flag(out, "RAMPANT BEAST", 0xFF4400);
            if (data.getBoolean("PrincipalIntimidation")) flag(out, "INTIMIDATION", 0xCC0000);
            // The burst recharge counts down from the tick of the last burst.
            if (data.contains("PrincipalIntimidationBurstTick")) {
                // The total depends on mastery. Example: burst at tick 1000, unmastered total 600,
                // now 1200, so 400 ticks are left and the timer shows 20s.
                long total = instance.isMastered(player) ? 400 : 600;
                timer(out, "Burst recharge", data.getLong("PrincipalIntimidationBurstTick") + total - now, total, 0xFF8800);
            }
            if (slotted) out.add(new HudPayload.Meter("Destruction",
                    "x1.5 out / x" + (instance.isMastered(player) ? "1.25" : "1.5") + " in", 0, 0, 0xFFAA00, HudPayload.INFO));
        } else if (skill == ModSkills.NIHIL.get()) {
            timer(out, "Nihilism barrier", data.getLong("NihilismExpiry") - now, 600, 0xFF66FF);
            if (instance.isToggled()) flag(out, "THE UNBOUNDED", 0xCE00E2);
            if (player.isSpectator() && data.contains("NihilPreviousGameType")) flag(out, "VIEW OF A GOD", 0xFFFFFF);
            if (slotted || instance.isToggled()) out.add(new HudPayload.Meter("Negation", "active", 0, 0, 0xA103C6, HudPayload.INFO));
        } else if (skill == ModSkills.VANTA.get()) {
            vantaMeters(out, player, instance);
        } else if (skill == ModSkills.KING_OF_NO_KILLING.get()) {
            timer(out, "Wind & White Star", data.getLong("KingWindExpiry") - now, 200, 0x7FD6FF);
            // bookmarkSeconds is converted from seconds to ticks so it can serve as the bar total.
            long bookmark = KingOfNoKillingSkill.bookmarkSeconds(instance.isMastered(player)) * 20L;
            for (ManasSkillInstance other : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
                if (!KingOfNoKillingSkill.isBorrowed(other)) continue;
                // Each borrowed skill adds its own Bookmark timer, with its remove time multiplied
                // by 20 as ticks left.
                timer(out, "Bookmark", other.getRemoveTime() * 20L, bookmark, 0xF4ECD8);
            }
            if (instance.isToggled()) flag(out, "FOURTH WALL", 0x7FD6FF);
            if (slotted || instance.isToggled()) flag(out, "MASTERY x5", 0xF4ECD8);
        } else if (skill == ModSkills.DEMON_KING_OF_SALVATION.get()) {
            boolean mastered = instance.isMastered(player);
            timer(out, "Electrification", data.getLong("SalvationElectricExpiry") - now,
                    DemonKingOfSalvationSkill.electricTicks(mastered), 0x9FD8FF);
            timer(out, "Unbroken Faith", data.getLong("SalvationFaithExpiry") - now, DemonKingOfSalvationSkill.FAITH_TICKS, 0xFFF6E0);
            for (ManasSkillInstance other : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
                if (!DemonKingOfSalvationSkill.isLoan(other)) continue;
                timer(out, "Bookmark", other.getRemoveTime() * 20L, 1800, 0xE0C890);
            }
            timer(out, "Refusal recharge", data.getLong("SalvationSaveReadyAt") - now, DemonKingOfSalvationSkill.SAVE_COOLDOWN_TICKS, 0xE0304C);
            if (instance.isToggled()) {
                flag(out, "WATCHER", 0xFFF6E0);
                flag(out, "SACRIFICE", 0xE0304C);
                flag(out, "MASTERY x10", 0xE0C890);
            }
            // The current damage multiplier, shown as text.
            if (slotted) out.add(new HudPayload.Meter("49%",
                    String.format(Locale.ROOT, "x%.2f damage", DemonKingOfSalvationSkill.damageMultiplier(player)),
                    0, 0, 0xE0304C, HudPayload.INFO));
        } else if (skill == ModSkills.OLDEST_DREAM.get()) {
            // The stored total is raised to at least 1, so the bar never gets a zero total.
            long total = Math.max(1, data.getInt("OldestDreamApocalypseTicks"));
            timer(out, "Apocalypse", data.getLong("OldestDreamApocalypseExpiry") - now, total, 0xF4F6FF);

            if (slotted || instance.isToggled()) {
                int fragments = OldestDreamSkill.fragments(instance);
                out.add(new HudPayload.Meter("Story Fragments", fragments + "/" + OldestDreamSkill.MAX_FRAGMENTS,
                        fragments, OldestDreamSkill.MAX_FRAGMENTS, 0xFFE9A8, HudPayload.PIPS));
                out.add(new HudPayload.Meter("Role (crouch + press)",
                        OldestDreamSkill.roleName(OldestDreamSkill.chosenRole(instance)), 0, 0, 0x8FE8FF, HudPayload.INFO));
                flag(out, "ALREADY READ", 0x6A7CFF);
            }
            if (slotted) flag(out, "FORESHADOWING", 0xD0D8FF);
            if (instance.isToggled()) {
                flag(out, "DREAMSCAPE", 0xF4F6FF);
                flag(out, "MASTERY x20", 0xFFE9A8);
            }
        }
        return out;
    }

    /** Kiritsugu and Assassin run the same Time Alter scheme under their own prefix. */
    private static void emiyaMeters(List<HudPayload.Meter> out, ServerPlayer player, ManasSkillInstance instance,
                                    String prefix, int stackCap, int color) {
        CompoundTag data = instance.getOrCreateTag();
        long now = player.level().getGameTime();
        boolean mastered = instance.isMastered(player);

        // prefix starts every key; with "Kiritsugu" this reads "KiritsuguTimeAlterStacks".
        int stacks = data.getInt(prefix + "TimeAlterStacks");
        // The Time Alter pips, end timer and backlash pips appear only while at least one stack is
        // held.
        if (stacks > 0) {
            // Example: for Kiritsugu the cap is 5, so 5 stacks turn the pips red and add the
            // OVERDRIVE flag.
            boolean overdrive = stacks >= stackCap;
            out.add(new HudPayload.Meter("Time Alter", stacks + "/" + stackCap, stacks, stackCap,
                    overdrive ? 0xFF3030 : color, HudPayload.PIPS));
            timer(out, "Time Alter ends", data.getLong(prefix + "TimeAlterExpireAt") - now,
                    mastered ? 1200 : 600, color);
            // Backlash shows stored hits as pips out of 3.
            out.add(new HudPayload.Meter("Backlash", data.getInt(prefix + "TimeAlterHits") + "/3",
                    data.getInt(prefix + "TimeAlterHits"), 3f, 0xFF6666, HudPayload.PIPS));
            if (overdrive) flag(out, "OVERDRIVE", 0xFF3030);
        }
        // Avalon shows as a flag while active, otherwise its recharge.
        if (data.getBoolean(prefix + "Avalon")) flag(out, "AVALON", 0xFFD76A);
        else timer(out, "Avalon recharge", data.getLong(prefix + "AvalonCDUntil") - now,
                mastered ? 800 : 1200, 0xFFD76A);
        if (data.getBoolean(prefix + "Stealth")) flag(out, "CONCEALED", 0x9999AA);
        else if (data.contains(prefix + "StealthLastUse")) {
            // Example: last use at 500, mastered wait of 100, now 550, so 50 ticks are left and
            // the timer shows 3s.
            long ready = mastered ? 100 : 200;
            timer(out, "Stealth recharge", data.getLong(prefix + "StealthLastUse") + ready - now, ready, 0x9999AA);
        }
    }

    private static void vantaMeters(List<HudPayload.Meter> out, ServerPlayer player, ManasSkillInstance instance) {
        CompoundTag data = instance.getOrCreateTag();
        long now = player.level().getGameTime();
        // -1 marks an absent mode, so no charge meter is drawn.
        int mode = data.contains("VantaActiveMode") ? data.getInt("VantaActiveMode") : -1;
        // Charge meters for modes 0 and 2, only while the charge was held within the last second.
        if ((mode == 0 || mode == 2) && now - player.getPersistentData().getLong(CHARGING_KEY) < 20) {
            // Ticks since the hold began; both charge meters derive from this.
            long heldTicks = now - data.getLong("VantaHoldStart");
            if (mode == 0) {
                // One metre per second held, between 1 and 10.
                double length = Math.max(1, Math.min(heldTicks / 20.0, 10.0));
                out.add(new HudPayload.Meter("COMPLETE COLLAPSE", (int) length + "m",
                        Math.min(heldTicks, 200L), 200f, 0xFF2A2A, HudPayload.CHARGE));
            } else {
                // One charge per two ticks, up to 50; below 10 the text names the minimum.
                int size = (int) Math.min(heldTicks / 2, 50L);
                out.add(new HudPayload.Meter("HAKAI-BALL",
                        size < 10 ? size + " (need 10)" : size + "/50",
                        size, 50f, 0xCC0000, HudPayload.CHARGE));
            }
        }
        if (instance.isToggled()) flag(out, "UNAPPROACHABLE", 0x9B30FF);
        if (data.getBoolean("VantaRatchedIntimidation")) flag(out, "RATCHED", 0xFF0000);
        // Both lists are read as string lists (Tag.TAG_STRING). A list stored with another element
        // type reads as empty.
        int copied = data.getList("VantaCopiedSkills", Tag.TAG_STRING).size();
        int granted = data.getList("VantaGrantedSkills", Tag.TAG_STRING).size();
        // Added on every Vanta pass; as an INFO meter it does not make the skill count as busy.
        out.add(new HudPayload.Meter("Ace-Eater pool", copied + " copied, " + granted + " granted", 0, 0, 0xFFAA00, HudPayload.INFO));
    }

    /** Skip timers that have nothing left: a finished clock on screen is just clutter. */
    private static void timer(List<HudPayload.Meter> out, String label, long ticksLeft, long ticksTotal, int color) {
        if (ticksLeft <= 0) return;
        // Rounds up to whole seconds: 21 ticks shows 2s, 20 ticks shows 1s.
        long seconds = (ticksLeft + 19) / 20;
        // The bar value is clamped to the total, so more time left than the total shows a full
        // bar.
        out.add(new HudPayload.Meter(label, seconds + "s", Math.min(ticksLeft, ticksTotal), ticksTotal, color, HudPayload.BAR));
    }

    private static void flag(List<HudPayload.Meter> out, String label, int color) {
        // Flags are FLAG meters with no text and no values; only the label and colour matter.
        out.add(new HudPayload.Meter(label, "", 0, 0, color, HudPayload.FLAG));
    }
}
