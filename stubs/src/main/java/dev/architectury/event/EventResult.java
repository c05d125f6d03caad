// Stand-in for Architectury's event result: pass, or interrupt with false.
package dev.architectury.event;

public final class EventResult {
    private static final EventResult PASS = new EventResult(false);
    private static final EventResult INTERRUPT_FALSE = new EventResult(true);

    private final boolean interrupt;

    private EventResult(boolean interrupt) {
        this.interrupt = interrupt;
    }

    public static EventResult pass() {
        return PASS;
    }

    public static EventResult interruptFalse() {
        return INTERRUPT_FALSE;
    }

    /** True when later listeners are skipped (anything but pass). */
    public boolean interruptsFurtherEvaluation() {
        return interrupt;
    }

    public boolean isFalse() {
        return interrupt;
    }

    @Override
    public String toString() {
        return interrupt ? "interrupt(false)" : "pass";
    }
}
