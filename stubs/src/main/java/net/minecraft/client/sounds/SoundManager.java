// Stand-in for Minecraft's client sound manager: plays sounds by recording them and handing a line to a host-wide sink.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** Where client sounds are reported, as lines like "[client sound] ui.button.click vol 0.25 pitch 1.00"; the launcher replaces it. */
    public static Consumer<String> SOUNDS = line -> {
    };

    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        if (sound == null || sound.getVolume() <= 0.0F) {
            return;
        }
        synchronized (this.played) {
            this.played.add(sound);
        }
        SOUNDS.accept(String.format(Locale.ROOT, "[client sound] %s vol %.2f pitch %.2f",
                sound.getLocation(), sound.getVolume(), sound.getPitch()));
    }

    /** The sounds played so far, in order. */
    public List<SoundInstance> played() {
        synchronized (this.played) {
            return new ArrayList<>(this.played);
        }
    }

    public void stop() {
        synchronized (this.played) {
            this.played.clear();
        }
    }
}
