/*
 * Client-side wiring, called once from the mod constructor. It registers the client config and its
 * settings screen, adds three GUI layers and two key mappings on the mod bus, and subscribes to
 * game-bus events. Those subscriptions give ClientVfx, ScreenCinema, ScreenOverlay, SkillHud,
 * InventoryStage and SkillScanRunner their render hooks, per-tick updates and login and logout
 * calls. Event priorities fix the order of listeners that share an event, and the logout listener
 * calls a clear or forget method on each of those six components.
 */
package com.selvevel.dogshitskillsofdoomanddespair.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.selvevel.dogshitskillsofdoomanddespair.client.vfx.ClientVfx;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

/** Client-only wiring: config, GUI layers, key mappings and event listeners. */
public final class ClientSetup {

    /**
     * Bound to J by default. Presses are drained in the client tick listener inside init.
     */
    public static final KeyMapping CODEX_KEY = new KeyMapping(
            "key.tensuranobuenoskills.codex",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_J,
            "key.categories.tensuranobuenoskills");

    /**
     * Starts unbound through InputConstants.UNKNOWN. Until a player assigns a key, the settings
     * screen is reached through the mod-list config factory registered in init.
     */
    public static final KeyMapping SETTINGS_KEY = new KeyMapping(
            "key.tensuranobuenoskills.settings",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            "key.categories.tensuranobuenoskills");

    private ClientSetup() {
    }

    public static void init(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        // The mod-list factory passes its parent screen to SettingsScreen, whereas the settings
        // key path passes null.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (mod, parent) -> new SettingsScreen(parent));

        modBus.addListener((RegisterGuiLayersEvent e) -> {
            // cinema below every layer, the HUD and overlay above them
            e.registerBelowAll(ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "skill_cinema"),
                    ScreenCinema::render);
            e.registerAboveAll(ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "skill_hud"),
                    SkillHud::render);
            e.registerAboveAll(ResourceLocation.fromNamespaceAndPath("tensuranobuenoskills", "skill_overlay"),
                    ScreenOverlay::render);
        });
        modBus.addListener((RegisterKeyMappingsEvent e) -> {
            e.register(CODEX_KEY);
            e.register(SETTINGS_KEY);
        });

        // Both calls share one listener, so on every level stage the cinema capture runs before
        // the world VFX render.
        NeoForge.EVENT_BUS.addListener((RenderLevelStageEvent e) -> {
            ScreenCinema.capture(e);
            ClientVfx.render(e);
        });
        NeoForge.EVENT_BUS.addListener((ViewportEvent.ComputeFov e) -> ScreenCinema.punch(e));
        // HIGH priority makes InventoryStage.aim run before the default-priority shake listener on
        // the same event, so shake is applied after the inventory aim.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH, (ViewportEvent.ComputeCameraAngles e) -> {
            InventoryStage.aim(e);
        });
        NeoForge.EVENT_BUS.addListener((ViewportEvent.ComputeCameraAngles e) -> {
            ClientVfx.shakeCamera(e);
        });
        NeoForge.EVENT_BUS.addListener((RenderFrameEvent.Pre e) -> InventoryStage.frame());
        // LOWEST priority puts begin and end after other listeners on screen render pre and post,
        // bracketing the screen draw.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST,
                (ScreenEvent.Render.Pre e) -> InventoryStage.begin(e));
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST,
                (ScreenEvent.Render.Post e) -> InventoryStage.end(e));
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST,
                (RenderTooltipEvent.Pre e) -> InventoryStage.holdTooltip(e));
        // At HIGH priority, blurWorld runs ahead of the default-priority capture and VFX listener
        // on each level stage.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGH,
                (RenderLevelStageEvent e) -> InventoryStage.blurWorld(e));
        // HIGHEST before and LOWEST after make these the outermost pair around GUI rendering.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST,
                (RenderGuiEvent.Pre e) -> InventoryStage.beforeHud(e.getGuiGraphics()));
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST,
                (RenderGuiEvent.Post e) -> InventoryStage.afterHud(e));
        NeoForge.EVENT_BUS.addListener((ContainerScreenEvent.Render.Background e) -> InventoryStage.darken(e));
        NeoForge.EVENT_BUS.addListener((RenderHandEvent e) -> InventoryStage.hideHand(e));

        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post e) -> {
            Minecraft mc = Minecraft.getInstance();
            // Effect ticks stop while the game is paused, but SkillScanRunner and key polling keep
            // running.
            if (!mc.isPaused()) {
                ClientVfx.tick();
                ScreenOverlay.tick();
                ScreenCinema.tick();
            }
            SkillScanRunner.tick();
            // Every queued press is consumed. With two presses in one tick, the first opens the
            // codex and the second finds mc.screen set and does nothing.
            while (CODEX_KEY.consumeClick()) {
                if (mc.screen == null && mc.player != null) {
                    mc.setScreen(new SkillCodexScreen());
                }
            }
            while (SETTINGS_KEY.consumeClick()) {
                if (mc.screen == null && mc.player != null) {
                    mc.setScreen(new SettingsScreen(null));
                }
            }
        });
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn e) ->
                SkillScanRunner.start());
        // Leaving a world or server clears effect, overlay, cinema, HUD and inventory state and
        // forgets scan progress, before the next LoggingIn calls start() again.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> {
            ClientVfx.clear();
            ScreenOverlay.clear();
            ScreenCinema.clear();
            SkillHud.clear();
            InventoryStage.clear();
            SkillScanRunner.forget();
        });
    }
}
