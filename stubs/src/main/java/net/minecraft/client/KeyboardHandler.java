// Stand-in for Minecraft's keyboard handler: key presses and typed characters go to the open screen, otherwise to the key mappings; tracks modifier keys.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private int modifiers;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A key event: action 1 is a press, 0 a release, 2 a repeat. */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        if (window != this.minecraft.getWindow().getWindow()) {
            return;
        }
        this.modifiers = modifiers;
        trackModifier(key, action != GLFW.GLFW_RELEASE);
        Screen screen = this.minecraft.screen;
        if (screen != null) {
            if (action == GLFW.GLFW_RELEASE) {
                screen.keyReleased(key, scanCode, modifiers);
            } else {
                screen.keyPressed(key, scanCode, modifiers);
            }
            return;
        }
        if (action != GLFW.GLFW_RELEASE) {
            KeyMapping.click(InputConstants.getKey(key, scanCode));
            if (key == GLFW.GLFW_KEY_F3 && action == GLFW.GLFW_PRESS) {
                this.minecraft.getDebugOverlay().toggleOverlay();
            }
        }
    }

    private void trackModifier(int key, boolean down) {
        int bit = switch (key) {
            case GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT -> GLFW.GLFW_MOD_SHIFT;
            case GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL -> GLFW.GLFW_MOD_CONTROL;
            case GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT -> GLFW.GLFW_MOD_ALT;
            default -> 0;
        };
        if (bit != 0) {
            this.modifiers = down ? this.modifiers | bit : this.modifiers & ~bit;
        }
    }

    /** A typed character, for the focused text box of the open screen. */
    public void charTyped(long window, int codePoint, int modifiers) {
        if (window != this.minecraft.getWindow().getWindow()) {
            return;
        }
        Screen screen = this.minecraft.screen;
        if (screen == null) {
            return;
        }
        if (Character.charCount(codePoint) == 1) {
            screen.charTyped((char) codePoint, modifiers);
        } else {
            for (char c : Character.toChars(codePoint)) {
                screen.charTyped(c, modifiers);
            }
        }
    }

    // --- Entry points for the host ------------------------------------------------------------

    /** Presses and releases a key. */
    public void tap(int key) {
        long window = this.minecraft.getWindow().getWindow();
        keyPress(window, key, 0, GLFW.GLFW_PRESS, this.modifiers);
        keyPress(window, key, 0, GLFW.GLFW_RELEASE, this.modifiers);
    }

    /** Types text character by character. */
    public void type(String text) {
        long window = this.minecraft.getWindow().getWindow();
        text.codePoints().forEach(codePoint -> charTyped(window, codePoint, this.modifiers));
    }

    public boolean isShiftDown() {
        return (this.modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
    }

    /** Hooks the handler to a real window's key and character callbacks. */
    public void setup(long window) {
        GLFW.glfwSetKeyCallback(window, this::keyPress);
        GLFW.glfwSetCharModsCallback(window, this::charTyped);
    }
}
