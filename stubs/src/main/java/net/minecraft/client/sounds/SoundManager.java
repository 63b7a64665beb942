package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

/** Stand-in for Minecraft's SoundManager: keeps the sounds the client was asked to play. */
public final class SoundManager {
    private final List<SimpleSoundInstance> played = new ArrayList<>();

    public void play(SimpleSoundInstance sound) { played.add(sound); }
    public List<SimpleSoundInstance> played() { return List.copyOf(played); }
}
