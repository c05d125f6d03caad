// Stand-in for Minecraft's SoundSource: the sound category (volume slider) a sound plays in.
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS
}
