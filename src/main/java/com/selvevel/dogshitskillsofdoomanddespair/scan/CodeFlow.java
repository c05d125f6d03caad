/*
 * Follows a method's bytecode with ASM's frame analysis, using a custom interpreter that turns
 * every stack slot and local into a symbolic Sym expression instead of a plain type. During that
 * pass, conditional jumps and switches are folded to one edge when their operands are literal or
 * "mode" constants, or when the mastery assumption settles them. The recorded edges then feed a
 * post-dominator computation that records, for each instruction, which branch edges it is
 * control-dependent on. ways walks those dependences upward to list the sets of tests under which
 * an instruction runs. read must run follow before findDependences, because the second pass reads
 * the frames and edges the first one fills.
 */
package com.selvevel.dogshitskillsofdoomanddespair.scan;

import dev.architectury.registry.registries.RegistrySupplier;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LookupSwitchInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TableSwitchInsnNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.analysis.AnalyzerException;
import org.objectweb.asm.tree.analysis.Frame;
import org.objectweb.asm.tree.analysis.Interpreter;
import org.objectweb.asm.tree.analysis.Value;

/**
 * 메서드의 바이트코드 실행을 추상 해석으로 따라가 심볼릭 값(Sym)과, 명령별 "이 판단에 잡혀 있는 경로"를 구한다.
 * - {@link #follow}: 인자를 초기 값으로 깔고 슬롯/스택을 Sym으로 따라간다(미지 값은 Other).
 * - if 분기는 가능하면 상수나 숙련 가정으로 접는다.
 * - {@link #findDependences}: 제어 의존 — 후위 지배자로 각 명령이 어느 분기의 어느 조건에 달렸는지 구한다.
 * - {@link #ways}: 명령마다 "이 명령이 돌게 되는 판단의 묶음들" — 의존 분기를 거슬러 전부 합친다.
 */
final class CodeFlow {

    /**
     * Upper bound on worklist iterations in follow; each processed instruction counts once, and
     * going past it throws AnalyzerException instead of looping on.
     */
    private static final int MAX_STEPS = 60000;
    /**
     * Deepest expression nesting kept; any Call, Member, Op, Cast or Choice that would exceed it
     * becomes an Other of the same width.
     */
    private static final int MAX_DEPTH = 9;
    /**
     * A merge that would produce more than this many distinct options collapses to Other, so join
     * points cannot grow without bound.
     */
    private static final int MAX_OPTIONS = 4;
    /**
     * Cap on the number of alternatives a single ways result may hold, counted across all of the
     * instruction's dependences.
     */
    private static final int MAX_WAYS = 8;

    /**
     * 심볼릭 값. size는 JVM 폭(1 또는 2), depth는 식의 중첩 깊이.
     */
    sealed interface Sym extends Value permits Const, Arg, Call, Member, Op, Cast, Choice, Check, Lambda, Other, Built {
        /**
         * Leaf kinds that do not override this (Const, Arg, Check, Lambda, Other, Built) count as
         * depth 1, and composite values add one on top of their deepest part.
         */
        default int depth() { return 1; }
        @Override default int getSize() { return 1; }
    }

    /**
     * 상수. source는 값의 출처 이름(정적 필드·설정 필드·"mode")이며, 코드 안 리터럴이면 null.
     */
    record Const(Object value, String source, int size) implements Sym { @Override public int getSize() { return size; } }
    /**
     * A value supplied by the caller in the arguments list; asksOwnMastery recognises the one
     * named "instance".
     */
    record Arg(String name, int size) implements Sym { @Override public int getSize() { return size; } }
    /**
     * receiver is null for INVOKESTATIC; depth is one more than the deepest of receiver and
     * arguments.
     */
    record Call(String owner, String name, String desc, int opcode, Sym receiver, List<Sym> args,
                int size, int depth) implements Sym { @Override public int getSize() { return size; } }
    /**
     * A field read, an array length (name "length") or an array element (name "element") taken
     * from of.
     */
    record Member(String name, Sym of, int size, int depth) implements Sym { @Override public int getSize() { return size; } }
    /**
     * op is one of + - * / % or "cmp"; negation is stored as "*" by Const -1 and IINC as "+" by
     * the increment.
     */
    record Op(String op, Sym left, Sym right, int size, int depth) implements Sym { @Override public int getSize() { return size; } }
    /**
     * Width-changing primitive conversion or boxing/unboxing wrapper; plain strips it.
     */
    record Cast(Sym of, int size, int depth) implements Sym { @Override public int getSize() { return size; } }
    /**
     * Result of merging differing values at a join point, with duplicates removed and order of
     * first appearance kept.
     */
    record Choice(List<Sym> options, int size, int depth) implements Sym { @Override public int getSize() { return size; } }
    /**
     * Result of INSTANCEOF on value, with type as the internal class name.
     */
    record Check(Sym value, String type) implements Sym {}
    /** invokedynamic으로 만든 람다 — 구현 핸들과 캡처값. */
    record Lambda(Handle handle, List<Sym> captured) implements Sym {}
    /**
     * Unknown value of the given JVM width; merge lets it absorb anything it meets.
     */
    record Other(int size) implements Sym { @Override public int getSize() { return size; } }

    /** NEW로 만든 객체 — <init> 호출을 만나면 생성자 인자가 채워진다. */
    static final class Built implements Sym {
        final String type;
        /**
         * Stays empty until the matching <init> call is interpreted, which replaces it with the
         * constructor arguments.
         */
        List<Sym> args = List.of();
        private Built(String type) { this.type = type; }
    }

    /** 형변환만 벗긴다 — 비교가 intValue() 같은 변환을 거쳐도 인자 접근 추적이 끊기지 않게. */
    static Sym plain(Sym value) {
        // Unwraps nested casts, e.g. Cast(Cast(Arg x)) becomes Arg x; any non-Cast value is
        // returned as is.
        Sym v = value;
        while (v instanceof Cast cast) v = cast.of();
        return v;
    }

    /** 분기 조건. op: 비교면 ==,!=,<,<=,>,>=, 단항이면 true/false/null/nonnull. */
    record Test(Sym left, String op, Sym right) {
        /**
         * Gives the condition of the fall-through edge; "unknown" and any op not listed stay
         * "unknown", e.g. ">" turns into "<=".
         */
        Test negate() {
            String n = switch (op) {
                case "true" -> "false";
                case "false" -> "true";
                case ">" -> "<=";
                case "<=" -> ">";
                case ">=" -> "<";
                case "<" -> ">=";
                case "==" -> "!=";
                case "!=" -> "==";
                case "null" -> "nonnull";
                case "nonnull" -> "null";
                default -> "unknown";
            };
            return new Test(left, n, right);
        }
    }

    /**
     * target is an instruction index; test is null for unconditional edges and for branches that
     * were folded.
     */
    private record Edge(int target, Test test) {}
    /**
     * branch is the index of the deciding instruction and test the condition on the edge that
     * leads toward the dependent instruction.
     */
    private record Dependence(int branch, Test test) {}

    /**
     * 탐색 중인 탤런트가 자기 자신에게 isMastered를 물을 때의 가정 — mastered 값대로 그 분기를 확정한다.
     */
    record Assumption(boolean mastered) {}

    /**
     * The analysed method, left visible to other code in the package.
     */
    final MethodNode method;
    private final Assumption assumption;
    /**
     * Input state of each instruction, aligned with method.instructions; null marks an instruction
     * never reached.
     */
    private final Frame<Sym>[] frames;
    /**
     * Outgoing edges per instruction, left empty for return, throw and unreached instructions.
     */
    private final List<List<Edge>> edges = new ArrayList<>();
    private final List<List<Dependence>> dependences = new ArrayList<>();
    /**
     * Memoised ways results keyed by instruction index.
     */
    private final Map<Integer, List<List<Test>>> ways = new LinkedHashMap<>();

    private CodeFlow(MethodNode method, Assumption assumption) {
        this.method = method;
        this.assumption = assumption;
        this.frames = new Frame[method.instructions.size()];
    }

    /** loader: 정적 필드 값을 읽을 때 쓸 로더. */
    static CodeFlow read(ClassLoader loader, MethodNode method, List<Sym> arguments, Assumption assumption) throws AnalyzerException {
        // The order matters, because findDependences reads the frames and edges that follow fills.
        CodeFlow flow = new CodeFlow(method, assumption);
        flow.follow(new Tracer(loader), arguments);
        flow.findDependences();
        return flow;
    }

    /**
     * Frame as it stands before the instruction executes, or null if the instruction is
     * unreachable.
     */
    Frame<Sym> frame(int index) { return frames[index]; }

    private void follow(Tracer tracer, List<Sym> arguments) throws AnalyzerException {
        int count = method.instructions.size();
        // Every index gets an edge list, even for unreached instructions, so later passes can
        // index without checks.
        for (int i = 0; i < count; i++) edges.add(new ArrayList<>());
        if (count == 0) return;

        // Arguments fill locals in order, and a width-2 argument also claims the next slot. For
        // example, (this, long x, y) puts this in 0, x in 1, Other in 2 and y in 3.
        Frame<Sym> start = new Frame<>(method.maxLocals, method.maxStack);
        int local = 0;
        for (Sym argument : arguments) {
            if (local >= method.maxLocals) break;
            start.setLocal(local++, argument);
            if (argument.getSize() == 2 && local < method.maxLocals) start.setLocal(local++, new Other(1));
        }
        while (local < method.maxLocals) start.setLocal(local++, new Other(1));
        frames[0] = start;

        // Instructions waiting to be (re)processed; the lowest index is always taken first.
        BitSet pending = new BitSet(count);
        pending.set(0);
        int steps = 0;
        while (!pending.isEmpty()) {
            if (++steps > MAX_STEPS) throw new AnalyzerException(null, "method is too large to follow");
            int i = pending.nextSetBit(0);
            pending.clear(i);
            AbstractInsnNode instruction = method.instructions.get(i);
            int opcode = instruction.getOpcode();
            // Working copy that execute turns into the output state; for labels it stays equal to
            // the input frame.
            Frame<Sym> through = new Frame<>(frames[i]);
            List<Edge> out = new ArrayList<>();

            // Negative opcodes are labels, line numbers and frame markers, which only pass control
            // to the next index.
            if (opcode < 0) { // 라벨, 줄 번호
                out.add(new Edge(i + 1, null));
            } else if ((opcode < Opcodes.IRETURN || opcode > Opcodes.RETURN) && opcode != Opcodes.ATHROW) {
                // return/throw는 나가는 간선이 없다
                if (instruction instanceof JumpInsnNode jump) {
                    int target = method.instructions.indexOf(jump.label);
                    if (opcode == Opcodes.GOTO) {
                        out.add(new Edge(target, null));
                    } else {
                        // Built from frames[i] rather than through, since the operands are still
                        // on the stack before execute pops them.
                        Test test = test(frames[i], opcode);
                        Boolean decided = decide(test);
                        if (decided == null) {
                            out.add(new Edge(target, test));
                            // The fall-through edge carries the negated condition, e.g. ">" on the
                            // jump and "<=" here.
                            out.add(new Edge(i + 1, test.negate()));
                        } else {
                            // A folded branch keeps only the chosen edge, so the other side is
                            // reached only if some other edge leads there.
                            out.add(new Edge(decided ? target : i + 1, null));
                        }
                    }
                } else if (instruction instanceof TableSwitchInsnNode table) {
                    List<Integer> keys = new ArrayList<>();
                    // A tableswitch has one label per key from min to max inclusive.
                    for (int key = table.min; key <= table.max; key++) keys.add(key);
                    branches(out, frames[i], keys, table.labels, table.dflt);
                } else if (instruction instanceof LookupSwitchInsnNode lookup) {
                    branches(out, frames[i], lookup.keys, lookup.labels, lookup.dflt);
                } else {
                    out.add(new Edge(i + 1, null));
                }
                // Runs after the edges are built so that successors receive the frame with the
                // operands consumed.
                through.execute(instruction, tracer);
            }

            edges.set(i, out);
            for (Edge edge : out) {
                int target = edge.target();
                // Targets outside the instruction list, such as a fall-through past the last node,
                // get no frame.
                if (target < 0 || target >= count) continue;
                // On the first visit the target copies the state; later visits merge through the
                // Tracer and requeue only when the merge changed something.
                if (frames[target] == null) {
                    frames[target] = new Frame<>(through);
                    pending.set(target);
                } else if (frames[target].merge(through, tracer)) {
                    pending.set(target);
                }
            }
        }
    }

    /** 스위치: 선택값이 mode 상수면 그 갈래 하나, 그 외엔 전 갈래(+기본). */
    private void branches(List<Edge> out, Frame<Sym> frame, List<Integer> keys, List<LabelNode> labels, LabelNode defaultLabel) {
        // The switch value is on top of the stack; casts are stripped so a converted mode constant
        // still matches.
        Sym selector = plain(frame.getStack(frame.getStackSize() - 1));
        // Only a "mode" constant selects a case. For example, mode 2 with keys [0, 1, 2] keeps
        // just labels.get(2), and a key not listed keeps only the default.
        if (selector instanceof Const code && "mode".equals(code.source()) && code.value() instanceof Integer mode) {
            int index = keys.indexOf(mode);
            out.add(new Edge(method.instructions.indexOf(index < 0 ? defaultLabel : labels.get(index)), null));
            return;
        }
        // Each case edge records selector == key, so cases that share a label give separate edges
        // with different tests.
        for (int i = 0; i < keys.size(); i++) {
            out.add(new Edge(method.instructions.indexOf(labels.get(i)),
                    new Test(selector, "==", new Const(keys.get(i), null, 1))));
        }
        // The default edge's condition cannot be expressed as one test, so it is marked "unknown",
        // which decide never folds.
        out.add(new Edge(method.instructions.indexOf(defaultLabel), new Test(selector, "unknown", null)));
    }

    private static Test test(Frame<Sym> frame, int opcode) {
        int top = frame.getStackSize();
        // The top of the stack is the right operand for two-operand jumps and the only operand for
        // one-operand jumps.
        Sym right = frame.getStack(top - 1);
        // IFEQ to IFLE are consecutive opcodes, so the offset picks ==, !=, <, >=, >, <= in that
        // order.
        if (opcode >= Opcodes.IFEQ && opcode <= Opcodes.IFLE) {
            String op = switch (opcode - Opcodes.IFEQ) {
                case 0 -> "==";
                case 1 -> "!=";
                case 2 -> "<";
                case 3 -> ">=";
                case 4 -> ">";
                default -> "<=";
            };
            // Rebuilds the source comparison behind LCMP/FCMPx/DCMPx. For example, double a < b
            // compiled as DCMPG then IFGE becomes Test(a, ">=", b) on the jump edge.
            if (plain(right) instanceof Op compare && compare.op().equals("cmp")) return new Test(compare.left(), op, compare.right());
            // A jump on zero is read as a boolean false test, and a jump on nonzero just below as
            // true.
            if (opcode == Opcodes.IFEQ) return new Test(right, "false", null);
            if (opcode == Opcodes.IFNE) return new Test(right, "true", null);
            // The remaining single-operand jumps compare the value against literal 0.
            return new Test(right, op, new Const(0, null, 1));
        }
        if (opcode >= Opcodes.IF_ICMPEQ && opcode <= Opcodes.IF_ACMPNE) {
            // The IF_ACMP pair is aligned to offset 0 and 1, so it maps to == and !=.
            int offset = opcode >= Opcodes.IF_ACMPEQ ? opcode - Opcodes.IF_ACMPEQ : opcode - Opcodes.IF_ICMPEQ;
            String op = switch (offset) {
                case 0 -> "==";
                case 1 -> "!=";
                case 2 -> "<";
                case 3 -> ">=";
                case 4 -> ">";
                default -> "<=";
            };
            // The left operand sits one below the top of the stack.
            return new Test(frame.getStack(top - 2), op, right);
        }
        // What remains is IFNULL or IFNONNULL, which jump when the reference is null or non-null.
        return new Test(right, opcode == Opcodes.IFNULL ? "null" : "nonnull", null);
    }

    /**
     * 탐색 중인 탤런트가 자기 자신에게 isMastered를 묻나 — 수신자나 인자 중 하나가 instance 인자면 참.
     */
    static boolean asksOwnMastery(Sym value) {
        // Casts are stripped from the call, its receiver and each argument, so a converted
        // "instance" still counts.
        if (plain(value) instanceof Call call && call.name().equals("isMastered")) {
            if (call.receiver() != null && plain(call.receiver()) instanceof Arg arg && arg.name().equals("instance")) return true;
            return call.args().stream().anyMatch(a -> plain(a) instanceof Arg arg && arg.name().equals("instance"));
        }
        return false;
    }

    /**
     * Returns whether the jump is taken, or null when the test cannot be settled here.
     */
    private Boolean decide(Test test) {
        // 숙련 분기: 결과를 가정에서 받는다 — true/false와 직접 이어질 때만
        if (asksOwnMastery(test.left()) && (test.op().equals("true") || test.op().equals("false"))) {
            // The result is whether the jump happens. With mastered true, IFNE ("true") jumps and
            // IFEQ ("false") falls through.
            return assumption.mastered() == test.op().equals("true");
        }
        // Only literal and "mode" constants fold, so constants carrying a static-field or config
        // source keep both branches open.
        Double value = fixed(test.left());
        if (value == null) return null;
        // Booleans arrive as Integer 0 or 1 from ICONST, so "true" means nonzero.
        if (test.op().equals("true")) return value != 0;
        if (test.op().equals("false")) return value == 0;
        // The null and nonnull ops have no right side and are never folded past this point.
        if (test.right() == null) return null;
        Double other = fixed(test.right());
        if (other == null) return null;
        // Uses Double.compare ordering. For example, Const 3 < Const 5 gives order -1, so "<"
        // yields true.
        int order = Double.compare(value, other);
        return switch (test.op()) {
            case "==" -> order == 0;
            case "!=" -> order != 0;
            case "<" -> order < 0;
            case ">=" -> order >= 0;
            case ">" -> order > 0;
            case "<=" -> order <= 0;
            // "unknown" and anything else not listed stays undecided.
            default -> null;
        };
    }

    private static Double fixed(Sym value) {
        if (plain(value) instanceof Const constant && (constant.source() == null || constant.source().equals("mode")) && constant.value() instanceof Number number) return number.doubleValue();
        return null;
    }

    private void findDependences() {
        int count = method.instructions.size();
        // Index count is a virtual exit node that every return, throw and run-off-the-end path
        // reaches.
        int exit = count;
        List<List<Integer>> predecessors = new ArrayList<>();
        for (int i = 0; i <= count; i++) {
            predecessors.add(new ArrayList<>());
            if (i < count) dependences.add(new ArrayList<>());
        }
        for (int i = 0; i < count; i++) {
            if (frames[i] == null) continue;
            // Instructions with no outgoing edges feed the virtual exit.
            if (edges.get(i).isEmpty()) predecessors.get(exit).add(i);
            for (Edge edge : edges.get(i)) if (edge.target() < count) predecessors.get(edge.target()).add(i);
        }

        // 출구에서 역방향 DFS로 순서를 매기고, 후위 지배자(postdom)를 반복 계산한다.
        int[] order = new int[count + 1];
        Arrays.fill(order, -1);
        List<Integer> nodeAt = new ArrayList<>();
        boolean[] visited = new boolean[count + 1];
        List<int[]> stack = new ArrayList<>();
        stack.add(new int[]{exit, 0});
        visited[exit] = true;
        while (!stack.isEmpty()) {
            int[] top = stack.get(stack.size() - 1);
            if (top[1] < predecessors.get(top[0]).size()) {
                int node = predecessors.get(top[0]).get(top[1]++);
                if (!visited[node]) { visited[node] = true; stack.add(new int[]{node, 0}); }
            } else {
                nodeAt.add(0, top[0]);
                stack.remove(stack.size() - 1);
            }
        }
        for (int i = 0; i < nodeAt.size(); i++) order[nodeAt.get(i)] = i;

        // -1 means not yet known; the exit post-dominates itself.
        int[] postdom = new int[count + 1];
        Arrays.fill(postdom, -1);
        postdom[exit] = exit;
        boolean changed = true;
        // Iterates to a fixed point, with at most 50 rounds.
        for (int round = 0; changed && round < 50; round++) {
            changed = false;
            for (int node : nodeAt) {
                if (node == exit) continue;
                int merged = -1;
                if (edges.get(node).isEmpty()) merged = exit;
                for (Edge edge : edges.get(node)) {
                    // Edges pointing at or past count stand for the exit.
                    int successor = Math.min(edge.target(), exit);
                    // Successors without a result yet are skipped this round and picked up in a
                    // later one.
                    if (postdom[successor] < 0) continue;
                    merged = merged < 0 ? successor : meet(merged, successor, postdom, order);
                }
                if (merged >= 0 && postdom[node] != merged) { postdom[node] = merged; changed = true; }
            }
        }

        // Only instructions with two or more edges can decide anything, so folded jumps and mode
        // switches add no dependences.
        for (int branch = 0; branch < count; branch++) {
            if (frames[branch] == null || edges.get(branch).size() < 2) continue;
            for (Edge edge : edges.get(branch)) {
                int position = edge.target();
                // postdom 체인이 분기의 후위 지배자에 닿지 않고 순환하면 count번 뒤에 멈춘다.
                int guard = 0;
                // Walks the post-dominator chain from each edge target up to the branch's own
                // post-dominator, and each node passed depends on the branch through that edge. It
                // stops at -1, at the exit, or after count + 1 steps.
                while (position >= 0 && position < count && position != postdom[branch] && guard++ <= count) {
                    if (edge.test() != null) dependences.get(position).add(new Dependence(branch, edge.test()));
                    position = postdom[position];
                }
            }
        }
    }

    /**
     * Intersection of two post-dominator chains: whichever node has the larger order steps to its
     * post-dominator until both meet, with a step guard against runaway chains.
     */
    private static int meet(int left, int right, int[] postdom, int[] order) {
        int guard = 0;
        // A larger order means farther from the exit in reverse postorder, so that side climbs
        // first.
        while (left != right && guard++ < 100000) {
            if (order[left] > order[right]) left = postdom[left];
            else right = postdom[right];
        }
        return left;
    }

    /** 이 명령이 돌게 되는 판단의 묶음들(각 묶음 = 이 명령까지 오는 길 중 하나에 박힌 판단들). */
    List<List<Test>> ways(int index) {
        return ways(index, new LinkedHashSet<>());
    }

    /**
     * onPath holds the instructions on the current recursion chain, and results are stored in the
     * ways map so repeated queries reuse the same list.
     */
    private List<List<Test>> ways(int index, Set<Integer> onPath) {
        List<List<Test>> cached = ways.get(index);
        if (cached != null) return cached;
        onPath.add(index);
        List<List<Test>> result = new ArrayList<>();
        for (Dependence dependence : dependences.get(index)) {
            if (onPath.contains(dependence.branch())) continue; // 루프 내부 명령 — 해당 백엣지 판단은 없다(보수적)
            List<List<Test>> parents = ways(dependence.branch(), onPath);
            for (List<Test> parent : parents) {
                // Stops adding once MAX_WAYS alternatives exist, including for later dependences.
                if (result.size() >= MAX_WAYS) break;
                List<Test> combined = new ArrayList<>(parent);
                combined.add(dependence.test());
                result.add(combined);
            }
        }
        onPath.remove(index);
        // An empty list stands for no conditions, including when every dependence was skipped as
        // part of a loop.
        if (result.isEmpty()) result.add(List.of());
        ways.put(index, result);
        return result;
    }

    /**
     * ASM interpreter that produces Sym values for Frame.execute and merge; loader is used to
     * resolve static field values.
     */
    private static final class Tracer extends Interpreter<Sym> {
        private final ClassLoader loader;
        /** NEW 명령마다 하나의 Built — DUP로 복사돼도 같은 객체라 <init>의 인자가 양쪽에 보인다. */
        private final Map<AbstractInsnNode, Built> built = new IdentityHashMap<>();

        private Tracer(ClassLoader loader) {
            super(Opcodes.ASM9);
            this.loader = loader;
        }

        /**
         * ASM asks with VOID for no value, and with null for an empty slot, which is treated as
         * one slot; long and double get width 2.
         */
        @Override public Sym newValue(Type type) { return type == Type.VOID_TYPE ? null : new Other(type == null ? 1 : type.getSize()); }

        @Override
        public Sym newOperation(AbstractInsnNode instruction) {
            int opcode = instruction.getOpcode();
            if (opcode == Opcodes.ACONST_NULL) return new Const(null, null, 1);
            // ICONST_M1 to ICONST_5 are consecutive, so the offset from ICONST_0 yields -1 to 5.
            if (opcode >= Opcodes.ICONST_M1 && opcode <= Opcodes.ICONST_5) return new Const(opcode - Opcodes.ICONST_0, null, 1);
            if (opcode == Opcodes.LCONST_0 || opcode == Opcodes.LCONST_1) return new Const((long) (opcode - Opcodes.LCONST_0), null, 2);
            if (opcode >= Opcodes.FCONST_0 && opcode <= Opcodes.FCONST_2) return new Const((float) (opcode - Opcodes.FCONST_0), null, 1);
            if (opcode == Opcodes.DCONST_0 || opcode == Opcodes.DCONST_1) return new Const((double) (opcode - Opcodes.DCONST_0), null, 2);
            if (instruction instanceof IntInsnNode number) return new Const(number.operand, null, 1);
            // LDC constants of any kind become literals, with Long and Double taking two slots.
            if (instruction instanceof LdcInsnNode constant) return new Const(constant.cst, null, constant.cst instanceof Long || constant.cst instanceof Double ? 2 : 1);
            if (instruction instanceof FieldInsnNode field) {
                int size = Type.getType(field.desc).getSize();
                // In this method a field instruction is GETSTATIC. For example, owner
                // a/b/Outer$Inner with field X gives the name Outer.Inner.X.
                String name = field.owner.substring(field.owner.lastIndexOf('/') + 1).replace('$', '.') + "." + field.name;
                // 정적 필드 — RuleReader가 값을 읽어 주면 출처 이름을 단 상수로 둔다.
                RuleReader.Val value = RuleReader.staticValue(loader, field.owner, field.name, name);
                if (value instanceof RuleReader.Known known) return new Const(known.value(), name, size);
                // An unresolved static becomes a member of an unknown owner.
                return new Member(field.name, new Other(1), size, 1);
            }
            if (instruction instanceof TypeInsnNode type && opcode == Opcodes.NEW) return built.computeIfAbsent(instruction, ignored -> new Built(type.desc));
            return new Other(1);
        }

        /**
         * Loads, stores and DUPs keep the same object, so identity-based Built values survive
         * copying.
         */
        @Override public Sym copyOperation(AbstractInsnNode instruction, Sym value) { return value; }

        @Override
        public Sym unaryOperation(AbstractInsnNode instruction, Sym value) {
            int opcode = instruction.getOpcode();
            // INEG to DNEG become multiplication by Integer -1, keeping the operand's width.
            if (opcode >= Opcodes.INEG && opcode <= Opcodes.DNEG) return operation("*", value, new Const(-1, null, 1), value.getSize());
            if (instruction instanceof IincInsnNode increase) return operation("+", value, new Const(increase.incr, null, 1), 1);
            if (opcode >= Opcodes.I2L && opcode <= Opcodes.I2S) {
                // Conversions that produce a long or double take two slots.
                int size = opcode == Opcodes.I2L || opcode == Opcodes.I2D || opcode == Opcodes.L2D || opcode == Opcodes.F2L || opcode == Opcodes.F2D || opcode == Opcodes.D2L ? 2 : 1;
                return value.depth() >= MAX_DEPTH ? new Other(size) : new Cast(value, size, value.depth() + 1);
            }
            // CHECKCAST leaves the symbolic value unchanged.
            if (opcode == Opcodes.CHECKCAST) return value;
            if (instruction instanceof TypeInsnNode type && opcode == Opcodes.INSTANCEOF) return new Check(value, type.desc);
            if (instruction instanceof FieldInsnNode field && opcode == Opcodes.GETFIELD) {
                int size = Type.getType(field.desc).getSize();
                // 설정 객체(.config. 패키지)의 필드 — 리플렉션으로 실제 값을 읽어 상수로 만든다.
                if (plain(value) instanceof Const constant && constant.value() != null && constant.value().getClass().getName().contains(".config.")) {
                    Object fieldValue = readField(constant.value(), field.name);
                    // A null field value falls back to a symbolic member read.
                    if (fieldValue != null) return new Const(fieldValue, constant.source() + "." + field.name, size);
                }
                return member(field.name, value, size);
            }
            if (opcode == Opcodes.ARRAYLENGTH) return member("length", value, 1);
            // Other one-operand instructions, such as NEWARRAY, PUTSTATIC or conditional jumps,
            // give an unknown value, and ASM ignores it for the ones that push nothing.
            return new Other(1);
        }

        @Override
        public Sym binaryOperation(AbstractInsnNode instruction, Sym left, Sym right) {
            int opcode = instruction.getOpcode();
            if (opcode >= Opcodes.IALOAD && opcode <= Opcodes.SALOAD) return member("element", left, opcode == Opcodes.LALOAD || opcode == Opcodes.DALOAD ? 2 : 1);
            if (opcode >= Opcodes.IADD && opcode <= Opcodes.DREM) {
                // Arithmetic opcodes come in groups of four (I, L, F, D). For example, DMUL sits
                // 11 after IADD, so 11 / 4 = 2 gives "*" and 11 % 4 = 3 gives width 2.
                String op = switch ((opcode - Opcodes.IADD) / 4) {
                    case 0 -> "+";
                    case 1 -> "-";
                    case 2 -> "*";
                    case 3 -> "/";
                    default -> "%";
                };
                int kind = (opcode - Opcodes.IADD) % 4;
                int size = kind == 1 || kind == 3 ? 2 : 1; // L/D가 두 칸
                return operation(op, left, right, size);
            }
            // In the shift and bitwise range the long variants have odd opcodes, hence width 2.
            if (opcode >= Opcodes.ISHL && opcode <= Opcodes.LXOR) return new Other(opcode % 2 == 1 ? 2 : 1);
            // The three-way comparison result is kept as a "cmp" Op so that test can rebuild the
            // original comparison.
            if (opcode >= Opcodes.LCMP && opcode <= Opcodes.DCMPG) return operation("cmp", left, right, 1);
            return new Other(1);
        }

        /**
         * Array stores push nothing, so the returned value is not used.
         */
        @Override public Sym ternaryOperation(AbstractInsnNode instruction, Sym array, Sym index, Sym value) { return new Other(1); }

        @Override
        public Sym naryOperation(AbstractInsnNode instruction, List<? extends Sym> values) {
            if (instruction instanceof InvokeDynamicInsnNode dynamic) {
                // 부트스트랩 인자 1번이 핸들이면 람다로 기록한다. 그 외(문자열 연결 등)는 불투명.
                if (dynamic.bsmArgs.length > 1 && dynamic.bsmArgs[1] instanceof Handle handle) return new Lambda(handle, List.copyOf(values));
                // Void descriptors have size 0, so the width is never below 1.
                return new Other(Math.max(1, org.objectweb.asm.Type.getReturnType(dynamic.desc).getSize()));
            }
            if (instruction instanceof MethodInsnNode call) {
                boolean isStatic = call.getOpcode() == Opcodes.INVOKESTATIC;
                Sym receiver = isStatic ? null : values.get(0);
                // For instance calls the first operand is the receiver and the rest are the
                // arguments.
                List<Sym> arguments = List.copyOf(values.subList(isStatic ? 0 : 1, values.size()));
                if (call.name.equals("<init>")) {
                    // Because DUP keeps the same Built, the copy left on the stack after <init>
                    // sees the arguments too.
                    if (receiver instanceof Built object) object.args = arguments;
                    return null; // <init>는 값을 내지 않는다
                }
                Type returned = Type.getReturnType(call.desc);
                if (returned.getSort() == Type.VOID) return null;

                // 등록 공급자의 get() — 이미 등록된 값을 읽어 같은 출처의 상수로 둔다.
                if (call.name.equals("get") && arguments.isEmpty() && receiver != null && plain(receiver) instanceof Const constant && constant.value() instanceof RegistrySupplier<?> supplier) {
                    try { return new Const(supplier.get(), constant.source(), 1); } catch (Exception | LinkageError ignored) {}
                }
                if (call.owner.startsWith("java/lang/")) {
                    // Boxing valueOf passes the primitive value through (as a Cast when the widths
                    // differ), and unboxing xxxValue becomes a Cast that plain() strips.
                    if (call.name.equals("valueOf") && isStatic && arguments.size() == 1) return arguments.get(0).getSize() == returned.getSize() ? arguments.get(0) : new Cast(arguments.get(0), returned.getSize(), arguments.get(0).depth() + 1);
                    if (call.name.endsWith("Value") && arguments.isEmpty() && receiver != null) return new Cast(receiver, returned.getSize(), receiver.depth() + 1);
                }
                // Nesting is one more than the deepest of receiver and arguments; past MAX_DEPTH
                // the call becomes an unknown of the return width.
                int depth = receiver == null ? 1 : receiver.depth() + 1;
                for (Sym argument : arguments) depth = Math.max(depth, argument.depth() + 1);
                if (depth > MAX_DEPTH) return new Other(returned.getSize());
                return new Call(call.owner, call.name, call.desc, call.getOpcode(), receiver, arguments, returned.getSize(), depth);
            }
            return new Other(1);
        }

        /**
         * Return values need no checks in this analysis.
         */
        @Override public void returnOperation(AbstractInsnNode instruction, Sym value, Sym expected) {}

        @Override
        public Sym merge(Sym left, Sym right) {
            // Records compare by structure and Built by identity, so an unchanged slot merges to
            // itself.
            if (left.equals(right)) return left;
            // A width mismatch cannot be merged, so the slot becomes one unknown slot, keeping
            // left when it is already Other(1).
            if (left.getSize() != right.getSize()) return left instanceof Other && left.getSize() == 1 ? left : new Other(1);
            // An unknown on either side absorbs the other value.
            if (left instanceof Other) return left;
            if (right instanceof Other) return right;
            // Existing choices are flattened so merges never nest Choice inside Choice.
            Set<Sym> options = new LinkedHashSet<>(left instanceof Choice choice ? choice.options() : List.of(left));
            int before = options.size();
            options.addAll(right instanceof Choice choice ? choice.options() : List.of(right));
            // Returning the same left object lets Frame.merge report no change, which ends
            // requeuing at loop heads.
            if (options.size() == before && left instanceof Choice) return left; // 새 선택지가 없으면 그대로(수렴)
            int depth = 1;
            for (Sym option : options) depth = Math.max(depth, option.depth() + 1);
            // For example, Const 1 merged into Choice[2, 3, 4] gives four options and is kept,
            // while one more option turns the slot into Other.
            if (options.size() > MAX_OPTIONS || depth > MAX_DEPTH) return new Other(left.getSize());
            return new Choice(List.copyOf(options), left.getSize(), depth);
        }

        private static Sym member(String name, Sym of, int size) {
            // The member is one level deeper than its owner, and an owner already at MAX_DEPTH
            // gives an unknown.
            return of.depth() >= MAX_DEPTH ? new Other(size) : new Member(name, of, size, of.depth() + 1);
        }

        private static Sym operation(String op, Sym left, Sym right, int size) {
            // Depth is one above the deeper operand.
            int depth = Math.max(left.depth(), right.depth()) + 1;
            return depth > MAX_DEPTH ? new Other(size) : new Op(op, left, right, size, depth);
        }

        /** 설정 객체의 필드를 이름으로 읽는다 — 상위 클래스까지 올라가며 찾는다. */
        private static Object readField(Object holder, String name) {
            // getDeclaredField only sees the class itself, so the loop climbs superclasses until
            // the field is found or Object has been passed.
            for (Class<?> type = holder.getClass(); type != null; type = type.getSuperclass()) {
                try {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    // setAccessible lets private config fields be read; if that or the read fails,
                    // the catch below returns null.
                    return field.get(holder);
                } catch (NoSuchFieldException ignored) {
                    // 상속된 필드 — 소유 클래스까지 올라간다
                } catch (Exception | LinkageError refused) {
                    return null; // 접근 불가 — 보수적으로 값 없음
                }
            }
            return null;
        }
    }
}
