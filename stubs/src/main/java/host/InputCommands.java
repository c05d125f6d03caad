// Launcher part (no stand-in): the launcher's client input commands: key presses, the config screen, mouse and typing.
package host;

import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.gui.ModListScreen;

import org.lwjgl.glfw.GLFW;

/**
 * {@code key <name>}: a key press (a mapping's name such as codex, inventory, chat, or a plain key: escape, enter,
 * backspace, tab), then the client tick that reads the mappings; {@code config}: opens the Mods list and presses
 * its Config button for this mod (the settings open with the Mods list as parent); {@code click|move|scroll <x> <y>}
 * and {@code type <text>}: mouse and keyboard on the open screen, in GUI pixels. Each prints the screen open
 * afterwards.
 */
final class InputCommands {
    private static final String MOD_ID = "tensuranobuenoskills";
    private static final Map<String, Integer> PLAIN_KEYS = Map.of("escape", GLFW.GLFW_KEY_ESCAPE,
            "enter", GLFW.GLFW_KEY_ENTER, "backspace", GLFW.GLFW_KEY_BACKSPACE, "tab", GLFW.GLFW_KEY_TAB);

    private InputCommands() {
    }

    static void register(Game game) {
        game.command("key", words -> {
            if (words.length < 2) {
                game.print("usage: key <name>");
                return;
            }
            Integer code = PLAIN_KEYS.get(words[1]);
            if (code == null) {
                KeyMapping mapping = mapping(words[1]);
                if (mapping == null || mapping.isUnbound()
                        || mapping.getKey().getType() != InputConstants.Type.KEYSYM) {
                    game.print(mapping == null ? "no key " + words[1] : "key " + words[1] + " is not bound");
                    return;
                }
                code = mapping.getKey().getValue();
            }
            Minecraft minecraft = game.minecraft();
            minecraft.keyboardHandler.tap(code);
            // The client reads the counted presses of its key mappings in its next tick.
            minecraft.tick();
            screen(game);
        });
        game.command("config", words -> {
            // The Mods list opens over the current screen; its Config button for this mod opens the settings.
            Minecraft minecraft = game.minecraft();
            ModListScreen mods = new ModListScreen(minecraft.screen, game.containers());
            minecraft.setScreen(mods);
            if (mods.select(MOD_ID) && mods.configButton().active) {
                mods.configButton().onPress();
            } else {
                game.print("no config screen");
            }
            screen(game);
        });
        game.command("move", words -> mouse(game, words, 3, () -> {
        }));
        game.command("click", words -> mouse(game, words, 3,
                () -> game.minecraft().mouseHandler.click(GLFW.GLFW_MOUSE_BUTTON_LEFT)));
        game.command("scroll", words -> mouse(game, words, 4,
                () -> game.minecraft().mouseHandler.scroll(0.0, Double.parseDouble(words[3]))));
        game.command("type", words -> {
            // The text as typed: everything after the command word, inner spaces included.
            String text = words.length < 2 ? "" : String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length));
            game.minecraft().keyboardHandler.type(text);
            screen(game);
        });
    }

    /** A key mapping by its short name: "codex" is key.tensuranobuenoskills.codex, "inventory" key.inventory. */
    private static KeyMapping mapping(String name) {
        for (KeyMapping mapping : KeyMapping.all()) {
            if (mapping.getName().equals("key." + name) || mapping.getName().endsWith("." + name)) {
                return mapping;
            }
        }
        return null;
    }

    /** Moves the cursor to GUI pixel (x, y), then does the rest of the command there. */
    private static void mouse(Game game, String[] words, int wordsNeeded, Runnable then) {
        if (words.length < wordsNeeded) {
            game.print("usage: " + words[0] + " <x> <y>" + (wordsNeeded > 3 ? " <amount>" : ""));
            return;
        }
        Minecraft minecraft = game.minecraft();
        double scale = minecraft.getWindow().getGuiScale();
        try {
            double x = Double.parseDouble(words[1]) * scale;
            double y = Double.parseDouble(words[2]) * scale;
            if (wordsNeeded > 3) {
                Double.parseDouble(words[3]);
            }
            minecraft.mouseHandler.moveTo(x, y);
        } catch (NumberFormatException e) {
            game.print("not a number: " + e.getMessage());
            return;
        }
        then.run();
        screen(game);
    }

    private static void screen(Game game) {
        Screen screen = game.minecraft().screen;
        game.print(screen == null ? "screen none"
                : "screen " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
    }
}
