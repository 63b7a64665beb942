package net.minecraft.sounds;

/** Stand-in for Minecraft's sound channels. */
public enum SoundSource {
    MASTER
}
