/*
 * Turns the bytecode of a skill's hook methods into plain sentences, grouped into titled sections.
 * read first collects the skill's own class chain. For each mode and each active hook, and once
 * for each passive hook, describe finds the most derived override and walks it twice through
 * lines, once per mastery assumption, then compares the two results. walk runs each method
 * symbolically through CodeFlow, steps into the skill's own helpers and lambdas, and turns
 * recognised library calls into Facts, each keyed to the condition sets that reach it. when then
 * reduces those sets to an "(if ...)" suffix. The fields skill, own, assumption and incomplete are
 * set by read, describe and lines and read by the helpers below, so those helpers only work after
 * read has filled them.
 */
package com.selvevel.dogshitskillsofdoomanddespair.scan;

import dev.architectury.registry.registries.RegistrySupplier;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.analysis.AnalyzerException;
import org.objectweb.asm.tree.analysis.Frame;

/**
 * Reads what a skill actually DOES - the code of its activation hooks and its passive events -
 * and turns it into plain sentences, one section per mode or event.
 *
 * <p>Each hook is walked symbolically from its start: {@link CodeFlow} tracks which branch choices
 * reach each instruction, so every statement carries the AND/OR condition sets under which it runs,
 * helper methods and lambdas of the skill's own classes are followed (params substituted), and each
 * description is produced twice - assuming "not mastered" and "mastered" - so lines that differ
 * come out marked "Not mastered:" or "Mastered:".
 */
final class AbilityReader {

    /**
     * Descriptor prefix a hook must have: its first parameter is a ManasSkillInstance. hookMethod
     * uses it to skip same-named methods with other signatures.
     */
    private static final String INSTANCE = "(Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;";
    /**
     * Limits how many levels of helper and lambda calls walk and returned step into. Past it, walk
     * sets incomplete and conditions turns every test into UNKNOWN.
     */
    private static final int MAX_DEPTH = 4;
    /**
     * Caps the number of mode sections: with 20 mode names only modes 0 to 11 are described.
     */
    private static final int MAX_MODES = 12;
    /**
     * Wording used by amount whenever expression cannot render a value.
     */
    private static final String UNCLEAR = "an amount worked out in code";
    /** Calls that ask for a random value; the number it is compared with gives the odds. */
    private static final Pattern RANDOM = Pattern.compile("next(Float|Double)|random");

    /**
     * method is the name searched for in the skill's classes, title heads the section, and args
     * gives a role name to each declared parameter by position. The roles drive the wording later,
     * for example "entity" becomes "you" in who and "amount" becomes "the damage" in expression.
     */
    private record Hook(String method, String title, List<String> args) {
    }

    /**
     * Active hooks are described once per mode; describe replaces the parameter with role "mode"
     * by a constant, so branches on the mode can be resolved.
     */
    private static final List<Hook> ACTIVE = List.of(
            new Hook("onPressed", "On press", List.of("instance", "entity", "key", "mode")),
            new Hook("onHeld", "While held", List.of("instance", "entity", "heldTicks", "mode")),
            new Hook("onRelease", "On release", List.of("instance", "entity", "heldTicks", "key", "mode")),
            new Hook("onScroll", "On scroll", List.of("instance", "entity", "delta", "mode")));

    /**
     * Passive hooks are described once, always with mode 0; none of them has a "mode" role, so
     * that value is never used.
     */
    private static final List<Hook> PASSIVE = List.of(
            new Hook("onToggleOn", "When toggled on", List.of("instance", "entity")),
            new Hook("onToggleOff", "When toggled off", List.of("instance", "entity")),
            new Hook("onTick", "Every 5s while active", List.of("instance", "entity")),
            new Hook("onDamageEntity", "When you deal damage", List.of("instance", "entity", "target", "source", "amount")),
            new Hook("onTouchEntity", "When your hit lands", List.of("instance", "entity", "target", "source", "amount")),
            new Hook("onBeingDamaged", "When something tries to hurt you", List.of("instance", "entity", "source", "amount")),
            new Hook("onTakenDamage", "When you take damage", List.of("instance", "entity", "source", "amount")),
            new Hook("onEffectAdded", "When you receive an effect", List.of("instance", "entity", "effectSource", "effect")),
            new Hook("onBeingTargeted", "When a creature targets you", List.of("instance", "targeting", "entity")),
            new Hook("onProjectileHit", "When a projectile hits you", List.of("instance", "entity", "hit", "projectile", "deflection", "result")),
            new Hook("onDeath", "When you die", List.of("instance", "entity", "source")),
            new Hook("onRespawn", "When you respawn", List.of("instance", "entity", "end")),
            new Hook("onLearnSkill", "When you learn it", List.of("instance", "entity")),
            new Hook("onSkillMastered", "When you master it", List.of("instance", "entity")));

    /** One fork met on the way to a description. Forks with the same key and opposite answers merge; "?" ones stay opaque. */
    private record Cond(String key, boolean yes, String text) {
    }

    /**
     * Shared opaque condition. when never treats a "?" key as contradictory or mergeable, so it
     * survives into the suffix as "other conditions are met".
     */
    private static final Cond UNKNOWN = new Cond("?", true, "other conditions are met");

    /**
     * Stops the climb up the superclass chain at the framework's own skill classes, at Object, or
     * when no superclass remains.
     */
    private static boolean isBase(Class<?> type) {
        return type == null || type == Object.class || type == ManasSkill.class
                || type == TensuraSkill.class || type == Skill.class;
    }

    /**
     * Supplies the parsed class nodes for the skill's classes.
     */
    private final RuleReader reader;
    /**
     * The skill's classes, from the concrete class up to but not including the first base class;
     * filled by read, most derived first.
     */
    private final List<Class<?>> own = new ArrayList<>();
    /**
     * Skill currently being read; its class loader is handed to every CodeFlow.read.
     */
    private ManasSkill skill;
    /**
     * Mastery assumption of the current pass, set by lines and passed to each CodeFlow.read,
     * including those for nested helpers.
     */
    private CodeFlow.Assumption assumption;
    /**
     * Set when walk reaches the depth limit at a helper call; describe turns it into a warning
     * line.
     */
    private boolean incomplete;

    AbilityReader(RuleReader reader) {
        this.reader = reader;
    }

    /** One "Mode: X" section per mode when there are several modes, else "Activation"; then one per passive event and the held bonuses. */
    List<SkillScanner.Section> read(ManasSkill skill, List<String> modeNames, List<String> modeCosts) {
        // The fields are overwritten on each call, so a reader holds the state of one skill at a
        // time.
        this.skill = skill;
        own.clear();
        // For FooSkill extends BarSkill extends Skill this yields [FooSkill, BarSkill]. Keeping
        // the most derived class first lets describe and helper find overrides before inherited
        // versions.
        for (Class<?> type = skill.getClass(); !isBase(type); type = type.getSuperclass()) {
            own.add(type);
        }

        List<SkillScanner.Section> sections = new ArrayList<>();
        // Always at least one pass: no mode names gives one mode, three names give three, and more
        // than MAX_MODES names give twelve.
        int modes = Math.max(1, Math.min(modeNames.size(), MAX_MODES));
        for (int mode = 0; mode < modes; mode++) {
            List<String> lines = new ArrayList<>();
            // The cost line is added only when a cost exists at this index and is not empty; it
            // alone is enough to keep the section.
            if (mode < modeCosts.size() && !modeCosts.get(mode).isEmpty()) {
                lines.add("- " + modeCosts.get(mode));
            }
            for (Hook hook : ACTIVE) {
                describe(hook, mode, hook.title() + ":", lines);
            }
            if (!lines.isEmpty()) {
                // A skill with a single mode name, or none, gets one "Activation" section. The
                // second check guards the index when modeNames is empty and modes was raised to 1.
                String title = modeNames.size() > 1 && mode < modeNames.size()
                        ? "Mode: " + modeNames.get(mode) : "Activation";
                sections.add(new SkillScanner.Section(title, lines));
            }
        }

        for (Hook hook : PASSIVE) {
            List<String> lines = new ArrayList<>();
            // No title line is passed here, because the section title is already the hook title.
            describe(hook, 0, null, lines);
            if (!lines.isEmpty()) {
                sections.add(new SkillScanner.Section(hook.title(), lines));
            }
        }

        // Bonuses from the skill's attribute map always come last.
        List<String> held = heldBonuses();
        if (!held.isEmpty()) {
            sections.add(new SkillScanner.Section("Bonuses while using it", held));
        }
        return sections;
    }

    private MethodNode hookMethod(Class<?> skillClass, String name) throws IOException {
        // Returns the first matching method in declaration order, or null. Abstract, bridge and
        // synthetic methods are skipped, so only a real body is walked.
        for (MethodNode method : reader.node(skillClass).methods) {
            if (method.name.equals(name)
                    && method.desc.startsWith(INSTANCE)
                    && (method.access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_BRIDGE | Opcodes.ACC_SYNTHETIC)) == 0) {
                return method;
            }
        }
        return null;
    }

    /** Appends one hook's lines, or nothing at all when it is absent or nothing followable was found. */
    private void describe(Hook hook, int mode, String titleLine, List<String> lines) {
        try {
            MethodNode start = null;
            // The most derived class that declares the hook wins, just as it would at run time
            // when the framework calls the hook.
            for (Class<?> type : own) {
                start = hookMethod(type, hook.method());
                if (start != null) {
                    break;
                }
            }
            if (start == null) {
                return;
            }

            // Local slot 0 is the receiver, so the parameter list starts with "self". Each
            // declared parameter then gets its role by position, or "other" past the end of the
            // role list. getSize gives long and double parameters two slots so the local indices
            // line up.
            List<CodeFlow.Sym> startArgs = new ArrayList<>();
            startArgs.add(new CodeFlow.Arg("self", 1));
            Type[] argTypes = Type.getArgumentTypes(start.desc);
            for (int i = 0; i < argTypes.length; i++) {
                String role = i < hook.args().size() ? hook.args().get(i) : "other";
                // Turning the mode into a constant lets CodeFlow drop branches meant for other
                // modes, so each mode section shows only its own effects.
                startArgs.add(role.equals("mode")
                        ? new CodeFlow.Const(mode, "mode", 1)
                        : new CodeFlow.Arg(role, argTypes[i].getSize()));
            }

            // Reset once for both passes, so a depth-limit hit in either pass adds the warning
            // line.
            incomplete = false;
            // Both passes start from the same arguments; only the mastery assumption differs.
            List<String> ignorant = lines(start, startArgs, hook, false);
            List<String> mastered = lines(start, startArgs, hook, true);
            List<String> rendered = new ArrayList<>();
            // A line found in both passes is shown plainly, a line found only in the first is
            // marked "Not mastered:", and a line found only in the second is marked "Mastered:".
            // For example, "Cooldown: 10s" unmastered and "Cooldown: 5s" mastered produce one
            // marked line each.
            for (String line : ignorant) {
                rendered.add(mastered.contains(line) ? "- " + line : "- Not mastered: " + line);
            }
            for (String line : mastered) {
                if (!ignorant.contains(line)) {
                    rendered.add("- Mastered: " + line);
                }
            }
            if (incomplete) {
                rendered.add("- Part of this could not be followed.");
            }
            // When nothing was found, not even the title line is added, so hooks that only do
            // unrecognised work leave no trace.
            if (rendered.isEmpty()) {
                return;
            }
            if (titleLine != null) {
                lines.add(titleLine);
            }
            // Lines reach the caller's list only here, so a failure earlier in this method adds
            // nothing from the walk itself.
            lines.addAll(rendered);
        } catch (Exception | LinkageError | StackOverflowError ignored) {
            // Errors from unloadable classes and very deep recursion are caught as well, so one
            // unreadable hook becomes a single line instead of ending the whole scan.
            if (titleLine != null) {
                lines.add(titleLine);
            }
            lines.add("- The scanner could not read this part.");
        }
    }

    /** One pass of the walk under mastery, assumed on or off; facts keep the AND/OR ways they hold on. */
    private List<String> lines(MethodNode start, List<CodeFlow.Sym> startArgs, Hook hook, boolean mastered)
            throws AnalyzerException, IOException {
        // Stored in a field rather than passed on, because walk, returned and their nested
        // CodeFlow.read calls all need it.
        assumption = new CodeFlow.Assumption(mastered);
        Map<Fact, List<Set<Cond>>> facts = new LinkedHashMap<>();
        // The start is one empty condition set, meaning the hook body is reached without
        // conditions. The LinkedHashSet is the chain of methods currently being walked and guards
        // against recursion.
        walk(start, startArgs, List.of(Set.of()), hook, 0, new LinkedHashSet<>(), facts);

        List<String> lines = new ArrayList<>();
        Map<String, Set<String>> lostBonuses = new LinkedHashMap<>();
        // Facts come out in the order they were first reached; equal Facts (same text and removal
        // flag) share one entry whose ways were collected together.
        facts.forEach((fact, alternatives) -> {
            String suffix = when(alternatives);
            if (suffix == null) {
                return; // every way to it contradicts itself
            }
            // Removals are grouped by their suffix: removeModifier on two attributes under the
            // same condition becomes one "Removes this skill's bonus to A, B (if ...)" line, added
            // after all other lines.
            if (fact.removal()) {
                lostBonuses.computeIfAbsent(suffix, key -> new LinkedHashSet<>()).add(fact.text());
            } else {
                lines.add(fact.text() + suffix);
            }
        });
        lostBonuses.forEach((suffix, attributes) -> lines.add(
                "Removes this skill's bonus to " + String.join(", ", attributes) + suffix));
        return lines;
    }

    /** A described fact. Removals are gathered into one "Removes this skill's bonus to ..." line per condition. */
    private record Fact(String text, boolean removal) {
    }

    /**
     * Shorthand for an ordinary fact that is not a bonus removal.
     */
    private static Fact say(String text) {
        return new Fact(text, false);
    }

    /**
     * Symbolically executes one method with the given parameters, reporting every recognized fact it
     * (or any helper it calls) states, with the ways it is reached. Facts reached by inlining
     * helper/lambda code carry the caller's conditions joined with their own. Depth 0 is the directly
     * invoked hook, where a constant "return 0" means the event is cancelled.
     */
    private void walk(MethodNode method, List<CodeFlow.Sym> params, List<Set<Cond>> ways,
                      Hook hook, int passDepth, Set<MethodNode> path, Map<Fact, List<Set<Cond>>> out)
            throws AnalyzerException, IOException {
        // A method already on the current call chain is not entered again, which stops recursive
        // helpers. It is taken off the chain at the end, so a helper called from two places is
        // walked once from each.
        if (!path.add(method)) {
            return;
        }
        // Frames come back null for instructions that cannot be reached under these parameters and
        // this assumption, such as a branch for another mode; those instructions are skipped.
        CodeFlow flow = CodeFlow.read(skill.getClass().getClassLoader(), method, params, assumption);
        for (int i = 0; i < method.instructions.size(); i++) {
            Frame<CodeFlow.Sym> frame = flow.frame(i);
            if (frame == null) {
                continue;
            }
            AbstractInsnNode instruction = method.instructions.get(i);
            if (instruction instanceof MethodInsnNode call) {
                // Constructor calls produce no fact themselves; the objects they build are read
                // later as CodeFlow.Built values.
                if (call.name.equals("<init>")) {
                    continue;
                }
                // Non-static calls take one more stack value for the receiver, so stack returns
                // the receiver first, then the arguments in declared order.
                int argCount = Type.getArgumentTypes(call.desc).length + (call.getOpcode() == Opcodes.INVOKESTATIC ? 0 : 1);
                List<CodeFlow.Sym> stack = stack(frame, argCount);
                // A call into the skill's own classes is walked in place, with the actual stack
                // values as its parameters and with the conditions that reach this call joined
                // onto the current ways. It never also produces a fact for the call itself.
                MethodNode into = helper(call.owner, call.name, call.desc);
                if (into != null) {
                    if (passDepth < MAX_DEPTH) {
                        walk(into, stack, join(ways, conditions(flow, i, passDepth)), hook, passDepth + 1, path, out);
                    } else {
                        incomplete = true;
                    }
                    continue;
                }
                // For a static call there is no receiver, so every stack value is an argument.
                CodeFlow.Sym receiver = call.getOpcode() == Opcodes.INVOKESTATIC ? null : stack.get(0);
                List<CodeFlow.Sym> callArgs = stack.subList(receiver == null ? 0 : 1, stack.size());
                Fact fact = fact(call, receiver, callArgs, hook);
                if (fact != null) {
                    add(out, fact, join(ways, conditions(flow, i, passDepth)));
                }
            } else if (instruction instanceof InvokeDynamicInsnNode call) {
                // Bootstrap argument 1 of a lambda call site is the implementation handle. Only
                // synthetic "lambda$" bodies are followed; a method reference to a named method is
                // not.
                if (call.bsmArgs.length > 1 && call.bsmArgs[1] instanceof Handle handle
                        && handle.getName().startsWith("lambda$") && passDepth < MAX_DEPTH) {
                    MethodNode lambda = helper(handle.getOwner(), handle.getName(), handle.getDesc());
                    if (lambda != null) {
                        // The values captured by the lambda are the call-site arguments on the
                        // stack; for an instance lambda the first of them is the captured
                        // receiver, and "self" is supplied when nothing was captured.
                        List<CodeFlow.Sym> captured = new ArrayList<>(stack(frame, Type.getArgumentTypes(call.desc).length));
                        if ((lambda.access & Opcodes.ACC_STATIC) == 0 && captured.isEmpty()) {
                            captured.add(new CodeFlow.Arg("self", 1));
                        }
                        // The rest of the lambda's own parameters, such as the element in a
                        // forEach, become "each" arguments. Example: a static
                        // lambda$x(LivingEntity, LivingEntity) that captured the entity gets
                        // [entity, each], and who renders the second as "each affected one".
                        int expected = Type.getArgumentTypes(lambda.desc).length
                                + ((lambda.access & Opcodes.ACC_STATIC) == 0 ? 1 : 0);
                        Type[] lambdaArgs = Type.getArgumentTypes(lambda.desc);
                        while (captured.size() < expected) {
                            // Index into the lambda's declared parameter types; for an instance
                            // lambda the receiver slot is subtracted, and Math.max keeps the index
                            // from going below zero.
                            int at = captured.size() - ((lambda.access & Opcodes.ACC_STATIC) == 0 ? 1 : 0);
                            captured.add(new CodeFlow.Arg("each", lambdaArgs[Math.max(0, at)].getSize()));
                        }
                        walk(lambda, captured, join(ways, conditions(flow, i, passDepth)), hook, passDepth + 1, path, out);
                    }
                }
            } else if (instruction.getOpcode() == Opcodes.IRETURN && passDepth == 0) {
                Object returned = CodeFlow.plain(frame.getStack(frame.getStackSize() - 1)) instanceof CodeFlow.Const constant
                        ? constant.value() : null;
                if (returned instanceof Integer value && value == 0) {
                    String veto = switch (hook.method()) {
                        case "onBeingDamaged", "onTakenDamage" -> "Blocks the damage";
                        case "onDamageEntity", "onTouchEntity" -> "Cancels your damage";
                        case "onEffectAdded" -> "Blocks the effect";
                        case "onBeingTargeted" -> "Stops it from targeting you";
                        case "onDeath" -> "Prevents your death";
                        default -> null;
                    };
                    if (veto != null) {
                        // At depth 0 the incoming ways are the single empty set, so the local
                        // conditions alone are the full ways.
                        add(out, new Fact(veto, false), conditions(flow, i, passDepth));
                    }
                }
            }
        }
        path.remove(method);
    }

    /**
     * Copies the top count stack entries from bottom to top, so the deepest value, the receiver or
     * first argument, comes first.
     */
    private static List<CodeFlow.Sym> stack(Frame<CodeFlow.Sym> frame, int count) {
        List<CodeFlow.Sym> values = new ArrayList<>();
        for (int slot = frame.getStackSize() - count; slot < frame.getStackSize(); slot++) {
            values.add(frame.getStack(slot));
        }
        return values;
    }

    /** An override or a helper the skill class defines itself; other classes aren't worth stepping into. */
    private MethodNode helper(String owner, String name, String desc) throws IOException {
        // Listed names are never stepped into, so their calls stay as call values that fact, flag
        // and expression can name.
        if (NOT_FOLLOWED.contains(name)) {
            return null;
        }
        // The call's owner must be one of the skill's own classes. The search starts at that class
        // and goes up the chain. A call owned by a base class outside own, or by any other class,
        // returns null.
        for (int i = 0; i < own.size(); i++) {
            if (Type.getInternalName(own.get(i)).equals(owner)) {
                for (int j = i; j < own.size(); j++) { // from the named class up towards the base
                    MethodNode found = RuleReader.method(reader.node(own.get(j)), name, desc);
                    if (found != null) {
                        return found;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /** Methods that are never stepped into, even when the skill defines them. */
    private static final Set<String> NOT_FOLLOWED = Set.of(
            "isMastered", "isInSlot", "addMasteryPoint", "learnMode", "getMagiculeCost", "getAuraCost");

    /**
     * Ways are appended without removing duplicates; when removes them later.
     */
    private static void add(Map<Fact, List<Set<Cond>>> out, Fact fact, List<Set<Cond>> ways) {
        out.computeIfAbsent(fact, key -> new ArrayList<>()).addAll(ways);
    }

    /**
     * Owner is the simple class name, taken after the last '/'. A null result means the call is
     * not stated at all; the "set" case and the default case do this most often.
     */
    private Fact fact(MethodInsnNode call, CodeFlow.Sym receiver, List<CodeFlow.Sym> args, Hook hook) {
        String owner = call.owner.substring(call.owner.lastIndexOf('/') + 1);
        CodeFlow.Sym a0 = args.isEmpty() ? null : args.get(0);
        return switch (call.name) {
            case "addOrReplacePermanentModifier", "addPermanentModifier", "addTransientModifier",
                 "addOrUpdateTransientModifier" -> {
                // The modifier must be a constructed object with at least three arguments;
                // argument 1 is read as the amount and argument 2 as the operation. Example: new
                // AttributeModifier(id, 0.25, ADD_MULTIPLIED_BASE) added to your attack damage
                // gives "Changes your <attribute name> by +25%".
                if (!(CodeFlow.plain(a0) instanceof CodeFlow.Built modifier) || modifier.args.size() < 3) {
                    yield say("Adds a stat modifier");
                }
                // The receiver is the attribute instance; attributeHolder and attributeOwner trace
                // it back to the getAttribute call to find which attribute it is and whose.
                CodeFlow.Sym attribute = attributeHolder(receiver);
                yield say("Changes " + possessive(attributeOwner(receiver)) + " " + attribute(attribute)
                        + " by " + change(modifier.args.get(1), modifier.args.get(2)));
            }
            case "removeModifier" -> {
                CodeFlow.Sym attribute = attributeHolder(receiver);
                // A removeModifier whose attribute cannot be traced says nothing; a traced one
                // becomes a removal that lines merges with others.
                yield attribute == null ? null
                        : new Fact(attribute(attribute), true);
            }
            case "removeModifiers" -> {
                CodeFlow.Sym attribute = attributeHolder(receiver);
                yield attribute == null ? null
                        : say("Strips every modifier of " + possessive(attributeOwner(receiver))
                                + " " + attribute(attribute));
            }
            case "addEffect" -> effectAdded(owner, receiver, args);
            case "removeEffect" -> a0 == null || receiver == null ? null
                    : say("Removes " + effect(a0) + " from " + who(receiver));
            case "removePredicateEffect" -> say("Removes certain effects"
                    + (a0 == null ? "" : " from " + who(a0)));
            // Only the single-argument form is stated, which leaves out other overloads named
            // heal.
            case "heal" -> receiver == null || args.size() != 1 ? null
                    : say("Heals " + who(receiver) + " for " + amount(a0));
            case "setHealth" -> args.size() != 1 ? null
                    : say("Sets " + possessive(who(receiver)) + " health to " + amount(a0));
            case "setSpiritualHealth" -> say("Changes spiritual health");
            // Read as hurt(source, amount): the damage type comes from the source and the amount
            // from the second argument.
            case "hurt" -> receiver == null || args.size() != 2 ? null
                    : say("Damages " + who(receiver) + " for " + amount(args.get(1)) + damageType(a0));
            case "directSpiritualHurt" -> {
                CodeFlow.Sym amount = null;
                // The amount is the first float or double parameter in the descriptor, matched to
                // the argument at the same position; the first argument is named as the victim.
                String descArgs = call.desc.substring(1, call.desc.indexOf(')'));
                Type[] argTypes = Type.getArgumentTypes("(" + descArgs + ")V");
                for (int i = 0; i < argTypes.length && i < args.size(); i++) {
                    if (argTypes[i] == Type.FLOAT_TYPE || argTypes[i] == Type.DOUBLE_TYPE) {
                        amount = args.get(i);
                        break;
                    }
                }
                yield say("Deals spiritual damage"
                        + (a0 == null ? "" : " to " + who(a0))
                        + (amount == null ? "" : ": " + amount(amount)));
            }
            // Only stated when the receiver is the hook parameter with role "amount" and one value
            // is set. Example: amount.set(amount.get() * 0.5F) in onTakenDamage reads as "Changes
            // the damage you take to the damage x " followed by 0.5 as RuleWords.amount writes it.
            case "set" -> receiver == null || !(CodeFlow.plain(receiver) instanceof CodeFlow.Arg target)
                    ? null : target.name().equals("amount") && args.size() == 1
                    ? say("Changes " + (hook.method().equals("onTakenDamage") ? "the damage you take" : "the damage")
                            + " to " + amount(a0)) : null;
            // The argument is read as seconds, so seconds divides it by 1.
            case "setCoolDown" -> receiver == null || args.isEmpty() ? null
                    : say("Cooldown: " + seconds(a0, 1));
            // The second argument is read as the magicule cost.
            case "isOutOfMagiculeConsuming" -> args.size() > 1 ? say("Spends magicules: " + amount(args.get(1))) : null;
            case "hurtAndBreak" -> receiver == null || a0 == null ? null
                    : say("Wears down " + item(receiver) + " by " + amount(a0) + " durability");
            case "teleportTo", "teleport", "randomTeleport" -> say("Teleports "
                    + (receiver == null ? "a creature" : who(receiver)));
            // Calls on java classes and on PoseStack are excluded, so vector and rendering methods
            // with these names are not taken as movement.
            case "setDeltaMovement", "push", "knockback" -> receiver != null
                    && !call.owner.startsWith("java/") && !call.owner.contains("PoseStack")
                    ? say("Moves or pushes " + who(receiver)) : null;
            case "riptidePush", "riptidePushVehicle" -> say("Launches forward in a dash");
            case "igniteForSeconds" -> say("Sets " + who(receiver) + " on fire for " + seconds(a0, 1));
            // These take ticks: 100 ticks divided by 20 gives 5 seconds.
            case "setRemainingFireTicks", "igniteForTicks" -> say("Sets " + who(receiver)
                    + " on fire for " + seconds(a0, 20));
            case "explode" -> say("Causes an explosion");
            case "getEntitiesOfClass", "getEntities" -> {
                // The radius is the argument of an inflate call found in the chain that builds the
                // search box.
                CodeFlow.Sym radius = radius(args);
                yield radius == null ? say("Affects or searches creatures in an area")
                        : say("Affects or searches creatures within " + amount(radius) + " blocks");
            }
            case "getTargetingEntity" -> args.size() > 1
                    ? say("Targets the creature you aim at, up to " + amount(args.get(1)) + " blocks") : null;
            case "learnSkill" -> {
                // The first argument that holds a known skill constant names the skill; otherwise
                // a generic line is used.
                for (CodeFlow.Sym arg : args) {
                    ManasSkill taught = skillIn(arg);
                    if (taught != null) {
                        yield say("Can teach " + RuleWords.name(taught));
                    }
                }
                yield say("Can teach or copy a skill");
            }
            case "addFreshEntity", "addFreshEntityWithPassengers" -> say("Creates " + entity(a0));
            case "destroyBlock", "setBlock", "setBlockAndUpdate", "removeBlock" -> say("Changes blocks in the world");
            case "openMenu" -> say("Opens a menu");
            case "setFollow", "setStay", "setWander" -> say("Gives orders to subordinates");
            case "removeTarget" -> say("Makes creatures stop targeting");
            case "putBoolean" -> {
                // The key must be a constant. The value is an int in bytecode, so a constant 0
                // reads as "off" and any other constant as "on"; a value worked out at run time
                // gives "Switches". "isActive" appears as "is active".
                if (args.size() != 2 || !(CodeFlow.plain(a0) instanceof CodeFlow.Const key)) {
                    yield null;
                }
                String name = "\"" + spaced(String.valueOf(key.value())) + "\"";
                yield CodeFlow.plain(args.get(1)) instanceof CodeFlow.Const value
                        && value.value() instanceof Integer on
                        ? say("Turns " + name + (on == 0 ? " off" : " on")) : say("Switches " + name);
            }
            default -> {
                // Setters from this list on an object built in the method are stated, when their
                // argument can be rendered. Example: new FireBall(...).setDamage(10) gives "fire
                // ball damage: " followed by the rendered 10.
                if (call.name.startsWith("set") && args.size() == 1 && receiver != null
                        && CodeFlow.plain(receiver) instanceof CodeFlow.Built object
                        && call.name.matches("set(Damage|SpiritAttack|Life|Radius|EffectRange|ExplosionRadius"
                        + "|Speed|Duration|KnockForce|Size)")) {
                    String stat = expression(a0, 0);
                    yield stat == null ? null : say(className(object.type) + " "
                            + spaced(call.name.substring(3)) + ": " + stat);
                }
                yield null;
            }
        };
    }

    private Fact effectAdded(String owner, CodeFlow.Sym receiver, List<CodeFlow.Sym> args) {
        // In the seven-argument form, argument 0 is the target and arguments 4, 5 and 6 are the
        // effect, the duration and the amplifier.
        if (args.size() == 7) {
            return say(applied(args.get(4), args.get(5), args.get(6), who(args.get(0))));
        }
        CodeFlow.Sym target = receiver;
        CodeFlow.Sym first = args.isEmpty() ? null : args.get(0);
        // In every other case the effect instance is read as a constructed object of effect,
        // duration and an optional amplifier.
        if (owner.equals("TensuraMobEffect") && args.size() > 1) { // here the target comes first, then the effect
            target = args.get(0);
            first = args.get(1);
        }
        if (first != null && CodeFlow.plain(first) instanceof CodeFlow.Built effect && effect.args.size() >= 2) {
            // A missing amplifier counts as 0, which adds no level text.
            CodeFlow.Sym amplifier = effect.args.size() > 2
                    ? effect.args.get(2) : new CodeFlow.Const(0, null, 1);
            return say(applied(effect.args.get(0), effect.args.get(1), amplifier, who(target)));
        }
        // When the effect cannot be read, only the target is named, and the call is dropped if
        // there is no target either.
        return target == null ? null : say("Applies an effect to " + who(target));
    }

    private String applied(CodeFlow.Sym effect, CodeFlow.Sym duration, CodeFlow.Sym amplifier, String entity) {
        String level = "";
        // Amplifier 0 means level 1 and adds nothing; amplifier 1 shows as "level 2", amplifier 2
        // as "level 3", and negative values add nothing.
        if (CodeFlow.plain(amplifier) instanceof CodeFlow.Const value
                && value.value() instanceof Number amp) {
            level = amp.intValue() <= 0 ? "" : " level " + (amp.intValue() + 1);
        } else if (CodeFlow.plain(amplifier) instanceof CodeFlow.Op op && op.op().equals("-")
                && CodeFlow.plain(op.left()) instanceof CodeFlow.Const base
                && base.value() instanceof Number amp) {
            level = " level " + RuleWords.amount(amp);
        }
        // A negative constant duration is written as "with no time limit"; any other duration is
        // read as ticks, so 200 becomes 10 seconds.
        String length = CodeFlow.plain(duration) instanceof CodeFlow.Const value
                && value.value() instanceof Number dur && dur.intValue() < 0
                ? "with no time limit" : "for " + seconds(duration, 20);
        return "Gives " + entity + " " + effect(effect) + level + " " + length;
    }

    private String seconds(CodeFlow.Sym value, int ticksPerSecond) {
        // A constant is divided by the tick rate: 200 at 20 per second gives 10.0 before
        // RuleWords.amount formats it.
        if (CodeFlow.plain(value) instanceof CodeFlow.Const constant
                && constant.value() instanceof Number ticks) {
            double seconds = ticks.doubleValue() / ticksPerSecond;
            return RuleWords.amount(seconds) + "s";
        }
        String code = expression(value, 0);
        if (code == null) {
            return "a time worked out in code";
        }
        // When the value is not constant, the rendered expression keeps its unit word, because it
        // cannot be converted.
        return ticksPerSecond == 1 ? code + " seconds" : code + " ticks";
    }

    private String change(CodeFlow.Sym amount, CodeFlow.Sym operation) {
        // Any operation enum other than ADD_VALUE is shown as a percentage: amount 0.25 gives
        // 25.0, written with a leading "+".
        boolean percent = CodeFlow.plain(operation) instanceof CodeFlow.Const op
                && op.value() instanceof Enum<?> value && !value.name().equals("ADD_VALUE");
        if (CodeFlow.plain(amount) instanceof CodeFlow.Const constant
                && constant.value() instanceof Number number) {
            double shown = number.doubleValue() * (percent ? 100.0 : 1.0);
            // Keeps three decimals: 12.34567 becomes 12.346.
            shown = Math.round(shown * 1000.0) / 1000.0; // java rounds 1.1*100 up to 110.00000000000001
            return (shown >= 0 ? "+" : "") + RuleWords.amount(shown) + (percent ? "%" : "");
        }
        // A computed amount cannot be scaled, so the note tells the reader how to read it.
        return amount(amount) + (percent ? " (as a share, 1 = 100%)" : "");
    }

    private static CodeFlow.Sym attributeHolder(CodeFlow.Sym modifierList) {
        // Only a receiver produced by getAttribute(x) or getInstance(x) is understood; x is
        // returned as the attribute. Anything else gives null, which removeModifier and
        // removeModifiers treat as nothing to say.
        if (modifierList != null && CodeFlow.plain(modifierList) instanceof CodeFlow.Call getInstance
                && (getInstance.name().equals("getAttribute") || getInstance.name().equals("getInstance"))
                && !getInstance.args().isEmpty()) {
            return getInstance.args().get(0);
        }
        return null;
    }

    private String attributeOwner(CodeFlow.Sym modifierList) {
        // The entity is the receiver of that same getAttribute or getInstance call, for example
        // "you" for the hook's entity.
        if (modifierList != null && CodeFlow.plain(modifierList) instanceof CodeFlow.Call getList
                && getList.receiver() != null) {
            return who(getList.receiver());
        }
        return "a creature";
    }

    private static String attribute(CodeFlow.Sym holder) {
        // Null gives "stat" and an unreadable value gives "a stat", so the wording still reads
        // after a possessive or in a list.
        if (holder == null) {
            return "stat";
        }
        CodeFlow.Sym inner = CodeFlow.plain(holder);
        // Looks through one nested getter call, then unwraps a registry supplier and a Holder to
        // reach the Attribute, whose translated description name is used.
        if (inner instanceof CodeFlow.Call getAttribute && !getAttribute.args().isEmpty()) {
            inner = CodeFlow.plain(getAttribute.args().get(0));
        }
        if (inner instanceof CodeFlow.Const constant) {
            Object value = constant.value();
            if (value instanceof RegistrySupplier<?> supplier) {
                value = supplier.get();
            }
            if (value instanceof Holder<?> holderValue) {
                value = holderValue.value();
            }
            if (value instanceof Attribute attribute) {
                return Component.translatable(attribute.getDescriptionId()).getString();
            }
        }
        return "a stat";
    }

    private static String effect(CodeFlow.Sym holder) {
        CodeFlow.Sym inner = CodeFlow.plain(holder);
        // Unwraps the effect the same way as attribute and uses its display name.
        if (inner instanceof CodeFlow.Call getEffect && !getEffect.args().isEmpty()) {
            inner = CodeFlow.plain(getEffect.args().get(0));
        }
        if (inner instanceof CodeFlow.Const constant) {
            Object value = constant.value();
            if (value instanceof RegistrySupplier<?> supplier) {
                value = supplier.get();
            }
            if (value instanceof Holder<?> holderValue) {
                value = holderValue.value();
            }
            if (value instanceof MobEffect mobEffect) {
                return mobEffect.getDisplayName().getString();
            }
        }
        return "an effect";
    }

    private String damageType(CodeFlow.Sym source) {
        // Looks for a ResourceKey constant among the arguments of the call that builds the damage
        // source; a key path "on_fire" gives " (on fire damage)". Anything else adds nothing.
        if (CodeFlow.plain(source) instanceof CodeFlow.Call call) {
            for (CodeFlow.Sym arg : call.args()) {
                if (CodeFlow.plain(arg) instanceof CodeFlow.Const constant
                        && constant.value() instanceof ResourceKey<?> key) {
                    return " (" + key.location().getPath().replace('_', ' ') + " damage)";
                }
            }
        }
        return "";
    }

    private static ManasSkill skillIn(CodeFlow.Sym value) {
        // Searches depth first through constants, call receivers and constructor arguments for a
        // skill constant. Call arguments are not searched.
        CodeFlow.Sym plain = CodeFlow.plain(value);
        if (plain instanceof CodeFlow.Const constant && constant.value() instanceof ManasSkill known) {
            return known;
        }
        if (plain instanceof CodeFlow.Call call && call.receiver() != null) {
            ManasSkill found = skillIn(call.receiver());
            if (found != null) {
                return found;
            }
        }
        if (plain instanceof CodeFlow.Built built) {
            for (CodeFlow.Sym arg : built.args) {
                ManasSkill found = skillIn(arg);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static CodeFlow.Sym radius(List<CodeFlow.Sym> args) {
        for (CodeFlow.Sym box : args) {
            // For each argument, follows the chain of calls back through their receivers and
            // returns the first inflate argument. In a box built as getBoundingBox().inflate(5)
            // the result is 5.
            for (CodeFlow.Sym at = CodeFlow.plain(box); at instanceof CodeFlow.Call step; at = step.receiver() == null ? null : CodeFlow.plain(step.receiver())) {
                if (step.name().equals("inflate") && !step.args().isEmpty()) {
                    return step.args().get(0);
                }
            }
        }
        return null;
    }

    private static String entity(CodeFlow.Sym value) {
        if (value == null) {
            return "an entity";
        }
        CodeFlow.Sym plain = CodeFlow.plain(value);
        // A constructed object is named by its class, and EntityType.create on a constant type by
        // that type's description; anything else, including null, is "an entity".
        if (plain instanceof CodeFlow.Built built) {
            return "a " + className(built.type);
        }
        if (plain instanceof CodeFlow.Call call && call.name().equals("create") && call.receiver() != null
                && CodeFlow.plain(call.receiver()) instanceof CodeFlow.Const type
                && type.value() instanceof EntityType<?> entityType) {
            return "a " + entityType.getDescription().getString();
        }
        return "an entity";
    }

    private static String className(String internalName) {
        // Keeps only the text after the last '/' or '$': "a/b/Outer$FireBall" becomes "fire ball".
        return spaced(internalName.substring(Math.max(internalName.lastIndexOf('/'), internalName.lastIndexOf('$')) + 1));
    }

    /** Whether the value comes from a call of the given name, through receivers and choices. */
    private static boolean comesFrom(CodeFlow.Sym value, String method) {
        // Only receivers and choice options are followed, not call arguments; a choice counts if
        // any one option matches.
        CodeFlow.Sym plain = CodeFlow.plain(value);
        if (plain instanceof CodeFlow.Call call) {
            return call.name().equals(method)
                    || call.receiver() != null && comesFrom(call.receiver(), method);
        }
        if (plain instanceof CodeFlow.Choice choice) {
            return choice.options().stream().anyMatch(option -> comesFrom(option, method));
        }
        return false;
    }

    private static String spaced(String name) {
        // Splits camel case and underscores and lowercases the result: "fireBall_size" becomes
        // "fire ball size".
        return name.replaceAll("([a-z0-9])([A-Z])", "$1 $2").replace('_', ' ').toLowerCase(Locale.ROOT);
    }

    private String item(CodeFlow.Sym value) {
        // Equipment and held items are named after their owner; any other source is "an item".
        if (CodeFlow.plain(value) instanceof CodeFlow.Call call && call.receiver() != null) {
            if (call.name().equals("getItemBySlot")) {
                return possessive(who(call.receiver())) + " equipment";
            }
            if (call.name().equals("getItemInHand") || call.name().equals("getMainHandItem")
                    || call.name().equals("getWeaponItem")) {
                return possessive(who(call.receiver())) + " held item";
            }
        }
        return "an item";
    }

    private String who(CodeFlow.Sym value) {
        if (value == null) {
            return "a creature";
        }
        CodeFlow.Sym plain = CodeFlow.plain(value);
        // Hook parameters are named by their role; roles with no wording of their own, such as
        // "self" or "other", become "a creature".
        if (plain instanceof CodeFlow.Arg arg) {
            return switch (arg.name()) {
                case "entity" -> "you";
                case "target" -> "the target";
                case "targeting" -> "the creature targeting you";
                case "each" -> "each affected one";
                default -> "a creature";
            };
        }
        if (plain instanceof CodeFlow.Call call) {
            // getEntity or getDirectEntity called on the hook's damage source names the attacker.
            if ((call.name().equals("getEntity") || call.name().equals("getDirectEntity"))
                    && call.receiver() != null
                    && CodeFlow.plain(call.receiver()) instanceof CodeFlow.Arg from
                    && from.name().equals("source")) {
                return "the attacker";
            }
            if (call.name().equals("getTargetingEntity")) {
                return "the target you aim at";
            }
            // An iterator's next() names the creatures of an area search when the iterator traces
            // back to getEntitiesOfClass.
            if (call.name().equals("next")) {
                return comesFrom(call, "getEntitiesOfClass") ? "creatures in range" : "each one";
            }
            if (call.name().contains("Owner")) {
                return "the owner";
            }
        }
        // A value that may be any of several options names each option once: entity or target
        // becomes "you or the target", and null options are skipped.
        if (plain instanceof CodeFlow.Choice choice) {
            Set<String> names = new LinkedHashSet<>();
            for (CodeFlow.Sym option : choice.options()) {
                if (CodeFlow.plain(option) instanceof CodeFlow.Const absent && absent.value() == null) {
                    continue; // a null option names no creature
                }
                names.add(who(option));
            }
            if (!names.isEmpty()) {
                return String.join(" or ", names);
            }
        }
        return "a creature";
    }

    private static String possessive(String who) {
        // "the target" becomes "the target's"; the aimed target gets its own phrasing, because
        // adding "'s" to it would read badly.
        if (who.equals("you")) {
            return "your";
        }
        return who.equals("the target you aim at") ? "the aimed target's" : who + "'s";
    }

    private String amount(CodeFlow.Sym value) {
        String text = expression(value, 0);
        return text == null ? UNCLEAR : text;
    }

    /** Renders a small arithmetic tree to a sentence fragment, or null when it has unknowns in it. */
    private String expression(CodeFlow.Sym value, int depth) {
        // The depth cap of 7 keeps deep trees from being rendered. Casts are looked through.
        // Example: (heldTicks + 20) * 0.5 renders as "(ticks held + 20) x 0.5", with the numbers
        // written by RuleWords.amount.
        if (value == null || depth > 7) {
            return null;
        }
        if (value instanceof CodeFlow.Cast cast) {
            return expression(cast.of(), depth);
        }
        if (value instanceof CodeFlow.Const constant) {
            return constant.value() instanceof Number number ? RuleWords.amount(number) : null;
        }
        if (value instanceof CodeFlow.Arg arg) {
            // Only three parameter roles can be rendered; any other parameter makes the whole
            // expression unreadable.
            return switch (arg.name()) {
                case "amount" -> "the damage";
                case "heldTicks" -> "ticks held";
                case "delta" -> "the scroll step";
                default -> null;
            };
        }
        if (value instanceof CodeFlow.Op op) {
            // Comparison results have no arithmetic wording, so they make the expression
            // unreadable.
            if (op.op().equals("cmp")) {
                return null;
            }
            String left = expression(op.left(), depth + 1);
            String right = expression(op.right(), depth + 1);
            if (left == null || right == null) {
                return null;
            }
            if (op.op().equals("*") || op.op().equals("/")) {
                left = bracketed(op.left(), left);
                right = bracketed(op.right(), right);
            }
            String symbol = switch (op.op()) {
                case "*" -> " x ";
                case "/" -> " / ";
                case "%" -> " mod ";
                default -> " " + op.op() + " ";
            };
            return left + symbol + right;
        }
        if (value instanceof CodeFlow.Choice choice) {
            Set<String> mentioned = new LinkedHashSet<>();
            // Every option must render, or the whole choice is unreadable; equal renderings
            // collapse, so options 5 and 5 show as one.
            for (CodeFlow.Sym option : choice.options()) {
                String rendered = expression(option, depth + 1);
                if (rendered == null) {
                    return null;
                }
                mentioned.add(rendered);
            }
            return String.join(" or ", mentioned);
        }
        if (value instanceof CodeFlow.Call call) {
            return call(call, depth);
        }
        return null;
    }

    /** Brackets a sum or difference used as a factor; other factors stand as-is. */
    private static String bracketed(CodeFlow.Sym sub, String text) {
        // Brackets keep the meaning of a product: a + b times c is shown as "(a + b) x c".
        if (CodeFlow.plain(sub) instanceof CodeFlow.Op op && (op.op().equals("+") || op.op().equals("-"))) {
            return "(" + text + ")";
        }
        // a clamped factor goes in square brackets
        return text.contains(" (at ") && !text.startsWith("[") ? "[" + text + "]" : text;
    }

    private String call(CodeFlow.Call call, int depth) {
        String name = call.name();
        if (call.owner().equals("java/lang/Math")) {
            // Math.min(10, amount) becomes "the damage (at most 10)". Moving the constant last
            // lets the bound read as a limit, whichever order the code used.
            if ((name.equals("min") || name.equals("max")) && call.args().size() == 2) {
                CodeFlow.Sym a = call.args().get(0);
                CodeFlow.Sym b = call.args().get(1);
                if (CodeFlow.plain(a) instanceof CodeFlow.Const) { // a constant bound goes last
                    CodeFlow.Sym swap = a;
                    a = b;
                    b = swap;
                }
                String first = expression(a, depth + 1);
                String second = expression(b, depth + 1);
                return first == null || second == null ? null
                        : first + (name.equals("min") ? " (at most " : " (at least ") + second + ")";
            }
            // Any other one-argument Math call is shown as its argument alone; others with more
            // arguments are unreadable.
            return call.args().size() == 1 ? expression(call.args().get(0), depth + 1) : null;
        }
        // Static getters that take the entity as their first argument use that; otherwise the
        // receiver is the subject.
        CodeFlow.Sym subject = !call.args().isEmpty() ? call.args().get(0) : call.receiver();
        return switch (name) {
            case "getMaxEP", "getBaseMaxEP" -> possessive(who(subject)) + " max EP";
            case "getHealth" -> possessive(who(call.receiver())) + " health";
            case "getMaxHealth" -> possessive(who(call.receiver())) + " max health";
            case "getAttributeValue" -> call.args().size() == 1
                    ? possessive(who(call.receiver())) + " " + attribute(call.args().get(0)) : null;
            case "getMastery" -> "mastery";
            // get() on the hook's mutable damage parameter is the current damage.
            case "get" -> call.receiver() != null
                    && CodeFlow.plain(call.receiver()) instanceof CodeFlow.Arg arg
                    && arg.name().equals("amount") ? "the damage" : null;
            // A stored value read with a constant key is named by that key.
            case "getInt", "getDouble", "getFloat" -> call.args().size() == 1
                    && CodeFlow.plain(call.args().get(0)) instanceof CodeFlow.Const key
                    ? "stored \"" + spaced(String.valueOf(key.value())) + "\"" : null;
            default -> returned(call, depth);
        };
    }

    /** Reads what one of the skill's own helpers returns, when that comes to at most three readable answers. */
    private String returned(CodeFlow.Call call, int depth) {
        // Returns null past the depth limit, so nested helper calls beyond it read as unreadable
        // values.
        if (depth > MAX_DEPTH) {
            return null;
        }
        try {
            MethodNode method = helper(call.owner(), call.name(), call.desc());
            if (method == null) {
                return null;
            }
            // Parameters are the receiver, then the arguments, matching the local-slot order that
            // walk uses for helpers it steps into.
            List<CodeFlow.Sym> params = new ArrayList<>();
            if (call.receiver() != null) {
                params.add(call.receiver());
            }
            params.addAll(call.args());
            CodeFlow flow = CodeFlow.read(skill.getClass().getClassLoader(), method, params, assumption);
            Map<String, List<Set<Cond>>> answers = new LinkedHashMap<>();
            for (int i = 0; i < method.instructions.size(); i++) {
                int op = method.instructions.get(i).getOpcode();
                Frame<CodeFlow.Sym> frame = flow.frame(i);
                // Only the value-returning opcodes, from IRETURN to ARETURN, count; unreachable
                // returns are skipped.
                if (frame == null || op < Opcodes.IRETURN || op > Opcodes.ARETURN) {
                    continue;
                }
                String answer = expression(frame.getStack(frame.getStackSize() - 1), depth + 1);
                // A single return that cannot be rendered makes the whole helper unreadable.
                if (answer == null) {
                    return null;
                }
                // Equal answers share their ways, so a helper that returns 5 from two branches
                // gives one answer with both ways.
                answers.computeIfAbsent(answer, key -> new ArrayList<>()).addAll(conditions(flow, i, depth + 1));
            }
            if (answers.isEmpty() || answers.size() > 3) {
                return null;
            }
            if (answers.size() == 1) {
                return answers.keySet().iterator().next();
            }
            List<String> parts = new ArrayList<>();
            int left = answers.size();
            for (Map.Entry<String, List<Set<Cond>>> answer : answers.entrySet()) {
                String condition = when(answer.getValue());
                // Answers keep the order of their first return. The last one is written as
                // "otherwise" with no condition: "[10 (if sneaking), otherwise 5]".
                parts.add(--left == 0 ? "otherwise " + answer.getKey()
                        : answer.getKey() + (condition == null ? "" : condition));
            }
            return "[" + String.join(", ", parts) + "]";
        } catch (Exception | LinkageError fail) {
            // Any failure in reading or analysing the helper makes the value unreadable instead of
            // stopping the description.
            return null;
        }
    }

    /** The ways the instruction is reached within this method, as condition sets. */
    private List<Set<Cond>> conditions(CodeFlow flow, int position, int passDepth) {
        // Each way is a list of tests that must all hold, and the list of ways is the
        // alternatives. Tests that condition leaves out return null and are dropped from their
        // set.
        List<Set<Cond>> answer = new ArrayList<>();
        for (List<CodeFlow.Test> conjunctions : flow.ways(position)) {
            Set<Cond> set = new LinkedHashSet<>();
            for (CodeFlow.Test test : conjunctions) {
                // Past the depth limit, every test is kept only as the opaque UNKNOWN.
                Cond cond = passDepth > MAX_DEPTH ? UNKNOWN : condition(test, passDepth);
                if (cond != null) {
                    set.add(cond);
                }
            }
            answer.add(set);
        }
        return answer;
    }

    /** Combines an outer fork-set with an inner one: every outer x every inner, capped at 12. */
    private static List<Set<Cond>> join(List<Set<Cond>> outer, List<Set<Cond>> inner) {
        // Example: outer [{A}, {B}] and inner [{C}, {D}] give [{A,C}, {A,D}, {B,C}, {B,D}]. Once
        // 12 sets exist, the rest are cut off.
        List<Set<Cond>> result = new ArrayList<>();
        for (Set<Cond> a : outer) {
            for (Set<Cond> b : inner) {
                if (result.size() >= 12) {
                    return result;
                }
                Set<Cond> combined = new LinkedHashSet<>(a);
                combined.addAll(b);
                result.add(combined);
            }
        }
        return result;
    }

    // ---- one fact's ways -> its suffix (" (...)"), null when the fact is impossible outright --------

    private static Cond opposite(Cond cond) {
        // Only the key and the answer of the result are used; its text is never shown.
        return new Cond(cond.key(), !cond.yes(), "");
    }

    private static boolean contains(Set<Cond> set, String key, boolean yes) {
        return set.stream().anyMatch(c -> c.key().equals(key) && c.yes() == yes);
    }

    /** null when every way is internally contradictory; "" when some way carries no known condition. */
    private static String when(List<Set<Cond>> ways) {
        // A way holding both answers of one fork, such as "sneaking" and "not sneaking", can never
        // happen and is dropped; ways equal to one already kept are skipped too.
        List<Set<Cond>> kept = new ArrayList<>();
        for (Set<Cond> way : ways) {
            boolean selfContradictory = way.stream().anyMatch(c -> !c.key().equals("?")
                    && contains(way, c.key(), opposite(c).yes()));
            if (!selfContradictory && !kept.contains(way)) {
                kept.add(new LinkedHashSet<>(way));
            }
        }
        if (kept.isEmpty()) {
            return null;
        }
        // drop ways that another way covers, and forks whose other answer another way already covers
        boolean merged = true;
        // Each round stops after one change and starts over, because removals move indices; 20
        // rounds bound the work.
        for (int round = 0; merged && round < 20; round++) {
            merged = false;
            outer:
            for (int i = 0; i < kept.size(); i++) {
                for (int j = 0; j < kept.size(); j++) {
                    if (i == j) {
                        continue;
                    }
                    Set<Cond> a = kept.get(i);
                    Set<Cond> b = kept.get(j);
                    // Absorption: A or (A and B) is just A, so the larger way is removed.
                    if (b.containsAll(a)) { // absorbed
                        kept.remove(j);
                        merged = true;
                        break outer;
                    }
                    // Complement: from {A, X} and {A, not X, C}, not X is removed from the second,
                    // giving {A, C}. Then (A and X) or (A and C) means the same. With {A, X} and
                    // {A, not X}, the second becomes {A}, and the next round absorbs {A, X}.
                    for (Cond cond : a) {
                        if (cond.key().equals("?") || !contains(b, cond.key(), !cond.yes())) {
                            continue;
                        }
                        Set<Cond> like = new LinkedHashSet<>(a);
                        like.remove(cond);
                        Set<Cond> likeOther = new LinkedHashSet<>(b);
                        likeOther.removeIf(other -> other.key().equals(cond.key()));
                        if (likeOther.containsAll(like)) {
                            b.removeIf(other -> other.key().equals(cond.key()));
                            merged = true;
                            break outer;
                        }
                    }
                }
            }
        }
        // An empty way means the fact can happen with no known condition, so no suffix is shown.
        if (kept.stream().anyMatch(Set::isEmpty)) {
            return "";
        }
        if (kept.size() > 3) {
            return " (under several different conditions)";
        }
        List<String> parts = new ArrayList<>();
        for (Set<Cond> way : kept) {
            Set<String> texts = new LinkedHashSet<>();
            for (Cond cond : way) {
                texts.add(cond.text());
            }
            parts.add(String.join(" and ", texts));
        }
        // Each way joins its texts with "and"; the ways are joined with ", or if", and identical
        // wordings appear once.
        return " (if " + String.join(", or if ", new LinkedHashSet<>(parts)) + ")";
    }

    // ---- conditions in words ---------------------------------------------------------------------

    /** A condition carrying the text for the answer it takes. */
    private static Cond either(String constant, boolean yes, String whenYes, String whenNo) {
        // Both answers of a fork share the key, so when can detect contradictions and merges
        // between them.
        return new Cond(constant, yes, yes ? whenYes : whenNo);
    }

    /**
     * Turns one branch test into a Cond: null leaves the test out of the sentence, and UNKNOWN
     * keeps it as an opaque condition. Paired operators share a key with opposite answers, so "x
     * is over 5" and "x is at most 5" cancel out in when.
     */
    private Cond condition(CodeFlow.Test test, int depth) {
        String op = test.op();
        CodeFlow.Sym left = CodeFlow.plain(test.left());

        if (op.equals("true") || op.equals("false")) {
            return flag(left, op.equals("true"));
        }
        if (op.equals("null") || op.equals("nonnull")) {
            // Only the null check on an aimed target is worded; every other null check is dropped.
            if (comesFrom(left, "getTargetingEntity")) {
                return either("aim", op.equals("nonnull"), "a target is in your sights",
                        "nothing is in your sights");
            }
            return null; // other null checks are left out
        }
        // A comparison with no right operand cannot be worded.
        if (test.right() == null) {
            return UNKNOWN;
        }
        CodeFlow.Sym right = CodeFlow.plain(test.right());

        // comparisons with an array length are left out
        if (hidden(left) || hidden(right)) {
            return null;
        }

        // heldTicks compared with a constant is worded in seconds: heldTicks >= 40 gives "held for
        // 2s" under key "held2s", and heldTicks < 40 is its opposite.
        if (left instanceof CodeFlow.Arg arg && arg.name().equals("heldTicks") && right instanceof CodeFlow.Const value
                && value.value() instanceof Number ticks) {
            double held = ticks.doubleValue();
            String time = RuleWords.amount(held / 20.0) + "s";
            // Zero is a special case: only "== 0" is worded, as the start of the hold; other
            // comparisons with 0 are dropped.
            if (held == 0) {
                return op.equals("==") ? new Cond("start", true, "the hold has just started") : null;
            }
            return switch (op) {
                case ">", ">=" -> new Cond("held" + time, true, "held for " + time);
                case "<", "<=" -> new Cond("held" + time, false, "held for less than " + time);
                case "==" -> new Cond("at" + time, true, "at " + time + " of holding");
                default -> null;
            };
        }
        if (left instanceof CodeFlow.Op remainder && remainder.op().equals("%")) {
            // Example: heldTicks % 20 == 0 gives "once every 1s". Periods of 2 ticks or less, and
            // every other remainder test, are dropped.
            if (CodeFlow.plain(remainder.left()) instanceof CodeFlow.Arg arg
                    && arg.name().equals("heldTicks")
                    && CodeFlow.plain(remainder.right()) instanceof CodeFlow.Const period
                    && period.value() instanceof Number every
                    && op.equals("==") && every.intValue() > 2) {
                return new Cond("every" + every, true,
                        "once every " + RuleWords.amount(every.doubleValue() / 20.0) + "s");
            }
            return null;
        }
        // Comparing getDirectEntity with the hook's entity tells whether the hit was direct; "=="
        // gives the yes answer.
        if (isDirect(left, right) || isDirect(right, left)) {
            return either("direct", op.equals("=="), "you hit directly", "it is not a direct hit");
        }
        if (left instanceof CodeFlow.Call roll && RANDOM.matcher(roll.name()).matches()
                && right instanceof CodeFlow.Const limit && limit.value() instanceof Number chance
                && chance.doubleValue() <= 1.0) {
            // a roll under the limit has the limit as its odds; a roll over it has the rest
            double odds = chance.doubleValue();
            // nextFloat() < 0.3 gives "a 30% chance succeeds" with answer yes. nextFloat() > 0.3
            // gives 70% with answer no. Both share the key "chance0.3", so the two can merge in
            // when.
            if (op.equals(">") || op.equals(">=")) {
                odds = 1.0 - odds;
            } else if (!op.equals("<") && !op.equals("<=")) {
                // Equality tests on a random roll cannot be read as odds.
                return UNKNOWN;
            }
            return new Cond("chance" + chance, op.startsWith("<"),
                    "a " + Math.round(odds * 100) + "% chance succeeds");
        }

        String a = expression(left, depth);
        String b = expression(right, depth);
        if (a == null || b == null) {
            return UNKNOWN;
        }
        // ">" pairs with "<=", "<" with ">=", and "==" with "!=", each pair sharing a key with
        // opposite answers.
        return switch (op) {
            case ">" -> new Cond(a + ">" + b, true, a + " is over " + b);
            case "<=" -> new Cond(a + ">" + b, false, a + " is at most " + b);
            case "<" -> new Cond(a + "<" + b, true, a + " is under " + b);
            case ">=" -> new Cond(a + "<" + b, false, a + " is at least " + b);
            case "==" -> new Cond(a + "=" + b, true, a + " equals " + b);
            case "!=" -> new Cond(a + "=" + b, false, a + " is not " + b);
            default -> UNKNOWN;
        };
    }

    private static boolean hidden(CodeFlow.Sym value) {
        // Length comparisons, such as loop bounds, would only add noise to the sentence.
        return value instanceof CodeFlow.Member member && member.name().equals("length");
    }

    private static boolean isDirect(CodeFlow.Sym directEntity, CodeFlow.Sym entity) {
        return directEntity instanceof CodeFlow.Call call && call.name().equals("getDirectEntity")
                && entity instanceof CodeFlow.Arg arg && arg.name().equals("entity");
    }

    private Cond flag(CodeFlow.Sym value, boolean yes) {
        Cond sentence = null;
        // Check values and constants are always dropped.
        if (value instanceof CodeFlow.Check || value instanceof CodeFlow.Const) {
            return null; // checks and constants have no sentence
        }
        if (value instanceof CodeFlow.Call call) {
            switch (call.name()) {
                // checks left out of the sentences
                case "learnMode", "onCoolDown", "isAlive", "isEmpty", "isPresent", "hasNext", "isClientSide",
                        "removeModifier", "hasModifier", "isTemporarySkill", "isDeadOrDying" -> {
                    return null;
                }
                case "isInSlot" -> sentence = either("slot", yes, "the skill is in a slot", "the skill is not slotted");
                case "isMastered" -> sentence = either("otherMastered", yes,
                        "the other skill is mastered", "the other skill is not mastered");
                case "isShiftKeyDown", "isCrouching" ->
                        sentence = either("sneak", yes, "sneaking", "not sneaking");
                case "isOutOfEnergy" -> {
                    // Only the true side is worded; the false side is dropped.
                    return yes ? new Cond("energy", true, "you run out of energy") : null;
                }
                case "getBoolean" -> {
                    // Without a constant key the stored flag cannot be named, so the condition
                    // stays opaque.
                    if (call.args().isEmpty() || !(CodeFlow.plain(call.args().get(0)) instanceof CodeFlow.Const nbtKey)) {
                        return UNKNOWN;
                    }
                    String key = spaced(String.valueOf(nbtKey.value()));
                    sentence = either("tag" + key, yes, "\"" + key + "\" is on", "\"" + key + "\" is off");
                }
                case "hasEffect" -> {
                    if (call.args().isEmpty()) {
                        return UNKNOWN;
                    }
                    String entity = who(call.receiver());
                    String effect = effect(call.args().get(0));
                    // The key includes the entity and the effect wording, so checks of different
                    // effects or creatures never merge.
                    sentence = either("effect" + entity + effect, yes,
                            entity + (entity.equals("you") ? " have " : " has ") + effect,
                            entity + (entity.equals("you") ? " lack " : " lacks ") + effect);
                }
                default -> {
                    // Damage-kind checks on TensuraDamageHelper become the damage kind, with the
                    // "is" prefix removed.
                    if (call.owner().endsWith("/TensuraDamageHelper") && call.name().startsWith("is")) {
                        String kind = spaced(call.name().substring(2));
                        sentence = either(call.name(), yes,
                                "the damage counts as " + kind, "the damage is not " + kind);
                    } else if (own.stream().anyMatch(type -> Type.getInternalName(type).equals(call.owner()))
                            && call.name().matches("(deactivate|stop|cancel|remove).*")) {
                        // the skill's own stop/cancel methods tell whether it was active
                        sentence = either(call.name(), yes,
                                "it was already active", "it was not already active");
                    } else if (call.name().matches("(is|has|can)[A-Z].*")) {
                        // any other yes/no check is named as it is
                        String condition = "\"" + spaced(call.name()) + "\"";
                        // The key includes the receiver's and the arguments' string forms, so the
                        // same check on different values is kept apart.
                        sentence = either(call.name() + call.receiver() + call.args(), yes,
                                "the check " + condition + " passes", "the check " + condition + " fails");
                    }
                }
            }
        }
        // Any boolean call this switch does not word stays as an opaque condition instead of being
        // dropped.
        return sentence == null ? UNKNOWN : sentence;
    }

    // ---- the held-state bonus, read from the skill's own attribute map ----------------------------

    private List<String> heldBonuses() {
        // Reads the private attributeModifiers field of ManasSkill by reflection. Each
        // AttributeTemplate entry gives a line of attribute name and change. The amount is passed
        // as a two-slot constant because it is a double.
        List<String> lines = new ArrayList<>();
        try {
            Field modifiersField = ManasSkill.class.getDeclaredField("attributeModifiers");
            modifiersField.setAccessible(true);
            // A field that holds no Map gives no bonus lines.
            if (!(modifiersField.get(skill) instanceof Map<?, ?> modifiers)) {
                return lines;
            }
            for (Map.Entry<?, ?> entry : modifiers.entrySet()) {
                if (entry.getValue() instanceof ManasSkill.AttributeTemplate template) {
                    lines.add("- " + attribute(new CodeFlow.Const(entry.getKey(), "held", 1)) + " "
                            + change(new CodeFlow.Const(template.amount(), null, 2),
                            new CodeFlow.Const(template.operation(), null, 1)));
                }
            }
            if (!lines.isEmpty()) {
                // If any of the skill's own classes declares one of these methods, one warning
                // line is added and the search stops at the first match.
                for (Class<?> type : own) {
                    for (MethodNode method : reader.node(type).methods) {
                        if (method.name.equals("getAttributeModifierAmplifier")
                                || method.name.equals("addHeldAttributeModifiers")) {
                            lines.add("- These can change with mastery or mode.");
                            return lines;
                        }
                    }
                }
            }
        } catch (Exception | LinkageError stubbed) {
            // If reflection or class loading fails, the lines already built are discarded, so the
            // section is left out.
            lines.clear();
        }
        return lines;
    }
}
