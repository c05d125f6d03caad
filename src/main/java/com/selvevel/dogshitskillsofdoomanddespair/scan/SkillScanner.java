/*
 * Builds a Markdown report of every registered skill in two passes that must run in order. collect
 * reads each skill's getters and costs into an Entry, wrapping each getter in attempt so that one
 * failure only adds a problem line. report then reads each skill's class bytecode to fill in
 * unlock ways, grants and abilities, and reads config values by reflection; all of these are
 * written back into the same Entry objects. A grant found in one skill's code is recorded on a
 * different entry. Finally report compares the ids against the list saved by the previous run,
 * then writes the Markdown file and the new id list.
 */
package com.selvevel.dogshitskillsofdoomanddespair.scan;

import com.selvevel.dogshitskillsofdoomanddespair.TensuraNoBuenoSkills;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Gathers a description of every registered skill, written as one Markdown file plus an
 * index of ids. Everything is read generically from the skill object and its class files.
 *
 * <p>"Ways to gain" is only what is mechanically readable: the conditions inside each skill's
 * own unlock check. What the check cannot express is left out rather than guessed.
 *
 * <p>Each entry is collected in isolation: one skill that cannot be read is recorded and skipped,
 * and never costs the rest of the scan.
 */
public final class SkillScanner {

    /** How an entry's unlock rule could be read. */
    public enum Unlock {
        /**
         * READ means the check was read and every phrase in it was understood, and PARTLY means at
         * least one phrase was not understood. UNREADABLE means the reader returned a failure, and
         * NONE, the default, means no class below the base types declares the check.
         */
        READ("fully read"),
        PARTLY("partly read"),
        UNREADABLE("could not be read"),
        NONE("no unlock check of its own");

        /**
         * The text printed in the summary counts, in the unlock headings and on each skill's
         * "Unlock check" line.
         */
        private final String label;

        Unlock(String label) {
            this.label = label;
        }
    }

    /** Name and descriptor of the unlock check read from each skill's class. */
    private static final String CHECK = "checkAcquiringRequirement";
    /**
     * JVM descriptor for a method taking a Player and a double and returning boolean; a method
     * with the same name but other parameters is not matched.
     */
    private static final String CHECK_DESC = "(Lnet/minecraft/world/entity/player/Player;D)Z";

    /** A titled group of lines describing part of a skill's behaviour. */
    public record Section(String title, List<String> lines) {
    }

    /** Everything known about one skill. */
    public static final class Entry {
        /**
         * Kept for report, which uses the object as an identity key for grants and reads its class
         * hierarchy.
         */
        private final ManasSkill skill;
        private final String id;
        /**
         * Starts as the id, so an entry whose name getter throws or returns null is still printed
         * under its id.
         */
        private String name;
        private String category;
        /**
         * Left empty when no usable description exists; write then prints no paragraph.
         */
        private String description = "";
        private final List<String> modes = new ArrayList<>();
        private int maxMastery;
        private double acquiringCost;
        private final List<String> problems = new ArrayList<>();
        private final List<String> settings = new ArrayList<>();

        /**
         * Filled only by unlockRule during report, so it stays empty until report runs.
         */
        private final List<String> ways = new ArrayList<>();
        /**
         * Sorted and free of duplicates; each string carries the method name, so one grantor found
         * in two methods gives two entries.
         */
        private final Set<String> grantedBy = new TreeSet<>();
        /**
         * Stays NONE unless unlockRule finds a declared check.
         */
        private Unlock unlock = Unlock.NONE;
        /**
         * One string per mode index, built in collect and later passed to AbilityReader.
         */
        private final List<String> costs = new ArrayList<>();
        private final List<Section> abilities = new ArrayList<>();
        private ResourceLocation icon;

        /**
         * Only collect creates entries, one per skill that has a registry name.
         */
        private Entry(ManasSkill skill, String id) {
            this.skill = skill;
            this.id = id;
            this.name = id;
        }

        public String id() {
            return id;
        }

        public String name() {
            return name;
        }

        public String category() {
            return category;
        }

        public String description() {
            return description;
        }

        public ResourceLocation icon() {
            return icon;
        }

        /**
         * Read-only view of the live list, so later additions during report still show through it.
         */
        public List<String> modes() {
            return Collections.unmodifiableList(modes);
        }

        public int maxMastery() {
            return maxMastery;
        }

        public double acquiringCost() {
            return acquiringCost;
        }

        public Unlock unlock() {
            return unlock;
        }

        /**
         * Empty until report has added the sections read by AbilityReader.
         */
        public List<Section> abilities() {
            return Collections.unmodifiableList(abilities);
        }

        /** The unlock check's ways to obtain, each an AND of condition descriptions. */
        public List<String> ways() {
            return Collections.unmodifiableList(ways);
        }

        /** Other registered skills whose code creates a learning instance of this one. */
        public Set<String> grantedBy() {
            return Collections.unmodifiableSet(grantedBy);
        }

        public List<String> settings() {
            return Collections.unmodifiableList(settings);
        }
    }

    /**
     * The three read counts come from count over the finished entries; added and removed are zero
     * on a first scan, because no earlier id list exists.
     */
    public record Summary(int skills, int fullyRead, int partlyRead, int unreadable,
                          int added, int removed, Path file) {
    }

    private SkillScanner() {
    }

    /** Builds one entry per registered skill; each getter that fails is recorded as a problem. */
    public static List<Entry> collect(Predicate<ResourceLocation> textureExists,
                                      LivingEntity user) {
        // Skills without a registry name are skipped entirely and appear nowhere in the report.
        List<Entry> entries = new ArrayList<>();
        for (ManasSkill skill : SkillAPI.getSkillRegistry()) {
            ResourceLocation id = skill.getRegistryName();
            if (id == null) {
                continue;
            }
            Entry entry = new Entry(skill, id.toString());
            // The category is set outside attempt, so every entry has a grouping key for write.
            entry.category = category(skill);

            attempt(entry, "name", () -> {
                Component name = skill.getName();
                if (name == null) {
                    entry.problems.add("no name");
                } else {
                    entry.name = name.getString();
                    if (untranslated(name)) {
                        entry.problems.add("name has no translation");
                    }
                }
            });
            attempt(entry, "description", () -> {
                Component description = skill.getSkillDescription();
                // A description whose key has no translation counts as missing, so a raw
                // translation key never reaches the report.
                if (description == null || untranslated(description) || description.getString().isBlank()) {
                    entry.problems.add("no description");
                } else {
                    entry.description = description.getString();
                }
            });
            attempt(entry, "icon", () -> {
                ResourceLocation icon = skill.getSkillIcon();
                // Only paths ending in .png are checked against the known textures.
                if (icon == null || (icon.getPath().endsWith(".png") && !textureExists.test(icon))) {
                    entry.problems.add("icon not found");
                } else {
                    // The icon stays null whenever a problem was recorded for it.
                    entry.icon = icon;
                }
            });
            attempt(entry, "modes", () -> {
                // A fresh default instance exists only to query the mode count and mode names.
                ManasSkillInstance instance = skill.createDefaultInstance();
                int count = skill.getModes(instance);
                if (skill instanceof TensuraSkill tensura) {
                    // At most 32 names are read, so a skill reporting 40 modes lists its first 32;
                    // skills that are not TensuraSkill get no mode names.
                    for (int mode = 0; mode < Math.min(count, 32); mode++) {
                        entry.modes.add(tensura.getModeName(instance, mode).getString());
                    }
                }
            });
            // The costs for this user with a default instance and with one at full mastery.
            attempt(entry, "energy costs", () -> {
                // Without a user, or for a skill that is not a TensuraSkill, costs stays empty.
                if (user == null || !(skill instanceof TensuraSkill tensura)) {
                    return;
                }
                ManasSkillInstance plain = skill.createDefaultInstance();
                ManasSkillInstance mastered = skill.createDefaultInstance();
                // The second instance is at full mastery, so a mastery discount shows up as a
                // difference between the two amounts.
                mastered.setMastery(skill.getMaxMastery());
                // This depends on the modes step running first; with no names read, mode 0 is
                // still costed once, and three names give three cost strings.
                for (int mode = 0; mode < Math.max(1, entry.modes.size()); mode++) {
                    List<String> parts = new ArrayList<>();
                    cost(parts, "Magicule cost", tensura.getMagiculeCost(user, plain, mode),
                            tensura.getMagiculeCost(user, mastered, mode));
                    cost(parts, "Aura cost", tensura.getAuraCost(user, plain, mode),
                            tensura.getAuraCost(user, mastered, mode));
                    // The joined string is empty when both costs are zero or less for this mode,
                    // which keeps the index aligned with the modes.
                    entry.costs.add(String.join(", ", parts));
                }
            });
            attempt(entry, "mastery limit", () -> entry.maxMastery = skill.getMaxMastery());
            attempt(entry, "magicule cost to acquire", () -> {
                if (skill instanceof TensuraSkill tensura) {
                    entry.acquiringCost = tensura.getDefaultAcquiringMagiculeCost();
                }
            });

            entries.add(entry);
        }
        // Entries are sorted by id string, which fixes the order of the unlock rules and needs
        // review sections.
        entries.sort(Comparator.comparing(other -> other.id));
        return entries;
    }

    /** Appends one cost part, unless both amounts are zero or less. */
    private static void cost(List<String> parts, String name, double plain, double mastered) {
        // For example, plain 0 and mastered 0 add nothing, while plain 100 and mastered 50 add
        // "Magicule cost: " followed by both amounts, each formatted by RuleWords.amount.
        if (plain <= 0 && mastered <= 0) {
            return;
        }
        String text = name + ": " + RuleWords.amount(plain);
        // An exact double comparison; equal amounts print once without the mastered part.
        if (plain != mastered) {
            text += " (" + RuleWords.amount(mastered) + " mastered)";
        }
        parts.add(text);
    }

    /** A getter that throws records a problem instead of ending the entry's collection. */
    private static void attempt(Entry entry, String what, Runnable action) {
        try {
            action.run();
        } catch (Exception | LinkageError problem) {
            entry.problems.add(what + " could not be read (" + problem.getClass().getSimpleName() + ")");
        }
    }

    private static boolean untranslated(Component component) {
        // Only translatable contents are checked, against the current language table; literal text
        // always counts as translated.
        return component.getContents() instanceof TranslatableContents contents
                && !Language.getInstance().has(contents.getKey());
    }

    /**
     * The serialized type of a Tensura skill; otherwise the package segment that follows
     * "ability", or "other".
     */
    private static String category(ManasSkill skill) {
        if (skill instanceof Skill typed && typed.getType() != null) {
            return typed.getType().getSerializedName();
        }
        // Fall back to the package: ...ability.<category>.<name>
        String[] parts = skill.getClass().getName().split("\\.");
        // The bound requires a package segment and a class name after "ability";
        // a.b.ability.magic.Fire gives "magic", while a.b.ability.Fire gives "other". The first
        // "ability" segment wins.
        for (int i = 0; i < parts.length - 2; i++) {
            if (parts[i].equals("ability")) {
                return parts[i + 1];
            }
        }
        return "other";
    }

    /**
     * Reads the unlock rules, diffs by id against the previous scan, and writes the two files.
     */
    public static Summary report(List<Entry> entries, Path folder) throws IOException {
        // One reader is shared by every entry's unlock, grant and ability reading.
        RuleReader reader = new RuleReader();
        // Maps each skill back to its entry, so a grant found in one skill can be recorded on the other.
        Map<ManasSkill, Entry> bySkill = new IdentityHashMap<>();
        // Every entry is mapped before any scanning starts, so a grant can be recorded on an entry
        // that has not been scanned yet.
        for (Entry entry : entries) {
            bySkill.put(entry.skill, entry);
        }
        for (Entry entry : entries) {
            try {
                unlockRule(reader, entry);
                grants(reader, entry, bySkill);
                settings(entry);
                // AbilityReader receives the modes and costs from collect, so report expects
                // entries built by collect.
                entry.abilities.addAll(new AbilityReader(reader).read(entry.skill, entry.modes, entry.costs));
            } catch (Exception | LinkageError | StackOverflowError problem) {
                entry.problems.add("code could not be scanned (" + problem.getClass().getSimpleName() + ")");
                TensuraNoBuenoSkills.LOGGER.warn("Skill scan failed for {}", entry.id, problem);
            }
        }

        Files.createDirectories(folder);
        // Holds one id per line, written by the previous run.
        Path known = folder.resolve("skill_scan_ids.txt");
        Set<String> now = new TreeSet<>();
        for (Entry entry : entries) {
            now.add(entry.id);
        }
        Set<String> added = new TreeSet<>();
        Set<String> removed = new TreeSet<>();
        // For example, a previous list of {a, b} and a current list of {b, c} give added {c} and
        // removed {a}.
        if (Files.exists(known)) {
            Set<String> before = new TreeSet<>(Files.readAllLines(known, StandardCharsets.UTF_8));
            added.addAll(now);
            added.removeAll(before);
            removed.addAll(before);
            removed.removeAll(now);
        }
        Path file = folder.resolve("skill_scan.md");
        // The Markdown is written before the id list, so if writing the Markdown throws, the next
        // run still compares against the same previous ids.
        Files.writeString(file, write(entries, added, removed), StandardCharsets.UTF_8);
        Files.write(known, now, StandardCharsets.UTF_8);
        return new Summary(entries.size(), count(entries, Unlock.READ), count(entries, Unlock.PARTLY),
                count(entries, Unlock.UNREADABLE), added.size(), removed.size(), file);
    }

    private static int count(List<Entry> entries, Unlock unlock) {
        return (int) entries.stream().filter(entry -> entry.unlock == unlock).count();
    }

    private static boolean isBase(Class<?> type) {
        // Hierarchy walks stop at these types or at null, so methods declared on them are never
        // read.
        return type == null || type == Object.class || type == ManasSkill.class
                || type == TensuraSkill.class;
    }

    /**
     * Reads the unlock rule off the class that actually overrides it, so an inherited check is
     * still the one that counts. A skill with no such check of its own is left as NONE.
     */
    private static void unlockRule(RuleReader reader, Entry entry) throws IOException {
        Class<?> self = entry.skill.getClass();
        Class<?> declaring = self;
        // Climbs from the runtime class until a class whose own bytecode declares the check with
        // the exact descriptor.
        while (!isBase(declaring) && RuleReader.method(reader.node(declaring), CHECK, CHECK_DESC) == null) {
            declaring = declaring.getSuperclass();
        }
        if (isBase(declaring)) {
            return;
        }

        // Both the runtime class and the declaring class go to the reader, which returns either a
        // failure text or a list of ways.
        RuleReader.Result result = reader.read(self, declaring, CHECK, CHECK_DESC);
        if (result.failure() != null) {
            entry.unlock = Unlock.UNREADABLE;
            entry.ways.add(result.failure());
            return;
        }
        entry.unlock = Unlock.READ;
        // A readable check with no true-returning path still counts as READ.
        if (result.ways().isEmpty()) {
            // No path through the check returns true.
            entry.ways.add("this check never passes, so the skill is obtained some other way, if at all");
            return;
        }

        RuleWords words = new RuleWords(reader, self.getClassLoader());
        for (List<RuleReader.Test> way : result.ways()) {
            // Keeps first-seen order while dropping phrases repeated within one way.
            Set<String> parts = new LinkedHashSet<>();
            for (RuleReader.Test test : way) {
                RuleWords.Phrase phrase = words.phrase(test);
                // A single phrase that is not understood downgrades the whole entry to PARTLY, and
                // nothing raises it back to READ.
                if (!phrase.understood()) {
                    entry.unlock = Unlock.PARTLY;
                }
                // A phrase without text adds nothing to the line, but its understood flag still
                // counts.
                if (phrase.text() != null) {
                    parts.add(phrase.text());
                }
            }
            // A way whose phrases all lacked text is shown as always passing.
            String text = parts.isEmpty() ? "no condition: the check always passes" : String.join("  AND  ", parts);
            // Two ways that read the same after phrasing are kept once.
            if (!entry.ways.contains(text)) {
                entry.ways.add(text);
            }
        }
    }

    /**
     * Finds, in every method of the skill's classes, calls to createLearningInstance on a skill
     * taken from a static registry supplier, and records this skill as granting that one. The
     * conditions around the call are not read.
     */
    private static void grants(RuleReader reader, Entry entry, Map<ManasSkill, Entry> bySkill)
            throws IOException {
        // Every method of every class down to the base types is searched, including inherited
        // ones.
        for (Class<?> type = entry.skill.getClass(); !isBase(type); type = type.getSuperclass()) {
            for (MethodNode method : reader.node(type).methods) {
                Iterator<AbstractInsnNode> iterator = method.instructions.iterator();
                while (iterator.hasNext()) {
                    AbstractInsnNode current = iterator.next();
                    if (!(current instanceof MethodInsnNode call)
                            || !call.name.equals("createLearningInstance")) {
                        continue;
                    }
                    // Step back over local loads and casts to the instruction that produced the skill.
                    AbstractInsnNode before = previous(current);
                    while (before != null && (before instanceof VarInsnNode
                            || before.getOpcode() == Opcodes.CHECKCAST)) {
                        before = previous(before);
                    }
                    // The expected shape is GETSTATIC of a supplier field, a call to get, optional
                    // local loads or casts, then createLearningInstance; any other producer is
                    // skipped.
                    if (!(before instanceof MethodInsnNode get)
                            || !get.name.equals("get")) {
                        continue;
                    }
                    AbstractInsnNode field = previous(before);
                    if (!(field instanceof FieldInsnNode access)
                            || access.getOpcode() != Opcodes.GETSTATIC) {
                        continue; // only suppliers held in static fields are followed
                    }
                    // The static field's current value is resolved through the declaring class's
                    // loader and is used only if it is a known value holding a RegistrySupplier.
                    if (!(RuleReader.staticValue(type.getClassLoader(), access.owner, access.name,
                            access.name) instanceof RuleReader.Known object)
                            || !(object.value() instanceof RegistrySupplier<?> supplier)) {
                        continue;
                    }
                    // The supplier resolves to the registered skill, which is then found by
                    // identity among the scanned entries.
                    Entry target = bySkill.get(supplier.get());
                    // A skill that creates a learning instance of itself is not listed as its own
                    // grantor.
                    if (target != null && target != entry) {
                        // The grantor's name is the one collect read, or its id when the name was
                        // unavailable.
                        target.grantedBy.add(entry.name + " (in " + method.name + ")");
                    }
                }
            }
        }
    }

    private static AbstractInsnNode previous(AbstractInsnNode insn) {
        AbstractInsnNode before = insn.getPrevious();
        // Labels, line numbers and frames have a negative opcode and are skipped, so only real
        // instructions are compared.
        while (before != null && before.getOpcode() < 0) {
            before = before.getPrevious();
        }
        return before;
    }

    private static void settings(Entry entry) {
        // Public number, boolean and string fields of a static CONFIG object on the skill's classes.
        for (Class<?> type = entry.skill.getClass(); !isBase(type)
                && type != Skill.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || !field.getName().equals("CONFIG")) {
                    continue;
                }
                try {
                    // Made accessible so that a private CONFIG can be read; get(null) reads the
                    // static value.
                    field.setAccessible(true);
                    Object config = field.get(null);
                    if (config == null) {
                        continue;
                    }
                    // getFields returns only public fields, inherited ones included, and static
                    // ones are skipped.
                    for (Field setting : config.getClass().getFields()) {
                        if (Modifier.isStatic(setting.getModifiers())) {
                            continue;
                        }
                        Object value = setting.get(config);
                        // Values of any other type, such as lists or enums, are left out.
                        if (value instanceof Number number) {
                            entry.settings.add(setting.getName() + " = " + RuleWords.amount(number));
                        } else if (value instanceof Boolean || value instanceof String) {
                            entry.settings.add(setting.getName() + " = " + value);
                        }
                    }
                } catch (Exception | LinkageError problem) {
                    // One problem is recorded per failing config object; settings read before the
                    // failure are kept.
                    entry.problems.add("config values could not be read");
                }
            }
        }
        // Sorted alphabetically by the whole "name = value" text, across all classes' configs.
        Collections.sort(entry.settings);
    }

    private static String write(List<Entry> entries, Set<String> added, Set<String> removed) {
        StringBuilder text = new StringBuilder("# Skill scan\n\n");
        // A version line is printed only for the mods among these three that are loaded.
        for (String mod : new String[]{"tensura", "manascore_skill", "tensuranobuenoskills"}) {
            ModList.get().getModContainerById(mod)
                    .ifPresent(container -> text.append("- ").append(mod).append(' ')
                            .append(container.getModInfo().getVersion()).append('\n'));
        }
        text.append("- Config values are the ones on this computer. A server may use different ones.\n");
        text.append("- \"Unlock check\" is only the skill's own automatic check. Passing it may not be the only\n")
                .append("  requirement, and races, items, rolls or other skills may grant a skill without it.\n\n");

        text.append("## Summary\n\n- Skills found: ").append(entries.size()).append('\n');
        for (Unlock unlock : Unlock.values()) {
            text.append("- Unlock check ").append(unlock.label).append(": ").append(count(entries, unlock)).append('\n');
        }

        // A TreeMap keeps the categories alphabetical, both in the count table and in the category
        // sections.
        Map<String, List<Entry>> categories = new TreeMap<>();
        for (Entry entry : entries) {
            categories.computeIfAbsent(entry.category, key -> new ArrayList<>()).add(entry);
        }
        text.append("\n| Category | Skills |\n|---|---|\n");
        categories.forEach((category, list) ->
                text.append("| ").append(category).append(" | ").append(list.size()).append(" |\n"));

        text.append("\n## Changes since the last scan\n\n");
        if (added.isEmpty() && removed.isEmpty()) {
            // The first scan and a scan with no differences print the same line, because report
            // leaves both sets empty when no earlier list exists.
            text.append("None, or this is the first scan.\n");
        }
        added.forEach(id -> text.append("- New: ").append(id).append('\n'));
        removed.forEach(id -> text.append("- Removed: ").append(id).append('\n'));

        text.append("\n## Unlock rules found\n\n");
        // Lists only entries with a check of their own, in id order.
        for (Entry entry : entries) {
            if (entry.unlock == Unlock.NONE) {
                continue;
            }
            text.append("### ").append(entry.name).append(" (`").append(entry.id).append("`) - ")
                    .append(entry.unlock.label).append('\n');
            ways(text, entry);
            text.append('\n');
        }

        text.append("## Needs review\n\n");
        for (Entry entry : entries) {
            if (entry.problems.isEmpty()) {
                continue;
            }
            text.append("- ").append(entry.name).append(" (`").append(entry.id).append("`): ")
                    .append(String.join("; ", entry.problems)).append('\n');
        }

        categories.forEach((category, list) -> {
            text.append("\n## Category: ").append(category).append("\n\n");
            // Within a category, entries are ordered by display name, not by id.
            list.stream().sorted(Comparator.comparing(entry -> entry.name)).forEach(entry -> {
                text.append("### ").append(entry.name).append(" (`").append(entry.id).append("`)\n");
                if (!entry.description.isEmpty()) {
                    // Newlines are replaced with spaces so that a description stays one paragraph
                    // and cannot break the list below.
                    text.append(entry.description.replace('\n', ' ')).append("\n\n");
                }
                // A single mode is not listed, since it adds nothing.
                if (entry.modes.size() > 1) {
                    text.append("- Modes: ").append(String.join(", ", entry.modes)).append('\n');
                }
                text.append("- Mastery limit: ").append(entry.maxMastery).append('\n');
                if (entry.acquiringCost > 0) {
                    text.append("- Magicule cost to acquire: ")
                            .append(RuleWords.amount(entry.acquiringCost)).append('\n');
                }
                text.append("- Unlock check: ").append(entry.unlock.label).append('\n');
                ways(text, entry);
                if (!entry.grantedBy.isEmpty()) {
                    text.append("- Also handed out by (conditions not read): ")
                            .append(String.join(", ", entry.grantedBy)).append('\n');
                }
                if (!entry.settings.isEmpty()) {
                    text.append("- Config values: ").append(String.join("; ", entry.settings)).append('\n');
                }
                for (Section section : entry.abilities) {
                    text.append("\n**").append(section.title()).append("**\n");
                    // Lines that are already bullets stay as they are; the rest are set in italics.
                    for (String line : section.lines()) {
                        // Each line is checked on its own, so one section can mix bullet lines and
                        // italic lines.
                        text.append(line.startsWith("- ") ? line : "_" + line + "_").append('\n');
                    }
                }
                text.append('\n');
            });
        });
        return text.toString();
    }

    private static void ways(StringBuilder text, Entry entry) {
        for (int i = 0; i < entry.ways.size(); i++) {
            // The first way has no prefix and later ones start with "OR:", nested under the
            // heading or under the "Unlock check" line.
            text.append("  - ").append(i == 0 ? "" : "OR: ").append(entry.ways.get(i)).append('\n');
        }
    }
}
