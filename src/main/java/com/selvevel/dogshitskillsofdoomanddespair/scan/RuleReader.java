/*
 * Works out, from a judge method's class file, the conditions under which it returns true, as a
 * list of test lists where each list is one conjunction. read parses the class with ASM, caching
 * it per instance in classes, then runs follow on one State at a time taken from a stack of open
 * paths; each conditional jump that cannot be settled forks a copy carrying the test it assumed,
 * and each return of true adds that path's tests to the ways. step turns straight-line
 * instructions into symbolic Val trees, using reflection to read static fields and registry
 * suppliers, and inline to replace no-argument calls on self by what they return. simplify then
 * rewrites the ways as a shorter equivalent disjunction, using a truth table over the distinct
 * tests.
 */
package com.selvevel.dogshitskillsofdoomanddespair.scan;

import dev.architectury.registry.registries.RegistrySupplier;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Reads the bytecode of a judge method and works out the tests under which it answers yes.
 *
 * <p>The method is followed path by path, the way a decompiler takes code to pieces, and what
 * comes back is one list of tests per way the judge can return true. Anything the reader gives up
 * on becomes the result's failure note instead, so a judge that could not be read in full says so.
 */
final class RuleReader {

    // A symbolic value on the stack or in a local.
    sealed interface Val
                    permits Known, Param, Invoke, Compare, Sum, TypeCheck, Lambda, Unknown {}

    /**
     * A value the reader actually holds; a null source marks a literal constant, and only those
     * are folded by decide and at IRETURN, while values read from fields keep their dotted source
     * name and stay symbolic.
     */
    record Known(Object value, String source) implements Val {}

    /**
     * One of the seeded method parameters; read puts self, player and ep in slots 0, 1 and 2.
     */
    record Param(String name) implements Val {}

    /**
     * A call kept as it is; receiver is null for static calls, and args are in source order.
     */
    record Invoke(String owner, String name, Val receiver, List<Val> args) implements Val {}

    /**
     * Result of LCMP, FCMPL/G or DCMPL/G; condition unwraps it so the following IFxx becomes one
     * Test between its two sides.
     */
    record Compare(Val left, Val right) implements Val {}

    /**
     * Made only for the four ADD opcodes; every other arithmetic result becomes Unknown.
     */
    record Sum(Val left, Val right) implements Val {}

    /**
     * Holds the internal class name from INSTANCEOF, with slashes, which assume matches by suffix.
     */
    record TypeCheck(Val value, String type) implements Val {}

    /**
     * The implementation method named by the second bootstrap argument of an invokedynamic.
     */
    record Lambda(String owner, String name, String desc) implements Val {}

    /** A value of some kind we have not been able to say anything about. */
    record Unknown(String what) implements Val {}

    /**
     * {@code left op right}; a null right-hand side means the operator tests {@code left} on its
     * own -- a null test, or a bare boolean.
     */
    record Test(Val left, String op, Val right) {
        /**
         * Opposite operator with the same sides; "nonnull" and any op not listed fall to the
         * default and become "null".
         */
        Test negate() {
            return new Test(left, switch (op) {
                case "true" -> "false";
                case "false" -> "true";
                case "==" -> "!=";
                case "!=" -> "==";
                case "<" -> ">=";
                case ">=" -> "<";
                case ">" -> "<=";
                case "<=" -> ">";
                case "null" -> "nonnull";
                default -> "null";
            }, right);
        }

        /** Whether this is the canonical one of a test and its negation. */
        private boolean positive() {
            // Picks one member of each operator pair, so a test and its negation map to the same
            // atom in simplify: "<" negates to ">=", which counts as positive.
            return op.equals("true") || op.equals(">") || op.equals(">=") || op.equals("==")
                            || op.equals("null");
        }
    }

    /**
     * An empty ways list with a null failure means no readable path answers yes; an inner empty
     * list means yes with no conditions at all.
     */
    record Result(
                    /** One list of tests per way the judge can say yes. */
                    List<List<Test>> ways,
                    /** Why nothing was read, when nothing was. Null otherwise. */
                    String failure) {}

    /**
     * Thrown from anywhere in path reading; read catches it and returns its message as the failure
     * note.
     */
    private static final class Unreadable extends RuntimeException {
        private Unreadable(String message) {
            super(message);
        }
    }

    /** A thing on the stack or in a local, and how many slots it holds (longs take two). */
    private record Cell(Val value, int size) {}

    /** One path through the judge: where it is, the stack and locals there, what has to be true. */
    private static final class State {
        /**
         * Index into method.instructions of the next node, counting labels and other pseudo-nodes,
         * which follow skips.
         */
        private int index;
        private final List<Cell> stack;
        private final Map<Integer, Cell> locals;
        /**
         * The tests assumed on this path; at a true return this very list is stored as a way,
         * which is safe because the path ends there.
         */
        private final List<Test> tests;
        /**
         * Instruction indices already run on this path; a second visit is reported as a loop.
         */
        private final Set<Integer> seen;

        private State(int index, List<Cell> stack, Map<Integer, Cell> locals, List<Test> tests,
                        Set<Integer> seen) {
            this.index = index;
            this.stack = stack;
            this.locals = locals;
            this.tests = tests;
            this.seen = seen;
        }

        /**
         * Copies the stack, locals, tests and seen set so the two sides of a branch never change
         * each other; the cells themselves are immutable records and are shared.
         */
        private State fork(int at) {
            return new State(at, new ArrayList<>(stack), new HashMap<>(locals), new ArrayList<>(tests),
                            new LinkedHashSet<>(seen));
        }

        private void push(Val value) {
            stack.add(new Cell(value, 1));
        }

        /**
         * Size 2 is for long and double values, so POP2 and DUP2 can tell one two-slot value from
         * two one-slot values.
         */
        private void push(Val value, int size) {
            stack.add(new Cell(value, size));
        }

        private Cell pop() {
            if (stack.isEmpty()) {
                throw new Unreadable("unexpected stack layout");
            }
            return stack.remove(stack.size() - 1);
        }

        private Val take() {
            return pop().value();
        }
    }

    /**
     * Parsed class files, kept for the life of this reader so a class read by several judges or
     * inlined calls is parsed once.
     */
    private final Map<Class<?>, ClassNode> classes = new HashMap<>();

    /**
     * Loads the class bytes through the class's own resource lookup and parses them without frames
     * or debug info, so no local names or line numbers are available; a missing resource becomes
     * an IOException, which read reports.
     */
    ClassNode node(Class<?> type) throws IOException {
        ClassNode node = classes.get(type);
        if (node != null) {
            return node;
        }
        // A leading slash makes the path absolute, e.g. com.a.B$C becomes /com/a/B$C.class.
        String resource = "/" + type.getName().replace('.', '/') + ".class";
        try (InputStream in = type.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("no class file for " + type.getName());
            }
            node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_FRAMES | ClassReader.SKIP_DEBUG);
            classes.put(type, node);
            return node;
        }
    }

    /**
     * Matches exact name and descriptor among the methods written in this class file only;
     * inherited methods are not found and give null.
     */
    static MethodNode method(ClassNode node, String name, String desc) {
        for (MethodNode candidate : node.methods) {
            if (candidate.name.equals(name) && candidate.desc.equals(desc)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * @param declaring the class or interface where the method is defined
     */
    Result read(Class<?> self, Class<?> declaring, String name, String desc) {
        try {
            MethodNode method = method(node(declaring), name, desc);
            if (method == null) {
                return new Result(List.of(), "method not found in the class file");
            }
            Map<Integer, Cell> locals = new HashMap<>();
            locals.put(0, new Cell(new Param("self"), 1));
            locals.put(1, new Cell(new Param("player"), 1));
            // ep is seeded as a two-slot value, so slot 3 is part of it and later locals start at
            // 4.
            locals.put(2, new Cell(new Param("ep"), 2));

            List<List<Test>> ways = new ArrayList<>();
            List<State> open = new ArrayList<>();
            open.add(new State(0, new ArrayList<>(), locals, new ArrayList<>(), new LinkedHashSet<>()));
            int explored = 0;
            // Taking from the end explores depth-first; forked taken-branch paths are pushed here
            // by follow.
            while (!open.isEmpty()) {
                // Counts every path taken from open, the first one included, so the 513th path
                // makes the judge unreadable.
                if (++explored > MAX_PATHS) {
                    throw new Unreadable("too many branches");
                }
                follow(self, method, open.remove(open.size() - 1), open, ways);
            }
            return new Result(simplify(ways), null);
        } catch (Unreadable problem) {
            return new Result(List.of(), problem.getMessage());
        } catch (Exception | LinkageError problem) {
            return new Result(List.of(), problem.getClass().getSimpleName() + ": " + problem.getMessage());
        }
    }

    /** The number of paths after which a judge is given up on. */
    private static final int MAX_PATHS = 512;

    /**
     * Run one path until it answers. A branch whose sense cannot be decided is followed both ways,
     * each path carrying the test it had to assume to get there.
     */
    private void follow(Class<?> self, MethodNode method, State state, List<State> open,
                    List<List<Test>> ways) {
        // A path that runs off the end without returning adds no way.
        while (state.index < method.instructions.size()) {
            // Coming back to an instruction already run on this path means a loop, which is not read.
            if (!state.seen.add(state.index)) {
                throw new Unreadable("contains a loop");
            }
            AbstractInsnNode insn = method.instructions.get(state.index);
            int op = insn.getOpcode();
            // Advanced before handling so a fall-through continues at the next node, while jumps
            // overwrite it.
            state.index++;
            // Labels, line numbers and frames report opcode -1 and do nothing here.
            if (op < 0) {
                continue;
            }
            if (insn instanceof JumpInsnNode jump) {
                // Execution resumes at the label node itself, which the next round skips as a
                // pseudo-node.
                int target = method.instructions.indexOf(jump.label);
                if (op == Opcodes.GOTO) {
                    state.index = target;
                    continue;
                }
                // condition pops the jump's operands before any fork, so both copies start from
                // the popped stack.
                Test test = condition(state, op);
                Boolean decided = decide(test);
                // Unsettled: the taken copy assumes the test, the current state goes on as the
                // fall-through under its negation, and assume may refuse either side.
                if (decided == null) {
                    State takenPath = state.fork(target);
                    if (assume(takenPath, test)) {
                        open.add(takenPath);
                    }
                    if (assume(state, test.negate())) {
                        // The through-path carries on alone; no extra copy is needed.
                    } else {
                        // The fall-through was refused, so this path ends with no way.
                        return;
                    }
                } else if (decided) {
                    state.index = target;
                }
                continue;
            }
            // A literal nonzero constant makes the path's tests a way and zero drops it; any other
            // returned value becomes a bare "true" test, e.g. returning player.isCrouching() adds
            // Test(Invoke, "true", null).
            if (op == Opcodes.IRETURN) {
                Val result = state.take();
                if (result instanceof Known known && known.source() == null
                                && known.value() instanceof Number number) {
                    if (number.intValue() != 0) {
                        ways.add(state.tests);
                    }
                } else if (assume(state, new Test(result, "true", null))) {
                    ways.add(state.tests);
                }
                return;
            }
            // A throw ends the path without a way, treating it as no.
            if (op == Opcodes.ATHROW) {
                return;
            }
            step(self, state, insn, op, 0);
        }
    }

    /**
     * Add a test to a path. A type check of a parameter against {@code Player} or
     * {@code ServerPlayer} is not recorded but taken as passing, so only the path where it holds
     * goes on.
     */
    private static boolean assume(State state, Test test) {
        // For a parameter type check against a name ending in /ServerPlayer or /Player, "true"
        // continues with nothing recorded and "false" refuses the path. So after IFEQ on such a
        // check, the taken side, which needs the check false, is dropped and only the fall-through
        // goes on. Any other test is appended and accepted.
        if (test.left() instanceof TypeCheck check && check.value() instanceof Param
                        && (check.type().endsWith("/ServerPlayer") || check.type().endsWith("/Player"))) {
            return test.op().equals("true");
        }
        state.tests.add(test);
        return true;
    }

    /**
     * Builds the test under which the jump is taken. A Compare operand gives its own two sides,
     * e.g. DCMPL then IFLE gives Test(a, "<=", b); IFEQ and IFNE on a plain value give bare
     * "false"/"true"; IFLT to IFLE compare the value with a literal 0.
     */
    private static Test condition(State state, int op) {
        if (op >= Opcodes.IFEQ && op <= Opcodes.IFLE) {
            Val value = state.take();
            String sense = operator(op - Opcodes.IFEQ);
            if (value instanceof Compare compare) {
                return new Test(compare.left(), sense, compare.right());
            }
            if (op == Opcodes.IFEQ) {
                return new Test(value, "false", null);
            }
            if (op == Opcodes.IFNE) {
                return new Test(value, "true", null);
            }
            return new Test(value, sense, new Known(0, null));
        }
        if (op >= Opcodes.IF_ICMPEQ && op <= Opcodes.IF_ACMPNE) {
            Val right = state.take();
            Val left = state.take();
            // The offset from IF_ICMPEQ runs 0 to 5; from IF_ACMPEQ it is 0 or 1, so reference
            // comparisons map to "==" and "!=".
            int kind = op >= Opcodes.IF_ACMPEQ ? op - Opcodes.IF_ACMPEQ
                            : op - Opcodes.IF_ICMPEQ;
            return new Test(left, operator(kind), right);
        }
        if (op == Opcodes.IFNULL) {
            return new Test(state.take(), "null", null);
        }
        if (op == Opcodes.IFNONNULL) {
            return new Test(state.take(), "nonnull", null);
        }
        // Any other jump kind makes the whole judge unreadable.
        throw new Unreadable("unsupported jump");
    }

    /**
     * The order follows the opcodes EQ, NE, LT, GE, GT, LE, so both IFxx and IF_ICMPxx offsets map
     * directly; anything past 4 gives "<=".
     */
    private static String operator(int op) {
        return switch (op) {
            case 0 -> "==";
            case 1 -> "!=";
            case 2 -> "<";
            case 3 -> ">=";
            case 4 -> ">";
            default -> "<=";
        };
    }

    /**
     * Settle a test whose sides are plain numeric constants, and say which way it goes; null when
     * it cannot be settled.
     */
    private static Boolean decide(Test test) {
        // Only literal numbers are settled, e.g. ICONST_1 then IFNE gives Test(Known(1), "true")
        // and the jump is always taken; a Known from a field, or ACONST_NULL, is left undecided.
        if (test.left() instanceof Known left && left.source() == null
                        && left.value() instanceof Number leftValue) {
            if (test.right() == null) {
                if (test.op().equals("true")) {
                    return leftValue.intValue() != 0;
                }
                if (test.op().equals("false")) {
                    return leftValue.intValue() == 0;
                }
                // "null" and "nonnull" on a number are not settled.
                return null;
            }
            if (test.right() instanceof Known right && right.source() == null
                            && right.value() instanceof Number rightValue) {
                // Comparing as doubles lets mixed widths agree, e.g. Known(2) against Known(2L)
                // gives order 0.
                int order = Double.compare(leftValue.doubleValue(), rightValue.doubleValue());
                return switch (test.op()) {
                    case "==" -> order == 0;
                    case "!=" -> order != 0;
                    case "<" -> order < 0;
                    case ">=" -> order >= 0;
                    case ">" -> order > 0;
                    case "<=" -> order <= 0;
                    default -> null;
                };
            }
        }
        return null;
    }

    /**
     * Apply one straight-line instruction to the state. An instruction the reader does not know
     * makes the judge unreadable.
     */
    private void step(Class<?> self, State state, AbstractInsnNode insn, int op, int inlining) {
        if (op == Opcodes.ACONST_NULL) {
            state.push(new Known(null, null));
        } else if (op >= Opcodes.ICONST_M1 && op <= Opcodes.ICONST_5) {
            // Subtracting ICONST_0 gives the pushed value, from -1 for ICONST_M1 to 5.
            state.push(new Known(op - Opcodes.ICONST_0, null));
        } else if (op == Opcodes.LCONST_0 || op == Opcodes.LCONST_1) {
            state.push(new Known((long) (op - Opcodes.LCONST_0), null), 2);
        } else if (op >= Opcodes.FCONST_0 && op <= Opcodes.FCONST_2) {
            state.push(new Known((float) (op - Opcodes.FCONST_0), null));
        } else if (op == Opcodes.DCONST_0 || op == Opcodes.DCONST_1) {
            state.push(new Known((double) (op - Opcodes.DCONST_0), null), 2);
        } else if (insn instanceof IntInsnNode number && (op == Opcodes.BIPUSH || op == Opcodes.SIPUSH)) {
            state.push(new Known(number.operand, null));
        } else if (insn instanceof LdcInsnNode constant) {
            // LDC may carry strings, class types and other constants, all pushed as literal Known
            // values; long and double take two slots.
            state.push(new Known(constant.cst, null),
                            constant.cst instanceof Long || constant.cst instanceof Double ? 2 : 1);
        } else if (insn instanceof VarInsnNode variable && op >= Opcodes.ILOAD && op <= Opcodes.ALOAD) {
            // Loads share the local's cell; a slot never stored on this path and not among the
            // seeded three fails the read.
            Cell local = state.locals.get(variable.var);
            if (local == null) {
                throw new Unreadable("unknown local variable");
            }
            state.stack.add(local);
        } else if (insn instanceof VarInsnNode variable && op >= Opcodes.ISTORE && op <= Opcodes.ASTORE) {
            // The store keeps the popped cell's size, so a long reloads as two slots.
            state.locals.put(variable.var, state.pop());
        } else if (op == Opcodes.POP) {
            state.pop();
        } else if (op == Opcodes.POP2) {
            // Removes either one two-slot cell or two one-slot cells.
            if (state.pop().size() == 1) {
                state.pop();
            }
        } else if (op == Opcodes.DUP) {
            // DUP_X2 and the DUP2_X forms are not handled and reach the final else.
            Cell cell = state.pop();
            state.stack.add(cell);
            state.stack.add(cell);
        } else if (op == Opcodes.DUP_X1) {
            Cell top = state.pop();
            Cell next = state.pop();
            state.stack.add(top);
            state.stack.add(next);
            state.stack.add(top);
        } else if (op == Opcodes.DUP2) {
            // A two-slot top duplicates itself; otherwise the top two one-slot cells are copied as
            // a pair.
            Cell top = state.pop();
            if (top.size() == 2) {
                state.stack.add(top);
                state.stack.add(top);
            } else {
                Cell next = state.pop();
                state.stack.add(next);
                state.stack.add(top);
                state.stack.add(next);
                state.stack.add(top);
            }
        } else if (op == Opcodes.SWAP) {
            Cell first = state.pop();
            Cell second = state.pop();
            state.stack.add(first);
            state.stack.add(second);
        } else if (op >= Opcodes.IADD && op <= Opcodes.DREM) {
            Cell right = state.pop();
            Cell left = state.pop();
            Val value = op <= Opcodes.DADD ? new Sum(left.value(), right.value())
                            : new Unknown("a calculation");
            state.push(value, left.size());
        } else if (op >= Opcodes.INEG && op <= Opcodes.DNEG) {
            Cell operand = state.pop();
            state.push(new Unknown("a calculation"), operand.size());
        } else if (op >= Opcodes.ISHL && op <= Opcodes.LXOR) {
            state.pop();
            Cell operand = state.pop();
            state.push(new Unknown("a calculation"), operand.size());
        } else if (op >= Opcodes.I2L && op <= Opcodes.I2S) {
            state.push(state.take(), op == Opcodes.I2L || op == Opcodes.I2D || op == Opcodes.L2D
                            || op == Opcodes.D2L || op == Opcodes.F2L || op == Opcodes.F2D ? 2 : 1);
        } else if (op >= Opcodes.LCMP && op <= Opcodes.DCMPG) {
            Val right = state.take();
            Val left = state.take();
            state.push(new Compare(left, right));
        } else if (insn instanceof FieldInsnNode field) {
            field(self, state, field, op);
        } else if (insn instanceof MethodInsnNode call) {
            call(self, state, call, op, inlining);
        } else if (insn instanceof InvokeDynamicInsnNode dynamic) {
            // One cell is popped per argument type, a long counting once, matching how push
            // records it.
            for (int i = Type.getArgumentTypes(dynamic.desc).length; i > 0; i--) {
                state.pop();
            }
            // For lambdas the second bootstrap argument is the implementation handle; other
            // invokedynamic sites, such as string concatenation, become Unknown.
            Val made = dynamic.bsmArgs.length > 1 && dynamic.bsmArgs[1] instanceof Handle handle
                            ? new Lambda(handle.getOwner(), handle.getName(), handle.getDesc())
                            : new Unknown("generated code");
            state.push(made, Type.getReturnType(dynamic.desc).getSize());
        } else if (insn instanceof TypeInsnNode type && op == Opcodes.INSTANCEOF) {
            state.push(new TypeCheck(state.take(), type.desc));
        } else if (op == Opcodes.NEW) {
            // NEW is usually followed by DUP and a void <init> call, which pops one copy and its
            // arguments, leaving this Unknown as the object.
            state.push(new Unknown("a new object"));
        } else if (op == Opcodes.NOP || op == Opcodes.CHECKCAST) {
            // leaves the stack as it is
        } else {
            // Reached by, among others, array access, IINC, switches and returns other than those
            // follow handles; it ends the whole read.
            throw new Unreadable("uses code the scanner does not read (instruction " + op + ")");
        }
    }

    /**
     * The short owner name drops the package and turns '$' into '.', e.g. net/x/Skills$Config with
     * field LIMIT gives the source "Skills.Config.LIMIT".
     */
    private void field(Class<?> self, State state, FieldInsnNode field, int op) {
        int size = Type.getType(field.desc).getSize();
        String owner = field.owner.substring(field.owner.lastIndexOf('/') + 1).replace('$', '.');
        if (op == Opcodes.GETSTATIC) {
            // Resolves the live value through self's class loader, which may run the owner's
            // static initialiser.
            state.push(staticValue(self.getClassLoader(), field.owner, field.name, owner + "." + field.name),
                            size);
        } else if (op == Opcodes.GETFIELD) {
            Val object = state.take();
            Val value = new Unknown(owner + "." + field.name);
            // A field read as null stays Unknown, as does one that could not be read.
            if (object instanceof Known known && known.value() != null) {
                Object read = readField(known.value().getClass(), known.value(), field.name);
                if (read != null) {
                    value = new Known(read, known.source() + "." + field.name);
                }
            }
            state.push(value, size);
        } else if (op == Opcodes.PUTSTATIC) {
            state.pop();
        } else {
            state.pop();
            state.pop();
        }
    }

    /** Read a static field's value, initialising its class; unknown when it cannot be read. */
    static Val staticValue(ClassLoader loader, String owner, String name, String source) {
        // Any failure to load, initialise or read, and a null value, all give Unknown under the
        // same source.
        try {
            Class<?> type = Class.forName(owner.replace('/', '.'), true, loader);
            Object value = readField(type, null, name);
            if (value != null) {
                return new Known(value, source);
            }
        } catch (Exception | LinkageError ignored) {
        }
        return new Unknown(source);
    }

    /**
     * Walks the superclass chain for a declared field with that name, then the interfaces the
     * starting type lists, recursively, which reaches interface constants. For a static read, a
     * matching non-static field ends the search with null, and any access failure also gives null.
     */
    private static Object readField(Class<?> type, Object holder, String name) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(name);
                if (holder == null && !Modifier.isStatic(field.getModifiers())) {
                    return null;
                }
                // Lets private fields be read; if the module system refuses, the exception is
                // caught below and null is returned.
                field.setAccessible(true);
                return field.get(holder);
            } catch (NoSuchFieldException missed) {
                // keep looking
            } catch (Exception | LinkageError refused) {
                return null;
            }
        }
        for (Class<?> parent : type.getInterfaces()) {
            Object value = readField(parent, holder, name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Arguments are popped last first, and inserting at 0 puts them back in source order; the
     * receiver is popped after them unless the call is static. A void call only pops, so anything
     * it does is ignored.
     */
    private void call(Class<?> self, State state, MethodInsnNode call, int op, int inlining) {
        Type[] arguments = Type.getArgumentTypes(call.desc);
        List<Val> args = new ArrayList<>();
        for (int i = 0; i < arguments.length; i++) {
            args.add(0, state.take());
        }
        Val receiver = op == Opcodes.INVOKESTATIC ? null : state.take();
        Type returned = Type.getReturnType(call.desc);
        if (returned.getSort() == Type.VOID) {
            return;
        }
        Val result = new Invoke(call.owner, call.name, receiver, args);
        // A known RegistrySupplier resolves to its registered object and keeps the supplier's
        // source name; if get fails the Invoke stays.
        if (call.name.equals("get") && args.isEmpty() && receiver instanceof Known known
                        && known.value() instanceof RegistrySupplier<?> supplier) {
            try {
                result = new Known(supplier.get(), known.source());
            } catch (Exception | LinkageError ignored) {
            }
        } else if (call.name.equals("valueOf") && receiver == null && args.size() == 1
                        && call.owner.startsWith("java/lang/")) {
            result = args.get(0);
        } else if (call.name.endsWith("Value") && args.isEmpty() && receiver != null
                        && call.owner.startsWith("java/lang/")) {
            result = receiver;
        } else if (receiver instanceof Param param && param.name().equals("self") && args.isEmpty()
                        && inlining < 3) {
            Val inlined = inline(self, call.name, call.desc, inlining + 1);
            if (inlined != null) {
                result = inlined;
            }
        }
        state.push(result, returned.getSize());
    }

    /**
     * Read a method of the skill that takes no arguments, looking up the class chain, and give back
     * the value it returns. Only straight-line code is read; a branch gives up with null.
     */
    private Val inline(Class<?> self, String name, String desc, int inlining) {
        // Searches from self upward, stopping before Object; the first class that declares the
        // method decides the answer, even when that answer is null. Interfaces are not searched.
        for (Class<?> declaring = self; declaring != null && declaring != Object.class;
                        declaring = declaring.getSuperclass()) {
            try {
                MethodNode method = method(node(declaring), name, desc);
                if (method == null) {
                    continue;
                }
                Map<Integer, Cell> locals = new HashMap<>();
                locals.put(0, new Cell(new Param("self"), 1));
                State state = new State(0, new ArrayList<>(), locals, new ArrayList<>(), new LinkedHashSet<>());
                for (AbstractInsnNode insn : method.instructions) {
                    int op = insn.getOpcode();
                    if (op < 0) {
                        continue;
                    }
                    // Covers every value-returning opcode; the top of the stack is the answer.
                    if (op >= Opcodes.IRETURN && op <= Opcodes.ARETURN) {
                        return state.take();
                    }
                    if (insn instanceof JumpInsnNode) {
                        return null;
                    }
                    // Runs with only slot 0 set, so loading any other local throws and the catch
                    // below gives null.
                    step(self, state, insn, op, inlining);
                }
                // No return was reached in straight-line code.
                return null;
            } catch (Exception | LinkageError problem) {
                return null;
            }
        }
        return null;
    }

    // How many distinct tests a judge may turn on before its truth table is not written out and
    // its ways are returned as they are.
    private static final int MAX_ATOMS = 14;

    /**
     * Reduce the ways to a shorter set that says the same.
     *
     * <p>Each way becomes a term over the distinct tests, ways that contradict themselves are
     * dropped, each term loses the tests it does not need while the whole stays true in the same
     * worlds, and a term covered by another is left out.
     */
    private static List<List<Test>> simplify(List<List<Test>> ways) {
        // Atoms are collected in first-seen order and in positive form; tests compare as records,
        // so structurally equal Vals make the same atom.
        List<Test> atoms = new ArrayList<>();
        for (List<Test> way : ways) {
            for (Test test : way) {
                Test atom = test.positive() ? test : test.negate();
                if (!atoms.contains(atom)) {
                    atoms.add(atom);
                }
            }
        }
        // Beyond this size the ways come back untouched, contradictory ones included.
        if (atoms.size() > MAX_ATOMS) {
            return ways;
        }
        // Each way becomes {mask, wanted}: mask bit i means it tests atom i, and wanted bit i
        // means it needs that atom true; e.g. atoms [a>0, b null] and way [a<=0, b null] give mask
        // 0b11, wanted 0b10.
        List<int[]> terms = new ArrayList<>();
        for (List<Test> way : ways) {
            int mask = 0;
            int wanted = 0;
            boolean impossible = false;
            for (Test test : way) {
                int bit = 1 << atoms.indexOf(test.positive() ? test : test.negate());
                int value = test.positive() ? bit : 0;
                // The same atom needed both true and false, e.g. x==1 and x!=1 on one path, makes
                // the way impossible; a repeat with the same sense is harmless.
                if ((mask & bit) != 0 && (wanted & bit) != value) {
                    impossible = true;
                }
                mask |= bit;
                wanted |= value;
            }
            if (!impossible) {
                terms.add(new int[] { mask, wanted });
            }
        }
        // World bit i says atom i holds; a world is true when any term matches it. Atoms are
        // treated as independent, so x>5 and x>3 are not related here.
        boolean[] truth = new boolean[1 << atoms.size()];
        for (int world = 0; world < truth.length; world++) {
            for (int[] term : terms) {
                if ((world & term[0]) == term[1]) {
                    truth[world] = true;
                    break;
                }
            }
        }
        // A test is dropped only if the shorter term still implies the truth table. E.g. ways [A]
        // and [!A, B]: dropping !A leaves B, true in every world where B holds, so the result is
        // [A], [B].
        List<int[]> reduced = new ArrayList<>();
        for (int[] term : terms) {
            int mask = term[0];
            int wanted = term[1];
            // Negated tests are dropped first, then any other the term does not need.
            for (int pass = 0; pass < 2; pass++) {
                for (int i = 0; i < atoms.size(); i++) {
                    int bit = 1 << i;
                    // Pass 0 considers only negative tests (wanted bit 0); pass 1 considers all.
                    if ((mask & bit) != 0 && (pass != 0 || 0 == (wanted & bit))
                                    && implies(truth, mask & ~bit, wanted & ~bit)) {
                        mask &= ~bit;
                        wanted &= ~bit;
                    }
                }
            }
            reduced.add(new int[] { mask, wanted });
        }
        List<List<Test>> result = new ArrayList<>();
        for (int i = 0; i < reduced.size(); i++) {
            int[] term = reduced.get(i);
            boolean covered = false;
            for (int j = 0; j < reduced.size(); j++) {
                int[] other = reduced.get(j);
                // other covers term when its tests are a subset of term's with the same senses;
                // such a term adds no worlds and is left out.
                boolean within = i != j && (term[0] & other[0]) == other[0]
                                && (term[1] & other[0]) == other[1];
                // Two equal terms cover each other; keep the first.
                if (within && (term[0] != other[0] || j < i)) {
                    covered = true;
                }
            }
            if (!covered) {
                List<Test> way = new ArrayList<>();
                // Rebuilds tests in atom order, negating atoms whose wanted bit is 0; a term
                // reduced to mask 0 becomes an empty list, meaning always yes.
                for (int bit = 0; bit < atoms.size(); bit++) {
                    if ((term[0] & 1 << bit) != 0) {
                        way.add((term[1] & 1 << bit) != 0 ? atoms.get(bit) : atoms.get(bit).negate());
                    }
                }
                result.add(way);
            }
        }
        return result;
    }

    /** Whether the judge says yes in every world the term matches. */
    private static boolean implies(boolean[] truth, int mask, int wanted) {
        // Checks all 2^n worlds on each call, 16384 at the fourteen-atom limit.
        for (int world = 0; world < truth.length; world++) {
            if ((world & mask) == wanted && !truth[world]) {
                return false;
            }
        }
        return true;
    }
}
