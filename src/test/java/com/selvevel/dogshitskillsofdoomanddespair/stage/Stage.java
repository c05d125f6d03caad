package com.selvevel.dogshitskillsofdoomanddespair.stage;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import launcher.Launcher;

import org.junit.jupiter.api.Assumptions;

/** A launcher session for the stage tests: commands in, printed and logged lines out, and a few looks inside. */
final class Stage implements AutoCloseable {
    private final PrintStream err = System.err;
    private final ByteArrayOutputStream logged = new ByteArrayOutputStream();
    final Launcher.Session session;

    /** Starts the game in gameDir, with the client config lines (toml) written first when given. */
    Stage(Path gameDir, String... clientConfig) throws Exception {
        // The stage draws with real GL (a hidden GLFW window): run under xvfb-run.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run)");
        if (clientConfig.length > 0) {
            Path config = Files.createDirectories(gameDir.resolve("config"))
                    .resolve("tensuranobuenoskills-client.toml");
            Files.writeString(config, String.join("\n", clientConfig) + "\n");
        }
        // The mod logs through slf4j-simple, which writes to the System.err of the moment.
        System.setErr(new PrintStream(new Tee(err, logged), true, StandardCharsets.UTF_8));
        session = Launcher.start(gameDir);
    }

    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            out.addAll(session.run(line));
        }
        return out;
    }

    /** n frames, each a little over 0.1 s after the last, the longest step InventoryStage takes per frame. */
    List<String> frames(int n) throws InterruptedException {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Thread.sleep(110);
            out.addAll(session.run("frame"));
        }
        return out;
    }

    /** Log lines so far that contain the text. */
    List<String> log(String text) {
        return logged.toString(StandardCharsets.UTF_8).lines().filter(l -> l.contains(text)).toList();
    }

    /** A static field of a loaded class (the launcher's copy, with the mixins applied). */
    Object field(String className, String name) throws Exception {
        Field field = session.classLoader().loadClass(className).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Calls a method by name (public or not) on an object or, given a class name, statically. */
    Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof String className ? session.classLoader().loadClass(className)
                : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name + " " + Arrays.toString(args));
    }

    Object minecraft() throws Exception {
        return call(session.game(), "minecraft");
    }

    @Override
    public void close() {
        try {
            session.close();
        } finally {
            System.setErr(err);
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
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            synchronized (b) {
                b.write(x);
            }
        }
    }
}
