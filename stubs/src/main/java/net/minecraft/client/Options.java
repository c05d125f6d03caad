// Stand-in for Minecraft's client options: HUD hidden, camera perspective, FOV, GUI scale and the game's own key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.glfw.GLFW;

public class Options {
    public boolean hideGui;
    public int fov = 70;
    public int guiScale = 2;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public final KeyMapping keyInventory = new KeyMapping("key.inventory", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_E, "key.categories.inventory");
    public final KeyMapping keyChat = new KeyMapping("key.chat", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_T, "key.categories.multiplayer");
    public final KeyMapping keyCommand = new KeyMapping("key.command", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_SLASH, "key.categories.multiplayer");
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F5, "key.categories.misc");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");

    /** The game's mappings followed by those mods registered. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(
            List.of(this.keyInventory, this.keyChat, this.keyCommand, this.keyTogglePerspective, this.keyShift));

    public CameraType getCameraType() {
        return this.cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    /** Adds a mod's mapping, as the key mapping registration does. */
    public void addKeyMapping(KeyMapping mapping) {
        if (!this.keyMappings.contains(mapping)) {
            this.keyMappings.add(mapping);
        }
    }
}
