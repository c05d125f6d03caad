// Stand-in for Minecraft's Util: clocks and small helpers.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

public final class Util {
    public static final long NANOS_PER_MILLI = 1000000L;

    private Util() {
    }

    /** A monotonic clock in milliseconds. */
    public static long getMillis() {
        return getNanos() / NANOS_PER_MILLI;
    }

    /** A monotonic clock in nanoseconds. */
    public static long getNanos() {
        return System.nanoTime();
    }

    public static long getEpochMillis() {
        return System.currentTimeMillis();
    }

    public static <T> T make(Supplier<T> factory) {
        return factory.get();
    }

    public static <T> T make(T value, Consumer<? super T> init) {
        init.accept(value);
        return value;
    }

    public static String makeDescriptionId(String type, net.minecraft.resources.ResourceLocation id) {
        return id == null ? type + ".unregistered_sadface" : type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
