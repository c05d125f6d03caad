/*
 * Reads this test class's own bytecode with ASM, picks out the boxed method and runs CodeFlow over
 * it. The long parameter is described as CodeFlow.Arg("value", 2), with the stated assumption. The
 * check is that the value on the stack at ARETURN is one slot wide yet still traces back plainly
 * to that argument, even after boxing.
 */
package com.selvevel.dogshitskillsofdoomanddespair.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/** How the scanner's flow analysis follows values through a method. */
class CodeFlowTest {

    /**
     * A long fills two local slots, and boxing turns it into a one-slot reference. The store into
     * a local makes the flow follow a store and a load before the return.
     */
    static Object boxed(long value) {
        Object box = Long.valueOf(value);
        return box;
    }

    @Test
    void aBoxedLongIsOneSlotAndStillTracesToItsArgument() throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = CodeFlowTest.class.getResourceAsStream("CodeFlowTest.class")) {
            new ClassReader(in).accept(node, 0);
        }
        // Fails if no method named boxed is found.
        MethodNode method = node.methods.stream().filter(m -> m.name.equals("boxed")).findFirst().orElseThrow();
        CodeFlow flow = CodeFlow.read(getClass().getClassLoader(), method, List.of(new CodeFlow.Arg("value", 2)),
                new CodeFlow.Assumption(false));
        int end = 0;
        while (method.instructions.get(end).getOpcode() != Opcodes.ARETURN) end++;
        CodeFlow.Sym returned = flow.frame(end).getStack(0);
        // A width of 1 shows the reference took the box's width, not the long's two slots.
        assertEquals(1, returned.getSize());
        assertEquals(new CodeFlow.Arg("value", 2), CodeFlow.plain(returned));
    }
}
