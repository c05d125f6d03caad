// Stand-in for Minecraft's playable sound: which sound, its category, volume, pitch and where (relative to the listener or not).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    SoundSource getSource();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    /** True for sounds played at the listener (UI sounds), not at a place in the world. */
    boolean isRelative();
}
