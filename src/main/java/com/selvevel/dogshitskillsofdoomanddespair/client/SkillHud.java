package com.selvevel.dogshitskillsofdoomanddespair.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.selvevel.dogshitskillsofdoomanddespair.network.HudPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The player's current skills: a full detail panel for the selected skill plus compact sub
 * panels for the other owned skills, stacked in one column.
 */
public final class SkillHud {

    private static final int W = 164;
    private static final int GAUGE_W = 150;

    /**
     * The HUD starts with an empty payload, so render and owned work before the first packet
     * arrives.
     */
    private static HudPayload latest = new HudPayload(List.of(), List.of());

    private SkillHud() {
    }

    /**
     * Any alpha already in rgb is discarded and replaced by the given alpha.
     */
    private static int argb(int rgb, int alpha) {
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }

    /** Slow animation clock (wraps every ~17 minutes, still smooth). */
    private static double time() {
        return (System.currentTimeMillis() % 1_000_000L) / 1000.0;
    }

    public static void accept(HudPayload payload) {
        latest = payload;
        // Remember the longest cooldown seen per ability so its countdown bar has a full length.
        for (HudPayload.Card card : payload.cards()) {
            for (HudPayload.Ability ability : card.abilities()) {
                // This key format must match the lookup in renderMain.
                String key = card.skill() + ":" + ability.modeId();
                // Dropping the entry once the ability is ready means the next cooldown starts a
                // fresh full-length bar. Otherwise it would be measured against an older, longer
                // one.
                if (ability.cooldown() <= 0) {
                    LONGEST.remove(key);
                    continue;
                }
                // A cooldown counts down, so keeping the maximum holds the first and largest value
                // as the bar's full length. For example, 30 then 29 keeps 30.
                LONGEST.merge(key, ability.cooldown(), Math::max);
            }
        }
    }

    public static void clear() {
        latest = new HudPayload(List.of(), List.of());
        LONGEST.clear();
    }

    /** The skills the player currently has. */
    public static List<String> owned() {
        return latest.owned();
    }

    public static void render(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn without a player, with the GUI hidden, or while the debug screen is
        // open.
        if (mc.player == null || mc.options.hideGui || mc.getDebugOverlay().showDebugScreen()) {
            return;
        }
        if (!ClientConfig.HUD_ENABLED.get() || latest.cards().isEmpty()) {
            return;
        }
        // The gauge is drawn before the pose is scaled, so its returned y is in GUI pixels. The
        // overlap test below multiplies scaled values back by scale to compare.
        int chargeBarY = renderChargeGauge(graphics, mc);

        // The options set an on-screen size; lay out in scaled units and scale uniformly
        // so panels, motifs, and text all shrink together without changing proportions.
        float scale = ClientConfig.HUD_SCALE.get().floatValue();
        // These are the screen bounds in scaled units. For example, a GUI width of 480 at scale
        // 1.5 gives 320.
        int sx = (int) (graphics.guiWidth() / scale);
        int sy = (int) (graphics.guiHeight() / scale);
        // Stack every card's real height (the main sprouts mastery/meter rows, so it is
        // much taller than a mini).
        List<HudPayload.Card> cards = latest.cards();
        int main = mainHeight(cards.get(0));
        // Each mini panel is 22 pixels tall plus a 2-pixel gap, so every card after the first adds
        // 24. This must stay in step with renderMini's height and the y += 24 step below.
        int total = main + (cards.size() - 1) * 24;
        ClientConfig.Anchor anchor = ClientConfig.HUD_ANCHOR.get();
        // Right anchors measure the offset from the right edge. For example, sx 320 and offset 4
        // give left = 320 - 164 - 4 = 152.
        int left = anchor.name().endsWith("RIGHT")
                ? sx - W - ClientConfig.HUD_OFFSET_X.get()
                : ClientConfig.HUD_OFFSET_X.get();
        boolean bottom = anchor.name().startsWith("BOTTOM");
        // Beside the hotbar vs. in open space above health/hunger/XP.
        double hotbar = graphics.guiWidth() / 2.0 + 96;
        boolean besideHotbar = anchor.name().endsWith("RIGHT")
                ? left * scale >= hotbar
                : (left + W) * scale <= graphics.guiWidth() - hotbar;
        int top = switch (anchor) {
            case TOP_LEFT, TOP_RIGHT -> 4;
            case MIDDLE_LEFT, MIDDLE_RIGHT -> (sy - total) / 2;
            // Beside the hotbar a 4-unit margin is enough. Otherwise the stack is raised by 48 GUI
            // pixels, converted to scaled units, to clear the status rows.
            case BOTTOM_LEFT, BOTTOM_RIGHT -> sy - total
                    - (besideHotbar ? 4 : (int) (48 / scale));
        };
        top += ClientConfig.HUD_OFFSET_Y.get();
        // A stack that would overlap the charge gauge is lifted above it instead.
        boolean overGauge = chargeBarY >= 0
                && left * scale < (graphics.guiWidth() + GAUGE_W + 12) / 2f
                && (left + W) * scale > (graphics.guiWidth() - GAUGE_W - 12) / 2f
                && (top + total) * scale > chargeBarY;
        if (overGauge) {
            // The stack's bottom is put 4 GUI pixels above the gauge panel, converted to scaled
            // units.
            top = (int) ((chargeBarY - 4) / scale) - total;
        }
        // This clamp runs after the lift, so it wins if lifting would push the stack off the top.
        top = Math.max(2, top);
        // This push must stay paired with the popPose below, or the scale leaks into later HUD
        // rendering.
        graphics.pose().pushPose();
        graphics.pose().scale(scale, scale, 1f);
        // A bottom-anchored stack puts the main panel at the bottom with the minis above it.
        int mainTop = bottom ? top + total - main : top;
        renderMain(graphics, mc.font, cards.get(0), left, mainTop);
        // In a bottom stack the minis start at the top. Otherwise they start 3 units below the
        // main panel.
        int y = bottom ? top : top + main + 3;
        for (int i = 1; i < cards.size(); i++) {
            renderMini(graphics, mc.font, cards.get(i), left, y);
            y += 24;
        }
        graphics.pose().popPose();
    }

    /** Match renderMain's dynamic height: ability rows, meter rows and flag rows. */
    private static int mainHeight(HudPayload.Card card) {
        // This must mirror renderMain row for row, or the stack's anchoring and the gauge lift
        // will be off. The 36 covers the header, each ability row is 12, and the 4 adds gap space
        // around the meter rows. For example, 2 abilities, one bar meter and 3 flag badges on a
        // non-God skill give 36+24+4+16+24 = 104.
        int h = 36 + card.abilities().size() * 12 + 4;
        if (SkillTheme.of(card.skill()).godClass()) {
            h += 12;
        }
        int flags = 0;
        for (HudPayload.Meter meter : card.meters()) {
            if (meter.style() == HudPayload.BAR || meter.style() == HudPayload.PIPS) {
                h += 16;
            }
            if (meter.style() == HudPayload.INFO) { // TEXT line
                h += 11;
            }
            if (meter.style() == HudPayload.FLAG) {
                flags++;
            }
        }
        // Flag badges sit two to a 12-pixel row, rounded up, so 3 badges take 2 rows (24). CHARGE
        // gauges add nothing here because they are drawn in the separate charge panel.
        return h + ((flags + 1) / 2) * 12;
    }

    // -- Drawing primitives -------------------------------------------------

    private static void panel(GuiGraphics g, SkillTheme t, int x, int y, int w, int h) {
        g.fillGradient(x, y, x + w, y + h, argb(t.dark(), 232), argb(0, 200));
        g.fill(x + 3, y, x + w - 3, y + 1, argb(t.secondary(), 255));
        g.fill(x + 3, y + h - 1, x + w - 3, y + h, argb(t.secondary(), 150));
        g.fillGradient(x, y + 3, x + 1, y + h - 3, argb(t.primary(), 255), argb(t.secondary(), 80));
        g.fillGradient(x + w - 1, y + 3, x + w, y + h - 3, argb(t.secondary(), 180), argb(t.secondary(), 40));
        int[][] corners = {{x, y}, {x + w - 4, y}, {x, y + h - 4}, {x + w - 4, y + h - 4}};
        for (int[] c : corners) {
            g.fill(c[0] + 1, c[1] + 1, c[0] + 3, c[1] + 3, argb(t.primary(), 255));
        }
        // Slow glint that sweeps the top edge.
        if (!ClientConfig.HUD_ANIMATIONS.get()) return;
        // The glint runs from 30 pixels before the panel to 30 past it, looping every (w + 60) /
        // 55 seconds, about 4.1 s for W. The next line clips it to the top edge.
        int glint = x + 3 + (int) ((time() * 55) % (w + 60)) - 30;
        int gx0 = Math.max(x + 3, glint), gx1 = Math.min(x + w - 3, glint + 26);
        if (gx1 > gx0) {
            g.fill(gx0, y, gx1, y + 1, argb(0xFFFFFF, 220));
        }
    }

    /** Per-skill animation drawn around the icon and along the panel's top edge. */
    static void motif(GuiGraphics g, SkillTheme t, int x, int y, int w) {
        // Motifs are centred at (x + 16, y + 16), so callers pass a point 16 units up-left of the
        // icon's centre.
        if (!ClientConfig.HUD_ANIMATIONS.get()) return;
        double tt = time();
        switch (t.motif()) {
            case CLOCK -> { // twelve ticks around a hand that sweeps
                for (int i = 0; i < 12; i++) {
                    double a = i * Math.PI / 6;
                    dot(g, x + 16 + Math.cos(a) * 16, y + 16 + Math.sin(a) * 16, argb(t.primary(), 170));
                }
                for (int r = 11; r <= 18; r++) {
                    double a = -tt * 2;
                    dot(g, x + 16 + Math.cos(a) * r, y + 16 + Math.sin(a) * r, argb(0xFFFFFF, 230));
                }
            }
            case DOORWAY -> { // nested frames that expand outward
                for (int i = 0; i < 3; i++) {
                    // Each frame is a third of a cycle behind the previous one. A cycle lasts 2
                    // seconds, and alpha falls from 205 to 5 as a frame grows.
                    double grow = ((tt * 0.5 + i / 3.0) % 1.0);
                    int inset = (int) (grow * 6);
                    g.renderOutline(x + 4 - inset, y + 4 - inset, 24 + inset * 2, 24 + inset * 2,
                            argb(t.secondary(), (int) (200 * (1 - grow)) + 5));
                }
            }
            case SHATTER -> { // shards flying apart
                for (int i = 0; i < 7; i++) {
                    double a = i * 0.898 + tt * 0.7;
                    double r = 15 + Math.sin(tt * 3 + i * 2) * 4;
                    dot(g, x + 16 + Math.cos(a) * r, y + 16 + Math.sin(a) * r,
                            argb(i % 2 == 0 ? t.primary() : t.secondary(), 255));
                }
            }
            case CROSSHAIR -> { // closing-in reticle
                int off = 2 + (int) (Math.abs(Math.sin(tt * 2)) * 2);
                int c = argb(t.secondary(), 255);
                g.fill(x + 16, y - off + 3, x + 17, y + 5, c);
                g.fill(x + 16, y + 27, x + 17, y + 29 + off, c);
                g.fill(x - off + 3, y + 16, x + 5, y + 17, c);
                g.fill(x + 27, y + 16, x + 29 + off, y + 17, c);
            }
            case BLADES -> { // rain streaks flowing top to bottom
                for (int i = 0; i < w / 18; i++) {
                    int st = (int) ((tt * 40 + i * 17) % 30);
                    int lx = x + 40 + i * 15;
                    g.fillGradient(lx, y + st, lx + 1, y + st + 7,
                            argb(t.secondary(), 0), argb(t.primary(), 110));
                }
            }
            case FLAME -> { // flickering tongues
                for (int px = x + 4; px < x + w - 4; px += 3) {
                    int hgt = 2 + (int) (Math.abs(
                            Math.sin(px * 0.37 + tt * 7) * Math.sin(px * 0.11 - tt * 3)) * 8);
                    g.fillGradient(px, y - hgt, px + 2, y + 1, argb(t.secondary(), 0), argb(t.primary(), 220));
                }
            }
            case VOID -> { // particles get sucked inward
                for (int i = 0; i < 16; i++) {
                    // p runs from 1 down to 0, so each particle's radius shrinks from 22 to 9
                    // while it grows more opaque.
                    double p = 1.0 - (tt * 0.45 + i * 0.0625) % 1.0;
                    double a = i * 2.399 + tt;
                    dot(g, x + 16 + Math.cos(a) * (9 + p * 13), y + 16 + Math.sin(a) * (9 + p * 13),
                            argb(t.primary(), (int) (255 * (1 - p * 0.7))));
                }
            }
            case PAGES -> { // sheets of pages drift up and out as they fade
                for (int i = 0; i < w / 22; i++) {
                    double p = (tt * 0.35 + i * 0.37) % 1.0;
                    int px = x + 36 + i * 20 + (int) (Math.sin(tt * 2 + i) * 3);
                    int py = y + 4 - (int) (p * 12);
                    int a = (int) (210 * (1 - p)) + 10;
                    g.fill(px, py, px + 5, py + 6, argb(t.primary(), a));
                    g.fill(px + 1, py + 2, px + 4, py + 3, argb(t.dark(), a));
                }
                for (int i = 0; i < 4; i++) { // a slow halo around the icon
                    double a = tt * 1.2 + i * Math.PI / 2;
                    dot(g, x + 16 + Math.cos(a) * 17, y + 16 + Math.sin(a) * 17, argb(t.secondary(), 255));
                }
            }
            case STARS -> { // twinkling constellation, dots joined by faint lines
                // There are at least two stars. lx and ly hold the previous star so each new star
                // traces a line back to it.
                int n = Math.max(2, w / 20);
                int lx = 0, ly = 0;
                for (int i = 0; i < n; i++) {
                    int sx = x + 36 + i * 18;
                    int sy = y - 3 - (int) (Math.abs(Math.sin(i * 2.4)) * 7);
                    int col = i < n / 2 ? t.primary() : t.secondary();
                    int twinkle = 150 + (int) (105 * Math.abs(Math.sin(tt * 2 + i)));
                    if (i > 0) {
                        for (int s = 1; s < 8; s++) { // faint traced line to the left star
                            dot(g, lx + (sx - lx) * s / 8.0, ly + (sy - ly) * s / 8.0, argb(col, 90));
                        }
                    }
                    g.fill(sx - 1, sy, sx + 2, sy + 1, argb(col, twinkle));
                    g.fill(sx, sy - 1, sx + 1, sy + 2, argb(col, twinkle));
                    lx = sx;
                    ly = sy;
                }
                for (int i = 0; i < 10; i++) { // a slow zodiac ring around the icon
                    double a = tt * 0.8 + i * Math.PI / 5;
                    dot(g, x + 16 + Math.cos(a) * 17, y + 16 + Math.sin(a) * 17,
                            argb(i < 5 ? t.primary() : t.secondary(), 255));
                }
            }
            case SUBWAY -> { // lit windows race along a rail
                // The floor of 1 keeps the modulo below from dividing by zero on narrow panels.
                int run = Math.max(1, w - 44);
                for (int i = 0; i < run / 17; i++) {
                    int wx = x + 36 + (int) ((tt * 22 + i * 17) % run);
                    int blink = 120 + (int) (110 * Math.abs(Math.sin(tt * 1.3 + i * 2.1)));
                    g.fill(wx, y - 7, wx + 8, y - 1, argb(0xFFE9A8, blink));
                    g.fill(wx + 4, y - 7, wx + 5, y - 1, argb(t.dark(), 255));
                }
                g.fill(x + 36, y, x + w - 4, y + 1, argb(t.secondary(), 180)); // rail
                for (int i = 0; i < 9; i++) { // a slow ring of lights around the icon
                    double a = tt * 0.35 + i * Math.PI * 2 / 9;
                    double r = 14 + (i % 3) * 3;
                    dot(g, x + 16 + Math.cos(a) * r, y + 16 + Math.sin(a) * r,
                            argb(i % 3 == 0 ? 0xFFE9A8 : t.primary(), 255));
                }
            }
            case ABYSS -> { // flickering spikes along the top edge; an orbit around the icon
                for (int px = x + 4; px < x + w - 4; px += 4) {
                    // Flooring time to twelve steps a second makes the spikes flicker in discrete
                    // frames rather than slide. Only columns whose noise passes 0.55 get a spike.
                    double n = Math.sin(px * 12.9898 + Math.floor(tt * 12) * 78.233);
                    if (n > 0.55) {
                        int hgt = (int) (n * 4);
                        g.fill(px, y - 3 - hgt, px + 1, y, argb(t.primary(), 255));
                        g.fill(px + 1, y - 3, px + 4, y - 2, argb(t.secondary(), 200));
                    }
                }
                for (int i = 0; i < 5; i++) {
                    double a = tt * 1.8 + i * 1.2566;
                    // The orbit is flattened to an 18 by 6 ellipse.
                    dot(g, x + 16 + Math.cos(a) * 18, y + 16 + Math.sin(a) * 6, argb(t.primary(), 255));
                }
            }
            default -> {
            }
        }
    }

    private static void dot(GuiGraphics g, double cx, double cy, int color) {
        g.fill((int) Math.round(cx), (int) Math.round(cy), (int) Math.round(cx) + 1,
                (int) Math.round(cy) + 1, color);
    }

    static void icon(GuiGraphics g, SkillTheme t, int x, int y, int s) {
        g.fill(x - 1, y - 1, x + s + 1, y + s + 1, argb(t.secondary(), 255));
        // The black backing shows through any transparent icon pixels. Blend must be on for that
        // alpha to apply.
        g.fill(x, y, x + s, y + s, 0xFF000000);
        RenderSystem.enableBlend();
        g.blit(t.icon(), x, y, 0f, 0f, s, s, s, s);
    }

    private static void bar(GuiGraphics g, int x, int y, int w, int h, double frac, int from, int to) {
        g.fill(x, y, x + w, y + h, 0x90000000);
        // frac is clamped to 0..1. An empty bar draws only its dark background, and a filled one
        // ends with a 1-pixel white cap. For example, w 120 and frac 0.5 fill 60.
        int fill = (int) (w * Math.max(0, Math.min(1, frac)));
        if (fill <= 0) {
            return;
        }
        g.fillGradient(x, y, x + fill, y + h, argb(from, 255), argb(to, 255));
        g.fill(x + fill - 1, y, x + fill, y + h, 0xFFFFFFFF);
    }

    // -- Panels -------------------------------------------------------------

    /** Longest cooldown seen per skill ability, the full length of its countdown bar. */
    private static final Map<String, Integer> LONGEST = new HashMap<>();

    private static void renderMain(GuiGraphics g, Font font, HudPayload.Card c, int x, int y) {
        SkillTheme t = SkillTheme.of(c.skill());
        int h = mainHeight(c);
        panel(g, t, x, y, W, h);
        motif(g, t, x + 3, y + 3, W);
        icon(g, t, x + 7, y + 7, 24);
        g.drawString(font, Component.literal(t.title()).withStyle(s -> s.withBold(true)),
                x + 38, y + 6, t.primary(), true);
        g.drawString(font, t.subtitle(), x + 38, y + 16, t.secondary(), false);
        // A mastered skill always shows a full gold bar. The divisor is at least 1.
        double mf = c.mastered() ? 1 : c.mastery() / Math.max(1, c.maxMastery());
        bar(g, x + 38, y + 27, 120, 4, mf, c.mastered() ? 0xFFE066 : t.primary(),
                c.mastered() ? 0xCC8800 : t.secondary());

        int row = y + 36;
        if (t.godClass()) {
            // The banner takes the row's y for its own strip, and the panel's top and height for
            // the gold frame around the whole panel.
            godBanner(g, font, x, row - 1, h, y);
            row += 12;
        }
        // Live abilities with smooth cooldown bars.
        for (HudPayload.Ability a : c.abilities()) {
            int cd = a.cooldown();
            Component name = Component.translatable("tensuranobuenoskills.skill.mode." + a.modeId());
            if (cd > 0) {
                String key = c.skill() + ":" + a.modeId();
                // Without a recorded length, the current cooldown serves as the full length. The
                // floor of 1 prevents division by zero. For example, max 30 and cd 12 fill 60% of
                // the row.
                int max = Math.max(1, LONGEST.getOrDefault(key, cd));
                g.fill(x + 5, row, x + W - 5, row + 11, 0x70000000);
                g.fill(x + 5, row, x + 5 + (int) ((W - 10) * (1.0 - (double) cd / max)), row + 11,
                        argb(t.secondary(), 70));
                g.drawString(font, name, x + 12, row + 2, 0x8A8A92, false);
                // From 100 seconds up the value is shown as minutes and seconds, so 125 becomes
                // "2m5s". Below that it is plain seconds, such as "90s".
                String cds = cd >= 100 ? (cd / 60) + "m" + (cd % 60) + "s" : cd + "s";
                g.drawString(font, cds, x + W - 8 - font.width(cds), row + 2, 0xC8C8D0, false);
            } else {
                g.fillGradient(x + 5, row, x + W - 5, row + 11,
                        argb(t.secondary(), 85), argb(t.secondary(), 30));
                g.drawString(font, name, x + 12, row + 2, 0xFFFFFF, true);
                // A pulsing pip at the end marks a ready ability.
                int pulse = 170 + (int) (Math.sin(time() * 4) * 70);
                g.fill(x + W - 12, row + 3, x + W - 8, row + 7, argb(t.primary(), pulse));
            }
            g.fill(x + 5, row, x + 7, row + 11, argb(cd > 0 ? 0x555560 : t.primary(), 255));
            row += 12;
        }

        // Meters and gauges below the ability rows.
        row += 2;
        // Flag meters are collected and drawn after every other row, so the badge grid always sits
        // last whatever their order in the list.
        List<HudPayload.Meter> flags = new ArrayList<>();
        for (HudPayload.Meter m : c.meters()) {
            if (m.style() == HudPayload.PIPS || m.style() == HudPayload.BAR) {
                g.drawString(font, m.label(), x + 6, row, 0xD8D8E0, false);
                g.drawString(font, m.text(), x + W - 6 - font.width(m.text()), row, m.color(), false);
                if (m.style() == HudPayload.BAR) {
                    bar(g, x + 6, row + 10, W - 12, 4, m.value() / Math.max(1.0f, m.max()),
                            0xFFFFFF, m.color());
                } else { // segmented pips
                    // There is at least one segment. The lit count is the value truncated, and
                    // each pip loses 2 pixels as a gap. For example, max 5 gives 30-pixel steps
                    // with 28-pixel pips.
                    int segs = Math.max(1, (int) m.max());
                    int seg = (W - 12) / segs;
                    for (int i = 0; i < segs; i++) {
                        boolean lit = i < (int) m.value();
                        int sx = x + 6 + i * seg;
                        g.fillGradient(sx, row + 10, sx + seg - 2, row + 14,
                                lit ? argb(0xFFFFFF, 255) : 0x80000000,
                                lit ? argb(m.color(), 255) : 0x80000000);
                    }
                }
                row += 16;
            } else if (m.style() == HudPayload.INFO) { // TEXT line - quiet readout, no bars
                g.drawString(font, m.label() + ": " + m.text(), x + 6, row, m.color(), false);
                row += 11;
            } else if (m.style() == HudPayload.FLAG) {
                flags.add(m);
            }
        }
        // Flag meters as compact badges in a two-column grid.
        for (int i = 0; i < flags.size(); i++) {
            HudPayload.Meter flag = flags.get(i);
            // The badges are 75 units wide, in columns starting at x+5 and x+83. The row advances
            // every two badges.
            int half = (W - 14) / 2, rx = x + 5 + (i % 2) * (half + 3), ry = row + (i / 2) * 12;
            int pulse = 110 + (int) (Math.sin(time() * 3 + i) * 45);
            g.fill(rx, ry, rx + half, ry + 11, argb(flag.color(), pulse / 2));
            g.renderOutline(rx, ry, half, 11, argb(flag.color(), 230));
            // Labels are clipped to the badge width rather than wrapped.
            String txt = font.plainSubstrByWidth(flag.label(), half - 4);
            g.drawString(font, txt, rx + (half - font.width(txt)) / 2, ry + 2, 0xFFFFFF, true);
        }
    }

    /** The God-class treatment: a pulsing gold frame and a "GOD-CLASS" banner above the abilities. */
    private static void godBanner(GuiGraphics g, Font font, int x, int y, int h, int mainY) {
        double tt = time();
        // The frame wraps the whole main panel.
        g.renderOutline(x + 2, mainY + 2, W - 4, h - 4,
                argb(0xFFD766, 100 + (int) (60 * Math.abs(Math.sin(tt * 1.4)))));
        String text = "GOD-CLASS";
        int tw = font.width(text);
        int tx = x + (W - tw) / 2;
        g.fill(x + 5, y, x + W - 5, y + 11, argb(0xFFD766, 38));
        g.drawString(font, text, tx, y + 2, 0xFFD766, true);
        g.fill(x + 12, y + 5, tx - 9, y + 6, argb(0xFFD766, 190));
        g.fill(tx + tw + 9, y + 5, x + W - 12, y + 6, argb(0xFFD766, 190));
        for (int ox : new int[]{tx - 6, tx + tw + 5}) { // ornament diamonds
            g.fill(ox, y + 3, ox + 1, y + 8, argb(0xFFD766, 255));
            g.fill(ox - 1, y + 4, ox + 2, y + 7, argb(0xFFD766, 255));
            g.fill(ox - 2, y + 5, ox + 3, y + 6, argb(0xFFD766, 255));
        }
        // The spark crosses W - 18 units of the banner at 60 units a second, then jumps back.
        int sx = x + 5 + (int) ((tt * 60) % (W - 18)); // a white spark travelling along the banner
        g.fill(sx, y + 10, sx + 8, y + 11, argb(0xFFFFFF, 200));
    }

    private static void renderMini(GuiGraphics g, Font font, HudPayload.Card c, int x, int y) {
        SkillTheme t = SkillTheme.of(c.skill());
        int h = 22;
        panel(g, t, x, y, W, h);
        if (t.godClass()) {
            g.renderOutline(x + 2, y + 2, W - 4, h - 4, argb(0xFFD766, 140));
        }
        icon(g, t, x + 5, y + 3, 16);
        g.drawString(font, t.title(), x + 26, y + 3, t.primary(), true);
        // Ability pips: ready or cooling.
        int px = x + 26;
        for (HudPayload.Ability a : c.abilities()) {
            // Cooling abilities show dark pips and ready ones show the theme color. Pips are 9
            // units wide, spaced every 12.
            int col = a.cooldown() > 0 ? 0xFF45454F : argb(t.primary(), 255);
            g.fill(px, y + 14, px + 9, y + 18, col);
            px += 12;
        }
        if (c.toggled()) {
            g.drawString(font, "ON", x + W - 6 - font.width("ON"), y + 3, t.secondary(), true);
        }
    }

    /**
     * The live charge gauge: a panel centered above the hotbar with a fill bar that flashes
     * once full and pips marking thresholds. Returns its top y (-1 when hidden) so the skill
     * HUD can lift itself over the gauge when the two would overlap.
     */
    private static int renderChargeGauge(GuiGraphics g, Minecraft mc) {
        Font font = mc.font;
        // Find the first gauge meter across the stack.
        HudPayload.Meter gauge = null;
        String owner = null;
        for (HudPayload.Card card : latest.cards()) {
            for (HudPayload.Meter m : card.meters()) {
                // Only the first CHARGE meter wins, with the main card scanned first. Later
                // gauges in the stack are never shown.
                if (m.style() == HudPayload.CHARGE && gauge == null) {
                    gauge = m;
                    owner = card.skill();
                }
            }
        }
        if (gauge == null) {
            return -1;
        }
        SkillTheme t = SkillTheme.of(owner);
        int w = GAUGE_W, x = (g.guiWidth() - w) / 2;
        // Keep clear of the hotbar (held-item name, food/health/air rows can rise above it).
        int gy = g.guiHeight() - Math.max(78, Math.max(mc.gui.leftHeight, mc.gui.rightHeight) + 20) - 15;
        double frac = gauge.value() / Math.max(1.0f, gauge.max());
        boolean full = frac >= 1.0;

        panel(g, t, x - 6, gy - 15, w + 12, 30);
        motif(g, t, x - 6, gy - 15, w + 12);
        g.drawString(font, gauge.label(), x, gy - 10, t.primary(), true);
        g.drawString(font, gauge.text(), x + w - font.width(gauge.text()), gy - 10,
                full ? 0xFFFFFF : gauge.color(), true);
        // Fill bar, flashing white over the meter color once full.
        bar(g, x, gy + 2, w, 7, frac, t.secondary(),
                full && (System.currentTimeMillis() / 120) % 2 == 0 ? 0xFFFFFF : gauge.color());
        // Threshold pips - 20%/60% for gauges up to 100, just 50% above that.
        for (double at : gauge.max() > 100 ? new double[]{0.5} : new double[]{0.2, 0.6}) {
            int pip = x + (int) (w * at);
            g.fill(pip, gy, pip + 1, gy + 11, 0xFFFFFFFF);
        }
        // This is the top of the gauge panel drawn at gy - 15 above.
        return gy - 15;
    }
}
