package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/** Stand-in for Minecraft's SimpleSoundInstance: a sound with its pitch, heard by this client only. */
public record SimpleSoundInstance(SoundEvent sound, float pitch) {
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) { return new SimpleSoundInstance(sound, pitch); }
}
