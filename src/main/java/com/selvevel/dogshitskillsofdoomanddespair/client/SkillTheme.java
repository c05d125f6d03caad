/*
 * Holds the fixed data behind every skill page and answers lookups into it. A skill id is resolved
 * to its theme by a linear search over ALL, falling back to ALL's first entry, and the theme
 * supplies the page's title, subtitle, tier line, palette, motif, quote and ordered list of
 * sections. ALL is a static immutable list, so all themes are shared and read-only once the class
 * is loaded. Derived values are computed on each call rather than stored: icon() turns the id into
 * a texture location, and godClass() reads the tier text.
 */
package com.selvevel.dogshitskillsofdoomanddespair.client;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * The look of every skill page: its palette, motif, a short quote and the sections describing it.
 */
public record SkillTheme(
        String id,
        String title,
        String subtitle,
        String tier,
        int primary,
        int secondary,
        int dark,
        Motif motif,
        String quote,
        List<Section> sections) {

    /**
     * Factory for the section entries written inline in ALL, so each entry reads as a call rather
     * than a constructor. It is static because ALL's initializer runs in a static context and
     * cannot reach instance methods. The result is a plain Section; heading and body are not
     * checked.
     */
    private static Section section(String heading, String body) {
        return new Section(heading, body);
    }

    /**
     * Picks the background art drawn behind a page. Each of the eleven constants is used by
     * exactly one theme in ALL, so the motif also tells the skills apart visually.
     */
    public enum Motif {
        CLOCK,
        DOORWAY,
        SHATTER,
        CROSSHAIR,
        BLADES,
        FLAME,
        VOID,
        ABYSS,
        PAGES,
        STARS,
        SUBWAY
    }

    /**
     * One heading and its body text on a skill page. The List.of in each theme keeps them in the
     * order written, so sections appear in that order. Requirements or Acquisition comes first
     * where present, and Evolution comes last where present.
     */
    public record Section(String heading, String body) {
    }

    /**
     * The skill's icon texture, named after its id except where the file name differs.
     */
    public ResourceLocation icon() {
        // Maps the id to the texture's file name; a switch on a String throws NullPointerException
        // if id is null. The themes in ALL all have ids, but a SkillTheme built elsewhere might
        // not.
        var file = switch (this.id) {
            // These four ids have underscores, but their texture files are named without them, so
            // each is mapped to its file name explicitly. The spelling must match the file on disk
            // exactly, or the icon will not be found.
            case "assassin_emiya" -> "assasinemiya";
            case "king_of_no_killing" -> "kingofnokilling";
            case "demon_king_of_salvation" -> "demonkingofsalvation";
            case "oldest_dream" -> "oldestdream";
            // Every other id is already its own file name. For example, "terminus" resolves to
            // tensuranobuenoskills:textures/skill/ultimate/terminus.png. A new skill needs a case
            // above only if its file name differs from its id.
            default -> this.id;
        };
        // The namespace is fixed, and all icons are taken from the skill/ultimate folder,
        // including those of Unique-tier skills. Only the file name varies with the theme.
        // fromNamespaceAndPath checks the path's characters, so a mapped name must be lower case
        // and free of spaces.
        return ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills",
                "textures/skill/ultimate/" + file + ".png");
    }

    /**
     * True for the top tier of skills. Within ALL, that means nihil, vanta and oldest_dream. The
     * result comes from the tier's display text, not from a separate field.
     */
    public boolean godClass() {
        // The match is case-sensitive and on the prefix only. "God-class Ultimate - 20,000
        // mastery" passes, while "Ultimate - 10,000 mastery" does not. Rewording a tier string
        // will therefore change this result.
        return this.tier.startsWith("God-class");
    }

    /**
     * Resolves an id to its theme. It never returns null: an unknown id, an empty string or null
     * all yield the first theme in ALL.
     */
    public static SkillTheme of(String id) {
        // The search runs in ALL's order, so if two entries ever shared an id, the earlier one
        // would win and the later one could never be returned. With eleven entries, a linear scan
        // costs little.
        for (var theme : ALL) {
            // Comparing from the theme's own id lets a null argument simply fail to match, instead
            // of throwing. For example, of(null) ends up at the fallback below.
            if (theme.id.equals(id)) {
                return theme;
            }
        }
        // The fallback depends on ALL's order. Moving an entry to the front changes which page an
        // unknown id opens, which is currently liminality.
        return ALL.get(0);
    }

    /**
     * Every skill's theme. Colors are packed 0xRRGGBB.
     */
    public static final List<SkillTheme> ALL = List.of(
            new SkillTheme(
                    "liminality",
                    "Liminality",
                    "The Untethered",
                    "Unique - 500 mastery",
                    0xFFE3A0, 0xD49424, 0x1C1204,
                    Motif.DOORWAY,
                    "An anomaly born from rejection. The untethered ghost wandering the margins of reality.",
                    List.of(
                            section("Toggle - Spectator Shift", "Phase into the Liminal Space as a spectator. Toggle off to return to your previous game mode."),
                            section("Absolute Denial", "Block every hit for 10s (20s mastered). Cooldown 30s. /kill and the void still work."),
                            section("Passive (slotted)", "50% chance to dodge incoming hits."),
                            section("Evolution", "Master this with Law Manipulation and Thought Acceleration, holding 500,000 Magicules, to reach Terminus."))
            ),
            new SkillTheme(
                    "terminus",
                    "Terminus",
                    "Lord of the Threshold",
                    "Ultimate - 10,000 mastery",
                    0xC5E0F6, 0x5D97D7, 0x07101F,
                    Motif.CLOCK,
                    "The absolute end of the line. Where warmth dies and time itself recoils.",
                    List.of(
                            section("Toggle - Severance Coating", "Severance Blade on your attacks, 80% dodge, and 11x mastery from abilities."),
                            section("Passive (slotted)", "Immune to common ailments and Infinite Imprisonment. Hits strip multilayer barriers and deal permanent Cook damage equal to 15% of damage dealt."),
                            section("Boundary Severance", "10 block target: seals skills for 5s, wipes barriers, deals 100 damage (200 mastered) and cuts max HP by the same amount as Cook damage. Cooldown 60s."),
                            section("Condition Restore", "With a full 10s buffer, rewind position, health and hunger and cleanse harmful effects. Cooldown 45s."),
                            section("Spatial Domination", "Blink up to 15 blocks. Invulnerability (0.5s, 1s mastered) and mastery recharge every 3s."),
                            section("Evolution", "Leads to Nihil, God of the Unbounded."))
            ),
            new SkillTheme(
                    "nihil",
                    "Nihil",
                    "God of the Unbounded",
                    "God-class Ultimate - 20,000 mastery",
                    0xFF66FF, 0xCE00E2, 0x10001A,
                    Motif.VOID,
                    "A living event horizon. The untouchable observer waiting to deliver the final collapse.",
                    List.of(
                            section("Requirements", "Mastered Terminus, a gravity skill, a spatial skill, Molecular Manipulation and Merciless, holding 10,000,000 Magicules."),
                            section("Toggle - The Unbounded", "Severance Blade, debuff purge and 20x mastery from abilities."),
                            section("Passive Aura", "Players within 30 blocks with 29% of your EP or less are slowed, blinded, weakened and driven insane."),
                            section("Passive (slotted or toggled)", "Debuff immunity. Hits are 50% redirected to a nearby player, otherwise 95% nullified."),
                            section("Passive (slotted)", "1.75x damage, and hits strip all barriers."),
                            section("Absolute Collapse", "15 block void implosion (22 mastered) where you aim, up to 28 blocks: drags enemies in," +
                                    "takes half of current HP, strips barriers. 25,000 Magicules, cooldown 30s."),
                            section("Nihilism", "30s invulnerability that reflects 5x damage and siphons Magicules. 18,000 Magicules, cooldown 120s (100s)."),
                            section("Boundary Consumption", "24x24 judgment (32x32 mastered), aimed up to 28 blocks, by EP:at 30% or less executed, 50% stunned, 65% weakened." +
                                    " 22,000 Magicules, cooldown 40s."),
                            section("Concept Erosion", "14 blocks: force a player's random slotted skill onto a very long cooldown." +
                                    " 20,000 Magicules, cooldown 2000s."),
                            section("View of a God", "Ascend into spectator form, press again to return. 30,000 Magicules."))
            ),
            new SkillTheme(
                    "kiritsugu",
                    "Emiya Kiritsugu",
                    "The Mage Killer",
                    "Unique - 1,500 mastery",
                    0xDDE4F0, 0x6AA8FF, 0x0C1018,
                    Motif.CROSSHAIR,
                    "The mage killer - do what must be done to make the world better.",
                    List.of(
                            section("Toggle - Avalon", "Resistance II while Magicules last. Running dry puts it on a 60s cooldown (40s mastered)."),
                            section("Time Alter", "Up to 5 stacks of speed and haste for 30s (60s). Crouch to remove one. 3 hits taken cancel it and hurt you. At 5 stacks you lose 3% HP per second, down to one heart."),
                            section("Origin Round", "30 block shot for 45% of target max HP, Slowness II and Weakness II for 3 minutes. Cooldown 180s (150s)."),
                            section("Stealth", "Presence Concealment with bonus attack. A hit from stealth while slotted is a murder strike."),
                            section("Evolution", "Mastery leads to Emiya Assassin."))
            ),
            new SkillTheme(
                    "assassin_emiya",
                    "Emiya Assassin",
                    "The Mage Killer's Legacy",
                    "Ultimate - 5,000 mastery",
                    0xFF6A6A, 0xCC2222, 0x180606,
                    Motif.BLADES,
                    "A mage killer who gave his life to continue her goal. Even in death, the work never ends.",
                    List.of(
                            section("Requirements", "Mastered Emiya Kiritsugu and 1,000,000 Magicules."),
                            section("Toggle - Avalon", "Resistance III while Magicules last."),
                            section("Time Alter", "Up to 10 stacks of speed, haste and strength. At 10 stacks you lose 3% HP per second, down to one heart."),
                            section("Origin Round", "120 damage (160 mastered), Cook damage of 15% (20%) max HP, permanent -50% speed and attack. Crouch to undo on a target. Cooldown 180s (150s)."),
                            section("Stealth", "+3 attack (+6). A hit from stealth while slotted executes a Stealth Murder."),
                            section("Weapon Master", "Summon a random weapon for 60s (120s). Cooldown 30s (20s)."),
                            section("Passive (slotted)", "Ignores resistances and nullification. 3x mastery and learning gain."))
            ),
            new SkillTheme(
                    "genesis",
                    "Genesis Vessel",
                    "Casual Reversion",
                    "Unique - 2,000 mastery",
                    0xFF3388, 0xAA00CC, 0x160018,
                    Motif.SHATTER,
                    "Strip away the development from your target, reverting it back to its purest state of existence.",
                    List.of(
                            section("Acquisition", "While unclaimed, anyone can roll it with no requirement, or earn it with 1,000,000,000 Magicules and Aura. Once claimed, only a roll by someone with 500,000,000 EP can take hold, 1 time in 5."),
                            section("Toggle - Pure Destruction", "Attacks bypass resistances and dodge. When mastered, also nullification and barriers."),
                            section("Passive - Battle IQ", "+50 bonus on every mastery gain."),
                            section("Passive - Adaptation", "Magicule gain is massively multiplied."),
                            section("Evolution", "Mastery, with Law Manipulation and 5,000,000 Magicules, leads to Principal."))
            ),
            new SkillTheme(
                    "principal",
                    "Principal",
                    "Only Destruction Remains",
                    "Ultimate - 5,000 mastery",
                    0xFFAA00, 0xFF2200, 0x1C0600,
                    Motif.FLAME,
                    "There's only Destruction in this world.",
                    List.of(
                            section("Toggle - Rampant Beast", "Unleashes RAMPAGE until switched off."),
                            section("Passive - Destruction (slotted)", "1.5x damage dealt, and 1.5x damage taken (1.25x mastered). Magicule regen up, aura regen down."),
                            section("Passive - Growth", "+100 mastery gain, huge Magicule gain, full resistance and nullification bypass."),
                            section("Totality Orb", "Explodes for 100 damage in 5 blocks with Holy Damage and Fragility. Cooldown 30s (20s)."),
                            section("Intimidation Factor", "Toggled 10 block aura on weaker foes: slowness, paralysis, nausea. Activation deals 50 damage, recharging in 30s (20s)."),
                            section("True-Power", "20 block target: 50 damage, Disintegration, Blindness, Paralysis and Infinite Imprisonment. Cooldown 60s (40s)."),
                            section("Evolution", "Leads to Vanta, Purest Destruction."))
            ),
            new SkillTheme(
                    "vanta",
                    "Vanta",
                    "Purest Destruction",
                    "God-class Ultimate - 100,000 mastery",
                    0xFF2A2A, 0x9B30FF, 0x0A0006,
                    Motif.ABYSS,
                    "Not a single soul in this reality can come close to touching me.",
                    List.of(
                            section("Requirements", "Mastered Haki, Principal, Anti-Skill, Law and Mana Manipulation, possess Sage, 100,000,000 Magicules and Aura."),
                            section("Toggle - Unapproachable", "30 block aura every 2s. Under 50% of your Magicules: crippled. Under 30%: maximum, plus 5% max HP damage."),
                            section("Passives", "Total Annihilation bypasses all defenses with +250 mastery and 250x gain. Force Hit coats you in Severance Blade."),
                            section("Passive - Ace-Eater", "2.5% (5%) chance when hit to copy an attacker's skill. Never Genesis or ultimates."),
                            section("Complete Collapse (hold)", "A beam 1m wide per second of charge, up to 10m. 250 damage over 50 blocks, stopping at walls." +
                                    "Cooldown 10s / 20s / 40s."),
                            section("Ratched Intimidation", "Toggled 15 block aura against foes at half your Magicules or less: 10% max HP every 5s."),
                            section("Hakai-Ball (hold)", "Charge 10 / 30 / 50 for 3 / 5 / 10 block blasts, up to 1000 damage. Cooldown 15s / 30s / 45s."),
                            section("Remembrance / Destroy", "Grant a copied skill (lost on death), or discard the latest one."),
                            section("Origin Shatter (mastered)", "30 block target: drain 5% Magicules and deal 500. A kill seals their skills for 2000s. Cooldown 500s."))
            ),
            new SkillTheme(
                    "king_of_no_killing",
                    "The King of No Killing",
                    "The Reader",
                    "Unique - 5,000 mastery",
                    0xF4ECD8, 0x7FD6FF, 0x14121C,
                    Motif.PAGES,
                    "A reader who knows every line of the tragedy, yet refuses to stain his hands with the blood of its characters.",
                    List.of(
                            section("Acquisition", "Rolled."),
                            section("Toggle - The Fourth Wall", "Purges Insanity, Fear, Blindness, Darkness and Nausea." +
                                    " A hit above 25% of max HP is cut by 40%, costing 100 Magicules per damage prevented."),
                            section("Passive - Reader", "5x mastery from abilities."),
                            section("Character Profile", "20 block target: read its EP, Magicules, barriers and skills. It glows and takes 15% more damage (20% mastered) for 15s. Cooldown 15s."),
                            section("Bookmark", "12 block target: borrow one slotted common, extra or racial skill for 60s (90s) at 70% damage." +
                                    " Until mastered, targets up to 1.5x your EP. Cooldown 45s (30s)."),
                            section("Way of the Wind & White Star", "Dash up to 10 blocks, striking those you pass for 35 (60) without ever killing." +
                                    " Speed IV, Haste III and Strength III for 10s. Cooldown 30s."),
                            section("Evolution", "Leads to The Demon King of Salvation."))
            ),
            new SkillTheme(
                    "demon_king_of_salvation",
                    "Demon King of Salvation",
                    "The Watcher",
                    "Ultimate - 12,000 mastery",
                    0xFFF6E0, 0xC0183C, 0x120810,
                    Motif.STARS,
                    "The solitary watcher of light and darkness who shoulders every fatal ending so the story may continue.",
                    List.of(
                            section("Requirements", "Mastered The King of No Killing, Thought Acceleration and Demon Lord Haki, 2,500,000 Magicules," +
                                    " and one death within 15 blocks of a tamed entity while holding The King of No Killing."),
                            section("Toggle - Watcher of Light and Darkness", "Purges Insanity, Fear, Silence, Corrosion and Magicule Poison. 10x mastery from abilities. Arms Sacrificial Probability."),
                            section("Sacrificial Probability", "A lethal hit on an ally or tamed mob within 15 blocks sends 75% to you." +
                                    " A fatal hit on you has a 65% chance to leave 1 HP and restore 30% Magicules, once per 90s."),
                            section("Passive - 49% (slotted)", "1.35x damage, climbing from half HP to 1.85x at the brink."),
                            section("Electrification", "20s (30s): Speed VI, Jump Boost III and flight." +
                                    " Bare-handed or Faith melee arcs for +25 (40) once a second and strips a barrier. Cooldown 45s."),
                            section("Unbroken Faith", "25s ether blade, for an empty hand or a sword: +40 (60) up to twice a second, with Magic Interference for 4s. Cooldown 35s."),
                            section("Bookmark: Constellation Grade", "20 block target: borrow up to two skills, uniques included, at full strength for 90s. Cooldown 40s (25s)."),
                            section("Salvation's End", "Costs 40% of current HP and Magicules. 12 blocks: allies are healed, cleansed and given a Multilayer Barrier;" +
                                    " enemies take 250 (350), are thrown back, oppressed and paralysed for 4s. Cooldown 90s (70s)."),
                            section("Evolution", "Leads to The Oldest Dream."))
            ),
            new SkillTheme(
                    "oldest_dream",
                    "The Oldest Dream",
                    "The Dreamer",
                    "God-class Ultimate - 20,000 mastery",
                    0xF4F6FF, 0x6A7CFF, 0x080A1C,
                    Motif.SUBWAY,
                    "The powerless child dreaming alone at the end of the subway line, whose subconscious sustains every worldline in existence.",
                    List.of(
                            section("Requirements", "Mastered The Demon King of Salvation, Seer, Universal Perception and Telepathy, 50,000,000 EP and 50,000,000 Magicules."),
                            section("Toggle - Subconscious Dreamscape", "20x mastery from abilities." +
                                    " Harmful effects are dreamed away into Story Fragments." +
                                    " Mobs within 25 blocks under 40% of your EP forget you unless you strike them."),
                            section("Passive - The Audience", "A skill used or a heavy hit (a fifth of max HP) within 30 blocks grants a Story Fragment, at most once a second. Holds 10."),
                            section("Passive - Foreshadowing (slotted)", "30% (45%) of your damage strikes again 5s later. Omens leave no omens."),
                            section("Passive - Already Read (slotted or toggled)", "The same kind of attack from the same enemy, repeated within 15s, deals 30%, 60%, then 90% less."),
                            section("Casting Call", "Crouch and press to choose a role. 20 block target, 30s. Villain: nearby mobs turn on it. Extra: cannot harm you until you strike it. Companion: a non-boss mob under half your EP fights for you, then leaves. Cooldown 45s."),
                            section("Cliffhanger", "16 block target: damage is held back for 6s (8s), up to 800 (1200), then lands at once at 1.25x (1.5x). Cooldown 60s."),
                            section("The Last Train", "Runs 40 blocks ahead, stopping at walls." +
                                    " Enemies are carried to the end and take 150 (250)." +
                                    " Allies board by crouching; crouch as you call it to ride. Cooldown 45s (35s)."),
                            section("Star Stream Apocalypse", "20 block dome for 10s plus 1s per Fragment." +
                                    " Each second: 45 (60) true damage through barriers and 1% Magicule drain." +
                                    " Grants Electrification and Unbroken Faith. Cooldown 120s.")
                    ))
    );
}
