/*
 * Holds the scripted sound cues for the mod's skills. Each cue is a short timeline of vanilla
 * sound ids played at one or more positions, with a delay in ticks, a volume and a pitch per note.
 * Most cue methods call play, or run for evenly spaced bursts; play turns an id into a
 * variable-range SoundEvent and hands it, with its delay, to SkillFx.soundLater. Sounds from the
 * Tensura registry go straight to SkillFx.sound, wrapped in SkillFx.later when they must land on a
 * delayed note. The class keeps no state of its own, so each call only schedules its sounds;
 * callers supply the level, the positions and any timing or intensity values.
 */
package com.selvevel.dogshitskillsofdoomanddespair.skill;

import io.github.manasmods.tensura.registry.sound.TensuraSoundEvents;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

/**
 * Package-private and final, so only code in this skill package can call these cues.
 */
final class SkillSounds {

    /**
     * Private constructor: every member is static, so no instance is ever needed.
     */
    private SkillSounds() {}

    // ---- primitives ------------------------------------------------------

    private static void play(ServerLevel level, Vec3 pos, int delay, String id,
                             float volume, float pitch) {
        // Builds the event from a bare path under the default (minecraft) namespace instead of
        // looking it up in a registry. A variable-range event lets volumes above 1.0 widen how far
        // the sound carries, which is why many cues pass 1.5 to 3.0.
        SoundEvent sound = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(id));
        // All delayed vanilla sounds in this class go through this one call, so when a note sounds
        // is set only by its delay argument, not by the order in which play is called.
        SkillFx.soundLater(level, pos, delay, sound, volume, pitch);
    }

    /** A burst of repeated notes, {@code gap} ticks apart, each pitched {@code pitchDelta} further. */
    private static void run(ServerLevel level, Vec3 pos, int delay, int gap, int count,
                            String id, float volume, float pitch, float pitchDelta) {
        // A count of zero or less plays nothing. For example delay 0, gap 3, count 4 puts notes at
        // ticks 0, 3, 6 and 9.
        for (int i = 0; i < count; i++) {
            // Pitch grows linearly with the note index; with pitch 0.9 and pitchDelta 0.25 the
            // four notes above come out at 0.9, 1.15, 1.4 and 1.65. A negative pitchDelta gives a
            // falling run instead.
            play(level, pos, delay + i * gap, id, volume, pitch + pitchDelta * i);
        }
    }

    // ---- Convergence: Terminus ------------------------------------------

    static void terminusOn(ServerLevel level, Vec3 pos) {
        // Hands spin up: a metronome of clockwork ticks, each note rising.
        run(level, pos, 0, 3, 4, "block.note_block.hat", 0.7f, 0.9f, 0.25f);
        // The hat run lands on ticks 0, 3, 6 and 9 at pitches 0.9 to 1.65; this low crunch shares
        // tick 0 with the first tick. The trident, glass and bell trio then follows on ticks 12 to
        // 14, one gap after the last hat note.
        play(level, pos, 0, "block.powder_snow.break", 1.0f, 0.6f);
        play(level, pos, 12, "item.trident.return", 0.8f, 1.7f);
        play(level, pos, 13, "block.glass.break", 0.7f, 1.6f);
        play(level, pos, 14, "block.bell.resonate", 0.6f, 1.8f);
    }

    /**
     * The mirror of terminusOn: three hat notes at ticks 0, 3 and 6 fall from 1.4 through 1.1 to
     * 0.8, and the low chime comes at tick 9, one gap after the last note.
     */
    static void terminusOff(ServerLevel level, Vec3 pos) {
        // Hands stop: the clockwork unwinds.
        run(level, pos, 0, 3, 3, "block.note_block.hat", 0.6f, 1.4f, -0.3f);
        play(level, pos, 9, "block.amethyst_block.chime", 0.8f, 0.6f);
    }

    /**
     * Only the chime takes the caller's pitch, so callers can vary successive dodges; the hat
     * flick one tick later is always at 2.0.
     */
    static void terminusDodge(ServerLevel level, Vec3 pos, float pitch) {
        // Each warp: a small clockwork flick at the caller's pitch.
        play(level, pos, 0, "block.amethyst_block.chime", 0.5f, pitch);
        play(level, pos, 1, "block.note_block.hat", 0.35f, 2.0f);
    }

    // ---- Convergence: Severance -----------------------------------------

    static void severance(ServerLevel level, Vec3 pos) {
        // The high trident return at tick 0 leads in, and the three layered hits at tick 4 form a
        // single impact.
        play(level, pos, 0,  "item.trident.return", 1.2f, 2.0f);
        // The grasps close.
        play(level, pos, 4,  "entity.player.attack.sweep", 2.0f, 0.5f);
        play(level, pos, 4,  "item.trident.hit", 1.6f, 1.7f);
        play(level, pos, 4,  "block.anvil.land", 0.35f, 2.0f);
        // The verdict lands: a resonant slam over glass and a singing break.
        play(level, pos, 7,  "block.amethyst_block.resonate", 1.4f, 0.5f);
        // Glass and cluster breaks come a tick apart (15 and 16) after the tick-7 resonance, and
        // the high bell at 18 trails them.
        play(level, pos, 15, "block.glass.break", 2.0f, 0.6f);
        play(level, pos, 16, "block.amethyst_cluster.break", 1.8f, 0.5f);
        play(level, pos, 18, "block.bell.resonate", 0.9f, 1.6f);
    }

    /**
     * Registry sounds take no delay argument in SkillFx.sound, so this plays at once rather than
     * being scheduled.
     */
    static void severanceLands(ServerLevel level, Vec3 pos) {
        SkillFx.sound(level, pos, TensuraSoundEvents.DEBUFF_ACTIVATE.get(), 0.8f, 1.3f);
    }

    static void severanceBarrier(ServerLevel level, Vec3 pos) {
        SkillFx.sound(level, pos, TensuraSoundEvents.BARRIER_BREAK.get(), 1.0f, 1.0f);
    }

    // ---- Convergence: Condition Restore ---------------------------------

    static void conditionRestore(ServerLevel level, Vec3 pos) {
        // Reset spin-up: a quickening ladder of ticks, falling in pitch,
        // settling into the chime.
        int[] delays = {0, 5, 9, 12, 14, 16, 17, 18};
        // The delays shrink by steps of 5, 4, 3, 2, 2, 1, 1 ticks, so the ticks speed up toward
        // tick 18.
        for (int i = 0; i < delays.length; i++) {
            // Pitch falls by 0.14 per step, from 1.9 at index 0 down to about 0.92 at index 7, so
            // the ladder drops while it speeds up.
            play(level, pos, delays[i], "block.note_block.hat", 1.0f, 1.9f - i * 0.14f);
        }
        // Starts together with the first tick, under the whole ladder.
        play(level, pos, 0, "block.respawn_anchor.deplete", 0.6f, 1.7f);
        // The power-select, the chime and the heal below all land on tick 22, four ticks after the
        // last tick at 18.
        play(level, pos, 22, "block.beacon.power_select", 0.9f, 1.7f);
        play(level, pos, 22, "block.amethyst_block.chime", 1.2f, 1.2f);
        // SkillFx.sound has no delay parameter, so the Tensura heal is wrapped in SkillFx.later
        // with the same 22 to stay in step with the chime.
        SkillFx.later(22, () -> SkillFx.sound(level, pos,
                TensuraSoundEvents.GENERIC_HEAL.get(), 0.7f, 1.2f));
    }

    // ---- Convergence: Spatial Domination --------------------------------

    static void spatialDomination(ServerLevel level, Vec3 from, Vec3 to) {
        // Departure.
        play(level, from, 0, "entity.illusioner.mirror_move", 0.8f, 1.5f);
        // Both departure sounds play at from on tick 0; the arrival pair plays at to, one and
        // three ticks later, so the two ends can be heard apart when they are far away.
        play(level, from, 0, "block.glass.break", 0.4f, 1.9f);
        // Arrival.
        play(level, to, 1, "entity.enderman.teleport", 0.7f, 1.6f);
        // The resonance trails the teleport by two ticks at the destination.
        play(level, to, 3, "block.amethyst_block.resonate", 0.8f, 1.8f);
    }

    // ---- Convergence: Fourth Wall ---------------------------------------

    static void fourthWall(ServerLevel level, Vec3 pos, boolean enabling) {
        // Enable: pages open upward. Disable: pages fall and the book shuts.
        run(level, pos, 0, 3, 3, "item.book.page_turn", 0.9f, enabling ? 0.8f : 1.2f, enabling ? 0.15f : -0.15f);
        // When enabling, the page run rises 0.8, 0.95, 1.1; when disabling it falls 1.2, 1.05,
        // 0.9. Both then end at tick 9, one gap after the last page, with a chime for enabling or
        // a book set down for disabling, at the same pitch.
        play(level, pos, 9, enabling ? "block.amethyst_block.chime" : "item.book.put", 0.9f, 0.8f);
    }

    /**
     * A short two-note cue: a page turn and, one tick later, a softer chime.
     */
    static void fourthWallHolds(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "item.book.page_turn", 0.7f, 1.6f);
        play(level, pos, 1, "block.amethyst_block.chime", 0.5f, 1.5f);
    }

    // ---- Convergence: Character Profile ---------------------------------

    static void characterProfile(ServerLevel level, Vec3 pos) {
        // Three notes four ticks apart; the second page is pitched up from 1.0 to 1.3 and the
        // note-block chime at 1.4 closes the cue.
        play(level, pos, 0, "item.book.page_turn", 1.0f, 1.0f);
        play(level, pos, 4, "item.book.page_turn", 1.0f, 1.3f);
        play(level, pos, 8, "block.note_block.chime", 0.7f, 1.4f);
    }

    // ---- Convergence: Bookmark ------------------------------------------

    static void bookmark(ServerLevel level, Vec3 pos) {
        // Page flutter: the volume skims the chapter, then settles shut.
        run(level, pos, 0, 3, 4, "item.book.page_turn", 0.9f, 0.9f, 0.15f);
        // The page run plays at ticks 0, 3, 6 and 9 with pitch 0.9 to 1.35; the enchanting sound
        // at 14 and the book put at 16 follow after a short pause.
        play(level, pos, 14, "block.enchantment_table.use", 0.8f, 1.2f);
        play(level, pos, 16, "item.book.put", 1.2f, 0.8f);
    }

    // ---- Convergence: Wind and the White Star ---------------------------

    static void windAndWhiteStar(ServerLevel level, Vec3 pos) {
        // Four notes at ticks 0, 2, 5 and 7, pitched high (1.4 to 2.0) and quieter toward the end.
        play(level, pos, 0, "item.trident.riptide_1", 0.9f, 1.4f);
        play(level, pos, 2, "entity.lightning_bolt.impact", 0.6f, 1.8f);
        play(level, pos, 5, "block.amethyst_block.chime", 1.2f, 1.9f);
        play(level, pos, 7, "block.bell.resonate", 0.5f, 2.0f);
    }

    // ---- Convergence: The Watcher ---------------------------------------

    static void watcher(ServerLevel level, Vec3 pos, boolean opening) {
        // The closing branch returns early, so a closing call never plays any of the opening
        // sequence below.
        if (!opening) {
            play(level, pos, 0, "block.beacon.deactivate", 0.8f, 0.8f);
            play(level, pos, 4, "block.amethyst_block.chime", 0.7f, 0.6f);
            return;
        }
        // Opening: a low activation, then rising resonance and a bell.
        play(level, pos, 0, "block.beacon.activate", 1.1f, 0.7f);
        // The resonance run plays at ticks 2, 5 and 8 with pitch 0.8, 1.1 and 1.4; the bell at 10
        // and the anchor at 11 follow it.
        run(level, pos, 2, 3, 3, "block.amethyst_block.resonate", 0.9f, 0.8f, 0.3f);
        play(level, pos, 10, "block.bell.resonate", 1.0f, 0.7f);
        play(level, pos, 11, "block.respawn_anchor.set_spawn", 0.7f, 0.6f);
    }

    // ---- Convergence: Electrification -----------------------------------

    static void electrification(ServerLevel level, Vec3 pos) {
        // Thunder and impact share tick 0 at different pitches to form a single opening crack.
        play(level, pos, 0, "entity.lightning_bolt.thunder", 2.0f, 1.3f);
        play(level, pos, 0, "entity.lightning_bolt.impact", 1.6f, 0.8f);
        // Bolts striking down-field.
        run(level, pos, 5, 2, 6, "item.trident.hit", 0.6f, 1.4f, 0.1f);
        // The hit run covers ticks 5 to 15 in steps of 2, pitched 1.4 up to 1.9; the trident
        // thunder at 6 sits inside it and the power-select at 18 closes the cue.
        play(level, pos, 6, "item.trident.thunder", 1.0f, 1.6f);
        play(level, pos, 18, "block.beacon.power_select", 0.9f, 1.9f);
    }

    /**
     * An impact crack followed two ticks later by a high trident hit.
     */
    static void arcStrike(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "entity.lightning_bolt.impact", 0.8f, 1.7f);
        play(level, pos, 2, "item.trident.hit", 0.8f, 1.9f);
    }

    // ---- Convergence: Unbroken Faith ------------------------------------

    static void unbrokenFaith(ServerLevel level, Vec3 pos) {
        // The low trident return at 0 is followed by the armour clank at 7 and the bell at 8.
        play(level, pos, 0, "item.trident.return", 1.0f, 0.6f);
        play(level, pos, 7, "item.armor.equip_netherite", 1.2f, 1.2f);
        play(level, pos, 8, "block.bell.resonate", 0.9f, 1.4f);
        // The chime run plays at ticks 9, 12 and 15, rising 1.0, 1.35, 1.7, right after the bell.
        run(level, pos, 9, 3, 3, "block.amethyst_block.chime", 0.9f, 1.0f, 0.35f);
    }

    /**
     * Both sounds play on tick 0 and make one layered hit.
     */
    static void faithHit(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "entity.player.attack.sweep", 0.8f, 1.5f);
        play(level, pos, 0, "block.amethyst_block.chime", 0.7f, 1.8f);
    }

    // ---- Convergence: Constellation Bookmark ----------------------------

    static void constellationBookmark(ServerLevel level, Vec3 pos) {
        // Frantic page whirs, then rising chimes.
        run(level, pos, 0, 3, 5, "item.book.page_turn", 0.9f, 0.8f, 0.12f);
        // Pages run at ticks 0, 3, 6, 9 and 12 (pitch 0.8 to 1.28); the chime run at 8, 12 and 16
        // (pitch 0.9, 1.2, 1.5) overlaps the last pages.
        run(level, pos, 8, 4, 3, "block.note_block.chime", 0.8f, 0.9f, 0.3f);
        play(level, pos, 18, "block.enchantment_table.use", 1.0f, 0.8f);
        play(level, pos, 20, "block.bell.resonate", 0.7f, 1.1f);
    }

    // ---- Covenant: Salvation's End --------------------------------------

    static void salvationsEnd(ServerLevel level, Vec3 pos, int howlDelay) {
        // The wind-up: a charging anchor under rising resonance.
        play(level, pos, 0, "block.respawn_anchor.charge", 1.4f, 0.5f);
        // The resonance run plays at ticks 0, 4, 8, 12 and 16, pitched 0.6 up to about 1.48. A
        // howlDelay below 16 makes the blow land in the middle of this wind-up.
        run(level, pos, 0, 4, 5, "block.amethyst_block.resonate", 1.0f, 0.6f, 0.22f);
        // The blow falls at howlDelay, aftershocks following it.
        play(level, pos, howlDelay, "entity.warden.sonic_boom", 1.6f, 0.7f);
        // Every aftershock is offset from howlDelay; with howlDelay 20 the boom and explosion
        // sound at 20, the bell at 21, the thunder at 24, the beacon at 34 and the final bell at
        // 44.
        play(level, pos, howlDelay, "entity.generic.explode", 1.8f, 0.6f);
        play(level, pos, howlDelay + 1, "block.bell.use", 2.0f, 0.5f);
        play(level, pos, howlDelay + 4, "entity.lightning_bolt.thunder", 1.4f, 0.7f);
        play(level, pos, howlDelay + 14, "block.beacon.deactivate", 1.2f, 0.6f);
        play(level, pos, howlDelay + 24, "block.bell.resonate", 1.0f, 0.6f);
    }

    /**
     * Three low notes at ticks 0, 4 and 6: the anchor depletes, then a heartbeat and a deep
     * resonance.
     */
    static void sacrifice(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "block.respawn_anchor.deplete", 0.9f, 0.8f);
        play(level, pos, 4, "entity.warden.heartbeat", 1.4f, 1.0f);
        play(level, pos, 6, "block.amethyst_block.resonate", 0.8f, 0.5f);
    }

    /**
     * The quiet totem sound opens, the bell follows at tick 3, and a chime run closes.
     */
    static void salvaged(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "item.totem.use", 0.7f, 0.8f);
        play(level, pos, 3, "block.bell.use", 1.4f, 0.8f);
        // The chimes play at ticks 5, 9, 13 and 17, rising 0.8, 1.1, 1.4, 1.7.
        run(level, pos, 5, 4, 4, "block.amethyst_block.chime", 1.2f, 0.8f, 0.3f);
    }

    // ---- Covenant: Dreamscape -------------------------------------------

    static void dreamscape(ServerLevel level, Vec3 pos, boolean opening) {
        // The closing branch returns early: two falling chimes at 0 and 5, then a beacon shutdown
        // at 7.
        if (!opening) {
            play(level, pos, 0, "block.note_block.chime", 0.8f, 0.9f);
            play(level, pos, 5, "block.note_block.chime", 0.7f, 0.6f);
            play(level, pos, 7, "block.beacon.deactivate", 0.6f, 1.4f);
            return;
        }
        // Lights-out: gathering hum, then a rising run of chimes.
        play(level, pos, 0, "block.conduit.activate", 0.7f, 1.3f);
        // The chimes play at ticks 4, 9, 14 and 19, pitched 0.6, 0.78, 0.96, 1.14; the resonance
        // at 24 lands one gap after the last.
        run(level, pos, 4, 5, 4, "block.note_block.chime", 0.9f, 0.6f, 0.18f);
        play(level, pos, 24, "block.amethyst_block.resonate", 1.0f, 0.6f);
    }

    // ---- Covenant: fragment / reading / role briefing --------------------

    static void fragment(ServerLevel level, Vec3 pos) {
        // One distant chime.
        play(level, pos, 0, "block.amethyst_block.chime", 0.45f, 1.9f);
    }

    /**
     * A single quiet, high page turn.
     */
    static void alreadyRead(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "item.book.page_turn", 0.6f, 1.8f);
    }

    /**
     * A page turn, then a hat note two ticks later.
     */
    static void rolePicked(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "item.book.page_turn", 0.8f, 1.3f);
        play(level, pos, 2, "block.note_block.hat", 0.5f, 1.6f);
    }

    // ---- Scripted Skills ---------------------------------------------------

    static void castingCall(ServerLevel level, Vec3 pos, int role) {
        play(level, pos, 0, "block.iron_trapdoor.open", 0.9f, 0.6f);      // curtain rail
        // role 1 (Villain) gives a low bell (0.6), 3 (Companion) gives a high one (1.4), and every
        // other value gives 1.0.
        play(level, pos, 4, "block.note_block.bell", 1.0f, role == SkillCombat.ROLE_VILLAIN ? 0.6f : role == SkillCombat.ROLE_COMPANION ? 1.4f : 1.0f);
        // The cue runs rail, bell, page and chime at ticks 0, 4, 8 and 10; only the bell and the
        // chime depend on role.
        play(level, pos, 8, "item.book.page_turn", 1.0f, 0.9f);
        // Here only role 1 (Villain) differs (0.5). All others share 1.2.
        play(level, pos, 10, "block.note_block.chime", 0.9f, role == SkillCombat.ROLE_VILLAIN ? 0.5f : 1.2f);
    }

    /**
     * The page run falls 0.9, 0.75, 0.6 at ticks 0, 3 and 6; the bell comes at 9, one gap later,
     * and the anchor at 11.
     */
    static void cliffhanger(ServerLevel level, Vec3 pos) {
        run(level, pos, 0, 3, 3, "item.book.page_turn", 1.0f, 0.9f, -0.15f); // page out
        play(level, pos, 9, "block.bell.resonate", 1.1f, 0.5f);             // dramatic bell
        play(level, pos, 11, "block.respawn_anchor.set_spawn", 0.5f, 1.6f);
    }

    /**
     * The page turn always plays.
     */
    static void cliffhangerFalls(ServerLevel level, Vec3 pos, boolean careless) {
        play(level, pos, 0, "item.book.page_turn", 1.4f, 0.5f);             // turn-to-continue
        // When careless is false the cue is that page turn alone; only a careless call adds the
        // crash at ticks 2 to 8.
        if (!careless) return;
        play(level, pos, 2, "entity.player.attack.sweep", 1.6f, 0.5f);
        play(level, pos, 2, "item.mace.smash_ground_heavy", 2.0f, 0.7f);
        play(level, pos, 3, "block.glass.break", 1.4f, 0.6f);
        play(level, pos, 8, "block.bell.use", 1.2f, 0.6f);
    }

    /**
     * A book put, then a high trident hit one tick later.
     */
    static void omenLands(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "item.book.put", 0.9f, 1.4f);
        play(level, pos, 1, "item.trident.hit", 0.6f, 1.8f);
    }

    // ---- Scripted Skills: Last Train -------------------------------------

    static void lastTrain(ServerLevel level, Vec3 from, Vec3 to, int riseTicks, int travelTicks) {
        // Chimes and rising chain links, the horn, then the train's rattle
        // walking from the start point to the destination.
        play(level, from, 0, "block.note_block.chime", 1.4f, 1.2f);
        // The two opening chimes at ticks 0 and 4 step down in pitch, from 1.2 to 0.95.
        play(level, from, 4, "block.note_block.chime", 1.4f, 0.95f);
        // Integer division sets the link count: riseTicks 10 gives 5 links at ticks 1, 3, 5, 7 and
        // 9, pitched 1.2 to 1.6; riseTicks 1 or less gives none. Each link plays before the horn
        // at riseTicks.
        run(level, from, 1, 2, riseTicks / 2, "block.chain.place", 0.8f, 1.2f, 0.1f);
        // The horn marks the end of the rise, and every travel sound below is offset by riseTicks.
        play(level, from, riseTicks, "block.note_block.didgeridoo", 2.0f, 0.6f); // the horn
        // A step is taken every 4 ticks up to and including travelTicks, so the last step reaches
        // to only when travelTicks is a multiple of 4. With travelTicks 10 the steps are at 0, 4
        // and 8. A negative travelTicks plays no steps.
        for (int tick = 0; tick <= travelTicks; tick += 4) {
            // Math.max keeps the divisor at least 1, so travelTicks 0 still plays one step at from
            // (fraction 0) without dividing by zero. With travelTicks 10 the fractions are 0, 0.4
            // and 0.8 of the way.
            Vec3 pos = from.lerp(to, (double) tick / Math.max(1, travelTicks));
            play(level, pos, riseTicks + tick, "entity.minecart.riding", 1.2f, 1.4f);
            // The trapdoor clack trails each rattle by two ticks at the same point on the path.
            play(level, pos, riseTicks + tick + 2, "block.iron_trapdoor.close", 0.7f, 0.6f);
        }
    }

    /**
     * Mace smash and explosion share tick 0 and the anvil follows at 1.
     */
    static void trainArrives(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "item.mace.smash_ground_heavy", 2.5f, 0.6f);     // the brakes + impact
        play(level, pos, 0, "entity.generic.explode", 1.4f, 1.2f);
        play(level, pos, 1, "block.anvil.land", 0.7f, 0.5f);
        // The coda chimes at 14 and 19 repeat the opening interval of lastTrain, 0.95 then a lower
        // 0.7.
        play(level, pos, 14, "block.note_block.chime", 1.4f, 0.95f);         // coda
        play(level, pos, 19, "block.note_block.chime", 1.4f, 0.7f);
    }

    // ---- Scripted Skills: Apocalypse -------------------------------------

    static void apocalypse(ServerLevel level, Vec3 pos) {
        // The chimes play at ticks 0, 3, 6, 9 and 12, rising 0.5 to 1.5 over the anchor charge
        // that starts with them.
        run(level, pos, 0, 3, 5, "block.note_block.chime", 1.6f, 0.5f, 0.25f);
        play(level, pos, 0, "block.respawn_anchor.charge", 1.2f, 0.5f);
        // The portal and bell at 16 and the sonic boom at 17 come after the last chime; the beacon
        // at 24 ends the cue.
        play(level, pos, 16, "block.end_portal.spawn", 0.7f, 1.3f);
        play(level, pos, 16, "block.bell.use", 2.0f, 0.5f);
        play(level, pos, 17, "entity.warden.sonic_boom", 1.4f, 0.9f);
        play(level, pos, 24, "block.beacon.activate", 1.6f, 0.5f);
    }

    /**
     * The chimes play at ticks 0, 4, 8 and 12, pitched 0.9, 1.2, 1.5, 1.8; the twinkle at 3 and
     * the glass at 5 sit between the first two.
     */
    static void starfall(ServerLevel level, Vec3 pos) {
        run(level, pos, 0, 4, 4, "block.amethyst_block.chime", 1.4f, 0.9f, 0.3f);
        play(level, pos, 3, "entity.firework_rocket.twinkle", 1.0f, 1.4f);
        play(level, pos, 5, "block.glass.break", 0.5f, 1.7f);
    }

    // ---- Scripted Skills: Liminal Shift ----------------------------------

    static void liminalShift(ServerLevel level, Vec3 pos, boolean entering) {
        // Entering and leaving are mirrors: the conduit clip and the run direction are swapped,
        // while the timing stays the same.
        play(level, pos, 0, entering ? "block.conduit.activate" : "block.conduit.deactivate", 0.9f, 0.7f);
        play(level, pos, 0, "entity.illusioner.prepare_mirror", 0.7f, entering ? 1.1f : 0.8f);
        // The run plays at ticks 5, 9 and 13: 0.7, 1.0, 1.3 when entering and 1.3, 1.0, 0.7 when
        // leaving. The bell at 17, one gap after the last, has the same pitch both ways.
        run(level, pos, 5, 4, 3, "block.amethyst_block.resonate", 0.6f, entering ? 0.7f : 1.3f, entering ? 0.3f : -0.3f);
        play(level, pos, 17, "block.bell.resonate", 0.7f, 0.6f);
    }

    /**
     * The armour clank at 0 is followed by the bell run.
     */
    static void denialOn(ServerLevel level, Vec3 pos) {
        // Armor plating settling into place.
        play(level, pos, 0, "item.armor.equip_netherite", 1.0f, 0.6f);
        // The bell run plays at ticks 1, 3, 5 and 7, rising 0.7, 0.9, 1.1, 1.3.
        run(level, pos, 1, 2, 4, "block.note_block.bell", 0.6f, 0.7f, 0.2f);
        play(level, pos, 9, "block.bell.use", 1.2f, 0.7f);
        // The Tensura defence sound has no delay of its own, so SkillFx.later holds it to tick 9
        // to land with the bell.
        SkillFx.later(9, () -> SkillFx.sound(level, pos,
                TensuraSoundEvents.DEFENCE_ACTIVATE.get(), 1.0f, 1.0f));
    }

    /**
     * Very quiet (0.2), as it is the lightest cue in the file.
     */
    static void denialHum(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "block.beacon.ambient", 0.2f, 1.7f);
    }

    /**
     * A soft shield block with a high bell one tick behind it.
     */
    static void denialBlock(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "item.shield.block", 0.45f, 1.6f);
        play(level, pos, 1, "block.note_block.bell", 0.4f, 1.9f);
    }

    /**
     * A single quiet mirror move at high pitch.
     */
    static void liminalDodge(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "entity.illusioner.mirror_move", 0.4f, 1.7f);
    }

    // ---- Textbook Skills: Genesis ----------------------------------------

    static void genesisOn(ServerLevel level, Vec3 pos) {
        // Two heartbeats, a bloom, and a low note of power.
        play(level, pos, 0, "entity.warden.heartbeat", 1.6f, 0.6f);
        // The second heartbeat, at 7, is pitched above the first (0.8 against 0.6); the quiet
        // portal shimmer at 8 follows it.
        play(level, pos, 7, "entity.warden.heartbeat", 1.6f, 0.8f);
        play(level, pos, 8, "block.portal.trigger", 0.25f, 1.9f);
        // Bloom and end-portal sound share tick 16, and the low power-select at 20 closes the cue.
        play(level, pos, 16, "block.sculk_catalyst.bloom", 2.0f, 0.5f);
        play(level, pos, 16, "block.end_portal.spawn", 0.4f, 1.7f);
        play(level, pos, 20, "block.beacon.power_select", 1.2f, 0.5f);
    }

    /**
     * Beacon shutdown at 0, then a fainter, lower heartbeat at 5.
     */
    static void genesisOff(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "block.beacon.deactivate", 0.7f, 0.6f);
        play(level, pos, 5, "entity.warden.heartbeat", 0.8f, 0.5f);
    }

    // ---- Textbook Skills: Avalon -----------------------------------------

    static void avalonOn(ServerLevel level, Vec3 pos) {
        // An ascending run of chimes, a bell, and the totem's quiet blessing.
        play(level, pos, 0, "block.note_block.chime", 0.8f, 0.8f);
        // Chimes at ticks 0, 3, 6 and 9 rise 0.8, 1.0, 1.2, 1.6; the last one shares tick 9 with
        // the bell.
        play(level, pos, 3, "block.note_block.chime", 0.8f, 1.0f);
        play(level, pos, 6, "block.note_block.chime", 0.8f, 1.2f);
        play(level, pos, 9, "block.note_block.chime", 0.9f, 1.6f);
        play(level, pos, 9, "block.bell.resonate", 0.8f, 1.4f);
        // Written last, but its delay of 0 makes it sound with the first chime, under the run.
        play(level, pos, 0, "item.totem.use", 0.25f, 1.4f);
    }

    /**
     * Two chimes three ticks apart, falling from 1.2 to 0.8: the reverse of avalonOn's first
     * steps.
     */
    static void avalonOff(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "block.note_block.chime", 0.6f, 1.2f);
        play(level, pos, 3, "block.note_block.chime", 0.6f, 0.8f);
    }

    // ---- Textbook Skills: Time Alter -------------------------------------

    static void timeAlter(ServerLevel level, Vec3 pos, int stacks, boolean overdrive) {
        // Metronome ticks, tempo climbing with the stack count (gap shrinks,
        // pitch rises).
        int gap = Math.max(2, 7 - stacks / 2);
        // Integer division on stacks sets the gap: stacks 0 gives 7 ticks, stacks 4 gives 5, and
        // from stacks 10 upward it stays at the floor of 2. With stacks 4 the hats start at pitch
        // 1.3 and play at ticks 0, 5, 10 and 15. The client clamps pitch to 0.5 to 2.0, so very
        // high stack counts stop rising.
        run(level, pos, 0, gap, 4, "block.note_block.hat", 0.8f, 0.9f + stacks * 0.1f, 0.05f);
        play(level, pos, 0, "entity.warden.heartbeat", 1.0f, 0.9f + stacks * 0.07f);
        // At gap * 2 the second heartbeat lands on the third hat note, so it keeps to the tempo.
        play(level, pos, gap * 2, "entity.warden.heartbeat", 0.8f, 1.0f + stacks * 0.07f);
        // The overdrive layer uses fixed ticks (0 and 8) whatever the stack count.
        if (overdrive) {
            play(level, pos, 0, "block.respawn_anchor.charge", 1.2f, 0.5f);
            play(level, pos, 8, "entity.wither.shoot", 0.4f, 0.5f);
            play(level, pos, 8, "block.bell.use", 0.8f, 0.5f);
        }
    }

    /**
     * Both notes rise with stackAfter and the second is always 0.3 lower; stackAfter 2 gives 1.2
     * then 0.9, four ticks apart.
     */
    static void timeAlterDown(ServerLevel level, Vec3 pos, int stackAfter) {
        play(level, pos, 0, "block.note_block.hat", 0.7f, 1.0f + stackAfter * 0.1f);
        play(level, pos, 4, "block.note_block.hat", 0.6f, 0.7f + stackAfter * 0.1f);
    }

    /**
     * Two heartbeats four ticks apart, the second quieter and lower.
     */
    static void overdriveStrain(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "entity.warden.heartbeat", 0.8f, 1.5f);
        play(level, pos, 4, "entity.warden.heartbeat", 0.5f, 1.3f);
    }

    // ---- Textbook Skills: Origin -----------------------------------------

    static void originRound(ServerLevel level, Vec3 muzzle, Vec3 impact, boolean overdrive) {
        // Loading and firing at the muzzle, a chain burst at the impact.
        play(level, muzzle, 0, "item.crossbow.loading_end", 1.0f, 0.6f);
        // The first part plays at muzzle: loading and press at 0, blast and explosion at 3, the
        // shot at 4, and the far report at 14.
        play(level, muzzle, 0, "block.iron_trapdoor.close", 0.8f, 1.8f);   // cartridge press
        play(level, muzzle, 3, "entity.firework_rocket.blast", 2.5f, 0.5f);
        play(level, muzzle, 3, "entity.generic.explode", 0.7f, 1.8f);
        play(level, muzzle, 4, "item.crossbow.shoot", 1.2f, 0.5f);
        play(level, muzzle, 14, "entity.firework_rocket.large_blast_far", 1.5f, 0.5f); // the long report
        // The chain burst plays at impact on ticks 8, 11, 14 and 17, pitched 0.5, 0.62, 0.74,
        // 0.86.
        run(level, impact, 8, 3, 4, "block.chain.place", 1.2f, 0.5f, 0.12f); // the burst
        // The chain break at 31 ends the base cue.
        play(level, impact, 31, "block.chain.break", 1.6f, 0.5f);
        // Overdrive adds layers at impact on ticks 8, 14 and 31: the start of the burst, the far
        // report and the final break.
        if (overdrive) {
            play(level, impact, 8, "entity.wither.shoot", 0.7f, 0.5f);
            play(level, impact, 14, "block.respawn_anchor.deplete", 1.2f, 0.5f);
            play(level, impact, 31, "block.glass.break", 1.2f, 0.5f);
        }
    }

    // ---- Cards: Presence Concealment -------------------------------------

    static void stealthEngage(ServerLevel level, Vec3 pos) {
        // The swoop and the Tensura sound below both start at once; the wool break follows at tick
        // 4.
        play(level, pos, 0, "entity.phantom.swoop", 0.3f, 0.6f);
        play(level, pos, 4, "block.wool.break", 0.6f, 0.5f);
        SkillFx.sound(level, pos, TensuraSoundEvents.PRESENCE_CONCEALMENT.get(), 0.8f, 0.9f);
    }

    /**
     * The reverse of stealthEngage: wool first, then a higher, quieter swoop.
     */
    static void stealthOff(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "block.wool.break", 0.5f, 0.9f);
        play(level, pos, 2, "entity.phantom.swoop", 0.25f, 1.4f);
    }

    /** The assassin's signature: a whoosh into a low, heavy kill. */
    static void stealthKill(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "item.trident.return", 1.0f, 1.9f);            // whoosh
        play(level, pos, 3, "entity.player.attack.sweep", 1.6f, 0.5f);     // kill impact, pitched down
        play(level, pos, 4, "entity.player.attack.crit", 1.6f, 0.5f);
        play(level, pos, 5, "block.deepslate.break", 1.0f, 0.5f);
        // The low bell at 14 closes the cue well after the hit at ticks 3 to 5.
        play(level, pos, 14, "block.bell.use", 1.0f, 0.5f);
    }

    // ---- Cards: Weapon Master --------------------------------------------

    static void weaponMaster(ServerLevel level, Vec3 pos) {
        // A summoning whoosh, then an armory emptying around you.
        play(level, pos, 0, "entity.evoker.prepare_summon", 0.5f, 1.5f);
        // The trident returns play every 2 ticks from 6 to 18, rising from 0.9 to 1.8.
        run(level, pos, 6, 2, 7, "item.trident.return", 0.7f, 0.9f, 0.15f);
        // The chains play at ticks 9, 12, 15 and 18, pitched 1.2 to 1.65, overlapping the returns.
        run(level, pos, 9, 3, 4, "block.chain.place", 0.8f, 1.2f, 0.15f);
        // The anvil and bell at 22 and 23 come once both runs have ended at 18.
        play(level, pos, 22, "block.anvil.land", 0.45f, 1.7f);
        play(level, pos, 23, "block.note_block.bell", 0.9f, 1.4f);
    }

    // ---- Cards: Rampage --------------------------------------------------

    static void rampageOn(ServerLevel level, Vec3 pos) {
        // War-drum run, a roar, and a fire burst.
        run(level, pos, 0, 3, 3, "block.note_block.basedrum", 1.5f, 0.5f, 0.1f);
        // The drums play at ticks 0, 3 and 6 (0.5, 0.6, 0.7); the roar and fire charge share tick
        // 9, one gap later, and the impact crack follows at 11.
        play(level, pos, 9, "entity.ravager.roar", 1.6f, 0.7f);
        play(level, pos, 9, "item.firecharge.use", 1.4f, 0.5f);
        play(level, pos, 11, "entity.lightning_bolt.impact", 1.0f, 0.6f);
    }

    /**
     * The fire goes out first, then one soft drum at tick 5.
     */
    static void rampageOff(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "block.fire.extinguish", 0.7f, 0.6f);
        play(level, pos, 5, "block.note_block.basedrum", 0.8f, 0.5f);
    }

    // ---- Cards: Totality -------------------------------------------------

    static void totalityOrb(ServerLevel level, Vec3 casterPos, Vec3 orbPos) {
        // Launch at the caster, then the blast at the landing point.
        play(level, casterPos, 0, "item.firecharge.use", 1.4f, 0.5f);
        // Launch sounds play at casterPos on tick 0; all the rest plays at orbPos.
        play(level, casterPos, 0, "entity.blaze.shoot", 1.2f, 0.5f);
        // The blast lands at orbPos on tick 6, with thunder three ticks later.
        play(level, orbPos, 6, "entity.generic.explode", 3.0f, 0.5f);
        play(level, orbPos, 6, "item.mace.smash_ground_heavy", 2.5f, 0.5f);
        play(level, orbPos, 9, "entity.lightning_bolt.thunder", 2.5f, 0.6f);
        // The hiss fades out at ticks 14, 20, 26 and 32, pitched 0.5 to 0.8.
        run(level, orbPos, 14, 6, 4, "block.fire.extinguish", 0.6f, 0.5f, 0.1f);
    }

    // ---- Cards: Intimidation ---------------------------------------------

    static void intimidationOn(ServerLevel level, Vec3 pos) {
        // Two drum hits, the Ender Dragon's growl, and a heartbeat.
        play(level, pos, 0, "block.note_block.basedrum", 1.8f, 0.5f);
        // The second drum lands five ticks after the first, then the growl at 8 and the heartbeat
        // at 10.
        play(level, pos, 5, "block.note_block.basedrum", 1.8f, 0.5f);
        play(level, pos, 8, "entity.ender_dragon.growl", 0.9f, 0.6f);
        play(level, pos, 10, "entity.warden.heartbeat", 2.0f, 0.5f);
    }

    /**
     * One soft drum, then the beacon shutdown four ticks later.
     */
    static void intimidationOff(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "block.note_block.basedrum", 0.9f, 0.8f);
        play(level, pos, 4, "block.beacon.deactivate", 0.6f, 0.5f);
    }

    // ---- Cards: True Power -----------------------------------------------

    static void truePower(ServerLevel level, Vec3 pos) {
        // Warden charge, riptide burst, then a thunderclap at the burst tick.
        play(level, pos, 0, "entity.warden.sonic_charge", 1.4f, 1.7f);
        // The charge at 0 and the riptide at 2 lead into the burst.
        play(level, pos, 2, "item.trident.riptide_3", 1.6f, 0.5f);
        // Thunder, sonic boom and mace smash all share tick 12 to form one burst; the bell at 20
        // trails it.
        play(level, pos, 12, "item.trident.thunder", 2.5f, 0.5f);
        play(level, pos, 12, "entity.warden.sonic_boom", 2.5f, 0.7f);
        play(level, pos, 12, "item.mace.smash_ground_heavy", 2.5f, 0.6f);
        play(level, pos, 20, "block.bell.use", 1.8f, 0.5f);
    }

    // ---- Cards: Nihilism -------------------------------------------------

    static void nihilOn(ServerLevel level, Vec3 pos) {
        // Shriek and sonic charge start together at tick 0.
        play(level, pos, 0, "block.sculk_shrieker.shriek", 0.35f, 0.5f);
        play(level, pos, 0, "entity.warden.sonic_charge", 1.2f, 0.6f);
        // Curse, boom and conduit follow at 20, 24 and 28, four ticks apart.
        play(level, pos, 20, "entity.elder_guardian.curse", 0.35f, 0.5f);
        play(level, pos, 24, "entity.warden.sonic_boom", 1.2f, 0.5f);
        play(level, pos, 28, "block.conduit.activate", 1.5f, 0.5f);
    }

    /**
     * Conduit shutdown, then a low sculk charge at tick 4.
     */
    static void nihilOff(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "block.conduit.deactivate", 1.0f, 0.5f);
        play(level, pos, 4, "block.sculk.charge", 1.0f, 0.5f);
    }

    // ---- Cards: Absolute Collapse ----------------------------------------

    static void absoluteCollapse(ServerLevel level, Vec3 pos) {
        // A long quake while the charge builds, then the collapse and release.
        run(level, pos, 0, 3, 3, "block.deepslate.break", 2.0f, 0.5f, 0.05f); // terrain quake
        // The quake run plays at ticks 0, 3 and 6, pitched 0.5, 0.55, 0.6, under the charge that
        // starts with it.
        play(level, pos, 0, "entity.warden.sonic_charge", 2.0f, 0.5f);
        // The anchor charges play at 8, 12, 16 and 20 (0.5 to 1.55) and the sculk charges at 10,
        // 15 and 20 (0.5, 0.9, 1.3), so both builds end at tick 20.
        run(level, pos, 8, 4, 4, "block.respawn_anchor.charge", 1.4f, 0.5f, 0.35f);
        run(level, pos, 10, 5, 3, "block.sculk.charge", 1.6f, 0.5f, 0.4f);
        // Two drum-and-impact blows at 24 and 29 come before the release at 34.
        play(level, pos, 24, "block.note_block.basedrum", 3.0f, 0.5f);
        play(level, pos, 24, "item.trident.hit", 2.0f, 0.5f);
        play(level, pos, 29, "block.note_block.basedrum", 3.0f, 0.6f);
        play(level, pos, 29, "block.anvil.land", 0.8f, 0.5f);
        play(level, pos, 34, "entity.warden.sonic_boom", 3.0f, 0.5f);   // release
        play(level, pos, 34, "entity.generic.explode", 3.0f, 0.5f);
        play(level, pos, 37, "block.glass.break", 2.5f, 0.5f);
        play(level, pos, 38, "block.amethyst_cluster.break", 2.0f, 0.5f);
        // The quiet, high glass at 56 and the power-select at 57 are a late tail after the main
        // breaks at 37 and 38.
        play(level, pos, 56, "block.glass.break", 0.8f, 1.6f);
        play(level, pos, 57, "block.beacon.power_select", 1.2f, 0.5f);
        // Though written last, its delay of 34 puts it with the release.
        play(level, pos, 34, "block.fire.extinguish", 1.4f, 0.5f);
    }

    // ---- Cards: Nihilism activation --------------------------------------

    static void nihilism(ServerLevel level, Vec3 pos) {
        // The bell at 0 comes first, then a falling resonance run.
        play(level, pos, 0, "block.bell.resonate", 1.2f, 0.5f);
        // The resonance run plays at ticks 3, 6, 9 and 12, falling 1.4, 1.15, 0.9, 0.65.
        run(level, pos, 3, 3, 4, "block.amethyst_block.resonate", 0.8f, 1.4f, -0.25f);
        // SkillFx.later holds the Tensura reflection to tick 14, two ticks after the last
        // resonance.
        SkillFx.later(14, () -> SkillFx.sound(level, pos,
                TensuraSoundEvents.REFLECTION.get(), 1.0f, 0.8f));
    }

    /**
     * Glass at once, with the Tensura reflection layered on it.
     */
    static void nihilReflect(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "block.glass.break", 0.7f, 1.5f);
        SkillFx.sound(level, pos, TensuraSoundEvents.REFLECTION.get(), 0.6f, 1.4f);
    }

    /**
     * A single soft sculk charge at high pitch.
     */
    static void nihilNullify(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "block.sculk.charge", 0.5f, 1.6f);
    }

    /**
     * Plays the Tensura drain at once, with no vanilla layer.
     */
    static void nihilRedirect(ServerLevel level, Vec3 pos) {
        SkillFx.sound(level, pos, TensuraSoundEvents.ENERGY_DRAIN.get(), 0.7f, 1.15f);
    }

    // ---- Cards: Boundary Consumption -------------------------------------

    static void boundaryConsumption(ServerLevel level, Vec3 pos) {
        // The shriek at 0 opens under the sculk run.
        play(level, pos, 0, "block.sculk_shrieker.shriek", 0.4f, 0.7f);
        // The sculk charges play at ticks 1, 4, 7, 10 and 13, rising 0.5 to 1.62.
        run(level, pos, 1, 3, 5, "block.sculk.charge", 1.6f, 0.5f, 0.28f);
        // The mirror moves play at 4, 8 and 12, pitched 0.5, 0.9, 1.3, inside the sculk run.
        run(level, pos, 4, 4, 3, "entity.illusioner.mirror_move", 1.0f, 0.5f, 0.4f);
        // The gate closes on tick 18, with the high boom one tick later and the power-select at
        // 26.
        play(level, pos, 18, "item.trident.hit", 2.0f, 0.5f);
        play(level, pos, 18, "block.iron_trapdoor.close", 2.0f, 0.5f);     // gate shuts
        play(level, pos, 19, "entity.warden.sonic_boom", 0.9f, 1.6f);
        play(level, pos, 26, "block.beacon.power_select", 1.4f, 0.6f);
        // SkillFx.later holds the drain to tick 20, right after the boom.
        SkillFx.later(20, () -> SkillFx.sound(level, pos,
                TensuraSoundEvents.ENERGY_DRAIN.get(), 1.2f, 0.8f));
    }

    // ---- Cards: Concept Erosion ------------------------------------------

    static void conceptErosion(ServerLevel level, Vec3 pos) {
        // Pages turn every 2 ticks at 0, 2, 4 and 6, falling 1.4, 1.15, 0.9, 0.65; the shriek
        // shares tick 6 with the last page.
        run(level, pos, 0, 2, 4, "item.book.page_turn", 1.4f, 1.4f, -0.25f);
        play(level, pos, 6, "block.sculk_shrieker.shriek", 0.6f, 0.7f);    // the undoing begins
        play(level, pos, 14, "block.chain.break", 1.4f, 0.5f);             // the binding snapping
        // The Tensura debuff plays at once, over the first page.
        SkillFx.sound(level, pos, TensuraSoundEvents.DEBUFF_ACTIVATE.get(), 0.9f, 0.8f);
    }

    // ---- Cards: View of God -----------------------------------------------

    static void viewOfGod(ServerLevel level, Vec3 pos, boolean lifting) {
        // One clip for both directions, mirrored by pitch.
        play(level, pos, 0, lifting ? "block.conduit.activate" : "block.conduit.deactivate", 1.0f, 0.6f);
        // The chime run plays at ticks 3, 7 and 11: 0.7, 1.1, 1.5 when lifting and the reverse
        // when lowering.
        run(level, pos, 3, 4, 3, "block.note_block.chime", 0.8f, lifting ? 0.7f : 1.5f, lifting ? 0.4f : -0.4f);
        // The bell at 14 is higher when lifting (1.2) than when lowering (0.8).
        play(level, pos, 14, "block.bell.resonate", 0.9f, lifting ? 1.2f : 0.8f);
    }

    // ---- Cards: Unapproachable Entity -------------------------------------

    static void unapproachableOn(ServerLevel level, Vec3 pos) {
        // A faint wither spawn under the first heartbeat.
        play(level, pos, 0, "entity.wither.spawn", 0.35f, 0.6f);
        play(level, pos, 0, "entity.warden.heartbeat", 2.5f, 0.5f);
        // The second heartbeat at 10 is followed by the smash at 15 and the roar at 16.
        play(level, pos, 10, "entity.warden.heartbeat", 2.5f, 0.5f);
        play(level, pos, 15, "item.mace.smash_ground_heavy", 2.5f, 0.5f);
        play(level, pos, 16, "entity.warden.roar", 0.7f, 0.6f);
    }

    /**
     * The anchor depletes, then a heartbeat at tick 8.
     */
    static void unapproachableOff(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "block.respawn_anchor.deplete", 0.9f, 0.5f);
        play(level, pos, 8, "entity.warden.heartbeat", 1.0f, 0.5f);
    }

    // ---- Cards: charge loops ----------------------------------------------

    /** One pulse of the charge loop, rising with meter progress. */
    static void chargeRift(ServerLevel level, Vec3 pos, float progress) {
        // Pitch is 0.5 + progress × 1.4, so progress 0 gives 0.5 and progress 0.5 gives 1.2.
        play(level, pos, 0, "block.beacon.ambient", 1.2f, 0.5f + progress * 1.4f);
        // Volume grows with progress; at progress 0.5 this crunch plays at 0.9.
        play(level, pos, 0, "block.deepslate.break", 0.4f + progress, 0.5f);
        // Five ticks later the sculk charge uses 0.5 + progress for both volume and pitch.
        play(level, pos, 5, "block.sculk.charge", 0.5f + progress, 0.5f + progress);
    }

    /**
     * At progress 0.5 the anchor pitch is 0.85 and the heartbeat plays at volume 1.0, pitch 1.0.
     */
    static void chargeHakai(ServerLevel level, Vec3 pos, float progress) {
        play(level, pos, 0, "block.respawn_anchor.charge", 0.4f, 0.5f + progress * 0.7f);
        play(level, pos, 0, "entity.warden.heartbeat", 0.5f + progress, 0.6f + progress * 0.8f);
    }

    /**
     * A low bell, then a high resonance two ticks later.
     */
    static void chargeFull(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "block.note_block.bell", 0.8f, 0.5f);
        play(level, pos, 2, "block.amethyst_block.resonate", 1.0f, 1.8f);
    }

    // ---- Cards: Complete Collapse -----------------------------------------

    static void completeCollapse(ServerLevel level, Vec3 muzzle, Vec3 middle, Vec3 end) {
        // Release at the caster, the stomp mid-way, thunder at the far end,
        // then the collapse propagating outward.
        play(level, muzzle, 0, "item.trident.return", 2.0f, 2.0f);         // cast point
        // The release plays at muzzle on tick 5, the same tick as the stomp at middle.
        play(level, muzzle, 5, "entity.warden.sonic_boom", 3.0f, 0.5f);    // release
        play(level, muzzle, 5, "entity.wither.break_block", 2.5f, 0.5f);
        play(level, middle, 5, "item.mace.smash_ground_heavy", 3.0f, 0.5f);  // the stomp
        play(level, middle, 7, "entity.generic.explode", 3.0f, 0.6f);
        // The thunder sounds at end on tick 9, after the tick-7 explosion at middle.
        play(level, end, 9, "entity.lightning_bolt.thunder", 3.0f, 0.5f);
        // The deepslate breaks play at middle every 5 ticks from 12 to 37, sinking from 0.8 to
        // 0.55.
        run(level, middle, 12, 5, 6, "block.deepslate.break", 2.0f, 0.8f, -0.05f); // strata fracturing
        // The gravel breaks play at end on ticks 20, 29, 38, 47 and 56, sinking from 0.6 to 0.52.
        run(level, end, 20, 9, 5, "block.gravel.break", 1.6f, 0.6f, -0.02f);   // the collapse propagating
        play(level, middle, 34, "entity.wither.death", 0.35f, 0.5f);
        // The sculk charge at 60 is the last sound, after the final gravel break at 56.
        play(level, middle, 60, "block.sculk.charge", 1.4f, 0.5f);
        // SkillFx.later holds the Tensura reflection to tick 5, so it plays at muzzle with the
        // release.
        SkillFx.later(5, () -> SkillFx.sound(level, muzzle,
                TensuraSoundEvents.REFLECTION.get(), 1.5f, 0.4f));
    }

    // ---- Cards: Hakai -----------------------------------------------------

    static void hakaiLaunch(ServerLevel level, Vec3 muzzle) {
        // A single low anchor deplete at the muzzle.
        play(level, muzzle, 0, "block.respawn_anchor.deplete", 1.4f, 0.5f);
    }

    static void hakaiImpact(ServerLevel level, Vec3 impact, int foldTick) {
        // Drum and drone on landing, then the detonation at foldTick.
        play(level, impact, 0, "block.note_block.basedrum", 2.5f, 0.5f);
        // Drum and drone play on landing at tick 0, and the heartbeat at 6 is fixed; a foldTick
        // below 6 puts the detonation before that heartbeat.
        play(level, impact, 0, "block.conduit.deactivate", 2.0f, 0.5f);
        play(level, impact, 6, "entity.warden.heartbeat", 2.0f, 0.5f);
        // Everything after the heartbeat is offset from foldTick; with foldTick 20 the boom and
        // smash sound at 20, the explosion at 22 and the beacon at 32.
        play(level, impact, foldTick, "entity.warden.sonic_boom", 2.5f, 0.5f);
        play(level, impact, foldTick, "item.mace.smash_ground_heavy", 3.0f, 0.5f);
        play(level, impact, foldTick + 2, "entity.generic.explode", 3.0f, 0.5f);
        play(level, impact, foldTick + 12, "block.beacon.deactivate", 1.5f, 0.5f);
        // Written last, but it shares foldTick with the boom.
        play(level, impact, foldTick, "block.fire.extinguish", 1.6f, 0.5f);
    }

    // ---- Cards: Ratched ---------------------------------------------------

    static void ratchedOn(ServerLevel level, Vec3 pos) {
        // The curse at 0, the roar at 4 and the heartbeat at 10 get lower in pitch as they go.
        play(level, pos, 0, "entity.elder_guardian.curse", 0.4f, 0.6f);
        play(level, pos, 4, "entity.ravager.roar", 1.0f, 0.5f);
        play(level, pos, 10, "entity.warden.heartbeat", 2.0f, 0.5f);
    }

    /**
     * One low beacon shutdown.
     */
    static void ratchedOff(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "block.beacon.deactivate", 0.7f, 0.5f);
    }

    // ---- Cards: Remembrance -----------------------------------------------

    static void remembrance(ServerLevel level, Vec3 pos) {
        // Rapid page turns, then a clear bell-chime.
        run(level, pos, 0, 3, 6, "item.book.page_turn", 1.0f, 0.7f, 0.18f);
        // The page run plays six notes at ticks 0 to 15, rising 0.7 to 1.6; the enchanting sound
        // at 8 overlaps it.
        play(level, pos, 8, "block.enchantment_table.use", 0.9f, 0.6f);
        // Resonance and bell share tick 22, the close of the cue.
        play(level, pos, 22, "block.amethyst_block.resonate", 1.2f, 1.3f);
        play(level, pos, 22, "block.note_block.bell", 0.9f, 0.8f);
    }

    /**
     * The tear at 0, glass at 3, chain at 4, then a fading hiss at 7.
     */
    static void destroyMemory(ServerLevel level, Vec3 pos) {
        play(level, pos, 0, "item.book.page_turn", 1.2f, 0.5f);           // page tear
        play(level, pos, 3, "block.glass.break", 0.9f, 0.6f);
        play(level, pos, 4, "block.chain.break", 0.9f, 0.6f);
        play(level, pos, 7, "block.fire.extinguish", 0.6f, 0.5f);          // the drift away
    }

    // ---- Cards: Origin Shatter --------------------------------------------

    static void originShatter(ServerLevel level, Vec3 pos) {
        // The loud bell at 0 opens the cue.
        play(level, pos, 0, "block.bell.use", 2.5f, 0.5f);                 // the hook
        // Amethyst breaks at ticks 1, 4, 7 and 10, rising 0.5 to 0.95.
        run(level, pos, 1, 3, 4, "block.amethyst_block.break", 2.0f, 0.5f, 0.15f); // shatter noise
        // Glass, cluster and boom share tick 14, the smash follows at 15 and the wither death at
        // 17.
        play(level, pos, 14, "block.glass.break", 3.0f, 0.5f);
        play(level, pos, 14, "block.amethyst_cluster.break", 2.5f, 0.5f);
        play(level, pos, 14, "entity.warden.sonic_boom", 3.0f, 0.5f);
        play(level, pos, 15, "item.mace.smash_ground_heavy", 3.0f, 0.5f);
        play(level, pos, 17, "entity.wither.death", 0.4f, 0.6f);
        // The shard volley plays at ticks 20, 24, 28 and 32, rising 1.2, 1.4, 1.6, 1.8.
        run(level, pos, 20, 4, 4, "block.glass.break", 0.9f, 1.2f, 0.2f);  // the shard volley
    }
}
