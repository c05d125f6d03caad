// Stand-in for blaze3d's input constants: named keys (keyboard, scancode, mouse) and the key-down query.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.lwjgl.glfw.GLFW;

public class InputConstants {

    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public static final int PRESS = GLFW.GLFW_PRESS;
    public static final int RELEASE = GLFW.GLFW_RELEASE;
    public static final int REPEAT = GLFW.GLFW_REPEAT;

    /** Every key made so far, by name ("key.keyboard.j", "key.mouse.left", "scancode.30"). */
    private static final Map<String, Key> BY_NAME = new HashMap<>();
    /** Keys held down, as the host reports them when no real window is polled. */
    private static final Set<Integer> HELD = new HashSet<>();

    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {
    }

    public static Key getKey(int keysym, int scancode) {
        return keysym == -1 ? Type.SCANCODE.getOrCreate(scancode) : Type.KEYSYM.getOrCreate(keysym);
    }

    /** The key of the given name; unknown names throw, as they do for the game's options file. */
    public static Key getKey(String name) {
        synchronized (BY_NAME) {
            Key key = BY_NAME.get(name);
            if (key != null) return key;
        }
        for (Type type : Type.values()) {
            if (name.startsWith(type.prefix + ".")) {
                String rest = name.substring(type.prefix.length() + 1);
                for (int code = -1; code < 512; code++) {
                    if (type.nameOf(code).equals(name)) return type.getOrCreate(code);
                }
                try {
                    return type.getOrCreate(Integer.parseInt(rest));
                } catch (NumberFormatException ignored) {
                    break;
                }
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    /** Whether a key is held: asks GLFW when a real window exists, otherwise the host-reported set. */
    public static boolean isKeyDown(long window, int key) {
        if (window != 0L && GlStateManager.isContextCurrent()) {
            return GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS;
        }
        synchronized (HELD) {
            return HELD.contains(key);
        }
    }

    /** The host reports a key going down or up (used when no real window is polled). */
    public static void setKeyDown(int key, boolean down) {
        synchronized (HELD) {
            if (down) HELD.add(key);
            else HELD.remove(key);
        }
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int value) {
            Key key;
            synchronized (keys) {
                key = keys.get(value);
                if (key != null) return key;
                key = new Key(nameOf(value), this, value);
                keys.put(value, key);
            }
            synchronized (BY_NAME) {
                BY_NAME.putIfAbsent(key.getName(), key);
            }
            return key;
        }

        String nameOf(int code) {
            if (this == SCANCODE) return prefix + "." + code;
            if (this == MOUSE) {
                return switch (code) {
                    case 0 -> prefix + ".left";
                    case 1 -> prefix + ".right";
                    case 2 -> prefix + ".middle";
                    default -> prefix + "." + (code + 1);
                };
            }
            return prefix + "." + keyboardName(code);
        }

        private static String keyboardName(int code) {
            if (code >= GLFW.GLFW_KEY_A && code <= GLFW.GLFW_KEY_Z) {
                return String.valueOf((char) Character.toLowerCase(code));
            }
            if (code >= GLFW.GLFW_KEY_0 && code <= GLFW.GLFW_KEY_9) {
                return String.valueOf((char) code);
            }
            if (code >= GLFW.GLFW_KEY_F1 && code <= GLFW.GLFW_KEY_F25) {
                return "f" + (code - GLFW.GLFW_KEY_F1 + 1);
            }
            return switch (code) {
                case -1 -> "unknown";
                case GLFW.GLFW_KEY_SPACE -> "space";
                case GLFW.GLFW_KEY_ESCAPE -> "escape";
                case GLFW.GLFW_KEY_ENTER -> "enter";
                case GLFW.GLFW_KEY_TAB -> "tab";
                case GLFW.GLFW_KEY_BACKSPACE -> "backspace";
                case GLFW.GLFW_KEY_INSERT -> "insert";
                case GLFW.GLFW_KEY_DELETE -> "delete";
                case GLFW.GLFW_KEY_RIGHT -> "right";
                case GLFW.GLFW_KEY_LEFT -> "left";
                case GLFW.GLFW_KEY_DOWN -> "down";
                case GLFW.GLFW_KEY_UP -> "up";
                case GLFW.GLFW_KEY_LEFT_SHIFT -> "left.shift";
                case GLFW.GLFW_KEY_LEFT_CONTROL -> "left.control";
                case GLFW.GLFW_KEY_LEFT_ALT -> "left.alt";
                case GLFW.GLFW_KEY_RIGHT_SHIFT -> "right.shift";
                case GLFW.GLFW_KEY_RIGHT_CONTROL -> "right.control";
                case GLFW.GLFW_KEY_RIGHT_ALT -> "right.alt";
                case GLFW.GLFW_KEY_COMMA -> "comma";
                case GLFW.GLFW_KEY_PERIOD -> "period";
                case GLFW.GLFW_KEY_SLASH -> "slash";
                case GLFW.GLFW_KEY_MINUS -> "minus";
                case GLFW.GLFW_KEY_EQUAL -> "equal";
                default -> String.valueOf(code);
            };
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Key key && key.type == type && key.value == value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
