// Stand-in for Minecraft's client: the singleton game with options, font, window, GUI, input handlers, player, level and the open screen; ticks the client and opens screens.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.MainTarget;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");

    /** The window size the client starts with, in pixels. */
    public static final int DEFAULT_WIDTH = 854;
    public static final int DEFAULT_HEIGHT = 480;

    private static Minecraft instance;

    public final Options options;
    public final Font font;
    public final Gui gui;
    public final MouseHandler mouseHandler;
    public final KeyboardHandler keyboardHandler;
    public final GameRenderer gameRenderer;
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;

    private final User user;
    private final Window window;
    private final DeltaTracker.Timer timer;
    private final SoundManager soundManager = new SoundManager();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private ResourceManager resourceManager;
    private RenderTarget mainRenderTarget;
    private Entity cameraEntity;

    /** Where chat lines and commands the player sends from the chat screen go; the host replaces it. */
    public Consumer<String> chatSender = line -> {
    };

    /** Makes the client: the singleton from then on. */
    public Minecraft(File gameDirectory, User user, Window window) {
        this.user = user;
        this.window = window;
        this.options = new Options();
        this.window.setGuiScale(this.window.calculateScale(this.options.guiScale, false));
        this.font = new Font();
        this.gui = new Gui(this);
        this.mouseHandler = new MouseHandler(this);
        this.keyboardHandler = new KeyboardHandler(this);
        this.timer = new DeltaTracker.Timer();
        this.resourceManager = ResourceManager.fromClassLoader(Minecraft.class.getClassLoader());
        instance = this;
        this.gameRenderer = new GameRenderer(this);
        if (window.getWindow() != 0L) {
            this.mouseHandler.setup(window.getWindow());
            this.keyboardHandler.setup(window.getWindow());
        }
    }

    /** A client without a native window: 854 x 480 at GUI scale 2, an offline user of that name. */
    public static Minecraft create(File gameDirectory, String userName) {
        return new Minecraft(gameDirectory, new User(userName), new Window(DEFAULT_WIDTH, DEFAULT_HEIGHT));
    }

    public static Minecraft getInstance() {
        return instance;
    }

    // --- Parts --------------------------------------------------------------------------------

    public User getUser() {
        return this.user;
    }

    public Window getWindow() {
        return this.window;
    }

    /** The main framebuffer, made the first time it is asked for (a GL context must exist by then). */
    public RenderTarget getMainRenderTarget() {
        if (this.mainRenderTarget == null) {
            this.mainRenderTarget = new MainTarget(this.window.getWidth(), this.window.getHeight());
        }
        return this.mainRenderTarget;
    }

    public DeltaTracker.Timer getTimer() {
        return this.timer;
    }

    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return this.debugOverlay;
    }

    public ResourceManager getResourceManager() {
        return this.resourceManager;
    }

    public RenderBuffers renderBuffers() {
        return this.renderBuffers;
    }

    public Entity getCameraEntity() {
        return this.cameraEntity != null ? this.cameraEntity : this.player;
    }

    public void setCameraEntity(Entity entity) {
        this.cameraEntity = entity;
    }

    public boolean hasSingleplayerServer() {
        return true;
    }

    /** Single player pauses while a pausing screen is open. */
    public boolean isPaused() {
        return this.screen != null && this.screen.isPauseScreen() && hasSingleplayerServer();
    }

    // --- Screens ------------------------------------------------------------------------------

    /** Closes the open screen (its removed() runs) and opens the new one sized to the window (its init runs). */
    public void setScreen(Screen next) {
        Screen old = this.screen;
        if (old != null && next != old) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
            old.removed();
        }
        this.screen = next;
        if (next != null) {
            this.mouseHandler.releaseMouse();
            KeyMapping.releaseAll();
            next.added();
            next.init(this, this.window.getGuiScaledWidth(), this.window.getGuiScaledHeight());
        }
    }

    /** Sends a line typed into chat (a command when it starts with '/'). */
    public void sendChat(String line) {
        this.chatSender.accept(line);
    }

    // --- The client tick ----------------------------------------------------------------------

    /** One client tick: the tick events around the screen's tick, the HUD's and the game's key bindings. */
    public void tick() {
        // Payloads the server sent since the last tick are handled first, as a connection's queued packets are.
        net.neoforged.neoforge.network.ClientboundChannel.runClientTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (this.player != null) {
            this.player.clientTick();
        }
        if (this.screen != null) {
            this.screen.tick();
        }
        if (this.screen == null) {
            handleKeybinds();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    private void handleKeybinds() {
        while (this.options.keyTogglePerspective.consumeClick()) {
            this.options.setCameraType(this.options.getCameraType().cycle());
        }
        while (this.options.keyInventory.consumeClick()) {
            if (this.player != null && this.screen == null) {
                setScreen(this.player.isCreative() ? new CreativeModeInventoryScreen(this.player)
                        : new InventoryScreen(this.player));
            }
        }
        while (this.options.keyChat.consumeClick()) {
            if (this.screen == null) {
                setScreen(new ChatScreen(""));
            }
        }
        while (this.options.keyCommand.consumeClick()) {
            if (this.screen == null) {
                setScreen(new ChatScreen("/"));
            }
        }
    }

    // --- Pieces of a frame, for the renderer ---------------------------------------------------

    /** Draws the HUD layers. */
    public void renderGui(GuiGraphics graphics, DeltaTracker deltaTracker) {
        this.gui.render(graphics, deltaTracker);
    }

    /** Draws the open screen at the cursor, with the screen render events around it. */
    public void renderScreen(GuiGraphics graphics, float partialTick) {
        Screen open = this.screen;
        if (open == null) {
            return;
        }
        int mouseX = (int) (this.mouseHandler.xpos() * this.window.getGuiScaledWidth()
                / Math.max(1, this.window.getScreenWidth()));
        int mouseY = (int) (this.mouseHandler.ypos() * this.window.getGuiScaledHeight()
                / Math.max(1, this.window.getScreenHeight()));
        ScreenEvent.Render.Pre pre = new ScreenEvent.Render.Pre(open, graphics);
        NeoForge.EVENT_BUS.post(pre);
        if (!pre.isCanceled()) {
            open.render(graphics, mouseX, mouseY, partialTick);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(open, graphics));
        }
    }
}
