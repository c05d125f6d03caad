// Stand-in for Minecraft's push button: a labelled widget that runs its action when clicked or when Enter/Space is pressed on it.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public static final int DEFAULT_WIDTH = 150;
    public static final int DEFAULT_HEIGHT = 20;

    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        this.onPress.onPress(this);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter, keypad Enter and Space press a focused, active button.
        if (this.active && this.visible && isFocused() && (keyCode == 257 || keyCode == 335 || keyCode == 32)) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft != null) {
                playDownSound(minecraft.getSoundManager());
            }
            onPress();
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Flat colour fills replace Minecraft's textured button sprites, and the label is simply
        // centred, without Minecraft's scrolling of text too wide for the button.
        int face = !this.active ? 0xFF505050 : isHoveredOrFocused() ? 0xFF8C8CA8 : 0xFF6C6C6C;
        graphics.fill(getX(), getY(), getX() + this.width, getY() + this.height, 0xFF000000);
        graphics.fill(getX() + 1, getY() + 1, getX() + this.width - 1, getY() + this.height - 1, face);
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft != null ? minecraft.font : new Font();
        int color = this.active ? 0xFFFFFF : 0xA0A0A0;
        graphics.drawCenteredString(font, getMessage(), getX() + this.width / 2,
                getY() + (this.height - font.lineHeight + 1) / 2, color);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    /**
     * This builder takes only a position and a size, while Minecraft's also accepts a tooltip and
     * narration.
     */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = DEFAULT_WIDTH;
        private int height = DEFAULT_HEIGHT;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder bounds(int x, int y, int width, int height) {
            return pos(x, y).size(width, height);
        }

        public Button build() {
            return new Button(this.x, this.y, this.width, this.height, this.message, this.onPress);
        }
    }
}
