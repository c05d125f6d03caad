/*
 * Converts the scanner's reading of a rule condition into one English sentence, with a flag for
 * whether the condition was understood. phrase handles comparisons: it sends plain boolean tests
 * to flag, puts the side that measures the player on the left, names that side through measure and
 * formats the number through amount. flag matches known call shapes such as skill, race,
 * alignment, effect and hero checks. Anything unmatched goes to unknown, which returns a vague
 * phrase marked as not understood. name and words turn skills, registry objects, tags and enum
 * constants into readable lowercase names.
 */
package com.selvevel.dogshitskillsofdoomanddespair.scan;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import java.util.List;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.stats.StatType;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Turns the scanner's reading of a rule into a single plain sentence.
 */
final class RuleWords {
    /** A plain sentence, and whether the condition behind it was understood. */
    record Phrase(String text, boolean understood) {}

    /**
     * Has null text yet counts as understood, so a condition read correctly can still produce no
     * sentence.
     */
    private static final Phrase HIDDEN = new Phrase(null, true);

    /**
     * Supplies class nodes so asksMastery can inspect a lambda's bytecode.
     */
    private final RuleReader reader;
    /**
     * Resolves a lambda's owner class by name inside asksMastery.
     */
    private final ClassLoader loader;

    RuleWords(RuleReader reader, ClassLoader loader) {
        this.reader = reader;
        this.loader = loader;
    }

    /** One comparison, said as a sentence. */
    Phrase phrase(RuleReader.Test test) {
        // Ops "true" and "false" test a single value; "false" asks for it to be false.
        if (test.op().equals("true") || test.op().equals("false"))
            return flag(test.left(), test.op().equals("true"));
        // Any other op with no right side cannot be worded.
        if (test.right() == null) return unknown(test.left());

        RuleReader.Val left = test.left();
        RuleReader.Val right = test.right();
        String op = test.op();
        // Whichever side measures the player is the thing being asked about.
        if (measure(left) == null && measure(right) != null) {
            left = test.right();
            right = test.left();
            // Mirrors the op so the meaning survives the swap: 1000 < ep becomes ep > 1000, while
            // == and other ops stay as they are.
            op = switch (op) {
                case ">" -> "<";
                case "<" -> ">";
                case ">=" -> "<=";
                case "<=" -> ">=";
                default -> op;
            };
        }
        String what = measure(left);
        // Neither side measures anything known.
        if (what == null) return unknown(left);

        // Only a known numeric constant on the right can be worded.
        if (!(right instanceof RuleReader.Known rhs) || !(rhs.value() instanceof Number number))
            return unknown(right);
        String amount = amount(number);
        String related = switch (op) {
            // A test of > 0 is worded as "at least 1", e.g. kills > 0 becomes "zombie kills: at
            // least 1".
            case ">" -> number.doubleValue() == 0 ? "at least 1" : "more than " + amount;
            case ">=" -> "at least " + amount;
            case "<" -> "less than " + amount;
            case "<=" -> "at most " + amount;
            case "==" -> "exactly " + amount;
            // Covers every op not listed above, such as "!=".
            default -> "anything but " + amount;
        };
        // Names the config entry the constant came from, giving e.g. "existence points (EP): at
        // least 10,000 [config: name]".
        String from = rhs.source() == null ? "" : " [config: " + rhs.source() + "]";
        return new Phrase(what + ": " + related + from, true);
    }

    /** A condition that is simply true or false, such as a call returning a boolean. */
    private Phrase flag(RuleReader.Val value, boolean wanted) {
        // Type checks are never worded here.
        if (value instanceof RuleReader.TypeCheck check) return unknown(check);
        if (value instanceof RuleReader.Invoke call) {
            String name = call.name();

            // The skill must appear as a known ManasSkill argument; without one, the remaining
            // checks are tried.
            if (name.equals("isSkillMastered") || name.equals("hasSkill")) {
                String skill = skillIn(call.args());
                if (skill != null) {
                    String verb = name.equals("hasSkill") ? "have " : "master ";
                    return new Phrase((wanted ? "" : "must not ") + verb + skill, true);
                }
            }
            if ((name.equals("isPresent") || name.equals("isEmpty"))
                    && call.receiver() instanceof RuleReader.Invoke inner) {
                // Combines the method with the wanted result: isEmpty() tested for false gives
                // present = (false == false) = true.
                boolean present = name.equals("isPresent") == wanted;
                // A required race yields HIDDEN, and a missing race is worded as "have no race".
                if (inner.name().equals("getRace"))
                    return present ? HIDDEN : new Phrase("have no race", true);
                if (inner.name().equals("getSkill")) {
                    String skill = skillIn(inner.args());
                    if (skill != null)
                        return new Phrase((present ? "have " : "must not have ") + skill, true);
                }
            }
            // fromCall searches the whole receiver chain, so getRace().x().is(tag) also matches.
            if (name.equals("is") && fromCall(call.receiver(), "getRace")) {
                Object tag = knownIn(call.args(), TagKey.class);
                if (tag != null)
                    return new Phrase("race " + (wanted ? "is" : "is not") + " in the group \""
                            + name(tag) + "\"", true);
            }
            if (name.equals("isTrueHero"))
                return new Phrase((wanted ? "" : "must not ") + "be a True Hero", true);
            if (name.equals("isHeroEgg"))
                return new Phrase((wanted ? "" : "must not ") + "hold a Hero Egg", true);
            if (name.equals("isTrueDemonLord"))
                return new Phrase((wanted ? "" : "must not ") + "be a True Demon Lord", true);
            if (name.equals("isCanBecomeDemonLord"))
                return new Phrase("alignment " + (wanted ? "can" : "cannot")
                        + " become a Demon Lord", true);
            // Matches only when an alignment from getAlignment is compared against a known enum
            // constant.
            if (name.equals("equals") && fromCall(call.receiver(), "getAlignment")) {
                Object alignment = knownIn(call.args(), Enum.class);
                if (alignment != null)
                    return new Phrase("alignment " + (wanted ? "is " : "is not ")
                            + name(alignment), true);
            }
            // Matches only hasEffect called directly on a method parameter.
            if (name.equals("hasEffect") && call.receiver() instanceof RuleReader.Param) {
                Object effect = knownIn(call.args(), Holder.class);
                if (effect != null)
                    return new Phrase((wanted ? "have" : "not have") + " the effect "
                            + name(effect), true);
            }
            // getSkill(...).map(lambda).orElse(...) counts as mastery only
            // when the lambda does nothing but ask isMastered.
            if (name.equals("orElse") && call.receiver() instanceof RuleReader.Invoke map
                    && map.name().equals("map")
                    && map.receiver() instanceof RuleReader.Invoke get
                    && get.name().equals("getSkill") && map.args().size() == 1
                    && map.args().get(0) instanceof RuleReader.Lambda picker
                    && asksMastery(picker)) {
                String skill = skillIn(get.args());
                if (skill != null)
                    return new Phrase((wanted ? "" : "must not ") + "master " + skill, true);
            }
        }
        // Every call shape that is not matched ends here.
        return unknown(value);
    }

    /** Does this little method only say whether the skill was mastered? */
    private boolean asksMastery(RuleReader.Lambda lambda) {
        try {
            // Passing false loads the owner class without initialising it.
            Class<?> owner = Class.forName(
                    lambda.owner().replace('/', '.'), false, loader);
            // Finds the lambda body by its name and descriptor; null means it was not found.
            MethodNode method = RuleReader.method(
                    reader.node(owner), lambda.name(), lambda.desc());
            if (method == null) return false;
            boolean asks = false;
            for (AbstractInsnNode insn : method.instructions) {
                // Any jump means the body branches, so it does more than return isMastered.
                if (insn instanceof JumpInsnNode) return false;
                // Any call named isMastered counts, wherever it sits in the body.
                if (insn instanceof MethodInsnNode call
                        && call.name.equals("isMastered")) asks = true;
            }
            return asks;
        } catch (Exception | LinkageError ignored) {
            return false;
        }
    }
    /** What a value counts, named for a reader, or null when it counts nothing. */
    private String measure(RuleReader.Val value) {
        // Only a parameter named exactly "ep" counts.
        if (value instanceof RuleReader.Param param && param.name().equals("ep"))
            return "existence points (EP)";
        // A sum is named only when both sides measure something, e.g. "max EP + base max EP".
        if (value instanceof RuleReader.Sum sum) {
            String left = measure(sum.left());
            String right = measure(sum.right());
            return left == null || right == null ? null : left + " + " + right;
        }
        if (value instanceof RuleReader.Invoke call) {
            if (call.name().equals("getMaxEP")) return "max EP";
            if (call.name().equals("getBaseMaxEP")) return "base max EP";
            // The element comes from a known enum argument; without one, nothing is measured.
            if (call.name().equals("getSpiritLevelId")) {
                Object element = knownIn(call.args(), Enum.class);
                return element == null ? null : name(element) + " spirit level";
            }
            // The value of a statistic.
            if (call.name().equals("getValue") && call.args().size() == 1
                    && call.args().get(0) instanceof RuleReader.Invoke stat
                    && stat.name().equals("get") && stat.receiver() instanceof RuleReader.Known type
                    && type.value() instanceof StatType<?> statType
                    && stat.args().size() == 1
                    && stat.args().get(0) instanceof RuleReader.Known thing) {
                // getKey may return null; kind is then empty, so the generic wording at the end is
                // used.
                ResourceLocation id = BuiltInRegistries.STAT_TYPE.getKey(statType);
                String kind = id == null ? "" : id.getPath();
                String what = name(thing.value());
                // Kind paths map to wording: "killed" with a zombie type gives "zombie kills", and
                // any path containing "boss" gives boss kills.
                if (kind.equals("killed")) return what + " kills";
                if (kind.contains("boss")) return what + " boss kills";
                if (kind.equals("used")) return what + " uses";
                if (kind.equals("custom")) return "statistic \"" + what + "\"";
                // Other kinds keep their path, e.g. "picked_up" with stone gives statistic "picked
                // up: stone".
                return "statistic \"" + words(kind) + ": " + what + "\"";
            }
        }
        return null;
    }

    /** A comparison it could not read, said as plainly as it can manage. */
    private static Phrase unknown(RuleReader.Val value) {
        String what = "something the scanner does not recognise";
        // Owner is a slash-separated internal name, so "a/b/Foo" with call bar gives "Foo.bar()".
        if (value instanceof RuleReader.Invoke call)
            what = call.owner().substring(call.owner().lastIndexOf('/') + 1)
                    + "." + call.name() + "()";
        else if (value instanceof RuleReader.Known known && known.source() != null)
            what = known.source();
        else if (value instanceof RuleReader.Unknown unknown) what = unknown.what();
        else if (value instanceof RuleReader.TypeCheck check)
            what = "a type check for " + check.type()
                    .substring(check.type().lastIndexOf('/') + 1);
        // Marked as not understood so it stands apart from worded conditions.
        return new Phrase("other condition in code: " + what, false);
    }

    /**
     * True if the named call is the value itself or appears anywhere down its receiver chain.
     */
    private static boolean fromCall(RuleReader.Val value, String name) {
        while (value instanceof RuleReader.Invoke call) {
            if (call.name().equals(name)) return true;
            value = call.receiver();
        }
        return false;
    }

    /**
     * Returns the first known argument whose value is an instance of the type, or null if there is
     * none.
     */
    private static Object knownIn(List<RuleReader.Val> values, Class<?> type) {
        for (RuleReader.Val value : values) {
            if (value instanceof RuleReader.Known known && type.isInstance(known.value()))
                return known.value();
        }
        return null;
    }

    private static String skillIn(List<RuleReader.Val> values) {
        Object skill = knownIn(values, ManasSkill.class);
        return skill == null ? null : name(skill);
    }

    /** The name a reader would expect, for whatever a rule mentions. */
    static String name(Object value) {
        // Uses the skill's display name, falling back to its registry name when the name component
        // is null.
        if (value instanceof ManasSkill skill) {
            MutableComponent component = skill.getName();
            return component == null ? String.valueOf(skill.getRegistryName()) : component.getString();
        }
        if (value instanceof EntityType<?> type) return type.getDescription().getString();
        if (value instanceof Item item) return item.getDescription().getString();
        if (value instanceof TagKey<?> tag) return words(tag.location().getPath());
        if (value instanceof ResourceLocation id) return words(id.getPath());
        if (value instanceof Holder<?> holder)
            return holder.unwrapKey().map(key -> words(key.location().getPath())).orElse("unnamed");
        if (value instanceof Enum<?> constant) return words(constant.name());
        // Anything else falls back to its string form, so null gives "null".
        return String.valueOf(value);
    }

    private static String words(String path) {
        // Keeps the last path segment and turns underscores into spaces: "mobs/ender_dragon" gives
        // "ender dragon", and enum FIRE gives "fire".
        return path.substring(path.lastIndexOf('/') + 1).replace('_', ' ').toLowerCase(Locale.ROOT);
    }

    /** A whole number is shown as one, with thousands grouped. */
    static String amount(Number number) {
        double value = number.doubleValue();
        // Whole values below 1e15 in magnitude fit a long exactly and are grouped, so 25000.0
        // gives "25,000", while 2.5 gives "2.5".
        if (value == Math.rint(value) && Math.abs(value) < 1e15)
            return String.format(Locale.ROOT, "%,d", (long) value);
        return String.valueOf(number);
    }
}
