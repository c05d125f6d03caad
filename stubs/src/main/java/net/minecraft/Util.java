// Stand-in for Minecraft's Util: the monotonic clock.
package net.minecraft;

public final class Util {
    /** A monotonic clock in nanoseconds. */
    public static long getNanos() {
        return System.nanoTime();
    }
}
