// Launcher part (no stand-in): the launcher's frame command.
package host;

import com.mojang.blaze3d.vertex.Tesselator;

import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

final class ClientCommands {
    private ClientCommands() {
    }

    static void register(Game game) {
        game.command("frame", words -> frame(game));
    }

    /**
     * One client frame: RenderFrameEvent.Pre, the level (camera angles, FOV, level stages), the HUD between
     * RenderGuiEvent.Pre and Post, the open screen, RenderFrameEvent.Post. Prints the text drawn in order,
     * then the camera, and the counts of fills, GUI vertices (raw draws such as the cinema's) and world vertices.
     */
    private static void frame(Game game) {
        Minecraft minecraft = game.minecraft();
        DeltaTracker delta = minecraft.getTimer();
        float partialTick = delta.getGameTimeDeltaPartialTick(true);
        GuiGraphics.clearRecord();
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(delta));
        GameRenderer renderer = minecraft.gameRenderer;
        renderer.renderLevel(delta);
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
        long guiBefore = Tesselator.verticesWritten();
        if (minecraft.level != null && !minecraft.options.hideGui) {
            RenderGuiEvent.Pre pre = NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, delta));
            if (!pre.isCanceled()) {
                minecraft.renderGui(graphics, delta);
                NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, delta));
            }
        }
        minecraft.renderScreen(graphics, partialTick);
        graphics.flush();
        long guiVertices = Tesselator.verticesWritten() - guiBefore;
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(delta));

        for (String text : GuiGraphics.recordedText()) {
            game.print("text " + text);
        }
        Camera camera = renderer.getMainCamera();
        game.print(String.format(Locale.ROOT, "camera yaw %.2f pitch %.2f roll %.2f fov %.2f",
                camera.getYRot(), camera.getXRot(), renderer.lastRoll(), renderer.lastFov()));
        int fills = GuiGraphics.recordedCount(GuiGraphics.Kind.FILL) + GuiGraphics.recordedCount(GuiGraphics.Kind.GRADIENT);
        game.print("fills " + fills + ", gui vertices " + guiVertices + ", world vertices " + renderer.worldVertices());
    }
}
