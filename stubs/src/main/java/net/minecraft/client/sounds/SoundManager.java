// Stand-in for Minecraft's client sound manager: plays sounds by handing a line to a host-wide sink.
package net.minecraft.client.sounds;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Where client sounds are reported, as lines like "[client sound] ui.button.click vol 0.25 pitch 1.00"; the launcher replaces it. */
    public static Consumer<String> SOUNDS = line -> {
    };

    public void play(SoundInstance sound) {
        if (sound == null || sound.getVolume() <= 0.0F) {
            return;
        }
        SOUNDS.accept(String.format(Locale.ROOT, "[client sound] %s vol %.2f pitch %.2f",
                sound.getLocation(), sound.getVolume(), sound.getPitch()));
    }
}
