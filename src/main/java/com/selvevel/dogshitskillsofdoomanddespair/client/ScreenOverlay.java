/*
 * Holds timed screen tints and a banner fed by accept, advanced by tick and drawn by render. Tints
 * queue up with their own start tick, while the banner is a single slot that each new payload
 * overwrites. tick moves a shared counter and drops expired tints, and render adds the partial
 * tick so fades move smoothly between ticks. clear empties the tints and hides the banner.
 */
package com.selvevel.dogshitskillsofdoomanddespair.client;

import com.selvevel.dogshitskillsofdoomanddespair.network.VfxPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Client state for timed colour vignettes (kind 34) and banner plates (kind 35) sent via
 *  {@link VfxPayload}. Each visual can be turned off in the client config. */
public final class ScreenOverlay {
    private static final List<Tint> TINTS = new ArrayList<>();
    private static String bannerText = "";
    private static int bannerColor = 0xFFFFFF, bannerColor2 = 0xFFFFFF;
    private static long bannerStart = 0;
    private static int bannerDuration = 0;
    /**
     * Client tick counter; every start time is measured against it.
     */
    private static long ticks = 0;

    private ScreenOverlay() {}

    private record Tint(long start, int duration, int color) {}

    /** Handles screen tint (kind 34) and banner (kind 35) payloads. */
    public static void accept(VfxPayload data) {
        if (data.kind() == 34) {
            // At most 8 tints are kept, and the oldest is dropped first.
            if (TINTS.size() >= 8) {
                TINTS.remove(0);
            }
            // The delay pushes the start into the future. The minimum duration of 1 keeps the
            // division in renderTints away from zero.
            TINTS.add(new Tint(ticks + data.delay(), Math.max(1, data.duration()), data.color()));
        } else if (data.kind() == 35) {
            bannerText = data.text();
            bannerColor = data.color();
            bannerColor2 = data.color2();
            // The banner starts on the current tick; its payload's delay is not used.
            bannerStart = ticks;
            bannerDuration = data.duration();
        }
    }

    public static void tick() {
        ticks++;
        // A tint is removed once the counter reaches start + duration.
        TINTS.removeIf(t -> ticks >= t.start + t.duration);
    }

    public static void clear() {
        TINTS.clear();
        // A zero duration makes renderBanner skip drawing; the text is left in place.
        bannerDuration = 0;
    }

    private static int argb(int rgb, double alpha) {
        // Alpha is clamped to 0..1 before scaling, so 0.5 gives 127 and 1.3 gives 255.
        int a = (int) (Math.max(0.0, Math.min(1.0, alpha)) * 255);
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    /** HUD layer; respects the F1 toggle. */
    public static void render(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) {
            return;
        }
        // Adding the partial tick lets fades advance smoothly between ticks.
        double age = ticks + delta.getGameTimeDeltaPartialTick(false);
        if (ClientConfig.SCREEN_TINT.get()) {
            renderTints(graphics, age);
        }
        if (ClientConfig.BANNERS.get()) {
            renderBanner(graphics, mc.font, age);
        }
    }

    private static void renderTints(GuiGraphics graphics, double age) {
        int w = graphics.guiWidth();
        int h = graphics.guiHeight();
        for (Tint tint : TINTS) {
            double t = age - tint.start;
            if (t < 0 || t > tint.duration) {
                continue;
            }
            // Ramps up over 3 ticks and fades out linearly: with duration 20 at t = 10, this gives
            // 1 × 0.5 = 0.5.
            double strength = Math.min(1.0, t / 3.0) * (1.0 - t / tint.duration);
            int layers = 10;
            // Ten concentric frames, each depth pixels thick, so a 240-high screen gets 4-pixel
            // frames and a 40-pixel border. Alpha falls from 0.42 × strength at the edge to a
            // tenth of that innermost.
            int depth = Math.max(2, h / 60);
            for (int i = 0; i < layers; i++) {
                double falloff = 1.0 - i / (double) layers;
                int c = argb(tint.color, strength * 0.42 * falloff);
                int in = i * depth;
                int out = in + depth;
                // Top and bottom span the frame's full width and left and right fill between them,
                // so the four strips never overlap.
                graphics.fill(in, in, w - in, out, c);               // top
                graphics.fill(in, h - out, w - in, h - in, c);       // bottom
                graphics.fill(in, out, out, h - out, c);             // left
                graphics.fill(w - out, out, w - in, h - out, c);     // right
            }
        }
    }

    private static void renderBanner(GuiGraphics graphics, Font font, double age) {
        double t = age - bannerStart;
        if (bannerDuration <= 0 || t < 0 || t > bannerDuration) {
            return;
        }
        // Ease-out cubic over 6 ticks: t = 3 gives 1 − 0.5³ = 0.875.
        double enter = 1.0 - Math.pow(1.0 - Math.min(1.0, t / 6.0), 3.0);
        // Fades out over the last 8 ticks; the ease-in caps it earlier on.
        double alpha = Math.min(enter, Math.min(1.0, (bannerDuration - t) / 8.0));
        if (alpha < 0.05) {
            return;
        }
        int cx = graphics.guiWidth() / 2;
        int y = Math.max(34, graphics.guiHeight() / 6);

        Component line = Component.literal(bannerText)
                .withStyle(s -> s.withBold(true));
        // Scale starts at 3.0 when enter is 0.
        float scale = (float) (1.7 + (1.0 - enter) * 1.3);   // settles from big to 1.7x
        int textHalf = (int) (font.width(line) * scale) / 2;

        // Layered plate band: fading shade plus two-tone rules above and below.
        int reach = (int) ((textHalf + 46) * enter);
        for (int i = 0; i < 12; i++) {
            int a = reach * i / 12;
            int b = reach * (i + 1) / 12;
            double falloff = 1.0 - i / 12.0;
            int shade = argb(0x000000, alpha * 0.5 * falloff);
            graphics.fill(cx + a, y - 6, cx + b, y + 19, shade);
            graphics.fill(cx - b, y - 6, cx - a, y + 19, shade);
            // The inner six segments use the first colour and the outer six use the second.
            int rule = argb(i < 6 ? bannerColor : bannerColor2, alpha * falloff);
            graphics.fill(cx + a, y - 8, cx + b, y - 6, rule);
            graphics.fill(cx - b, y - 8, cx - a, y - 6, rule);
            graphics.fill(cx + a, y + 19, cx + b, y + 20, rule);  // bottom hairline
            graphics.fill(cx - b, y + 19, cx - a, y + 20, rule);
        }

        // Chevrons either side of the text.
        int slide = (int) ((1.0 - enter) * 70);
        for (int c = 0; c < 3; c++) {
            int offset = textHalf + 10 + c * 8 + slide;
            int color = argb(bannerColor, alpha * (1.0 - c * 0.28));
            // Five stepped 2×1 fills per arm, moving outward and toward the centre line, form each
            // chevron.
            for (int k = 0; k < 5; k++) {
                graphics.fill(cx - offset - k, y + 1 + k, cx - offset - k + 2, y + 2 + k, color);
                graphics.fill(cx - offset - k, y + 11 - k, cx - offset - k + 2, y + 12 - k, color);
                graphics.fill(cx + offset + k - 2, y + 1 + k, cx + offset + k, y + 2 + k, color);
                graphics.fill(cx + offset + k - 2, y + 11 - k, cx + offset + k, y + 12 - k, color);
            }
        }

        // The text itself: shadow in the second colour, then the main colour on top.
        graphics.pose().pushPose();
        graphics.pose().translate(cx, y + 7, 0.0f);
        graphics.pose().scale(scale, scale, 1.0f);
        // Text is centred on the translated origin; its y offsets are in scaled units.
        int half = -font.width(line) / 2;
        graphics.drawString(font, line, half + 1, -3, argb(bannerColor2, alpha * 0.85), false);
        graphics.drawString(font, line, half, -4, argb(bannerColor, alpha), false);
        graphics.pose().popPose();
    }
}
