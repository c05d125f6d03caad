// Stand-in for Minecraft's 2D GUI drawing context: fills, gradients, text, blits, items and tooltips are recorded (kind, text, colour), clipped by scissors, not rasterised.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

public class GuiGraphics {

    /** What one recorded draw was. */
    public enum Kind {
        TEXT,
        FILL,
        GRADIENT,
        BLIT,
        TOOLTIP,
        WORLD_TEXT,
        ITEM
    }

    /** One recorded draw: its kind, its text (or texture id) and its colour. */
    public record Drawn(Kind kind, String text, int color) {
    }

    /** Every draw of every context, in order, until the launcher drains it. */
    private static final List<Drawn> LOG = new ArrayList<>();

    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final int guiWidth;
    private final int guiHeight;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
        this.guiWidth = minecraft.getWindow().getGuiScaledWidth();
        this.guiHeight = minecraft.getWindow().getGuiScaledHeight();
    }

    // --- The record ---------------------------------------------------------------------------

    static void record(Drawn drawn) {
        synchronized (LOG) {
            LOG.add(drawn);
        }
    }

    /** The draws recorded so far, in order. */
    public static List<Drawn> recorded() {
        synchronized (LOG) {
            return Collections.unmodifiableList(new ArrayList<>(LOG));
        }
    }

    public static void clearRecord() {
        synchronized (LOG) {
            LOG.clear();
        }
    }

    /** The texts drawn (GUI text, tooltips and world labels) in draw order. */
    public static List<String> recordedText() {
        List<String> texts = new ArrayList<>();
        for (Drawn drawn : recorded()) {
            if (drawn.kind() == Kind.TEXT || drawn.kind() == Kind.TOOLTIP || drawn.kind() == Kind.WORLD_TEXT) {
                texts.add(drawn.text());
            }
        }
        return texts;
    }

    public static int recordedCount(Kind kind) {
        int count = 0;
        for (Drawn drawn : recorded()) {
            if (drawn.kind() == kind) {
                count++;
            }
        }
        return count;
    }

    // --- Context ------------------------------------------------------------------------------

    public int guiWidth() {
        return this.guiWidth;
    }

    public int guiHeight() {
        return this.guiHeight;
    }

    public PoseStack pose() {
        return this.pose;
    }

    /** Ends the pending batch so later raw drawing lands on top of it. */
    public void flush() {
        if (this.bufferSource != null) {
            this.bufferSource.endBatch();
        }
    }

    private float[] at(float x, float y) {
        Matrix4f matrix = this.pose.last().pose();
        Vector3f point = matrix.transformPosition(x, y, 0.0F, new Vector3f());
        return new float[] {point.x, point.y};
    }

    // --- Scissor ------------------------------------------------------------------------------

    /** Clips later draws to the rectangle (after the pose), inside any rectangle already active. */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
        float[] from = at(minX, minY);
        float[] to = at(maxX, maxY);
        int[] box = {(int) Math.floor(Math.min(from[0], to[0])), (int) Math.floor(Math.min(from[1], to[1])),
                (int) Math.ceil(Math.max(from[0], to[0])), (int) Math.ceil(Math.max(from[1], to[1]))};
        int[] outer = this.scissors.peek();
        if (outer != null) {
            box = new int[] {Math.max(box[0], outer[0]), Math.max(box[1], outer[1]),
                    Math.min(box[2], outer[2]), Math.min(box[3], outer[3])};
        }
        this.scissors.push(box);
    }

    public void disableScissor() {
        if (this.scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        this.scissors.pop();
    }

    public boolean containsPointInScissor(int x, int y) {
        int[] box = this.scissors.peek();
        return box == null || (x >= box[0] && x < box[2] && y >= box[1] && y < box[3]);
    }

    /** Whether a rectangle (before the pose) is at least partly visible through the scissor. */
    private boolean visible(float x1, float y1, float x2, float y2) {
        int[] box = this.scissors.peek();
        if (box == null) {
            return true;
        }
        float[] a = at(x1, y1);
        float[] b = at(x2, y2);
        float minX = Math.min(a[0], b[0]);
        float maxX = Math.max(a[0], b[0]);
        float minY = Math.min(a[1], b[1]);
        float maxY = Math.max(a[1], b[1]);
        return maxX > box[0] && minX < box[2] && maxY > box[1] && minY < box[3];
    }

    // --- Shapes -------------------------------------------------------------------------------

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        if (minX == maxX || minY == maxY || !visible(minX, minY, maxX, maxY)) {
            return;
        }
        record(new Drawn(Kind.FILL, "", color));
        paint(minX, minY, maxX, maxY, color);
    }

    public void fillGradient(int minX, int minY, int maxX, int maxY, int colorFrom, int colorTo) {
        if (minX == maxX || minY == maxY || !visible(minX, minY, maxX, maxY)) {
            return;
        }
        record(new Drawn(Kind.GRADIENT, "", colorFrom));
        int mean = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            mean |= (((colorFrom >>> shift & 0xFF) + (colorTo >>> shift & 0xFF)) / 2) << shift;
        }
        paint(minX, minY, maxX, maxY, mean);
    }

    /**
     * On a live GL context a filled rectangle is also painted into the bound framebuffer (flat, its
     * colour and alpha as given, no blending: a scissored clear), so pixels read back show where the
     * GUI drew. Window pixels from the GUI scale; GL rows count from the bottom of the viewport.
     */
    private void paint(int minX, int minY, int maxX, int maxY, int color) {
        if (!GlStateManager.isContextCurrent() ) {
            return;
        }
        float[] a = at(Math.min(minX, maxX), Math.min(minY, maxY));
        float[] b = at(Math.max(minX, maxX), Math.max(minY, maxY));
        int[] box = this.scissors.peek();
        if (box != null) {
            a = new float[] {Math.max(a[0], box[0]), Math.max(a[1], box[1])};
            b = new float[] {Math.min(b[0], box[2]), Math.min(b[1], box[3])};
        }
        double scale = this.minecraft.getWindow().getGuiScale();
        int x0 = (int) Math.round(a[0] * scale);
        int x1 = (int) Math.round(b[0] * scale);
        int y0 = (int) Math.round(a[1] * scale);
        int y1 = (int) Math.round(b[1] * scale);
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        float[] clear = GlStateManager.clearColor();
        GL11.glEnable(GL11.GL_SCISSOR_TEST);
        GL11.glScissor(x0, GlStateManager.viewport()[3] - y1, x1 - x0, y1 - y0);
        GL11.glClearColor((color >> 16 & 0xFF) / 255.0F, (color >> 8 & 0xFF) / 255.0F, (color & 0xFF) / 255.0F,
                (color >>> 24) / 255.0F);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
        GL11.glClearColor(clear[0], clear[1], clear[2], clear[3]);
        GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }

    /** A one pixel frame: four fills. */
    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    // --- Textures -----------------------------------------------------------------------------

    /** Draws a width x height part of a texture of textureWidth x textureHeight, from (u, v). */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        if (width <= 0 || height <= 0 || !visible(x, y, x + width, y + height)) {
            return;
        }
        record(new Drawn(Kind.BLIT, String.valueOf(texture), 0xFFFFFFFF));
    }

    /** A 16 x 16 item icon at (x, y): recorded by the item's description id. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && visible(x, y, x + 16, y + 16)) {
            record(new Drawn(Kind.ITEM, stack.getItem().getDescriptionId(), 0xFFFFFFFF));
        }
    }

    // --- Text ---------------------------------------------------------------------------------

    private int text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null) {
            return x;
        }
        int used = font.drawColor(color);
        if (visible(x, y, x + font.width(text), y + font.lineHeight)) {
            record(new Drawn(Kind.TEXT, text, used));
        }
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return text(font, text, x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return text(font, text == null ? null : text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return text(font, text == null ? null : FormattedCharSequence.plainText(text), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color);
    }

    // --- Tooltips -----------------------------------------------------------------------------

    /** An item's tooltip: RenderTooltipEvent.Pre goes first, and cancelling it skips the tooltip. */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        if (NeoForge.EVENT_BUS.post(new RenderTooltipEvent.Pre(stack)).isCanceled()) {
            return;
        }
        renderTooltip(font, stack.getHoverName(), mouseX, mouseY);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        record(new Drawn(Kind.TOOLTIP, text.getString(), 0xFFFFFFFF));
    }
}
