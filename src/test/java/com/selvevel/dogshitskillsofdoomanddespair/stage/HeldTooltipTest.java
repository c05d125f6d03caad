package com.selvevel.dogshitskillsofdoomanddespair.stage;

import static com.selvevel.dogshitskillsofdoomanddespair.Launch.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.selvevel.dogshitskillsofdoomanddespair.Launch;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An item's tooltip is held back while the inventory is captured and drawn after it; flat, it is drawn as usual. */
class HeldTooltipTest {
    @Test
    void itemTooltipIsHeldBackWhileStagedAndDrawnAsUsualWhenFlat(@TempDir Path dir) throws Exception {
        // The stage draws with real GL (a hidden GLFW window): run under xvfb-run.
        assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run)");
        try (Launch s = Launch.start(dir.resolve("staged"))) {
            // Held back (cancelled) during the capture, then drawn once the capture is over.
            assertEquals(List.of("cancelled while capturing", "drawn"), tooltipOverHotbarSlot(s, true));
        }
        try (Launch s = Launch.start(dir.resolve("flat"), "cinematicInventory = false")) {
            assertEquals(List.of("drawn"), tooltipOverHotbarSlot(s, false));
        }
    }

    /**
     * Puts a summoned weapon in the first hotbar slot, opens the inventory, moves the mouse over the slot (where the
     * slab shows it when staged), checks that a frame draws the weapon's tooltip last, and returns how each item
     * tooltip of that frame went (its event cancelled or not, the inventory being captured or not).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> tooltipOverHotbarSlot(Launch s, boolean staged) throws Exception {
        String weapon = line(s.run("learn assassin_emiya me force", "press assassin_emiya 3", "tick"),
                "[actionbar] Weapon Master — ").replaceAll(".* — (\\S+) summoned.*", "$1");
        s.run("key inventory");
        s.frames(8);
        Object screen = s.minecraft().getClass().getField("screen").get(s.minecraft());
        double x = (int) s.call(screen, "getGuiLeft") + 16;
        double y = (int) s.call(screen, "getGuiTop") + 150;
        if (staged) {
            double[] shown = (double[]) s.call(s.field(InventoryStageTest.STAGE, "POSE"), "project", x, y, 0.0);
            x = shown[0];
            y = shown[1];
        }
        s.run("move " + x + " " + y);
        s.frames(2);

        List<String> tooltips = new ArrayList<>();
        IEventBus bus = (IEventBus) s.field("net.neoforged.neoforge.common.NeoForge", "EVENT_BUS");
        Class type = s.session.classLoader().loadClass("net.neoforged.neoforge.client.event.RenderTooltipEvent$Pre");
        bus.addListener(EventPriority.LOWEST, true, type, (Consumer<Event>) event -> {
            try {
                boolean capturing = (boolean) s.call(InventoryStageTest.STAGE, "capturing");
                tooltips.add((((ICancellableEvent) event).isCanceled() ? "cancelled" : "drawn")
                        + (capturing ? " while capturing" : ""));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        List<String> texts = s.frame().texts();
        assertEquals(weapon, texts.get(texts.size() - 1), texts.toString());
        return tooltips;
    }
}
