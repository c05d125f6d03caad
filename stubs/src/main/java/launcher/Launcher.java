// Launcher part (no stand-in): the entry point; sets up Mixin, loads the host child-first and drives it by name.
package launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    /** The one class of the loaded program the launcher knows, by name. */
    public static final String DRIVER = "host.Game";
    private static final Pattern MIXIN_CONFIG =
            Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"");
    private static boolean mixinReady;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
        Session session = start(gameDir);
        session.startOutput().forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!session.isClosed() && (line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty()) {
                continue;
            }
            try {
                session.run(line).forEach(System.out::println);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
                e.printStackTrace();
            }
            System.out.flush();
        }
        if (!session.isClosed()) {
            session.stop().forEach(System.out::println);
        }
        System.out.flush();
    }

    /** Starts the game in process: a fresh host class loader, the mod loaded and one player joined. */
    public static Session start(Path gameDir) throws Exception {
        setUpMixin();
        HostClassLoader loader = new HostClassLoader();
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            Class<?> driver = Class.forName(DRIVER, true, loader);
            Object game = driver.getConstructor(Path.class).newInstance(gameDir);
            return new Session(loader, game);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    /** Boots Mixin once per JVM with the mixin configs that the mods' neoforge.mods.toml name. */
    private static synchronized void setUpMixin() throws IOException {
        if (mixinReady) {
            return;
        }
        System.setProperty("mixin.service", HostMixinService.class.getName());
        // The event bus logs through log4j-api; without log4j-core it uses the API's own simple logger.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        HostMixinService service = (HostMixinService) MixinService.getService();
        service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        HostClassLoader.setTransformer(service.transformerFactory().createTransformer());
        mixinReady = true;
    }

    static List<String> mixinConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        Enumeration<URL> tomls = Launcher.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
        for (URL url : Collections.list(tomls)) {
            try (InputStream in = url.openStream()) {
                Matcher m = MIXIN_CONFIG.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (m.find()) {
                    configs.add(m.group(1));
                }
            }
        }
        return configs;
    }

    private static RuntimeException rethrow(InvocationTargetException e) throws Exception {
        Throwable cause = e.getCause();
        if (cause instanceof Exception ex) {
            throw ex;
        }
        if (cause instanceof Error err) {
            throw err;
        }
        throw e;
    }

    /** A running game: commands in, printed lines out. */
    public static final class Session implements AutoCloseable {
        private final ClassLoader loader;
        private final Object game;
        private final Method run;
        private final Method startOutput;
        private final Method isStopped;

        Session(ClassLoader loader, Object game) throws ReflectiveOperationException {
            this.loader = loader;
            this.game = game;
            Class<?> type = game.getClass();
            this.run = type.getMethod("run", String.class);
            this.startOutput = type.getMethod("startOutput");
            this.isStopped = type.getMethod("isStopped");
        }

        /** The class loader that holds the game, the stand-ins and the mod (with the mixins applied). */
        public ClassLoader classLoader() {
            return loader;
        }

        /** The driver object (host.Game), for tests that reach the game by reflection. */
        public Object game() {
            return game;
        }

        /** Lines printed while the game started (mod loading, the player joining). */
        @SuppressWarnings("unchecked")
        public List<String> startOutput() {
            return (List<String>) call(startOutput);
        }

        /** Runs one command line and returns the lines it printed. */
        @SuppressWarnings("unchecked")
        public List<String> run(String command) {
            return (List<String>) call(run, command);
        }

        public boolean isClosed() {
            return (Boolean) call(isStopped);
        }

        /** Stops the game (as `quit`) if it still runs; returns what it printed. */
        public List<String> stop() {
            return isClosed() ? List.of() : run("quit");
        }

        @Override
        public void close() {
            stop();
        }

        private Object call(Method method, Object... args) {
            Thread thread = Thread.currentThread();
            ClassLoader previous = thread.getContextClassLoader();
            thread.setContextClassLoader(loader);
            try {
                return method.invoke(game, args);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException re) {
                    throw re;
                }
                if (cause instanceof Error err) {
                    throw err;
                }
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } finally {
                thread.setContextClassLoader(previous);
            }
        }
    }
}
