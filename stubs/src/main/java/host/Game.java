// Launcher part (no stand-in): the game driver, loaded child-first; loads the mod as NeoForge does, runs server and client, reads commands.
package host;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.ClientboundChannel;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public class Game {
    public static final String PLAYER_NAME = "Dev";

    private final Path gameDir;
    private final List<String> out = new ArrayList<>();
    private final Map<String, Consumer<String[]>> commands = new HashMap<>();
    private final List<ModContainer> containers = new ArrayList<>();
    private final List<String> startOutput;
    private IEventBus modBus;
    private MinecraftServer server;
    private Minecraft minecraft;
    private ServerPlayer player;
    private boolean stopped;

    /** Starts everything: the mods, the client, the server, and one player who joins. */
    public Game(Path gameDir) throws Exception {
        this.gameDir = gameDir.toAbsolutePath().normalize();
        Consumer<String> sink = this::print;
        // Chat messages to the player and sounds in a level go to this launcher's output through
        // these static hooks. Minecraft's own ServerPlayer and ServerLevel have no such fields.
        ServerPlayer.MESSAGES = sink;
        ServerLevel.SOUNDS = sink;
        // The side is always the client, so only @Mod classes and subscribers marked for the
        // client or for both sides are loaded. A dedicated server is never run here.
        FMLEnvironment.dist = Dist.CLIENT;
        FMLPaths.setGameDir(this.gameDir);

        loadMods();
        startClient();
        setUpMods();
        startServer();
        join();
        SkillCommands.register(this);
        WorldCommands.register(this);
        ChatCommands.register(this);
        ClientCommands.register(this);
        InputCommands.register(this);
        PlayerCommands.register(this);
        startOutput = drain();
    }

    // ---- what the launcher calls -----------------------------------------------------------

    public List<String> startOutput() {
        return startOutput;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** Runs one command line; returns the lines it printed. */
    public List<String> run(String line) {
        String[] words = line.strip().split("\\s+");
        if (stopped) {
            print("the game has stopped");
            return drain();
        }
        switch (words[0]) {
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "quit" -> {
                stop();
                minecraft.getWindow().close();
            }
            default -> commands.getOrDefault(words[0].startsWith("/") ? "/" : words[0], w -> print("unknown command"))
                    .accept(words);
        }
        return drain();
    }

    /** Adds a command word; the action gets the words of the line, the word itself first. */
    public void command(String word, Consumer<String[]> action) {
        commands.put(word, action);
    }

    // ---- for tests that look inside -------------------------------------------------------

    public List<ModContainer> containers() {
        return List.copyOf(containers);
    }

    public MinecraftServer server() {
        return server;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    public ServerPlayer player() {
        return server.getPlayerList().getPlayer(player.getUUID()) instanceof ServerPlayer live ? live : player;
    }

    // ---- the start ---------------------------------------------------------------------------

    /** Finds the mods, constructs their @Mod classes (common first, then the client ones) and their subscribers. */
    private void loadMods() throws Exception {
        ClassLoader loader = Game.class.getClassLoader();
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        for (ModScan mod : ModScan.findMods(loader)) {
            ModContainer container = new ModContainer(mod.modId, mod.version);
            containers.add(container);
            List<ModScan.Found> order = new ArrayList<>();
            mod.mods.stream().filter(f -> f.dists().isEmpty()).forEach(order::add);
            mod.mods.stream().filter(f -> !f.dists().isEmpty() && f.onClient()).forEach(order::add);
            for (ModScan.Found found : order) {
                construct(Class.forName(found.className(), true, loader), container);
            }
            // Subscribers are registered whatever modid their annotation names. FML's own scan
            // registers only those whose modid matches the mod being loaded.
            for (ModScan.Found found : mod.subscribers) {
                if (found.onClient()) {
                    subscribe(Class.forName(found.className(), true, loader));
                }
            }
        }
    }

    /** Calls the constructor as FML does: its parameters are filled by type (mod bus, container, dist). */
    private void construct(Class<?> modClass, ModContainer container) throws Exception {
        Constructor<?>[] constructors = modClass.getConstructors();
        if (constructors.length != 1) {
            throw new IllegalStateException(modClass + " must have exactly one public constructor");
        }
        Constructor<?> constructor = constructors[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == IEventBus.class) {
                args[i] = modBus;
            } else if (types[i].isInstance(container)) {
                args[i] = container;
            } else if (types[i] == Dist.class) {
                args[i] = FMLEnvironment.dist;
            } else {
                throw new IllegalStateException(modClass + " asks for a " + types[i] + " in its constructor");
            }
        }
        try {
            constructor.newInstance(args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof Exception cause ? cause : e;
        }
    }

    /** Registers each static @SubscribeEvent method on the bus its event type belongs to. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void subscribe(Class<?> type) throws IllegalAccessException {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                throw new IllegalStateException(method + " must take one event");
            }
            Class<? extends Event> eventType = (Class<? extends Event>) method.getParameterTypes()[0];
            method.setAccessible(true);
            MethodHandle handle = MethodHandles.lookup().unreflect(method);
            Consumer<Event> listener = event -> {
                try {
                    handle.invoke(event);
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new IllegalStateException(t);
                }
            };
            // The bus is chosen by the event type alone, so any bus named on the annotation is not
            // read.
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            bus.addListener(annotation.priority(), annotation.receiveCanceled(), (Class) eventType, (Consumer) listener);
        }
    }

    /** The client: a Minecraft (with a hidden GL window when there is a display), the key mappings and GUI layers. */
    private void startClient() {
        String display = System.getenv("DISPLAY");
        minecraft = display == null || display.isBlank() ? Minecraft.create(gameDir.toFile(), PLAYER_NAME)
                : new Minecraft(gameDir.toFile(), new net.minecraft.client.User(PLAYER_NAME),
                        com.mojang.blaze3d.platform.Window.openHidden(Minecraft.DEFAULT_WIDTH,
                                Minecraft.DEFAULT_HEIGHT, "Minecraft"));
        RegisterKeyMappingsEvent keys = modBus.post(new RegisterKeyMappingsEvent());
        keys.getKeyMappings().forEach(minecraft.options::addKeyMapping);
        RegisterGuiLayersEvent layers = modBus.post(new RegisterGuiLayersEvent());
        for (RegisterGuiLayersEvent.Entry entry : layers.getLayers()) {
            minecraft.gui.getLayers().add(entry.id(), entry.layer());
        }
    }

    /** The mod-bus setup events after the client exists. */
    private void setUpMods() {
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLClientSetupEvent());
    }

    /** The integrated server: the world folder under the game directory, its commands. */
    private void startServer() {
        server = new MinecraftServer(gameDir.resolve("saves").resolve("world"));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    /** The first player joins as an operator (level 2); the client gets the same player and the level. */
    private void join() {
        GameProfile profile = new GameProfile(minecraft.getUser().getProfileId(), minecraft.getUser().getName());
        ServerLevel overworld = server.overworld();
        player = new ServerPlayer(server, overworld, profile);
        player.setPos(0.5, 0.0, 0.5);
        server.getPlayerList().op(profile, 2);
        server.getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));

        ClientLevel level = new ClientLevel(minecraft, overworld);
        LocalPlayer local = new LocalPlayer(minecraft, level, player);
        minecraft.level = level;
        minecraft.player = local;
        minecraft.setCameraEntity(local);
        ClientboundChannel.connect(player.getUUID());
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(local));
    }

    // ---- commands ----------------------------------------------------------------------------

    /** n game ticks: the server's, then the client's. */
    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Both sides tick one after the other on the calling thread. In the real game, the
            // integrated server runs on a thread of its own.
            server.tickServer();
            minecraft.tick();
        }
        print("ticked " + n);
    }

    /** Leaves the world and stops the server: LoggingOut, the player logs out, saving, stopped. */
    private void stop() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(minecraft.player));
        minecraft.setScreen(null);
        minecraft.player = null;
        minecraft.level = null;
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(online));
        }
        ClientboundChannel.disconnect();
        server.stopServer();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        stopped = true;
        print("stopped");
    }

    /** `restart`: stops, runs the step between (dropping what a new process would not have), starts on the same world. */
    void restart(Runnable between) {
        stop();
        between.run();
        startServer();
        join();
        stopped = false;
    }

    // ---- output ------------------------------------------------------------------------------

    public void print(String line) {
        out.add(line);
    }

    private List<String> drain() {
        List<String> lines = List.copyOf(out);
        out.clear();
        return lines;
    }
}
