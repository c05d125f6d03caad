// Stand-in for Minecraft's key binding: a named key that counts presses (consumeClick).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KeyMapping {
    /** Every mapping made, by name, in creation order. */
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    // --- The key going down ------------------------------------------------------------------

    /** A press of a key: every mapping bound to it counts one click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : boundTo(key)) {
            mapping.clickCount++;
        }
    }

    private static List<KeyMapping> boundTo(InputConstants.Key key) {
        List<KeyMapping> found = new ArrayList<>();
        if (key == null || key.equals(InputConstants.UNKNOWN)) {
            return found;
        }
        synchronized (ALL) {
            for (KeyMapping mapping : ALL.values()) {
                if (mapping.key.equals(key)) {
                    found.add(mapping);
                }
            }
        }
        return found;
    }

    public static void releaseAll() {
        synchronized (ALL) {
            for (KeyMapping mapping : ALL.values()) {
                mapping.release();
            }
        }
    }

    public static List<KeyMapping> all() {
        synchronized (ALL) {
            return new ArrayList<>(ALL.values());
        }
    }

    /** Takes one counted press; false when none is left. */
    public boolean consumeClick() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }

    private void release() {
        this.clickCount = 0;
    }

    /** Whether a key event (key code, or scan code for a scan-code binding) is this mapping's key. */
    public boolean matches(int keyCode, int scanCode) {
        if (keyCode == InputConstants.UNKNOWN.getValue()) {
            return this.key.getType() == InputConstants.Type.SCANCODE && this.key.getValue() == scanCode;
        }
        return this.key.getType() == InputConstants.Type.KEYSYM && this.key.getValue() == keyCode;
    }

    public String getName() {
        return this.name;
    }

    public InputConstants.Key getKey() {
        return this.key;
    }

    public boolean isUnbound() {
        return this.key.equals(InputConstants.UNKNOWN);
    }
}
