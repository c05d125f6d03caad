// Stand-in for Minecraft's mouse handler: the cursor position in window pixels, and moves, button presses and scrolls routed to the open screen in GUI pixels.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private double guiX(double x) {
        Window window = this.minecraft.getWindow();
        return x * window.getGuiScaledWidth() / Math.max(1, window.getScreenWidth());
    }

    private double guiY(double y) {
        Window window = this.minecraft.getWindow();
        return y * window.getGuiScaledHeight() / Math.max(1, window.getScreenHeight());
    }

    /** The cursor moved to (x, y) in window pixels: the screen hears the move (and the drag when a button is held). */
    private void onMove(long window, double x, double y) {
        if (window != this.minecraft.getWindow().getWindow()) {
            return;
        }
        double dx = x - this.xpos;
        double dy = y - this.ypos;
        Screen screen = this.minecraft.screen;
        if (screen != null) {
            double gx = guiX(x);
            double gy = guiY(y);
            screen.mouseMoved(gx, gy);
            if (this.activeButton != -1) {
                screen.mouseDragged(gx, gy, this.activeButton, guiX(dx), guiY(dy));
            }
        }
        this.xpos = x;
        this.ypos = y;
    }

    /** A button went down (action 1) or up (action 0). */
    private void onPress(long window, int button, int action, int modifiers) {
        if (window != this.minecraft.getWindow().getWindow()) {
            return;
        }
        boolean down = action == GLFW.GLFW_PRESS;
        Screen screen = this.minecraft.screen;
        if (down) {
            this.activeButton = button;
        } else if (this.activeButton == button) {
            this.activeButton = -1;
        }
        if (screen != null) {
            double gx = guiX(this.xpos);
            double gy = guiY(this.ypos);
            if (down) {
                screen.mouseClicked(gx, gy, button);
            } else {
                screen.mouseReleased(gx, gy, button);
            }
        }
    }

    private void onScroll(long window, double xOffset, double yOffset) {
        if (window != this.minecraft.getWindow().getWindow()) {
            return;
        }
        Screen screen = this.minecraft.screen;
        if (screen != null) {
            screen.mouseScrolled(guiX(this.xpos), guiY(this.ypos), xOffset, yOffset);
        }
    }

    // --- Entry points for the host (the mouse of a hidden window is driven by commands) ------

    /** Moves the cursor to window pixels (x, y), as GLFW's cursor callback does. */
    public void moveTo(double x, double y) {
        long handle = this.minecraft.getWindow().getWindow();
        this.minecraft.getWindow().moveCursor(x, y);
        onMove(handle, x, y);
    }

    /** Presses and releases a button where the cursor is (window pixels). */
    public void click(int button) {
        long handle = this.minecraft.getWindow().getWindow();
        onPress(handle, button, GLFW.GLFW_PRESS, 0);
        onPress(handle, button, GLFW.GLFW_RELEASE, 0);
    }

    public void scroll(double xOffset, double yOffset) {
        onScroll(this.minecraft.getWindow().getWindow(), xOffset, yOffset);
    }

    /** Hooks the handler to a real window's cursor, button and scroll callbacks. */
    public void setup(long window) {
        GLFW.glfwSetCursorPosCallback(window, (handle, x, y) -> onMove(handle, x, y));
        GLFW.glfwSetMouseButtonCallback(window, (handle, button, action, mods) -> onPress(handle, button, action, mods));
        GLFW.glfwSetScrollCallback(window, (handle, dx, dy) -> onScroll(handle, dx, dy));
    }

    public double xpos() {
        return this.xpos;
    }

    public double ypos() {
        return this.ypos;
    }

    /** A screen opened: the cursor is put in the middle of the window. */
    public void releaseMouse() {
        Window window = this.minecraft.getWindow();
        this.xpos = window.getScreenWidth() / 2.0;
        this.ypos = window.getScreenHeight() / 2.0;
        window.moveCursor(this.xpos, this.ypos);
    }
}
