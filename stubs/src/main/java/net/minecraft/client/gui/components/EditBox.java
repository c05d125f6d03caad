// Stand-in for Minecraft's text field: a value edited by typing, Backspace/Delete and cursor keys, with a length limit, hint and responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (this.value.length() > maxLength) {
            this.value = this.value.substring(0, maxLength);
            onValueChange(this.value);
        }
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public String getValue() {
        return this.value;
    }

    /** Replaces the whole value (cut to the length limit); the responder hears it. */
    public void setValue(String text) {
        this.value = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
        this.cursorPos = this.value.length();
        onValueChange(this.value);
    }

    public void setCursorPosition(int position) {
        this.cursorPos = Math.max(0, Math.min(this.value.length(), position));
    }

    private void onValueChange(String text) {
        if (this.responder != null) {
            this.responder.accept(text);
        }
    }

    /** Inserts text at the cursor, as much of it as the length limit allows. */
    public void insertText(String text) {
        String clean = text.replaceAll("[\\u0000-\\u001f\\u007f\\u00a7]", "");
        int room = this.maxLength - this.value.length();
        if (room <= 0 || clean.isEmpty()) {
            return;
        }
        if (clean.length() > room) {
            clean = clean.substring(0, room);
        }
        this.value = this.value.substring(0, this.cursorPos) + clean + this.value.substring(this.cursorPos);
        this.cursorPos += clean.length();
        onValueChange(this.value);
    }

    /** Deletes count characters from the cursor: negative deletes backwards. */
    public void deleteChars(int count) {
        if (this.value.isEmpty() || count == 0) {
            return;
        }
        int from = Math.max(0, Math.min(this.cursorPos, this.cursorPos + count));
        int to = Math.min(this.value.length(), Math.max(this.cursorPos, this.cursorPos + count));
        if (from == to) {
            return;
        }
        this.value = this.value.substring(0, from) + this.value.substring(to);
        this.cursorPos = from;
        onValueChange(this.value);
    }

    public boolean canConsumeInput() {
        return this.visible && isFocused();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (codePoint >= ' ' && codePoint != 127 && codePoint != '\u00a7') {
            insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        switch (keyCode) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> setCursorPosition(this.cursorPos + 1);
            case 263 -> setCursorPosition(this.cursorPos - 1);
            case 268 -> setCursorPosition(0);
            case 269 -> setCursorPosition(this.value.length());
            default -> {
                // Escape, Enter and Tab are left to the screen.
                return keyCode != 256 && keyCode != 257 && keyCode != 258 && keyCode != 335;
            }
        }
        return true;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isVisible() || !isMouseOver(mouseX, mouseY) || button != 0) {
            return false;
        }
        // Places the cursor under the click.
        int over = (int) ((mouseX - getX() - (this.bordered ? 4 : 0)) / Font.GLYPH_WIDTH);
        setCursorPosition(over);
        return true;
    }

    public boolean isVisible() {
        return this.visible;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (this.bordered) {
            graphics.fill(getX() - 1, getY() - 1, getX() + this.width + 1, getY() + this.height + 1,
                    isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(getX(), getY(), getX() + this.width, getY() + this.height, 0xFF000000);
        }
        int textX = this.bordered ? getX() + 4 : getX();
        int textY = this.bordered ? getY() + (this.height - 8) / 2 : getY();
        int room = this.bordered ? this.width - 8 : this.width;
        if (this.value.isEmpty() && this.hint != null && !isFocused()) {
            graphics.drawString(this.font, this.hint, textX, textY, 0x707070);
        } else {
            graphics.drawString(this.font, this.font.plainSubstrByWidth(this.value, room), textX, textY,
                    0xE0E0E0);
        }
    }
}
