// Stand-in for Minecraft's slider: a 0..1 value set by clicking/dragging along the track or with the arrow keys.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /**
     * The click sound comes from AbstractWidget when the slider is pressed here, while Minecraft's
     * slider silences it on press and plays it on release instead.
     */
    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    private void setValueFromMouse(double mouseX) {
        // The handle is 8 pixels wide, so the track runs from x + 4 to x + width - 4.
        setValue((mouseX - (getX() + 4)) / (this.width - 8));
    }

    private void setValue(double next) {
        double old = this.value;
        this.value = Math.max(0.0, Math.min(1.0, next));
        if (old != this.value) {
            applyValue();
        }
        updateMessage();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!isFocused() || !this.active) {
            return false;
        }
        if (keyCode == 263 || keyCode == 262) {
            double step = keyCode == 263 ? -1.0 : 1.0;
            setValue(this.value + step / (this.width - 8));
            return true;
        }
        return false;
    }

    /**
     * Draws plain filled boxes, where Minecraft's slider draws textured track and handle sprites.
     */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + this.width, getY() + this.height, 0xFF000000);
        graphics.fill(getX() + 1, getY() + 1, getX() + this.width - 1, getY() + this.height - 1, 0xFF3A3A3A);
        int handle = getX() + (int) (this.value * (this.width - 8));
        graphics.fill(handle, getY(), handle + 8, getY() + this.height,
                isHoveredOrFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft != null ? minecraft.font : new Font();
        graphics.drawCenteredString(font, getMessage(), getX() + this.width / 2,
                getY() + (this.height - font.lineHeight + 1) / 2, this.active ? 0xFFFFFF : 0xA0A0A0);
    }
}
