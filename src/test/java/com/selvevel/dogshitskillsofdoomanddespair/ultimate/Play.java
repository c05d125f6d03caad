package com.selvevel.dogshitskillsofdoomanddespair.ultimate;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

/** A game started through the launcher: commands in, printed lines out; a reflective call for the odd setup. */
final class Play implements AutoCloseable {
    private final Launcher.Session session;

    private Play(Launcher.Session session) {
        this.session = session;
    }

    static Play start(Path gameDir) throws Exception {
        return new Play(Launcher.start(gameDir));
    }

    /** Runs the commands in order; returns every line they printed. */
    List<String> run(String... commands) {
        List<String> lines = new ArrayList<>();
        for (String command : commands) {
            lines.addAll(session.run(command));
        }
        return lines;
    }

    /** Runs the commands n times over. */
    List<String> repeat(int n, String... commands) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            lines.addAll(run(commands));
        }
        return lines;
    }

    static void assertHas(List<String> lines, String text) {
        assertTrue(lines.stream().anyMatch(line -> line.contains(text)), "no '" + text + "' in " + lines);
    }

    static void assertLacks(List<String> lines, String text) {
        assertTrue(lines.stream().noneMatch(line -> line.contains(text)), "'" + text + "' in " + lines);
    }

    /** The id a spawn command printed. */
    static String spawned(List<String> lines) {
        return lines.stream().filter(l -> l.startsWith("spawned ")).findFirst().orElseThrow().replaceAll(".* id ", "");
    }

    /** A static method of a class of the running game. */
    Object callStatic(String className, String name, Object... args) throws Exception {
        return invoke(session.classLoader().loadClass(className), null, name, args);
    }

    /** A static field of a class of the running game. */
    Object field(String className, String name) throws Exception {
        return session.classLoader().loadClass(className).getField(name).get(null);
    }

    /** A new object of a class of the running game, by its constructor taking these arguments. */
    Object construct(String className, Object... args) throws Exception {
        for (var constructor : session.classLoader().loadClass(className).getConstructors()) {
            if (constructor.getParameterCount() == args.length) {
                return constructor.newInstance(args);
            }
        }
        throw new NoSuchMethodException(className + " constructor");
    }

    /** A public method of an object of the running game. */
    static Object call(Object target, String name, Object... args) throws Exception {
        return invoke(target.getClass(), target, name, args);
    }

    private static Object invoke(Class<?> type, Object target, String name, Object... args) throws Exception {
        for (Class<?> t = type; t != null; t = t.getSuperclass()) {
            for (Method method : t.getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length
                        && Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
                    try {
                        return method.invoke(target, args);
                    } catch (IllegalArgumentException overloaded) {
                        // another method of that name takes these arguments
                    }
                }
            }
        }
        throw new NoSuchMethodException(type + "." + name);
    }

    /** An entity of the overworld by its id. */
    Object entity(String id) throws Exception {
        return call(call(call(session.game(), "server"), "overworld"), "getEntity", Integer.parseInt(id));
    }

    /** An online player by name. */
    Object player(String name) throws Exception {
        Object players = call(call(session.game(), "server"), "getPlayerList");
        return call(players, "getPlayerByName", name);
    }

    @Override
    public void close() {
        session.close();
    }
}
