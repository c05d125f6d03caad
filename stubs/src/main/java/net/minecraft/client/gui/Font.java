// Stand-in for Minecraft's font: plain glyph widths (6 px a character, 9 px a line), wrapping, and text drawing that is recorded.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public class Font {
    /** Every glyph is this wide, its one pixel of spacing included. */
    public static final int GLYPH_WIDTH = 6;

    public final int lineHeight = 9;

    public enum DisplayMode {
        NORMAL
    }

    public Font() {
    }

    /**
     * Text drawn with an alpha byte of almost zero would be invisible, so such colours are made
     * opaque, as the game does for colours given as plain RGB.
     */
    private static int adjustColor(int color) {
        return (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
    }

    /** The colour a text draw actually uses: the one every text draw goes through. */
    int drawColor(int color) {
        return adjustColor(color);
    }

    // --- Measuring -------------------------------------------------------------------------

    private static int glyphs(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A section sign and the code after it are formatting, not glyphs.
            if (c == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            if (Character.isLowSurrogate(c)) {
                continue;
            }
            count++;
        }
        return count;
    }

    public int width(String text) {
        return glyphs(text) * GLYPH_WIDTH;
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }

    /** The longest start of the text that fits in maxWidth pixels. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int used = 0;
        int end = 0;
        while (end < text.length()) {
            int codePoint = text.codePointAt(end);
            int step = Character.charCount(codePoint);
            if (codePoint == '\u00a7' && end + 1 < text.length()) {
                end += 2;
                continue;
            }
            if (used + GLYPH_WIDTH > maxWidth) {
                break;
            }
            used += GLYPH_WIDTH;
            end += step;
        }
        return text.substring(0, end);
    }

    /** Word-wraps a component into lines no wider than maxWidth, keeping its style; newlines break too. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        Style style = text.getStyle();
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : splitPlain(text.getString(), maxWidth)) {
            lines.add(FormattedCharSequence.forward(line, style));
        }
        return lines;
    }

    /** Plain word wrapping: words move whole to the next line; a word wider than a line is cut. */
    public List<String> splitPlain(String text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / GLYPH_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                while (glyphs(word) > perLine) {
                    if (line.length() > 0) {
                        lines.add(line.toString());
                        line.setLength(0);
                    }
                    String head = plainSubstrByWidth(word, maxWidth);
                    if (head.isEmpty()) {
                        head = word.substring(0, Character.charCount(word.codePointAt(0)));
                    }
                    lines.add(head);
                    word = word.substring(head.length());
                }
                if (line.length() == 0) {
                    line.append(word);
                } else if (glyphs(line.toString()) + 1 + glyphs(word) <= perLine) {
                    line.append(' ').append(word);
                } else {
                    lines.add(line.toString());
                    line.setLength(0);
                    line.append(word);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    // --- Drawing into a buffer (world text) -------------------------------------------------

    /** Draws text into a buffer with a matrix, as world labels are: the text is recorded; returns the x just past it. */
    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                           MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        GuiGraphics.record(new GuiGraphics.Drawn(GuiGraphics.Kind.WORLD_TEXT, text, drawColor(color)));
        return (int) x + width(text) + (shadow ? 1 : 0);
    }
}
