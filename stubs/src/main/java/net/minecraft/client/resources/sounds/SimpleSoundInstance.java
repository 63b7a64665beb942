package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/** Stand-in for Minecraft's SimpleSoundInstance: a sound with its pitch, heard by this client only. */
public final class SimpleSoundInstance {
    private final SoundEvent sound;
    private final float pitch;

    private SimpleSoundInstance(SoundEvent sound, float pitch) {
        this.sound = sound;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) { return new SimpleSoundInstance(sound, pitch); }

    public SoundEvent sound() { return sound; }
}
