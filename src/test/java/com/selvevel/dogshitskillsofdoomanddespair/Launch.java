package com.selvevel.dogshitskillsofdoomanddespair;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import launcher.Launcher;

/** A game started through the launcher in a folder: command lines in, printed (and logged) lines out. */
public final class Launch implements AutoCloseable {
    private static final Pattern COUNTS = Pattern.compile("fills (\\d+), gui vertices (\\d+), world vertices (\\d+)");

    private final PrintStream err = System.err;
    private final ByteArrayOutputStream logged = new ByteArrayOutputStream();
    public final Launcher.Session session;
    /** Every line printed since the start, the start's own lines first. */
    public final List<String> printed = new ArrayList<>();
    private boolean withoutSounds;

    private Launch(Path dir, String... clientConfig) throws Exception {
        if (clientConfig.length > 0) {
            Files.createDirectories(dir.resolve("config"));
            Files.write(dir.resolve("config/tensuranobuenoskills-client.toml"), List.of(clientConfig));
        }
        // The mod logs through slf4j-simple, which writes to the System.err of the moment.
        System.setErr(new PrintStream(new Tee(err, logged), true, StandardCharsets.UTF_8));
        try {
            session = Launcher.start(dir);
        } catch (Exception | Error e) {
            System.setErr(err);
            throw e;
        }
        printed.addAll(session.startOutput());
    }

    /** Starts the game in dir, with these lines (e.g. "hudEnabled = false") as the mod's client config. */
    public static Launch start(Path dir, String... clientConfig) throws Exception {
        return new Launch(dir, clientConfig);
    }

    /** Leaves the "[sound] ..." lines out of what run returns. */
    public Launch withoutSounds() {
        withoutSounds = true;
        return this;
    }

    /** Runs the lines in order; returns every line they printed. */
    public List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            List<String> printedNow = session.run(line);
            printed.addAll(printedNow);
            printedNow.stream().filter(l -> !withoutSounds || !l.startsWith("[sound]")).forEach(out::add);
        }
        return out;
    }

    /** Runs the lines n times over. */
    public List<String> repeat(int n, String... lines) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            out.addAll(run(lines));
        }
        return out;
    }

    /** Spawns a mob ("zombie", "wolf 100000") and returns its id. */
    public String spawn(String what) {
        return line(run("spawn " + what), "spawned ").replaceAll(".* id ", "");
    }

    /** One frame after the given lines. */
    public Frame frame(String... before) {
        run(before);
        return new Frame(run("frame"));
    }

    /** n frames, each a little over 0.1 s after the last (the longest step InventoryStage takes per frame). */
    public List<String> frames(int n) throws InterruptedException {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Thread.sleep(110);
            out.addAll(run("frame"));
        }
        return out;
    }

    /** Ticks until a printed line contains the text (the skill scan runs on its own thread); returns that line. */
    public String tickUntil(String text) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            for (String line : printed) {
                if (line.contains(text)) {
                    return line;
                }
            }
            run("tick");
            Thread.sleep(50);
        }
        return fail("never printed: " + text);
    }

    /** Frames until one contains the text; returns that frame. */
    public Frame frameUntil(String text) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            Frame frame = frame();
            if (frame.toString().contains(text)) {
                return frame;
            }
            run("tick");
            Thread.sleep(50);
        }
        return fail("no frame showed: " + text);
    }

    /** Log lines so far that contain the text. */
    public List<String> log(String text) {
        synchronized (logged) {
            return logged.toString(StandardCharsets.UTF_8).lines().filter(l -> l.contains(text)).toList();
        }
    }

    public static void assertHas(List<String> lines, String text) {
        assertTrue(lines.stream().anyMatch(line -> line.contains(text)), "no '" + text + "' in " + lines);
    }

    public static void assertLacks(List<String> lines, String text) {
        assertTrue(lines.stream().noneMatch(line -> line.contains(text)), "'" + text + "' in " + lines);
    }

    /** The first line starting with the prefix, or fails. */
    public static String line(List<String> lines, String prefix) {
        return lines.stream().filter(l -> l.startsWith(prefix)).findFirst()
                .orElseThrow(() -> new AssertionError("no line starting with '" + prefix + "' in " + lines));
    }

    /** The last line containing the text, or fails. */
    public static String last(List<String> lines, String text) {
        return lines.stream().filter(l -> l.contains(text)).reduce((a, b) -> b)
                .orElseThrow(() -> new AssertionError("no '" + text + "' in " + lines));
    }

    public Object server() throws Exception {
        return call(session.game(), "server");
    }

    public Object minecraft() throws Exception {
        return call(session.game(), "minecraft");
    }

    /** An online player by name. */
    public Object player(String name) throws Exception {
        return call(call(server(), "getPlayerList"), "getPlayerByName", name);
    }

    /** A static field of a class of the running game (the launcher's copy, with the mixins applied). */
    public Object field(String className, String name) throws Exception {
        for (Class<?> type = session.classLoader().loadClass(className); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    field.setAccessible(true);
                    return field.get(null);
                }
            }
        }
        throw new NoSuchFieldException(className + "." + name);
    }

    /** A new object of a class of the running game, by its constructor taking these arguments. */
    public Object construct(String className, Object... args) throws Exception {
        for (var constructor : session.classLoader().loadClass(className).getConstructors()) {
            if (constructor.getParameterCount() == args.length) {
                return constructor.newInstance(args);
            }
        }
        throw new NoSuchMethodException(className + " constructor");
    }

    /** Calls a method by name (public or not) on an object or, given a class name, statically. */
    public Object call(Object target, String name, Object... args) throws Exception {
        boolean isStatic = target instanceof String;
        Class<?> start = isStatic ? session.classLoader().loadClass((String) target) : target.getClass();
        List<Method> methods = new ArrayList<>(Arrays.asList(start.getMethods()));
        for (Class<?> type = start; type != null; type = type.getSuperclass()) {
            methods.addAll(Arrays.asList(type.getDeclaredMethods()));
        }
        for (Method method : methods) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && method.trySetAccessible()) {
                try {
                    return method.invoke(isStatic ? null : target, args);
                } catch (IllegalArgumentException overloaded) {
                    // another method of that name takes these arguments
                }
            }
        }
        throw new NoSuchMethodException(start.getName() + "." + name + " " + Arrays.toString(args));
    }

    @Override
    public void close() throws InterruptedException {
        try {
            session.close();
            // The skill scan writes its report on a thread of its own: let it finish before the folder goes.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("Tensura addon skill scan")) {
                    thread.join(10_000);
                }
            }
        } finally {
            System.setErr(err);
        }
    }

    /** The lines a frame printed. */
    public record Frame(List<String> lines) {
        /** The texts drawn, in order. */
        public List<String> texts() {
            return lines.stream().filter(l -> l.startsWith("text ")).map(l -> l.substring(5)).toList();
        }

        public String camera() {
            return line(lines, "camera ");
        }

        public long fills() {
            return count(1);
        }

        public long guiVertices() {
            return count(2);
        }

        public long worldVertices() {
            return count(3);
        }

        private long count(int group) {
            for (String line : lines) {
                Matcher m = COUNTS.matcher(line);
                if (m.matches()) {
                    return Long.parseLong(m.group(group));
                }
            }
            throw new AssertionError("no counts in " + lines);
        }

        /** The lines joined by new lines. */
        @Override
        public String toString() {
            return String.join("\n", lines);
        }
    }

    private static final class Tee extends OutputStream {
        private final OutputStream a;
        private final ByteArrayOutputStream b;

        Tee(OutputStream a, ByteArrayOutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int x) {
            try {
                a.write(x);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            synchronized (b) {
                b.write(x);
            }
        }
    }
}
